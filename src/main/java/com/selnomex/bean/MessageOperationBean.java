/*
 * Stores one like, reply, comment or gift operation in the message_operation table, keyed by
 * obj_id. The operated object and the operator exist twice: as objects for code use and as JSON
 * strings for the stored columns. beforeInsert serializes them with Gson and fixes obj_id;
 * afterQuery and getObj parse them back. getObjId derives the key from the object's id plus action
 * and ctype, and equals compares that key together with the user id. insertOrUpdateIfNew uses
 * getByObjId and getCount to write a record only when it is new or its count grew.
 */
package com.selnomex.bean;

import com.google.gson.Gson;
import com.selnomex.base.UserCenter;
import com.selnomex.pojo.annotation.SRField;
import com.selnomex.pojo.annotation.SRNotField;
import com.selnomex.pojo.annotation.SRTable;
import com.selnomex.util.StringUtils;

import java.util.List;

/**
 * 点赞 回复 留言
 */
@SRTable(name = MessageOperationBean.TABLE_NAME, primaryKey = MessageOperationBean.COLUMN_NAME_OBJ_ID)
public class MessageOperationBean extends MessageBean {

    public static final String TABLE_NAME = "message_operation";

    public static final String COLUMN_NAME_CTYPE = "ctype";
    public static final String COLUMN_NAME_ACTION = "action";
    public static final String COLUMN_NAME_OBJ = "obj";
    public static final String COLUMN_NAME_OBJ_ID = "obj_id";
    public static final String COLUMN_NAME_OPERATOR = "operator";

    public static final String CTYPE_COMMENT = "comment";
    public static final String CTYPE_REPLY = "reply";
    public static final String CTYPE_VIDEO = "video";

    public static final String ACTION_COMMENT = "comment";//评论视频
    public static final String ACTION_REPLY = "reply";//回复留言
    public static final String ACTION_LIKE = "like";//点赞
    public static final String ACTION_GIFT = "gift";//赠送视频

    /**
     * Primary key. When empty, getObjId derives and caches it, which is possible only once obj or
     * objJson is available.
     */
    public String obj_id;
    public String ctype;
    public String action;
    @SRNotField
    public OperationObject obj;
    @SRField(COLUMN_NAME_OBJ)
    public String objJson;
    @SRNotField
    public UserBean operator;
    @SRField(COLUMN_NAME_OPERATOR)
    public String operatorJson;

    /**
     * 获取被操作的对象的id
     *
     * @return ID或null
     */
    public String getObjId() {
        // Derives the key only once, because a non-empty obj_id is returned as is. ctype must be
        // non-null here, since a switch on a null String throws NullPointerException. An unknown
        // ctype sets no id part.
        if (StringUtils.isEmpty(obj_id) && getObj() != null) {
            switch (ctype) {
                case CTYPE_COMMENT:
                    obj_id = getObj().comment_id;
                    break;
                case CTYPE_REPLY:
                    obj_id = getObj().reply_id;
                    break;
                case CTYPE_VIDEO:
                    obj_id = getObj().video_id;
                    break;
                default:
                    break;
            }
            // Suffixing action and ctype keeps different operations on one object apart. For
            // example, comment_id "c1" with action "like" and ctype "comment" gives
            // "c1likecomment", while a reply to it gives "c1replycomment".
            obj_id += action + ctype;
        }
        return obj_id;
    }

    /**
     * 获取关联的视频ID
     *
     * @return ID或null
     */
    public String getVideoId() {
        if (getObj() == null)
            return null;
        return getObj().video_id;
    }

    public OperationObject getObj() {
        // Parses objJson at most once and caches the result in obj; an obj that is already set is
        // never replaced from the JSON.
        if (obj == null && !StringUtils.isEmpty(objJson)) {
            obj = new Gson().fromJson(objJson, OperationObject.class);
        }
        return obj;
    }

    /**
     * Mirrors the JSON held in objJson; in this class, getCount reads its private counters and
     * getObjId reads its private ids.
     */
    public class OperationObject {
        public String content;
        public String video_id;
        private String reply_id;
        private String comment_id;
        public String cover;
        private int comment_count;
        private int like_count;
        private int reply_count;
        private int gift_count;
        private int like;
        private int reply;
    }

    @Override
    protected void beforeInsert() {
        // Fills a missing user_id from the logged-in user; with no login it stays empty.
        if (StringUtils.isEmpty(user_id) && UserCenter.isLogin())
            user_id = UserCenter.user().user_id;
        // The JSON strings are produced only when missing, so a string that is already set, for
        // example from a query, is kept even if the object changed afterwards.
        if (StringUtils.isEmpty(operatorJson) && operator != null) {
            operatorJson = new Gson().toJson(operator);
        }
        if (StringUtils.isEmpty(objJson) && getObj() != null) {
            objJson = new Gson().toJson(getObj());
        }
        //这里必须强行赋值，否则无法正确判断重复
        if (StringUtils.isEmpty(obj_id) && getObj() != null)
            obj_id = getObjId();
    }

    @Override
    protected void afterQuery() {
        // Rebuilds the @SRNotField objects from their JSON columns; objects that are already
        // present are kept.
        if (operator == null && !StringUtils.isEmpty(operatorJson)) {
            operator = new Gson().fromJson(operatorJson, UserBean.class);
        }
        if (obj == null && !StringUtils.isEmpty(objJson)) {
            obj = new Gson().fromJson(objJson, OperationObject.class);
        }
    }

    public int getCount() {
        if (getObj() == null)
            return 0;
        // Picks the counter matching the operation: a like on a comment reads the per-comment like
        // field, while a like on a video reads like_count. Any other action gives 0.
        switch (action) {
            case ACTION_COMMENT:
                return obj.comment_count;
            case ACTION_REPLY:
                return ctype.equals(CTYPE_COMMENT) ? obj.reply : obj.reply_count;
            case ACTION_LIKE:
                return ctype.equals(CTYPE_COMMENT) ? obj.like : obj.like_count;
            case ACTION_GIFT:
                return obj.gift_count;
            default:
                return 0;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two operations are equal when their derived obj ids and user ids match; when there is no
        // obj id, or the other object is of another type, MessageBean's equality decides.
        if (o instanceof MessageOperationBean && !StringUtils.isEmpty(getObjId())) {
            MessageOperationBean messageBean = (MessageOperationBean) o;
            if (!StringUtils.isEmpty(getObjId())) {
                return getObjId().equals(messageBean.getObjId()) && getUserId().equals(messageBean.getUserId());
            } else {
                return super.equals(o);
            }
        } else {
            return super.equals(o);
        }
    }

    /**
     * 批量插入或更新
     * 如果obj内的数据量大于已有的，才会更新
     *
     * @param messages 列表
     * @return 全部插入更新成功才会返回true
     */
    public static boolean insertOrUpdateIfNew(List<MessageOperationBean> messages) {
        // Starts true and only ever turns false, so one failed save makes the result false while
        // skipped messages leave it unchanged. A null or empty list returns false.
        boolean result = true;
        if (messages == null || messages.isEmpty())
            return false;
        for (MessageOperationBean message : messages) {
            // Messages without an operated object, or without any operator data, are skipped
            // rather than saved.
            if (message.getObj() == null || (message.operator == null && StringUtils.isEmpty(message.operatorJson))) {
                continue;
            }
            MessageOperationBean oldMsg = getByObjId(message.getObjId());
            // Saves when no row has the same obj id or when the new count is larger. For example,
            // an old count of 3 and a new count of 5 saves; 5 against 5 does not.
            if (oldMsg == null || message.getCount() > oldMsg.getCount()) {
                boolean saved = message.insertOrUpdate();
                if (result) {
                    result = saved;
                }
            }
        }
        return result;
    }

    /**
     * 通过obj_id精确查找对象
     *
     * @param objId obj_id
     * @return 查找到的对象或null
     */
    public static MessageOperationBean getByObjId(String objId) {
        // 单引号转义，防止拼接进SQL条件
        String escapedId = objId == null ? null : objId.replace("'", "''");
        // The condition is obj_id = '<escaped id>' followed by the text from
        // getLoginConditionWithAnd. A matching bean has afterQuery applied, so its obj and
        // operator objects are rebuilt.
        MessageOperationBean messageBean = loadByCondition(MessageOperationBean.class,
                MessageOperationBean.COLUMN_NAME_OBJ_ID + " = '" + escapedId + "'" + getLoginConditionWithAnd());
        if (messageBean != null)
            messageBean.afterQuery();
        return messageBean;
    }

}
