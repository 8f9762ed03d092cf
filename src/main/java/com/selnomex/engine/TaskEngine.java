/*
 * Keeps two preference values for the task tip: a per-user boolean under a key built from the user
 * id, and a global time of the last tip click, which newTip compares with today.
 */
package com.selnomex.engine;

import android.content.Context;
import android.text.format.DateUtils;

import com.selnomex.application.SelnomexApplication;
import com.selnomex.base.UserCenter;
import com.selnomex.util.PrefUtils;

public class TaskEngine {
    private static final String KEY_TIP_DATE = "_tip_date";
    private static final String KEY_SP_TASK_NEW_TIP = "task_new_tip";

    public static boolean newTip() {
        long date = PrefUtils.getInstance(SelnomexApplication.getAppContext()).getLong(KEY_TIP_DATE, 0);
        // With no stored click, the default 0 is not today, so the tip shows until onNewTipClick
        // records the current time, and it shows again the next day.
        return !DateUtils.isToday(date);
    }

    private static String getTaskNewTipKey() {
        // The key is per user, for example "task_new_tip_" plus the user_id. The empty key for a
        // logged-out user is never used, because both callers check login first.
        return UserCenter.isLogin() ? KEY_SP_TASK_NEW_TIP + "_" + UserCenter.user().user_id : "";
    }

    public static boolean hasTaskNewTip(Context ctx) {
        return UserCenter.isLogin() ? PrefUtils.getInstance(ctx).getBoolean(getTaskNewTipKey(), false) : false;
    }

    public static void setTaskNewTip(Context ctx, boolean newTip) {
        if (UserCenter.isLogin()) {
            PrefUtils.getInstance(ctx).addBoolean(getTaskNewTipKey(), newTip);
        }
    }

    public static void onNewTipClick() {
        PrefUtils.getInstance(SelnomexApplication.getAppContext()).addLong(KEY_TIP_DATE, System.currentTimeMillis());
    }
}
