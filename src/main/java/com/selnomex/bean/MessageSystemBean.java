/*
 * Holds a system notice row in the message_system table, keyed by msg_id, with title, content,
 * image and link columns. It has no nested objects to convert, so its insert and query hooks do
 * nothing.
 */
package com.selnomex.bean;

import com.selnomex.pojo.annotation.SRTable;

/**
 * 系统通知
 */
@SRTable(name = MessageSystemBean.TABLE_NAME, primaryKey = "msg_id")
public class MessageSystemBean extends MessageBean {

    public static final String TABLE_NAME = "message_system";

    public static final String COLUMN_NAME_TITLE = "title";
    public static final String COLUMN_NAME_CONTENT = "content";
    public static final String COLUMN_NAME_IMAGE = "image";
    public static final String COLUMN_NAME_LINK = "link";

    public String title;
    public String content;
    public String image;
    public String link;

    public MessageSystemBean() {
        // New notices default to the user id "all" rather than a specific user's id.
        user_id = "all";
    }

    @Override
    protected void beforeInsert() {

    }

    @Override
    protected void afterQuery() {

    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MessageSystemBean) {
            MessageSystemBean messageBean = (MessageSystemBean) o;
            // For two notices, equality depends only on msg_id.
            return msg_id.equals(messageBean.msg_id);
        } else {
            return super.equals(o);
        }
    }
}
