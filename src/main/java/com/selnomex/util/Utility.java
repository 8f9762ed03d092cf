/*
 * Static helpers used across the app. They format message times and byte counts, compute transfer
 * percentages, build message-center action text from string resources, and copy text to the
 * clipboard through the API that suits the platform level. They also extract hosts from URLs,
 * start activities without letting a missing target crash the caller, and query the package
 * manager about other apps. The class keeps no mutable state of its own; several methods read the
 * application context from SelnomexApplication or the login state from UserCenter. getUt supplies
 * the user token that UtilHttpSec.signParams adds to requests.
 */
package com.selnomex.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.ClipboardManager;

import com.zendarel.yiyue.R;
import com.selnomex.application.SelnomexApplication;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.MessageOperationBean;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utility
{
    /*-消息中心调用--------*/
    private static final String TIME_FORMAT = "HH:mm";
    /**
     * TIME_FORMAT is used for times from today and DATE_FORMAT for earlier ones, as chosen in
     * getMessageDate4Show.
     */
    private static final String DATE_FORMAT = "MM-dd";

    /** <li>desc: 今天以内的显示时分，更早的显示月日 */
    public static String getMessageDate4Show(double dateOfSecond)
    {
        String str;
        try {
            // 一天里面已经过去的时间（毫秒）
            Date date = new Date();
            // misOfDay counts the milliseconds since local midnight, built with the deprecated
            // Date getters; at 09:30:00 it is 34,200,000.
            long misOfDay = date.getHours()*60*60*1000;
            misOfDay += (date.getMinutes()*60*1000);
            misOfDay += (date.getSeconds()*1000);

            // 传入的时间毫秒
            long misSec = (long)(dateOfSecond*1000);
            // 时间是否已经超过了本天的范围
            long cut = new Date().getTime() - misSec;
            String format = DATE_FORMAT;
            // The input is in seconds. If less time has passed since it than since midnight, it
            // falls on today. For example, at 09:30 a message from 07:30 gives cut 7,200,000 <
            // 34,200,000 and shows "07:30". A message from eleven hours earlier shows month-day. A
            // future time gives a negative cut and also shows hours.
            if (cut < misOfDay) {
                format = TIME_FORMAT;
            }
            str = new SimpleDateFormat(format).format(new Date(misSec));
        } catch (Throwable e) {
            // On any failure the raw seconds value is shown as double text.
            str = String.valueOf(dateOfSecond);
        }

        return str;
    }

    /*------私信界面-----*/

    /** <li>fun: 两条消息的时间间隔是否超过10分钟 */
    public static boolean isNeedShowTime4Letter(double curTime, double preTime)
    {
        // Both times are in seconds, so 600 is ten minutes; a gap of exactly 600 does not count.
        final long misOfTime = 10*60;
        return (curTime-preTime) > misOfTime;
    }

    /*----文件操作-----------*/

    /** <li>desc: 传输进度百分比计算 */
    public static int getProgress(long sofa, long total)
    {
        int progress = 0;
        // Zero, negative or inconsistent inputs (sofa above total) give 0. Otherwise the
        // percentage is truncated: 512 of 2048 gives 25, and 1 of 3 gives 33.
        if(sofa>0 && total>0 && sofa<=total) {
            progress = (int)(sofa * 100.0F / total);
        }

        return progress;
    }

    /** <li>desc: 由字节数得到单位串 */
    public static String getUnitsByBytes(long bytes)
    {
        String str;
        if (bytes <= 0) {
            str = "0B";
        }
        // < 1KB
        else if (bytes > 0 && bytes < 1024) {
            str = bytes+"B";
        }
        // >= 1KB
        else {
            // Each tier divides by another 1024 and is used only while the result is in [1, 1024).
            // So 1536 gives "1.5KB", exactly 1024 gives "1KB" and 1048576 gives "1MB"; anything at
            // or above 1024 TB stays in TB.
            double kb = (double) bytes / 1024;
            if (kb >= 1 && kb < 1024) {
                String skb = transDouble2String(kb);
                str = skb + "KB";
            } else {
                double mb = (double) bytes / (1024 * 1024);
                if (mb >= 1 && mb < 1024) {
                    String smb = transDouble2String(mb);
                    str = smb + "MB";
                } else {
                    double gb = (double) bytes / (1024 * 1024 * 1024);
                    if (gb >= 1 && gb < 1024) {
                        String sgb = transDouble2String(gb);
                        str = sgb + "GB";
                    } else {
                        // 1024L keeps the product in long arithmetic, since 1024 to the fourth
                        // power overflows int.
                        double tb = (double) bytes / (1024L * 1024 * 1024 * 1024);
                        String stb = transDouble2String(tb);
                        str = stb + "TB";
                    }
                }
            }
        }

        return str;
    }

    /** <li>desc: 小数转为有效小数点串 */
    private static String transDouble2String(double num)
    {
        String sd;
        // Whole numbers print without a decimal point, so 2.0 becomes "2". Other values get up to
        // two fraction digits in the default locale, so 1.456 becomes "1.46".
        if ((Math.round(num)-num) == 0) {
            sd = String.valueOf((long)num);
        } else {
            DecimalFormat df = new DecimalFormat(".##");
            sd = df.format(num);
        }

        return sd;
    }
    /*-----快捷分享模块-----------*/
    public static final String WeiXin_Package = "com.tencent.mm";
    public static final String QQ_Package = "com.tencent.mobileqq";

    /*---------------------*/
    /*-用于消息中心的操作描述---*/
    public static String getOperationDes(MessageOperationBean operation)
    {
        String des = "";
        Context ctx = SelnomexApplication.getAppContext();

        // The formatted count prefix is added only when more than one user performed the action.
        if(operation.getCount() > 1) {
            des += ctx.getString(R.string._message_center_count_user, operation.getCount());
        }

        int actionType = -1;
        // Any other action string leaves actionType at -1, so only the count prefix, if any, is
        // returned. A null action makes the string switch throw.
        switch (operation.action) {
            case "comment":
                actionType = 0;
                break;
            case "reply":
                actionType = 1;
                break;
            case "like":
                actionType = 2;
                break;
            case "gift":
                actionType = 3;
                break;
        }

        switch (actionType) {
            case 0:
                des += ctx.getString(R.string._message_center_comment_video);
                break;
            case 1:
                des += ctx.getString(R.string._message_center_reply_before_part);

                // ctype must be non-null for reply and like. "comment" selects the comment
                // wording; any other value selects the reply wording here and the video wording
                // below.
                if(operation.ctype.equals("comment")) {
                    des += ctx.getString(R.string._message_center_comment_part);
                } else {
                    des += ctx.getString(R.string._message_center_reply_part);
                }
                break;
            case 2:
                des += ctx.getString(R.string._message_center_like_before_part);

                if(operation.ctype.equals("comment")) {
                    des += ctx.getString(R.string._message_center_comment_part);
                } else {
                    des += ctx.getString(R.string._message_center_video_part);
                }
                break;
            case 3:
                des += ctx.getString(R.string._message_center_gift);
                break;
        }

        return des;
    }

    /** <li>desc: 安全复制到剪贴板 */
    public static void copyToClipboard(Context ctx, CharSequence content)
    {
        // API 11 added android.content.ClipboardManager with ClipData; older devices use the
        // deprecated text-only android.text.ClipboardManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            copyToClipboardAfter11(ctx, content);
        } else {
            copyToClipboardBefore11(ctx, content);
        }
    }
    /** <li>desc: 复制到剪贴板 */
    @SuppressWarnings("deprecation")
    private static void copyToClipboardBefore11(Context ctx, CharSequence content)
    {
        ClipboardManager cm = (ClipboardManager)ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(content);
    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void copyToClipboardAfter11(Context ctx, CharSequence content)
    {
        android.content.ClipboardManager cm = (android.content.ClipboardManager)
                ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is the app name string.
        cm.setPrimaryClip(ClipData.newPlainText(ctx.getString(R.string.app_name), content));
    }

    public static String getUt() {
        // Returns an empty string when nobody is logged in, and signParams then sends no ut.
        if (UserCenter.isLogin()) {
            return UserCenter.user().ut;
        }
        return "";
    }

    /** <li>desc: 提取URL中host */
    public static String getHost(String url)
    {
        String strhost = "";
        // 有效性判断
        if (StringUtils.isEmpty(url)) {
            return strhost;
        }
        // 匹配地址中的第一对字符
        Pattern p = Pattern.compile("(?<=//|)((-|\\w)+\\.)+\\w+");
        Matcher matcher = p.matcher(url);
        if (matcher.find()) {
            strhost = matcher.group();
        }
        return strhost;
    }

    public static boolean startActivitySafely(Context context, Intent intent) {
        boolean ret = false;
        if (context == null || intent == null) {
            return ret;
        }
        // NEW_TASK is always added because starting an activity from a non-Activity context
        // requires it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            ret = true;
        } catch (Exception e) {
            // Any failure, such as no matching activity, shows a toast and returns false instead
            // of propagating.
            CommonUnity.showToast(context, R.string._activity_not_found);
        }
        return ret;
    }
    public static boolean startActivitySafely(Activity activity, Intent intent) {
        // Defaults to adding NEW_TASK even for an Activity; pass newTask false to start inside the
        // current task.
        return startActivitySafely(activity, intent, true);
    }
    public static boolean startActivitySafely(Activity activity, Intent intent, boolean newTask) {
        boolean ret = false;
        if (activity == null || intent == null) {
            return ret;
        }
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            activity.startActivity(intent);
            ret = true;
        } catch (Exception e) {
            CommonUnity.showToast(activity, R.string._activity_not_found);
        }
        return ret;
    }

    /**
     * Return whether the intent is available in the current device.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        if (intent != null) {
            // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, as
            // startActivity requires. context must be non-null whenever intent is.
            List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            return activities != null && activities.size() > 0;
        }
        return false;
    }

    public static void closeSafely(Closeable closeable) {
        // Close failures of any kind, including Errors, are swallowed.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable e) {}
    }

    public static String getStringFromInputStream(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        String line;
        // Decodes with the platform default charset. Lines are joined without separators, so
        // "a\nb" comes back as "ab".
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            // A read failure returns null rather than the partial text.
            return null;
        } finally {
            // Closing the reader also closes the caller's stream, on success and failure alike.
            closeSafely(reader);
        }
        return sb.toString();
    }

    /**
     * 是否安装应用
     */
    public static boolean isApkInstalled(Context context, String packageName){
        boolean isInstalled;  // PackageManager.GET_UNINSTALLED_PACKAGES  查找并包括已卸载的应用，但是应用数据保存着
        try{
            // The result depends only on whether this lookup throws NameNotFoundException.
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            isInstalled = true;  //installed
        }catch (PackageManager.NameNotFoundException e){
            isInstalled = false; //not installed
        }
        return isInstalled;
    }
    /**
     * Meta-data key looked up in another app's manifest by isAppContainsSDK.
     */
    private static final String CONTAINS_SDK_META_FLAG = "com.velnerix.playsdk.game-activity";
    /** <li>desc: A inexact way to check whether the app contains the SDK */
    public static boolean isAppContainsSDK(Context context, String packageName)
    {
        boolean ret = false;
        PackageManager packagemanager = context.getPackageManager();
        try {
            ApplicationInfo applicationinfo =
                    packagemanager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if(applicationinfo!=null && applicationinfo.metaData!=null) {
                // Only the key's presence is checked, not its value; a missing package or any
                // other exception leaves the result false.
                ret = applicationinfo.metaData.containsKey(CONTAINS_SDK_META_FLAG);
            }
        } catch (Exception e) {
        }
        return ret;
    }
}
