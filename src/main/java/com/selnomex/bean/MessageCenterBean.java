/*
 * Builds the message center's data from the local database. On the first page it adds one summary
 * each for operation messages and system notices, holding the newest item and the unread count.
 * Every page then adds one entry per conversation partner, paged 20 at a time like the other
 * messages.
 */
package com.selnomex.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心：运营消息、系统通知各一条汇总，及按对象汇总的私信
 */
public class MessageCenterBean {
    public MessageCenterOperationBean operation;
    public MessageCenterSystemBean system;
    public ArrayList<MessageCenterLetterBean> letters;

    /**
     * True when any of the three parts has content. getCenterMessage always builds letters as a
     * list, empty rather than null.
     */
    public boolean hasMessage() {
        return operation != null || system != null || (letters != null && !letters.isEmpty());
    }

    /**
     * 从本地数据库读取第page页（从1开始）；运营消息和系统通知只在第1页读取
     */
    public static MessageCenterBean getCenterMessage(int page) {
        MessageCenterBean center = new MessageCenterBean();
        // Later pages carry only conversations, so the two summaries appear once, at the top.
        if (page == 1) {
            // Page 1 is ordered newest first, so its first element is the latest message; an empty
            // list leaves the summary null.
            List<MessageOperationBean> operations = MessageBean.getLimit(MessageOperationBean.class, 1);
            if (!operations.isEmpty()) {
                center.operation = new MessageCenterOperationBean();
                center.operation.last = operations.get(0);
                center.operation.unreadCount = MessageBean.getUnreadCount(MessageOperationBean.class);
            }
            List<MessageSystemBean> systems = MessageBean.getLimit(MessageSystemBean.class, 1);
            if (!systems.isEmpty()) {
                center.system = new MessageCenterSystemBean();
                center.system.last = systems.get(0);
                center.system.unreadCount = MessageBean.getUnreadCount(MessageSystemBean.class);
            }
        }
        center.letters = new ArrayList<MessageCenterLetterBean>();
        for (MessageLetterBean letter : MessageLetterBean.getLastLetters(page)) {
            MessageCenterLetterBean bean = new MessageCenterLetterBean();
            bean.last_letter = letter;
            // Runs one unread-count query for each conversation on the page, so up to 20 per call.
            bean.unreadCount = MessageLetterBean.getUnreadCount(letter.getTargetId());
            center.letters.add(bean);
        }
        return center;
    }
}
