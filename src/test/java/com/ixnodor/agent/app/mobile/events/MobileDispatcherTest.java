/*
 * Drives an instrumented activity under Robolectric and checks what the MobileDispatcher agent
 * writes to its datasource: lifecycle and click events, a session row when the screen stops,
 * request rows from a CWWebViewClient, and rows kept when an upload cannot be delivered. Each test
 * reads back the JSON held in MEvent rows through waitForRow. The @Before hook clears the agent's
 * boot state before each test builds its activity, so that activity's lifecycle is what boots the
 * agent.
 */
package com.ixnodor.agent.app.mobile.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnodor.agent.app.mobile.db.MEvent;
import com.ixnodor.agent.app.mobile.delegate.CWWebViewClient;
import com.melnevo.miguqingonglib.R;
import com.melnevo.miguqingonglib.activity.MiGuQinGongActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MobileDispatcherTest {

	/**
	 * The fully qualified name serves as the class_name of view rows and as the prefix of the
	 * click's target_name.
	 */
	private static final String ACTIVITY = MiGuQinGongActivity.class.getName();

	/**
	 * The agent keeps its state in statics, which outlive the Application Robolectric makes for
	 * each test; let the next lifecycle hook boot it again on this test's Application.
	 */
	@Before
	public void rebootAgent() throws Exception {
		// The flag is private, so it is cleared by reflection; passing null to setBoolean is valid
		// here only because the field is static.
		Field created = MobileDispatcher.class.getDeclaredField("created");
		created.setAccessible(true);
		created.setBoolean(null, false);
		MobileDispatcher.mAPPContext = null;
	}

	@Test
	public void lifecycleAndClickOfAnInstrumentedScreenBecomeRows() throws Exception {
		// setup() runs create, start, resume and visible in order, so the Startup event and the
		// onCreate view row are produced before any assertion reads them.
		MiGuQinGongActivity activity = Robolectric.buildActivity(MiGuQinGongActivity.class).setup().get();

		JSONObject startup = waitForRow("nest_event_tracking", "event_tag", "Startup");
		assertEquals("StartupPage", startup.getString("target_name"));
		JSONObject view = waitForRow("nest_view_tracking", "class_name", ACTIVITY);
		assertEquals("onCreate", view.getString("method_name"));
		// Only a lower bound on duration is checked, because the measured time varies from run to
		// run.
		assertTrue(view.getLong("duration") >= 1);

		// The click is expected to yield a row whose target_name is the activity's class name plus
		// $4, and to leave the button's title in MUserEvent.globalEventTag.
		activity.findViewById(R.id.qg_exit).performClick();

		JSONObject click = waitForRow("nest_event_tracking", "target_name", ACTIVITY + "$4");
		assertEquals("onClick", click.getString("event_type"));
		assertEquals("退出", click.getString("action_tile"));
		assertEquals("android.widget.Button", click.getString("sender_name"));
		assertEquals("退出", MUserEvent.globalEventTag);
	}

	@Test
	public void stoppingTheLastTrackedScreenRecordsTheSession() throws Exception {
		long before = System.currentTimeMillis();
		// Pausing and then stopping the only screen leaves no tracked screen running, which is
		// expected to close the session and write a row with is_setup 1.
		Robolectric.buildActivity(MiGuQinGongActivity.class).setup().pause().stop();

		JSONObject session = waitForRow("nest_sessions", "is_setup", "1");
		long startMilli = session.getLong("startMilli");
		// startMilli must lie between this test's start and the row's endMilli, and durationMicro
		// must be the exact difference of the two micro stamps, e.g. 5000 to 12500 gives 7500.
		assertTrue(startMilli >= before && startMilli <= session.getLong("endMilli"));
		assertEquals(session.getLong("endMicro") - session.getLong("startMicro"), session.getLong("durationMicro"));
	}

	@Test
	public void finishedPageLoadsBecomeRequestRows() throws Exception {
		// An activity is set up first so the agent is booted before the client reports any page
		// load.
		Robolectric.buildActivity(MiGuQinGongActivity.class).setup();
		WebView webView = new WebView(RuntimeEnvironment.getApplication());
		CWWebViewClient client = new CWWebViewClient();
		long before = System.currentTimeMillis();

		client.onPageStarted(webView, "https://ok.example/", null);
		client.onPageFinished(webView, "https://ok.example/");
		client.onPageStarted(webView, "https://down.example/", null);
		// The error comes between the start and the finish of the same URL, so its finished row
		// must carry is_error 1, error_type network and the error code.
		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "lookup", "https://down.example/");
		client.onPageFinished(webView, "https://down.example/");

		JSONObject ok = waitForRow("requests", "url", "https://ok.example/");
		assertEquals(0, ok.getInt("is_error"));
		assertTrue(ok.getLong("execute_time") >= before);
		JSONObject failed = waitForRow("requests", "url", "https://down.example/");
		assertEquals(1, failed.getInt("is_error"));
		assertEquals("network", failed.getString("error_type"));
		// Concatenating with an empty string turns the int constant into the decimal text that
		// error_code is compared against.
		assertEquals("" + WebViewClient.ERROR_HOST_LOOKUP, failed.getString("error_code"));
	}

	@Test
	public void uploadWithoutCollectorKeepsTheRows() throws Exception {
		Robolectric.buildActivity(MiGuQinGongActivity.class).setup();
		waitForRow("nest_view_tracking", "class_name", ACTIVITY);
		// The count is taken before sending so the check afterwards is relative to it, not a fixed
		// number.
		int before = MobileDispatcher.db.getEventsByType("nest_view_tracking").size();

		MobileDispatcher.immediateSend();
		// A fixed pause gives the send's background work time to run; with nothing to accept the
		// upload, the row count must stay the same.
		Thread.sleep(300);

		assertEquals(before, MobileDispatcher.db.getEventsByType("nest_view_tracking").size());
	}

	/** Inserts run on the datasource's worker thread: poll until the row is there. */
	private static JSONObject waitForRow(String type, String key, String value) throws Exception {
		// 100 tries at 50 ms each allow about five seconds before the test fails.
		for (int i = 0; i < 100; i++) {
			List<MEvent> rows = MobileDispatcher.db.getEventsByType(type);
			// Scans from the last row backwards, so when several rows match, the one latest in the
			// list is returned.
			for (int j = rows.size() - 1; j >= 0; j--) {
				JSONObject json = new JSONObject(rows.get(j).getEvent());
				if (value.equals(json.optString(key))) {
					return json;
				}
			}
			Thread.sleep(50);
		}
		fail("no " + type + " row with " + key + "=" + value);
		// Never reached, since fail throws; the return is only there because Java requires every
		// path of a non-void method to return.
		return null;
	}
}
