/*
 * Base of the locally stored messages: the shared fields plus static queries that each subclass
 * table runs through the SRObject helpers. Each query is limited to the rows the current user may
 * see, meaning user_id "all" or the logged-in id. getLoginArgs supplies those two values for
 * LOGIN_CONDITION. Pages hold 20 rows, newest first.
 */
package com.selnomex.bean;

import com.selnomex.base.UserCenter;
import com.selnomex.pojo.SRObject;

import java.util.Arrays;
import java.util.List;

/**
 * 消息（运营消息、系统通知、私信）的公共字段与本地数据库操作
 */
public abstract class MessageBean extends SRObject {

    public static final int PAGE_SIZE = 20;
    /**
     * 系统通知对所有用户可见，user_id 为 all
     */
    public static final String USER_ID_ALL = "all";
    /**
     * Has two placeholders. getLoginArgs always puts their values as the last two arguments, so
     * this clause has to come last in any condition that uses it.
     */
    protected static final String LOGIN_CONDITION = "user_id IN (?, ?)";

    public String msg_id;
    public String user_id;
    /**
     * 0：未读，1：已读
     */
    public int state_read;
    public double create_at;

    public String getUserId() {
        return user_id;
    }

    @Override
    public boolean equals(Object o) {
        // Two messages of the same class, where this one has a non-null msg_id, are equal when
        // their ids match; otherwise the inherited equals decides.
        if (o != null && o.getClass() == getClass() && msg_id != null) {
            return msg_id.equals(((MessageBean) o).msg_id);
        }
        return super.equals(o);
    }

    /**
     * 当前登录用户可见的消息：系统通知及本用户的消息
     */
    public static String getLoginConditionWithAnd() {
        String[] args = getLoginArgs();
        return " AND user_id IN ('" + args[0] + "', '" + args[1].replace("'", "''") + "')";
    }

    /**
     * 在给定参数后加上登录条件（LOGIN_CONDITION）的两个参数
     */
    protected static String[] getLoginArgs(String... args) {
        String[] result = Arrays.copyOf(args, args.length + 2);
        result[args.length] = USER_ID_ALL;
        // When nobody is logged in, both values are "all", so only messages for everyone match.
        // Example: getLoginArgs("42") gives ["42", "all", user id].
        result[args.length + 1] = UserCenter.isLogin() ? String.valueOf(UserCenter.user().user_id) : USER_ID_ALL;
        return result;
    }

    protected static String getPageLimit(int page) {
        // Builds the SQL LIMIT text "offset,count": page 1 gives "0,20" and page 3 gives "40,20".
        return (page - 1) * PAGE_SIZE + "," + PAGE_SIZE;
    }

    /**
     * 第page页（从1开始）的消息，新的在前
     */
    public static <T extends MessageBean> List<T> getLimit(Class<T> cls, int page) {
        return listByCondition(cls, LOGIN_CONDITION, getLoginArgs(), "create_at DESC", getPageLimit(page));
    }

    public static int getUnreadCount(Class<? extends MessageBean> cls) {
        return getCountOf(cls, "state_read = 0 AND " + LOGIN_CONDITION, getLoginArgs());
    }

    public static void removeAll(Class<? extends MessageBean> cls) {
        getDatabase().delete(getTableName(cls), LOGIN_CONDITION, getLoginArgs());
    }

    public static void updateToRead(Class<? extends MessageBean> cls, List<? extends MessageBean> list) {
        for (MessageBean bean : list) {
            // Only unread messages are written back, so messages already read cost no database
            // write.
            if (bean.state_read == 0) {
                bean.state_read = 1;
                bean.insertOrUpdate();
            }
        }
    }
}
