/*
 * Static helpers over the Android framework. Package and version lookups share getPackageInfo,
 * network checks share getActiveNetwork, and the first-use check pairs isFirstUse with setAPPUsed
 * through one preferences file. Several lookups catch every error and return 0, "", false or null
 * instead of throwing.
 */
package com.selnomex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnomex.bean.Size;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Device, package, network, input method and file helpers.
 */
public class AndroidUtils {
    private static final String TAG = "AndroidUtils";
    /**
     * File and key where setAPPUsed records the version code that isFirstUse compares against.
     */
    private static final String PREF_NAME = "app_use";
    private static final String KEY_USED_VERSION = "used_version_code";
    /** manifest meta-data naming the distribution channel */
    private static final String META_CHANNEL = "UMENG_CHANNEL";

    /**
     * Any failure, including a package that is not installed, yields null, which callers read as
     * 0, "" or "not installed".
     */
    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Throwable e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        // 0 stands for "unknown" when the app's own package info cannot be read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info == null ? "" : info.versionName;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Any error here, such as a missing Wi-Fi service, is logged and turns into "".
            return wifi.getConnectionInfo().getMacAddress();
        } catch (Throwable e) {
            LogTools.e(TAG, e);
            return "";
        }
    }

    /** the channel named by the manifest's meta-data, "" when there is none */
    public static String getChannel(Context context) {
        try {
            // metaData is null when the manifest has no meta-data at all; the resulting exception
            // is caught below and gives "".
            Object channel = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get(META_CHANNEL);
            return channel == null ? "" : channel.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static Size getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Size(dm.widthPixels, dm.heightPixels);
    }

    public static int dip2px(Context context, float dpValue) {
        float px = dpValue * context.getResources().getDisplayMetrics().density;
        // Rounds half away from zero: 9 dp at density 1.5 gives 13.5 + 0.5 = 14, and -3 dp gives
        // -4.5 - 0.5 = -5.
        return (int) (px >= 0 ? px + 0.5f : px - 0.5f);
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no service or no active network; the checks below then report false.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiNetwork(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean is2GMobileNetwork(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        // Only these subtypes count as 2G; any other mobile subtype returns false.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return true;
            default:
                return false;
        }
    }

    public static void hideInputMethod(Activity activity) {
        // The keyboard is hidden through the focused view's window token, so nothing happens when
        // no view has focus.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showInputMethod(Context context, View view) {
        // Focus comes first, since the input method shows for the view that holds it.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** the version code when this version of the app has not been used yet, else 0 */
    public static int isFirstUse(Context context) {
        int versionCode = getVersionCode(context);
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The stored value defaults to -1, so a fresh install differs from any version. Example:
        // version 12 with nothing stored gives 12; after setAPPUsed stores 12 it gives 0. Math.max
        // keeps the first-use answer nonzero when the version code is unknown (0).
        return sp.getInt(KEY_USED_VERSION, -1) == versionCode ? 0 : Math.max(versionCode, 1);
    }

    public static void setAPPUsed(Context context) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putInt(KEY_USED_VERSION, getVersionCode(context)).apply();
    }

    public static boolean checkApkExist(Context context, String packageName) {
        // An empty name answers false without asking the package manager.
        return !StringUtils.isEmpty(packageName) && getPackageInfo(context, packageName) != null;
    }

    public static void openApp(Context context, String packageName) {
        // Null when the package is not installed or has no launcher entry, and then nothing is
        // started. NEW_TASK lets a context that is not an activity start it.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** true when versionName is newer than the installed version of the package */
    public static boolean needUpdate(Context context, String packageName, String versionName) {
        PackageInfo info = getPackageInfo(context, packageName);
        if (info == null || info.versionName == null || versionName == null) {
            return false;
        }
        // Parts are compared numerically from left to right, and a missing part counts as 0. So
        // "1.10" against installed "1.9" compares 10 > 9 and gives true, while "2.0" against "2"
        // is equal and gives false.
        String[] newer = versionName.split("\\.");
        String[] installed = info.versionName.split("\\.");
        for (int i = 0; i < Math.max(newer.length, installed.length); i++) {
            int a = i < newer.length ? parseInt(newer[i]) : 0;
            int b = i < installed.length ? parseInt(installed[i]) : 0;
            if (a != b) {
                // The first differing part decides; equal versions fall through to false below.
                return a > b;
            }
        }
        return false;
    }

    private static int parseInt(String s) {
        try {
            // Non-digits are stripped first, so "3b" reads as 3; a part left empty or too large
            // for an int throws and reads as 0.
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** installs the downloaded apk of the game's version */
    public static void installGameApp(Context context, String gameId, String version) {
        File file = DownloadUtils.getGameAppFile(context, gameId, version);
        // Nothing happens when the apk for that game and version has not been downloaded.
        if (file.exists()) {
            installUpdateApp(context, file.getAbsolutePath());
        }
    }

    public static void installUpdateApp(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The apk MIME type makes the system offer its package installer for the file.
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** size in bytes of a file, or of all files under a directory */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        // listFiles is null for an unreadable directory, which then counts as 0 bytes.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    public static String FormatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Thresholds step by 1024 with two decimals: 1536 gives "1.50KB" and 1023 gives "1023B".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /** deletes the file, or the directory with everything under it */
    public static void recursionDeleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        // Children go first because a directory can only be deleted once it is empty; for a plain
        // file listFiles is null and the loop is skipped.
        if (children != null) {
            for (File child : children) {
                recursionDeleteFile(child);
            }
        }
        file.delete();
    }

    /** the image at icon (url or file) through the image loader, null when it cannot be had */
    public static Bitmap createBitmap(Context context, String icon) {
        if (StringUtils.isEmpty(icon)) {
            return null;
        }
        try {
            return ImageLoader.getInstance().loadImageSync(icon.startsWith("/") ? "file://" + icon : icon);
        } catch (Throwable e) {
            LogTools.e(TAG, e);
            return null;
        }
    }

    public static void setTextViewLeftDrawable(Context context, TextView textView, int resId) {
        Drawable drawable = context.getResources().getDrawable(resId);
        // setCompoundDrawables draws only within bounds already set, so the drawable first gets
        // its own minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
    }
}
