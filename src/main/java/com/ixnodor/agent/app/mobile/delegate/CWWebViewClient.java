/*
 * Times each WebView page load and stores it as a requests event, then adds a configured script to
 * the loaded page. onPageStarted records the start time and clears the error code, onReceivedError
 * records a code, and onPageFinished turns both into an MRequest. The start time and error code
 * are single fields, so overlapping loads in one client share them.
 */
package com.ixnodor.agent.app.mobile.delegate;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnodor.agent.app.conf.ConfManager;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.events.MRequest;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.util.HashMap;
import java.util.Map;

public class CWWebViewClient  extends WebViewClient{
	private Map<String,Long> times = new HashMap<String,Long>();
	private int curErrorCode = 0;
	long started = 0;
	@Override
	public void onReceivedError(WebView view,
			int errorCode,
			String description,
			String failingUrl){
		super.onReceivedError(view, errorCode, description, failingUrl);
		// The latest code is kept until onPageFinished reads it.
		curErrorCode = errorCode;
	}
	@Override
	public void onPageStarted(WebView view,
			String url,
			Bitmap favicon){
		started  = IxnodorTimer.getIxnodorTimeMilli();
		times.put(Thread.currentThread()+url, started);	
		curErrorCode = 0;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view,url);
		CLog.i("[IXNODOR]" ,"onPageFinished -------- url : "+ url);

		MRequest req = new MRequest();
		req.url = url;
		req.httpMethod = "";				
		req.execute_time = started;
		// Elapsed time since the last onPageStarted, e.g. a start at 1000 and a finish at 1350
		// give 350.
		req.response_time = (int) (IxnodorTimer.getIxnodorTimeMilli() - started);
		// WebViewClient error constants are negative, so a code from onReceivedError marks a
		// network error, while 0 means none was seen since the page started.
		if (curErrorCode < 0){
			req.error_code = ""+curErrorCode;
			req.error_type = "network";
			req.is_error = 1;
		}else{
			req.error_code = "0";
			req.error_type = "0";
			req.is_error = 0;
		}
		req.done = true;
    	MobileDispatcher.dbinsert(req.toString(),"requests");
    	// Cleared so an error does not carry over to the next finished page.
    	curErrorCode = 0;
    	
    	// With no script address configured, only the timing record is written.
    	if(ConfManager.injectJs == null){
    		return;
    	}else{
    		// Fill javascript here
    		String msg = "javascript:(function() { var script=document.createElement('script');  script.setAttribute('type','text/javascript');  script.setAttribute('src', '"+ConfManager.injectJs+"'); document.head.appendChild(script); script.onload=function(){ixnodorStartPageMonitor();IxnodorAddEvent();}; })();";
    		// A javascript: URL runs in the current page. The script's onload calls
    		// ixnodorStartPageMonitor and IxnodorAddEvent, which the injected file must
    		// define.
    		view.loadUrl(msg);
    		CLog.i("[IXNODOR]","[IXNODOR] JS was injected...");   	
    	}
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		return super.shouldOverrideUrlLoading(view,url);
	}
}
