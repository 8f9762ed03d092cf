package com.selnomex.widget.webview;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.selnomex.application.SelnomexApplication;

/**
 * A file link in a web page is handed to the system, which downloads it.
 */
public class DefaultDownloadListener implements DownloadListener {

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			SelnomexApplication.getAppContext().startActivity(intent);
		} catch (Throwable e) {
		}
	}
}
