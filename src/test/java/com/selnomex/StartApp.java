package com.selnomex;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.zendarel.yiyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app: run with the stand-in server up (stubs/server/run.sh), by
 * {@code mvn -Dtest=StartApp test}. It brings up the Application and the launcher activity, then
 * each activity they start, prints each screen it reaches and saves a picture of it as
 * target/start-N-Screen.png. On the first run the guide waits for the user: its last page's button
 * is pressed, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRunner app = new AppRunner();
        Activity screen = app.startLauncher();
        int n = 0;
        while (screen != null) {
            n++;
            System.out.println("screen " + n + ": " + screen.getClass().getName());
            app.run(300);
            System.out.println("  saved " + AppRunner.screenshot(screen, "start-" + n + "-" + screen.getClass().getSimpleName()));
            Activity next = app.runUntilNextActivity(5000);
            if (next == null) {
                ViewPager guide = (ViewPager) screen.findViewById(R.id.viewpager_guide);
                if (guide != null && guide.getAdapter() != null) {
                    // the user pages to the end of the guide and presses its button
                    guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
                    app.run(200);
                    for (int i = 0; i < guide.getChildCount(); i++) {
                        android.view.View enter = guide.getChildAt(i).findViewById(R.id.btn_guide_enter);
                        if (enter.getVisibility() == android.view.View.VISIBLE) {
                            enter.performClick();
                            break;
                        }
                    }
                    next = app.runUntilNextActivity(2000);
                }
            }
            screen = next;
        }
        Activity last = app.current();
        assertNotNull(last);
        app.run(3000);
        System.out.println("reached " + last.getClass().getName());
        System.out.println("  saved " + AppRunner.screenshot(last, "start-home"));
    }
}
