package cn.emagsoftware.telephony;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Stand-in for the emagsoftware framework's TelephonyMgr (not served; the device's SIM cards). Card 0
 * is the phone's SIM as TelephonyManager reports it; no second card is reported.
 */
public final class TelephonyMgr {

    private static final String[] CHINA_MOBILE_PREFIXES = {"46000", "46002", "46004", "46007", "46008"};

    private TelephonyMgr() {
    }

    public static String getSubscriberId(Context context, int cardIndex) throws ReflectHiddenFuncException {
        if (cardIndex != 0) return null;
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static boolean isChinaMobileCard(String subscriberId) {
        if (subscriberId == null) return false;
        for (String prefix : CHINA_MOBILE_PREFIXES) {
            if (subscriberId.startsWith(prefix)) return true;
        }
        return false;
    }

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }
}
