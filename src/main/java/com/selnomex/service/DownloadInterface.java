/*
 * Declares a download service's controls: start or stop event handling, and start, pause or cancel
 * tasks by id.
 */
package com.selnomex.service;

import com.zendarel.youplay.download.Request;

public interface DownloadInterface {

	public void startEvent();
	
	public void stopEvent();

	public void startDownload(final Request request);
	
	public void pauseDownload(String taskId);
	
	public void cancelDownload(String taskId);
}
