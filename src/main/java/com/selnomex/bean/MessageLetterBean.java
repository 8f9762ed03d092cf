/*
 * Stores private letters in the message_letter table, keyed by msg_id. The other party is held as
 * a UserBean in memory and as JSON text in the target column. beforeInsert writes the JSON and
 * fills user_id and target_id, and afterQuery parses the JSON back. Static helpers delete, page,
 * mark read and count letters per target, and list each conversation's newest letter, all limited
 * to the rows the logged-in user may see.
 */
package com.selnomex.bean;

import android.content.ContentValues;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.selnomex.base.UserCenter;
import com.selnomex.pojo.annotation.SRField;
import com.selnomex.pojo.annotation.SRNotField;
import com.selnomex.pojo.annotation.SRTable;

import java.util.List;

/**
 * 私信
 */
@SRTable(name = MessageLetterBean.TABLE_NAME, primaryKey = "msg_id")
public class MessageLetterBean extends MessageBean {

    public static final String TABLE_NAME = "message_letter";

    public static final String COLUMN_NAME_TARGET = "target";
    public static final String COLUMN_NAME_TARGET_ID = "target_id";

    /**
     * 1：收到的私信，2：发出的私信
     */
    public int type;
    public String content;
    /**
     * 私信对方
     */
    @SRNotField
    public UserBean target;
    /**
     * The target as JSON text; only this form of the target reaches the database.
     */
    @SRField(COLUMN_NAME_TARGET)
    public String targetJson;
    /**
     * Filled from the target's user_id when empty, so queries by target can filter on a plain
     * column.
     */
    public String target_id;
    /**
     * 4：新建，3：发送中，2：发送失败
     */
    public int state_send;

    public UserBean getTarget() {
        // Parses the JSON once and caches the result. Returns null when there is neither an object
        // nor any JSON.
        if (target == null && !TextUtils.isEmpty(targetJson)) {
            target = new Gson().fromJson(targetJson, UserBean.class);
        }
        return target;
    }

    public String getTargetId() {
        // An explicit target_id wins. The target's user_id is only a fallback, and the first call
        // stores it in the field.
        if (TextUtils.isEmpty(target_id) && getTarget() != null) {
            target_id = getTarget().user_id;
        }
        return target_id;
    }

    @Override
    protected void beforeInsert() {
        // Letters saved without an owner get the logged-in user's id, so the login filter finds
        // them later.
        if (TextUtils.isEmpty(user_id) && UserCenter.isLogin()) {
            user_id = UserCenter.user().user_id;
        }
        if (target != null) {
            // Serialized again on every insert, so changes to the target object reach the stored
            // JSON.
            targetJson = new Gson().toJson(target);
        }
        // Called for its side effect of filling target_id before the row is written.
        getTargetId();
    }

    @Override
    protected void afterQuery() {
        // Restores target from the stored JSON right after loading, so callers can read the object
        // directly.
        getTarget();
    }

    /**
     * 删除与targetId的全部私信
     */
    public static void remove(String targetId) {
        // The arguments are targetId for the first placeholder, followed by the two login values.
        getDatabase().delete(TABLE_NAME, COLUMN_NAME_TARGET_ID + " = ? AND " + LOGIN_CONDITION,
                getLoginArgs(targetId));
    }

    /**
     * 与targetId的第page页（从1开始）私信，新的在前
     */
    public static List<MessageLetterBean> getLimit(String targetId, int page) {
        return listByCondition(MessageLetterBean.class, COLUMN_NAME_TARGET_ID + " = ? AND " + LOGIN_CONDITION,
                getLoginArgs(targetId), "create_at DESC", getPageLimit(page));
    }

    public static void updateToRead(String targetId) {
        ContentValues values = new ContentValues();
        values.put("state_read", 1);
        getDatabase().update(TABLE_NAME, values, COLUMN_NAME_TARGET_ID + " = ? AND state_read = 0 AND "
                + LOGIN_CONDITION, getLoginArgs(targetId));
    }

    public static int getUnreadCount(String targetId) {
        return getCountOf(MessageLetterBean.class, COLUMN_NAME_TARGET_ID + " = ? AND state_read = 0 AND "
                + LOGIN_CONDITION, getLoginArgs(targetId));
    }

    /**
     * 每个私信对象最新的一条私信，第page页（从1开始），新的在前
     */
    static List<MessageLetterBean> getLastLetters(int page) {
        // target_id serves as the grouping column and MAX(create_at) is selected. For each target,
        // SQLite takes the other columns from its newest row, and conversations are ordered by
        // that time.
        return query(MessageLetterBean.class, new String[]{"*", "MAX(create_at)"}, LOGIN_CONDITION, getLoginArgs(),
                COLUMN_NAME_TARGET_ID, "MAX(create_at) DESC", getPageLimit(page));
    }
}
