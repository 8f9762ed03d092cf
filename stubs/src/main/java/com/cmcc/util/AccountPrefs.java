package com.cmcc.util;

/*
 * Stand-in for the payment SDK's AccountPrefs (com.cmcc.util): the account name, type and server host the
 * pay screens share, kept in SharedPreferences. The login type is the account type (one key); the base
 * url is the host set by setUrlHost.
 */

import android.content.Context;
import android.content.SharedPreferences;

public class AccountPrefs {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("migupay_account", Context.MODE_PRIVATE);
    }

    public static String getAccountName(Context context) {
        return prefs(context).getString("accountName", "");
    }

    public static int getAccountType(Context context) {
        return prefs(context).getInt("accountType", 1);
    }

    public static int getLoginType(Context context) {
        return getAccountType(context);
    }

    public static String getBaseUrl(Context context) {
        return prefs(context).getString("urlHost", null);
    }

    public static long getDeductedAmount(Context context) {
        return prefs(context).getLong("deductedAmount", 0);
    }

    public static void saveAccountName(Context context, String name) {
        prefs(context).edit().putString("accountName", name).apply();
    }

    public static void saveAccountType(Context context, int type) {
        prefs(context).edit().putInt("accountType", type).apply();
    }

    public static void setAccountName(Context context, String name) {
        saveAccountName(context, name);
    }

    public static void setAccountType(Context context, int type) {
        saveAccountType(context, type);
    }

    public static void setUrlHost(Context context, String host) {
        prefs(context).edit().putString("urlHost", host).apply();
    }
}
