package com.ixnodor.agent.app.intercept;

import com.ixnodor.agent.app.mobile.events.MThreadBreakdown;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stand-in for the monitoring agent's crash interceptor (outside code, not served): records an
 * uncaught Java exception as a "thread_breakdowns" event, then hands it to the previous handler.
 */
public class InterceptHelper {

	private static boolean installed = false;

	public static synchronized void handleException() {
		if (installed) {
			return;
		}
		installed = true;
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				try {
					MThreadBreakdown b = new MThreadBreakdown();
					StackTraceElement[] st = e.getStackTrace();
					if (st.length > 0) {
						b.class_name = st[0].getClassName();
						b.method_name = st[0].getMethodName();
						b.lineNum = "" + st[0].getLineNumber();
					}
					StringWriter sw = new StringWriter();
					e.printStackTrace(new PrintWriter(sw));
					b.track_details = sw.toString().replace("\"", "'").replace("\n", "||").replace("\t", " ");
					b.crash_name = e.getClass().getName();
					b.timestamp = IxnodorTimer.getIxnodorTimeMilli();
					b.collect_time = b.timestamp;
					MobileDispatcher.dbinsert(b.toString(), "thread_breakdowns");
				} catch (Throwable ignored) {
				}
				if (previous != null) {
					previous.uncaughtException(t, e);
				}
			}
		});
	}
}
