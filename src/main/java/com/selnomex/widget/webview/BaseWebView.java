/*
 * Configures a WebView when it is constructed: JavaScript and DOM storage are turned on, form data
 * saving is turned off, a fixed marker is appended to the user agent, scrollbars and long press
 * are disabled, and four JavaScript interfaces are registered under their names. The download
 * listener and both clients come from protected factory methods that subclasses may override. The
 * listener setters create a client on demand if none exists yet.
 */
package com.selnomex.widget.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;

import com.ixnodor.agent.app.mobile.delegate.CWWebView;

public class BaseWebView extends CWWebView {

	protected DefaultWebViewClient mWebViewClient;
	public DefaultWebChromeClient mWebChromeClient;
	public static final String BLANK_URL = "about:blank";

	public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public BaseWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BaseWebView(Context context) {
		super(context);
		init();
	}

	/**
	 * Runs from every constructor, so overridden factory methods are called before a subclass's
	 * own field initializers have run.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);// 设置是否允许执行JS脚本
		// Password saving is turned off only below API 18.
		if (Build.VERSION.SDK_INT < 18) {
			settings.setSavePassword(false);// 设置是否保存密码
		}
		settings.setSaveFormData(false);// 设置是否保存表单数据
		settings.setDomStorageEnabled(true);

		settings.setUseWideViewPort(true);

		String userAgentString = settings.getUserAgentString();
		// Appends to the platform's default user agent rather than replacing it.
		settings.setUserAgentString(userAgentString + " playsdk_android_migu");// 个性化的WebView标识

		setVerticalScrollBarEnabled(false);// 不要显示纵向滚动条
		setHorizontalScrollBarEnabled(false);// 不要显示横向滚动条
		setLongClickable(false);// 长按无效
		
		// If an override returns null, no download listener is set.
		DownloadListener downloadListener = initDownloadListener();
		if (downloadListener != null) {
			setDownloadListener(downloadListener);
		} 
		
		setWebViewClient();
		setWebChromeClient();

		addJavascriptInterface(new UtilsJSInterface(this), JSHelper
				.getNativeInterfaceName("utils"));
		addJavascriptInterface(new IMJSInterface(this.getContext()), "kf");
		addJavascriptInterface(new INPSInterface(this.getContext()), "CMGame");
		addJavascriptInterface(new ITitleInterface(this.getContext()), "MGTitle");
	}

	public void setOnWebLoadingListener(
			DefaultWebChromeClient.OnWebLoadingListener listener) {
		// If the factory returned null at construction, it is called once more; if the result is
		// still null, the listener is dropped.
		if (mWebChromeClient == null) {
			setWebChromeClient();
		}
		if (mWebChromeClient != null) {
			mWebChromeClient.setOnWebLoadingListener(listener);
		}
	}

	public void setOnWebFinishListener(
			DefaultWebViewClient.OnWebFinishListener listener) {
		// Same lazy retry as for the chrome client: a client that is still null means the finish
		// listener is not set.
		if (mWebViewClient == null) {
			setWebViewClient();
		}
		if (mWebViewClient != null) {
			mWebViewClient.setOnWebFinishListener(listener);
		}
	}

	protected DefaultDownloadListener initDownloadListener() {
		return new DefaultDownloadListener();
	}

	protected DefaultWebViewClient initWebViewClient() {
		return new DefaultWebViewClient();
	}

	/**
	 * Passes the context as an Activity only when it is one; otherwise the client receives null.
	 */
	protected DefaultWebChromeClient initWebChromeClient() {
		Activity act = null;
		if (getContext() instanceof Activity) {
			act = (Activity) getContext();
		}
		return new DefaultWebChromeClient(act);
	}

	/**
	 * Stores the factory result and installs it only when it is non-null.
	 */
	private void setWebChromeClient() {
		mWebChromeClient = initWebChromeClient();
		if (mWebChromeClient != null) {
			setWebChromeClient(mWebChromeClient);
		}
	}

	private void setWebViewClient() {
		mWebViewClient = initWebViewClient();
		if (mWebViewClient != null) {
			setWebViewClient(mWebViewClient);
		}
	}
}
