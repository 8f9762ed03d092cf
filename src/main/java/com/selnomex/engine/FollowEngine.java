/*
 * Stores a per-user "new fans" tip flag in preferences, and only while a user is logged in.
 */
package com.selnomex.engine;

import android.content.Context;

import com.selnomex.base.UserCenter;
import com.selnomex.util.PrefUtils;

/**
 * 关注相关数据
 *
 */
public class FollowEngine {
    private static final String KEY_SP_FANS_NEW_TIP = "fans_new_tip";

    /**
     * Example: user "42" gives "fans_new_tip_42", so each account keeps its own flag.
     */
    private static String getFansNewTipKey() {
        return UserCenter.isLogin() ? KEY_SP_FANS_NEW_TIP + "_" + UserCenter.user().user_id : "";
    }

    public static boolean hasFansNewTip(Context ctx) {
        // Logged out always reads false, without using the empty key.
        return UserCenter.isLogin() ? PrefUtils.getInstance(ctx).getBoolean(getFansNewTipKey(), false) : false;
    }

    public static void setFansNewTip(Context ctx, boolean newTip) {
        if (UserCenter.isLogin()) {
            PrefUtils.getInstance(ctx).addBoolean(getFansNewTipKey(), newTip);
        }
    }
}
