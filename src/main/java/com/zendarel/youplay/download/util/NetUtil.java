/*
 * Builds HttpURLConnections for the download code, reduces the active network to a numeric code,
 * and copies download-related response headers into a caller-owned State. A caller gets a
 * configured, unconnected connection from buildConnection, then passes it with a State to
 * readResponseHeaders once the request has been sent. getNetWorkType reads system services through
 * the given Context and asks isFastMobileNetwork only about an unproxied mobile link.
 */
package com.zendarel.youplay.download.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.ixnodor.agent.app.mobile.g2.HttpInjector;
import com.zendarel.youplay.download.network.HttpConn;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetUtil {
    private static final String TAG = "NetUtil";

    /**
     * Characters Uri.encode leaves unescaped, so the URL's scheme, path, query and fragment
     * separators and existing percent escapes survive while spaces and other characters are
     * escaped.
     */
    private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";

    /**
     * Same as the two-argument form, without the keep-alive header.
     */
    public static HttpURLConnection buildConnection(String urlStr) throws IOException {
        return buildConnection(urlStr, false);
    }

    public static HttpURLConnection buildConnection(String urlStr, boolean needKeepAlive) throws IOException {
        String safeUrl = Uri.encode(urlStr, ALLOWED_URI_CHARS);
        URL url = new URL(safeUrl);

        HttpURLConnection conn = (HttpURLConnection) HttpInjector.openConnection(url);
        conn.setRequestMethod(HttpConn.POST.content);
        // The timeout is stored as text in HttpConn, so a non-numeric value throws
        // NumberFormatException here before any request is made.
        conn.setConnectTimeout(Integer.parseInt(HttpConn.CONNECT_TIMEOUT.content));
        conn.setRequestProperty(HttpConn.ACCEPT.header, HttpConn.ACCEPT.content);
        conn.setRequestProperty(HttpConn.ACCEPT_RANGE.header, HttpConn.ACCEPT_RANGE.content);
        conn.setRequestProperty(HttpConn.ACCEPT_LANGUAGE.header, HttpConn.ACCEPT_LANGUAGE.content);
        conn.setRequestProperty(HttpConn.CHARSET.header, HttpConn.CHARSET.content);

        if(needKeepAlive) {
            conn.setRequestProperty(HttpConn.KEEP_CONNECT.header, HttpConn.KEEP_CONNECT.content);
        }

        return conn;
    }

    /**
     * 4: wifi, 3: fast mobile, 2: slow mobile, 1: mobile via proxy, 0: not connected or other
     */
    public static int getNetWorkType(Context context){
        // Stays 0 unless a connected Wi-Fi or mobile network is found; other connected types also
        // return 0.
        int type = 0;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        if (null != network && network.isConnected()){
            int nType = network.getType();
            if (nType == ConnectivityManager.TYPE_WIFI) {
                type = 4;
            }else if (nType == ConnectivityManager.TYPE_MOBILE){
                // A non-empty default proxy host gives 1 without any speed check; with no proxy,
                // an HSPA link gives 3 and an EDGE link gives 2.
                String proxyHost = Proxy.getDefaultHost();
                if (TextUtils.isEmpty(proxyHost)){
                    type = isFastMobileNetwork(context) ? 3 : 2;
                } else {
                    type = 1;
                }
            }
        }
       return type;
    }

    private static boolean isFastMobileNetwork(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Unlisted radio types fall to default and count as slow; the bare values 12 to 15 count
        // as fast.
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return false;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return false;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return false;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return true;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return false;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return true;
            case 12:
                return true;
            case 13:
                return true;
            case 14:
                return true;
            case 15:
                return true;
            default:
                return false;
        }
    }

    public static void readResponseHeaders(State state, HttpURLConnection conn) {
        state.mHeaderContentDisposition = conn.getHeaderField("Content-Disposition");
        state.mHeaderContentLocation = conn.getHeaderField("Content-Location");
        state.mMimeType = conn.getContentType();
        state.mHeaderETag = conn.getHeaderField("ETag");
        state.mHeaderTransferEncoding = conn.getHeaderField("Transfer-Encoding");
        // getContentLength gives -1 when the header is absent, unparseable or beyond int range, so
        // the long field never exceeds int range.
        state.mHeaderContentLength = conn.getContentLength();

        // Size is unknown only with no length and a non-chunked body; the compare ignores case, so
        // length -1 with "Chunked" gives false. The flag is only logged.
        boolean noSizeInfo = state.mHeaderContentLength == -1
                && (state.mHeaderTransferEncoding == null
                || !state.mHeaderTransferEncoding.equalsIgnoreCase("chunked"));

        if (noSizeInfo) {
            Log.w("DownloadTask", "noSizeInfo  -> " + noSizeInfo );
        }

        Log.v(TAG, "Content-Disposition: " + state.mHeaderContentDisposition);
        Log.v(TAG, "Content-Length: " + state.mHeaderContentLength);
        Log.v(TAG, "Content-Location: " + state.mHeaderContentLocation);
        Log.v(TAG, "Content-Type: " + state.mMimeType);
        Log.v(TAG, "ETag: " + state.mHeaderETag);
        Log.v(TAG, "Transfer-Encoding: " + state.mHeaderTransferEncoding);
    }

    /**
     * Plain mutable holder written by readResponseHeaders; its String fields are null when the
     * matching header was absent.
     */
    public static class State {
        public long mHeaderContentLength;
        public String mHeaderContentLocation;
        public String mHeaderContentDisposition;
        public String mHeaderTransferEncoding;
        public String mHeaderETag;
        public String mMimeType;
    }
}
