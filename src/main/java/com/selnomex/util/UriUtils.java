package com.selnomex.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.net.URISyntaxException;
import java.net.URLDecoder;

/**
 * 此类是协议的处理, 如果除了http/https之外的特殊协议, 则交由系统处理, 一般是打开其他应用
 */
public class UriUtils {
    private static final String TAG = "UriUtils";

    /**
     * Static helpers only; no instances.
     */
    private UriUtils() {}

    /**
     * Start an activity which is capable of opening the given url.
     * This method handles:
     * <ul>
     * <li>Special URL scheme used to indicate phone number</li>
     * <li>sms/smsto and mailto URLs</li>
     * <li>intent URL to activities inside the same package</li>
     * <li>intent URL pointing to activities in the other apps</li>
     * </ul>
     * http/https URLs are not handled.
     *
     * @param url URL to open.
     * @throws ActivityNotStartedException if the activity for the url could not be started.
     * @return whether the url could be handled.
     */
    public static boolean handleSpecialScheme(Context context, String url)
            throws ActivityNotStartedException {
        // wtai://wp/xx
        if (url.startsWith("wtai://")) {
            // Slightly weird special scheme to directly start dialer.
            int index = "wtai://wp/wc;".length();
            if( url.length() > index ) {
                String number = url.substring(index);
                startDialer(context, number);
                return true;
            }
            return false;
        }

        // sms:1233455?body= or smsto:1234556?body=
        String prefixSms = (url.startsWith("sms:")) ? "sms:" : (url.startsWith("smsto:")) ? "smsto:" : null;
        if(!TextUtils.isEmpty(prefixSms)) {
            // sendSms throws when the launch fails; other failures are caught, so this branch still reports true for them.
            sendSms(context, url);
            return true;
        }

        if(url.startsWith("mailto:")) {
            sendMail(context, url);
            return true;
        }

        // Last resort for intent: and other non-web schemes.
        if (startActivityFromUrl(context, url)) {
            return true;
        }

        return false;
    }

    private static void sendMail(Context context, String url) throws ActivityNotStartedException {
        // if context or url is null, just return
        if(context == null
                || url == null) {
            return;
        }

        final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
        startActivity(context, intent);

    }

    private static void startDialer(Context context, final String phoneNumber)
            throws ActivityNotStartedException {
        final String scheme = "tel:";
        final Intent intent =
                new Intent(Intent.ACTION_DIAL, Uri.parse(scheme + phoneNumber));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(context, intent);
    }

    /**
     * Format: <a href="sms:phoneNumber?body=smsbody">短信内容</a>
     * href后面的url形式为:
     * sms:phoneNumber?body=smsbody， 也支持smsto://phoneNumber?body=smsbody
     * phoneNumber可能没有
     * body=可能没有
     * smsbody可能为空, 可以urlPath编码或urlParam编码, 取决于服务端. 这里是urlParam编码
     *
     * @param context
     * @param url
     * @throws ActivityNotStartedException
     */
    private static void sendSms(Context context, String url) throws ActivityNotStartedException{
        try{
            String phonNum = "";
            String prefix = null;
            String content = null;
            String param = "body=";
            int index = 0;  //index from 0
            // Example: "sms:123?body=hi%20there" gives index 4 and bodyIndex 7, so the number is
            // "123" and the decoded body is "hi there".
            int bodyIndex = url.indexOf('?');
            int paramIndex = url.indexOf(param);     //-1, 不存在

            if (url.startsWith("sms:")) {
                prefix = "sms:";
                index = url.indexOf("sms:") + "sms:".length();
            } else if (url.startsWith("smsto:")) {
                prefix = "smsto:";
                index = url.indexOf("smsto:") + "smsto:".length();
            }
            boolean isExistPhoneNo = bodyIndex - index > 0; //包含的电话号码长度至少为1
            boolean isExistBody = paramIndex > -1;

            if(bodyIndex > -1) {
                if(isExistPhoneNo) {
                    phonNum = url.substring(index, bodyIndex);
                }
            } else {    //bodyIndex == -1
                // With no '?', everything after the prefix is the number, which may be empty.
                phonNum = url.substring(index);
            }

            if(isExistBody) {
                // The body runs to the end of the URL, so any parameters after body= become part
                // of the text.
                content = url.substring(paramIndex + param.length());
                if(!TextUtils.isEmpty(content)) {
                    content = URLDecoder.decode(content, "UTF-8");
                }
            }

            Uri smsUri = Uri.parse(prefix + phonNum);

            final Intent intent =
                    new Intent(Intent.ACTION_SENDTO, smsUri);
            intent.putExtra("sms_body", content);
            startActivity(context, intent);

        } catch(ActivityNotStartedException e) {
            throw e;
        } catch(Throwable t) {
            // Any other parse failure ends here and is only printed. Callers never see it.
            t.printStackTrace();
        }
    }

    /**
     * Helper method encapsulating try/catch which will call through to Android's startActivity.
     *
     * @throws ActivityNotStartedException if startActivity fails for any reason.
     */
    private static void startActivity(Context context, Intent intent)
            throws ActivityNotStartedException {
        // The context may not be an Activity, and starting an activity from a non-Activity context
        // fails without NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException ex) {
            ActivityNotStartedException myEx = new ActivityNotStartedException();
            myEx.initCause(ex);
            throw myEx;
        }
    }

    /**
     * This will try to start an Activity as if it was started by this application,
     * to try to resolve URLs that match both Activities in this application and other
     * installed ones.
     *
     * @param context  to start the url.
     * @param url      to start
     * @return true if the url could be resolved by the system, false otherwise
     * @throws ActivityNotStartedException thrown if URL is handled but could not be started.
     */
    private static boolean startActivityFromUrl(Context context, String url)
            throws ActivityNotStartedException {
        // Web URLs are left to the caller.
        if( TextUtils.isEmpty(url) || url.startsWith("http:") || url.startsWith("https:")) {
            return false;
        }
        Intent intent;
        PackageManager pm = context.getPackageManager();

        // check to see if url is handled by this app
        try {
            // URI_INTENT_SCHEME accepts "intent:" URIs carrying package, component and extras, as
            // well as plain schemes.
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException ex) {
            return false;
        }
        ResolveInfo info = pm.resolveActivity(intent,0);
        // No activity matches. If the intent names a package, a market search for that package
        // opens instead.
        if (info == null) {//// 说明打不开activity
            final String packagename = intent.getPackage();
            if (packagename != null) {
                // go to market without Activity feeder
                Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(("market://search?q=pname:" + packagename)));
                marketIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                return Utility.startActivitySafely(context, marketIntent);
            }
            return false;
        }

        // Resolution is limited to activities declaring the BROWSABLE category, and any component
        // named in the URL, or in its selector, is ignored.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        Intent selector = intent.getSelector();
        if (selector != null) {
            selector.addCategory(Intent.CATEGORY_BROWSABLE);
            selector.setComponent(null);
        }
        if( context instanceof Activity ) {
            // start the new activity inside the current activity
            try {
                Activity currentActivity = (Activity) context;
                // startActivityIfNeeded returns false when this activity is itself the best match,
                // so such URLs report as not handled.
                return currentActivity.startActivityIfNeeded(intent, -1);
            } catch ( ActivityNotFoundException ex ) {
                ActivityNotStartedException myEx = new ActivityNotStartedException();
                myEx.initCause(ex);
                throw myEx;
            }
        } else {
            // can not start inside current activity
            return Utility.startActivitySafely(context, intent);
        }
    }

    /**
     * Message for adaptor if startActivity fails to launch activity.
     */
    public static class ActivityNotStartedException extends Exception {
        private static final long serialVersionUID = 1L;
    }

}
