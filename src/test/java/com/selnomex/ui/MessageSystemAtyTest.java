/*
 * Checks that tapping a system notice starts the screen its link names. After login, a
 * MessageService binder is registered for bindService and MessageSystemAty is opened. The test
 * polls the visible children of the last ListView until the row holding the notice with the given
 * title has a height. It then taps that row and reads the next started activity from the
 * activity's shadow.
 */
package com.selnomex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.selnomex.AppRunner;
import com.selnomex.bean.MessageSystemBean;
import com.selnomex.service.MessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The system notices (消息中心 > 系统消息) against the stand-in server: a notice with a link opens
 * the screen it names when a finger taps it.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageSystemAtyTest {

    @Test
    public void aTappedNoticeOpensItsLink() throws Exception {
        AppRunner app = new AppRunner();
        VideoDetailsAtyTest.login(app, "zhangwei", "pass1234");
        // the system's part: binding hands the activity the service's binder
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), MessageService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MessageService.class),
                Robolectric.buildService(MessageService.class, bind).create().get().onBind(bind));
        Activity notices = app.start(new Intent(RuntimeEnvironment.getApplication(), MessageSystemAty.class));
        List<View> views = new ArrayList<View>();
        VideoDetailsAtyTest.collect(notices.getWindow().getDecorView(), views);
        ListView list = null;
        for (View v : views) {
            if (v instanceof ListView) {
                list = (ListView) v;
            }
        }
        // the server's notice s1, 欢迎使用, links to playsdk://videos/elite
        ListView rows = list;
        // A one-element array lets the polling lambda pass the row view it found out to the tap
        // below.
        View[] row = new View[1];
        assertTrue(app.runUntil(() -> {
            // Only children that exist on screen are scanned. Child i shows adapter position
            // firstVisible + i: if the first visible position is 2, child 0 shows item 2.
            for (int i = 0; i < rows.getChildCount(); i++) {
                Object item = rows.getItemAtPosition(rows.getFirstVisiblePosition() + i);
                if (item instanceof MessageSystemBean && "欢迎使用".equals(((MessageSystemBean) item).title)) {
                    row[0] = rows.getChildAt(i);
                    // A height of zero means the row is not laid out yet and a tap could miss it,
                    // so the poll goes on.
                    return row[0].getHeight() > 0;
                }
            }
            return false;
        }, 10000));

        // a finger on the middle of the notice
        AppRunner.tap(row[0]);
        // Gives the click 300 ms of app time to start the next activity.
        app.run(300);
        Intent opened = shadowOf(notices).getNextStartedActivity();
        // Comparing class names, with null when nothing was started, makes a missing start fail as
        // an equality mismatch instead of a NullPointerException.
        assertEquals(ELiteAty.class.getName(), opened == null ? null : opened.getComponent().getClassName());
    }
}
