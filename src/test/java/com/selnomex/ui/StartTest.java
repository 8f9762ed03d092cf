/*
 * Starts the app from its launcher entry and follows the activities it opens. On a first run the
 * splash leads to the guide, whose last page's enter button opens home, and a later start skips
 * the guide. startOnceAndCacheTheAd makes such a first run and waits until the launch ad and its
 * picture file are saved. After that, a new start shows the ad on the splash with a countdown: the
 * timer skips to home, and tapping the picture makes home open the page named by the ad's action.
 * Each new AppRunner is another start, and the state saved by the earlier start in the same test
 * decides what the next start shows.
 */
package com.selnomex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.selnomex.AppRunner;
import com.selnomex.application.SelnomexApplication;
import com.selnomex.bean.LaunchAds;
import com.selnomex.ui.guide.GuideActivity;
import com.selnomex.util.PrefrenceUtil;
import com.zendarel.yiyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start, through the launcher activity as the system runs it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void firstRunShowsTheGuideWhoseLastPageOpensHome() throws Exception {
        AppRunner app = new AppRunner();
        // startLauncher returns the first activity, which must be the splash; the following ones
        // are reached with runUntilNextActivity.
        assertTrue(app.startLauncher() instanceof SplashScreenAty);
        // On a first run the splash must hand over to the guide within 5000 ms.
        Activity guide = app.runUntilNextActivity(5000);
        assertTrue(guide instanceof GuideActivity);

        pressEnterOnLastPage(app, guide);
        assertTrue(app.runUntilNextActivity(2000) instanceof HomeAty);
        // The guide must finish once home opens.
        assertTrue(guide.isFinishing());

        // the next start skips the guide
        AppRunner again = new AppRunner();
        // The first run's saved state makes this start go from the splash straight to home.
        again.startLauncher();
        assertTrue(again.runUntilNextActivity(5000) instanceof HomeAty);
    }

    private static void pressEnterOnLastPage(AppRunner app, Activity guide) throws Exception {
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager_guide);
        // Jumps to the last page without smooth scrolling, and run(100) then gives the pager time
        // to lay out its pages.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        app.run(100);
        View enter = null;
        // ViewPager keeps several pages as children, and the loop expects each to contain
        // btn_guide_enter; only the visible button is taken, and if several were visible the last
        // child checked would win.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View b = pager.getChildAt(i).findViewById(R.id.btn_guide_enter);
            if (b.getVisibility() == View.VISIBLE) {
                enter = b;
            }
        }
        assertNotNull("the last page has the enter button", enter);
        enter.performClick();
    }

    /** Home fetches the server's launch ad and its picture; the next start shows it. */
    private static LaunchAds startOnceAndCacheTheAd() throws Exception {
        AppRunner first = new AppRunner();
        first.startLauncher();
        // The guide comes first on this run, so it must be passed before home is reached.
        pressEnterOnLastPage(first, first.runUntilNextActivity(5000));
        assertTrue(first.runUntilNextActivity(2000) instanceof HomeAty);
        // Waits up to 15000 ms until the ad object is saved under ads_config/ads and its
        // adsInLocalFullPath names an existing file; the saved object alone is not enough, because
        // the next start is expected to show the picture.
        assertTrue(first.runUntil(() -> {
            LaunchAds ads = (LaunchAds) PrefrenceUtil.readObject(SelnomexApplication.getAppContext(), "ads_config", "ads");
            return ads != null && new File(ads.adsInLocalFullPath).isFile();
        }, 15000));
        // Read again after the wait so the caller gets the stored object, whose duration and
        // action the later checks compare against.
        return (LaunchAds) PrefrenceUtil.readObject(SelnomexApplication.getAppContext(), "ads_config", "ads");
    }

    @Test
    public void laterRunShowsTheCachedAdWithCountdownAndSkipOpensHome() throws Exception {
        LaunchAds ads = startOnceAndCacheTheAd();

        AppRunner app = new AppRunner();
        Activity splash = app.startLauncher();
        // With the ad cached, the splash must show splashLayout and hide the default layout; the
        // ad layout may appear only after start, so its visibility is waited for.
        assertTrue(app.runUntil(() -> splash.findViewById(R.id.splashLayout).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, splash.findViewById(R.id.layoutDefault).getVisibility());
        TextView timer = (TextView) splash.findViewById(R.id.tvTimes);
        // The timer text is splash_time_limit formatted with the ad's duration, so a duration of 3
        // must show that string with 3 in it.
        assertEquals(splash.getString(R.string.splash_time_limit, ads.duration), timer.getText().toString());

        // Clicking the timer skips the rest of the countdown.
        timer.performClick();
        Activity home = app.runUntilNextActivity(3000);
        assertTrue(home instanceof HomeAty);
        // A skip carries no ad action, so home must start nothing further.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void tappingTheAdCarriesItsActionToHome() throws Exception {
        LaunchAds ads = startOnceAndCacheTheAd();

        AppRunner app = new AppRunner();
        Activity splash = app.startLauncher();
        assertTrue(app.runUntil(() -> splash.findViewById(R.id.splashLayout).getVisibility() == View.VISIBLE, 5000));
        // Tapping the picture instead of the timer makes home act on the ad's action.
        splash.findViewById(R.id.ivAds).performClick();
        Activity home = app.runUntilNextActivity(3000);
        assertTrue(home instanceof HomeAty);
        // home runs the ad's command: "playsdk://game/<id>" opens that game's page
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(GameDetailVideoListAty.class.getName(), opened.getComponent().getClassName());
        // The action's last path segment is the game id, which is passed as videoItemID; for an
        // action ending in /42, the extra must be 42.
        assertTrue(ads.action.endsWith("/" + opened.getStringExtra("videoItemID")));
    }
}
