package cn.emagsoftware.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for the emagsoftware framework's net.NetManager (not served): the current network's
 * type, "WIFI" for Wi-Fi, the upper-cased APN (e.g. "CMNET") for mobile data, null when offline.
 */
public final class NetManager {

    private NetManager() {
    }

    public static String getCurNetworkDetailType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return null;
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return "WIFI";
        String extra = info.getExtraInfo();
        return extra == null ? info.getTypeName().toUpperCase() : extra.toUpperCase();
    }
}
