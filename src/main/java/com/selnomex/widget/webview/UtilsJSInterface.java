/*
 * Exposes methods that JavaScript in a WebView can call to show toasts, check for, open and route
 * to installed apps or plugin activities, copy text, and share parsed content. The WebView is held
 * only weakly, so each call fetches it again and quietly does nothing once it has been collected.
 * Work that touches the UI is posted to the WebView's thread with post, because
 * JavascriptInterface methods are called off the UI thread. Calls that need an Activity get one
 * from getActivityContext, which gives null when the WebView's context is not an Activity.
 */
package com.selnomex.widget.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.zendarel.yiyue.R;
import com.selnomex.bean.GameBean;
import com.selnomex.bean.LiveEvent;
import com.selnomex.bean.VideoBean;
import com.selnomex.share.UrlBean;
import com.selnomex.util.AndroidUtils;
import com.selnomex.util.CommandUtils;
import com.selnomex.util.CommonUnity;
import com.selnomex.util.Utility;
import com.selnomex.widget.util.ListenerEx;
import com.velnerix.dynamicload.BasePluginFragmentActivity;
import com.velnerix.dynamicload.internal.WXIntent;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class UtilsJSInterface {
	private static final String TAG = "UtilsJSInterface";
	public static final String INTERFACE_NAME = "utils";
	/**
	 * Weak so that keeping this bridge alive does not keep the WebView and its Activity from being
	 * collected.
	 */
	private WeakReference<WebView> mWebView;
	public UtilsJSInterface(WebView mWebView){
		this.mWebView = new WeakReference<WebView>(mWebView);
	}
	@JavascriptInterface
	public void showToast(String param){
		try {
			// A null result skips the call, and a missing "msg" key throws JSONException, which is
			// caught and ignored, so no toast appears.
			JSONObject json = JSHelper.parseParam(param);
			if (json != null) {
				final String text = json.getString("msg");
				final WebView webView = mWebView.get();
				if (webView != null) {
					webView.post(new Runnable() {
						
						@Override
						public void run() {
							if (webView != null) {
								CommonUnity.showToast(webView.getContext(), text);
							}
						}
					});
				}
			}
		} catch (JSONException e) {
		}
	}
	
	@JavascriptInterface
	public boolean apkIsInstalled(String apkpkg){
		boolean flag = false;
		Context context = getActivityContext();
		if (context != null && !TextUtils.isEmpty(apkpkg)) {
			flag = AndroidUtils.checkApkExist(context, apkpkg);
		}
		return flag;
	}
	/**
	 * Shared guard for the Activity-only calls: null when the WebView is gone or its context is
	 * some other kind of Context.
	 */
	private Context getActivityContext(){
		WebView webView = mWebView.get();
		Context context = null;
		if (webView != null) {
			context = webView.getContext();
			if (!(context instanceof Activity)) {
				context = null;
			}
		}
		return context;
	}
	@JavascriptInterface
	public void openApp(String apkpkg){
		Context context = getActivityContext();
		if (context != null) {
			// apkIsInstalled repeats the Activity lookup and also rejects an empty package name,
			// so nothing is opened for blank input.
			if(apkIsInstalled(apkpkg)){
				AndroidUtils.openApp(context, apkpkg);
			}
		}
	}
	@JavascriptInterface
	public boolean command(String command){
		WXIntent intent = null;
		final WebView webView = mWebView.get();
		if (webView != null) {
			Context context = webView.getContext();
			if (context instanceof Activity) {
				intent = CommandUtils.parseCommand(command);
				if (intent != null) {
					// -2 is the fallback when the intent carries no home_index extra, so it never
					// matches the special value 5 below.
					int home_index = intent.getIntExtra("home_index", -2);
					// home_index 5 is the web-to-login command: parseCommand has already started the login, so it is reported as handled without starting anything
					if(home_index == 5){
						return true;
					}
				}
				try {
					if (intent != null) {
						((BasePluginFragmentActivity)context).startPluginActivity(intent);
						return true;
					}
				} catch (Throwable e) {
				}
				
				// Reached only when parseCommand gave null or starting the activity threw; the
				// user sees an activity-not-found toast and the call returns false.
				webView.post(new Runnable() {
					
					@Override
					public void run() {
						if (webView != null) {
							CommonUnity.showToast(webView.getContext(), R.string._activity_not_found);
						}
					}
				});
			}
		}
		return false;
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@JavascriptInterface
	public boolean copy2plate(String text){
		boolean flag = false;
		Context context = getActivityContext();
		if (context != null && !TextUtils.isEmpty(text)) {
			// The android.content ClipboardManager used here first exists at API 11, so older
			// devices return false without copying.
			if( Build.VERSION.SDK_INT >= 11){
				ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				// Surrounding whitespace is trimmed before copying, but the emptiness check above
				// ran on the untrimmed text.
				cmb.setText(text.trim());
				flag = true;
			}
		}
		return flag;
	}
	/** TYPE: 1 视频  2 游戏 3 网址 4 活动 */
	@JavascriptInterface
	public void share(String json, int type) {
		try {
			Gson gson = new Gson();
			// Types other than 1 to 4 match no case and do nothing, and any parse or share
			// exception is caught and ignored.
			switch (type) {
			case 1:
				VideoBean vb = gson.fromJson(json, VideoBean.class);
				share(vb);
				break;
			case 2:
				GameBean gb = gson.fromJson(json, GameBean.class);
				share(gb);
				break;
			case 3:
				UrlBean ub = gson.fromJson(json, UrlBean.class);
				share(ub);
				break;
			case 4:
				LiveEvent event = gson.fromJson(json, LiveEvent.class);
				share(event);
				break;
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Runs the share on the UI thread, first checking whether two fixed package names are
	 * installed and handing both flags to ListenerEx. The context is cast to Activity without a
	 * check.
	 */
	private void share(final Object obj) {
		final WebView webView = mWebView.get();
		if (webView != null) {
			webView.post(new Runnable() {
				
				@Override
				public void run() {
					if (webView != null) {
						boolean hasQQLogin = Utility.isApkInstalled(webView.getContext(),
								"com.tencent.mobileqq");
						boolean hasWeixinLogin = Utility.isApkInstalled(webView.getContext(), "com.tencent.mm");
						ListenerEx listener = new ListenerEx((Activity) webView.getContext(),
								hasQQLogin, hasWeixinLogin, false);
						
						listener.share((Activity) webView.getContext(), hasQQLogin, hasWeixinLogin, obj);
					}
				}
			});
		}
	}
	
}
