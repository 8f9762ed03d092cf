package com.ixnodor.agent.app.conf;

import android.content.res.AssetManager;

import com.ixnodor.agent.app.log.CLog;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the monitoring agent's configuration (outside code, not served). Defaults: upload
 * every 60 s, no screen recording, no collector (so uploads fail and rows stay in the events
 * table). init reads overrides from the asset "ixnodor.properties" when the app ships one.
 */
public class ConfManager {

	public static class General {
		public boolean is_sdk = false;
		int submitIntervalSeconds = 60;

		public int getSubmitIntervalSeconds() {
			return submitIntervalSeconds;
		}
	}

	public static class Record {
		public boolean isRecord = false;
	}

	public static class AppInfo {
		public String appKey = "";
		public String userInfo = "";
		/** collector URL -> weight */
		public Map<String, String> collectors = new HashMap<String, String>();
	}

	public static General mgeneral = new General();
	public static Record mrecord = new Record();
	public static AppInfo mappInfo = new AppInfo();
	public static String injectJs = null;

	public static void init(AssetManager assets) {
		Properties p = new Properties();
		try {
			InputStream in = assets.open("ixnodor.properties");
			try {
				p.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			CLog.d("[IXNODOR]", "no ixnodor.properties, defaults kept");
			return;
		}
		mappInfo.appKey = p.getProperty("appKey", mappInfo.appKey);
		mappInfo.userInfo = p.getProperty("userInfo", mappInfo.userInfo);
		String collectors = p.getProperty("collectors");
		if (collectors != null) {
			for (String c : collectors.split(",")) {
				if (c.trim().length() > 0) {
					mappInfo.collectors.put(c.trim(), "1");
				}
			}
		}
		injectJs = p.getProperty("injectJs", injectJs);
		int interval = Integer.parseInt(p.getProperty("submitIntervalSeconds", "" + mgeneral.submitIntervalSeconds));
		if (interval > 0) {
			mgeneral.submitIntervalSeconds = interval;
		}
	}

	/**
	 * SDK mode (initIxnodorSDK): the app ships no configuration asset, so the defaults stand.
	 */
	public static void initPaySDK() {
		CLog.d("[IXNODOR]", "SDK mode, default configuration");
	}
}
