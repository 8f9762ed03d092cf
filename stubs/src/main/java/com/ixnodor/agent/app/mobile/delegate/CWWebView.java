package com.ixnodor.agent.app.mobile.delegate;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Stand-in for the monitoring agent's WebView (outside code, not served): a plain WebView; page
 * loads are recorded by the CWWebViewClient the app sets on it.
 */
public class CWWebView extends WebView {

	public CWWebView(Context context) {
		super(context);
	}

	public CWWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CWWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
