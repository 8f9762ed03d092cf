/*
 * Checks that FeedbackAty refuses to send while the content box is empty, showing a toast and
 * keeping the contact text. With content filled in, it sends, toasts success and clears both
 * boxes.
 */
package com.selnomex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.selnomex.AppRunner;
import com.zendarel.yiyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedbackAtyTest {

    @Test
    public void emptyFeedbackIsRefusedAndAFilledOneIsSent() throws Exception {
        AppRunner app = new AppRunner();
        Activity a = app.start(new Intent(RuntimeEnvironment.getApplication(), FeedbackAty.class));
        EditText content = (EditText) a.findViewById(R.id.et_feedback_content);
        EditText contact = (EditText) a.findViewById(R.id.et_feedback_contact);
        // The send button is the first child of the navigation bar's right slot.
        ViewGroup right = (ViewGroup) a.findViewById(R.id.fl_navi_right);

        contact.setText("13800000001");
        right.getChildAt(0).performClick();
        assertEquals(a.getString(R.string._no_feedback_info), AppRunner.latestToast());
        // Runs the app for 500 ms so any late clearing of the contact box would show up.
        app.run(500);
        assertEquals("13800000001", contact.getText().toString());

        content.setText("视频加载有点慢");
        right.getChildAt(0).performClick();
        assertTrue(app.runUntil(() -> a.getString(R.string._send_feedback_success).equals(AppRunner.latestToast()), 10000));
        // Both boxes are cleared only after a successful send.
        assertEquals("", content.getText().toString());
        assertEquals("", contact.getText().toString());
    }
}
