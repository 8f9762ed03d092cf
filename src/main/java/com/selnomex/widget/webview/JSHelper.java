package com.selnomex.widget.webview;

import android.text.TextUtils;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for the JavaScript bridges of the in-app browser.
 */
public class JSHelper {

	private JSHelper() {
	}

	/**
	 * The name a page uses for a native interface, e.g. "utils" for utils.showToast(...).
	 */
	public static String getNativeInterfaceName(String name) {
		return name;
	}

	/**
	 * A bridge call's parameter is a JSON object text; an empty one gives null.
	 */
	public static JSONObject parseParam(String param) throws JSONException {
		if (TextUtils.isEmpty(param)) {
			return null;
		}
		return new JSONObject(param);
	}

	/**
	 * Runs a "javascript:..." URL in the page, on the view's thread.
	 */
	public static void callJavaScript(final WebView webView, final String script) {
		if (webView == null) {
			return;
		}
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(script);
			}
		});
	}
}
