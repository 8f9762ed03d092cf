/*
 * Drives the report screen for one video that is not live and checks three things: the confirm
 * button stays disabled until a reason radio is checked, tapping it then finishes the activity,
 * and the success string appears as the latest toast.
 */
package com.selnomex.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;

import com.selnomex.AppRunner;
import com.zendarel.yiyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Reporting a video: the button waits for a reason, then the report is sent and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportAtyTest {

    @Test
    public void reportIsSentOnceAReasonIsChosen() throws Exception {
        AppRunner app = new AppRunner();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ReportAty.class);
        i.putExtra("vedio_id", "v1");
        i.putExtra(ReportAty.ISLIVING, false);
        Activity a = app.start(i);
        // No reason is checked when the screen opens, so the confirm button must start disabled.
        assertFalse(a.findViewById(R.id.btn_report_sure).isEnabled());

        ((RadioButton) a.findViewById(R.id.orderBy4)).setChecked(true);
        // Checking orderBy4 must both enable the button and show the free-text edit field.
        assertTrue(a.findViewById(R.id.btn_report_sure).isEnabled());
        assertTrue(a.findViewById(R.id.edit).isShown());
        a.findViewById(R.id.btn_report_sure).performClick();
        // The report is sent asynchronously, so runUntil waits up to 10000 ms for the activity to
        // finish before the toast is read.
        assertTrue(app.runUntil(a::isFinishing, 10000));
        assertTrue(a.getString(R.string._report_success).equals(AppRunner.latestToast()));
    }
}
