package com.ixnodor.agent.app.mobile.g2;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Stand-in for the monitoring agent's HTTP hook (outside code, not served): passes straight through
 * to url.openConnection().
 */
public class HttpInjector {

	public static URLConnection openConnection(URL url) throws IOException {
		return url.openConnection();
	}
}
