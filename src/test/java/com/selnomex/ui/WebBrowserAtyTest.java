/*
 * Starts the in-app browser through AppRunner, takes its WebView as the first child of
 * fragment_content, and calls it as page script would. The "utils" JavaScript interface must
 * return true and start a screen for a known command, return false and start nothing for an
 * unknown one, and show a toast for a JSON message. A file chooser answers null exactly once:
 * after a cancel tap in the activity's dialog, or at once in a view whose context is no Activity.
 */
package com.selnomex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.selnomex.AppRunner;
import com.selnomex.widget.webview.BaseWebView;
import com.selnomex.widget.webview.UtilsJSInterface;
import com.zendarel.yiyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The in-app browser's "utils" bridge, called as a page's script would call it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBrowserAtyTest {

    @Test
    public void pageScriptsRunCommandsAndShowToasts() throws Exception {
        AppRunner app = new AppRunner();
        Activity a = app.start(WebBrowserAty.getLaunchIntent("活动", "https://api.videoapp.example/page/h5/event.html", false)
                .toHostIntent(RuntimeEnvironment.getApplication()));
        WebView web = (WebView) ((ViewGroup) a.findViewById(R.id.fragment_content)).getChildAt(0);
        // The browser must load the given address into the view unchanged.
        assertEquals("https://api.videoapp.example/page/h5/event.html", shadowOf(web).getLastLoadedUrl());
        // The object registered under the name "utils" is what a page's script reaches; calling it
        // directly here skips the JavaScript layer.
        UtilsJSInterface utils = (UtilsJSInterface) shadowOf(web).getJavascriptInterface("utils");

        assertTrue(utils.command("playsdk://videos/elite"));
        assertEquals(ELiteAty.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        assertFalse(utils.command("no command"));
        // getNextStartedActivity also consumes the start checked above, so null here means the
        // failed command started nothing.
        assertNull(shadowOf(a).getNextStartedActivity());

        utils.showToast("{\"msg\":\"已复制\"}");
        // The runner is advanced before reading, so a toast posted to a later loop step is also
        // seen.
        app.run(100);
        assertEquals("已复制", AppRunner.latestToast());
    }

    @Test
    public void aFileChoiceCancelledAnswersThePage() throws Exception {
        AppRunner app = new AppRunner();
        Activity a = app.start(WebBrowserAty.getLaunchIntent("活动", "https://api.videoapp.example/page/h5/event.html", false)
                .toHostIntent(RuntimeEnvironment.getApplication()));
        WebView web = (WebView) ((ViewGroup) a.findViewById(R.id.fragment_content)).getChildAt(0);
        final List<Uri[]> answers = new ArrayList<>();
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                answers.add(value);
            }
        }, null));
        app.run(100);
        // The chooser dialog appears only after the runner step; its cancel button must call the
        // callback exactly once, with null.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_no_3).performClick(); // cancel
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }

    @Test
    public void aFileChoiceInAViewWithoutAnActivityAnswersThePageAtOnce() {
        // A ContextWrapper around the application is no Activity, so no chooser dialog can be
        // shown; the callback is answered with null before onShowFileChooser returns.
        BaseWebView web = new BaseWebView(new ContextWrapper(RuntimeEnvironment.getApplication()));
        final List<Uri[]> answers = new ArrayList<>();
        assertTrue(web.mWebChromeClient.onShowFileChooser(web, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                answers.add(value);
            }
        }, null));
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }
}
