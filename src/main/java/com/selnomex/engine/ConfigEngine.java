/*
 * Reads cfg.properties under Globals.DATA_PATH and overrides the main, share and live host names.
 * Any key that is missing, or a file that is missing or unreadable, leaves the current static
 * values unchanged. It has to run before requests build URLs from these fields.
 */
package com.selnomex.engine;

import com.selnomex.constant.Constants;
import com.selnomex.constant.Globals;
import com.selnomex.network.Url;
import com.selnomex.util.LiveConstants;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class ConfigEngine {
  
    private static final String KEY_HOST = "host";
    private static final String KEY_SHARE_HOST = "shareHost";
    private static final String KEY_LIVE_HOST = "liveHost";

    public static void getConfig() {
        InputStream in = null;
        try {
            in = new FileInputStream(Globals.DATA_PATH + "cfg.properties");
            Properties p = new Properties();
            p.load(in);
            // Each assignment passes in the current value as the fallback, so only keys present in
            // the file change anything.
            Url.HOSTNAME = getProperty(p, KEY_HOST, Url.HOSTNAME);
            Constants.Share_HostName = getProperty(p, KEY_SHARE_HOST, Constants.Share_HostName);
            LiveConstants.sHostName = getProperty(p, KEY_LIVE_HOST, LiveConstants.sHostName);
        } catch (Throwable throwable) {
            // 配置文件不存在或读取失败时保留默认值
        } finally {
            if (in != null) {
                try { in.close(); } catch (Throwable throwable) { }
            }
        }
    }

    /**
     * Returns the file's value when the key exists and key1 otherwise; key1 is the fallback value,
     * not a key.
     */
    private static String getProperty(Properties p, String key, String key1) {
        return p.containsKey(key) ? p.getProperty(key, key1) : key1;
    }
}
