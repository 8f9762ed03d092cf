package com.ixnodor.agent.app.mobile.g2;

import android.content.Context;

import com.ixnodor.agent.app.log.CLog;

import java.io.File;

/**
 * Stand-in for the monitoring agent's ANR trace watcher (outside code, not served). Apps may not
 * read the system's ANR trace directory, so there is nothing to watch: startWatching only logs
 * whether the directory is readable, and stopWatching has nothing to release.
 */
public class AnrListener {

	private final String path;

	public AnrListener(Context context, String path) {
		this.path = path;
	}

	public void startWatching() {
		CLog.d("[IXNODOR]", "ANR directory " + path + " readable: " + new File(path).canRead());
	}

	public void stopWatching() {
		CLog.d("[IXNODOR]", "ANR directory " + path + " no longer watched");
	}
}
