/*
 * Puts an XListView with a two-row string adapter in an activity, lays it out at 480 by 800, and
 * drives it with synthetic drags and clicks. The listener counts refresh and load-more calls, and
 * each load appends two rows. The tests check that a refresh or load fires once, only when a pull
 * passes its threshold or the footer is tapped, and not again until stopRefresh or stopLoadMore.
 * They also check that toRefreshing works while pulling is disabled.
 */
package com.selnomex.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnomex.adapter.BaseListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The list screens' pull-down refresh and pull-up load-more: a finger dragged over an XListView
 * must reach the IXListViewListener the way the list fragments use it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XListViewTest {

    private XListView list;
    private BaseListAdapter<String> adapter;
    /**
     * Counts of listener calls; JUnit builds a fresh instance for each test, so each test starts
     * from zero.
     */
    private int refreshes, loads;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new XListView(activity);
        adapter = new BaseListAdapter<String>(activity) {
            @Override
            protected View createConvertView(int position, ViewGroup parent) {
                return new TextView(ctx);
            }

            @Override
            protected void freshConvertView(int position, View convertView, ViewGroup parent) {
                ((TextView) convertView).setText(getItem(position));
            }
        };
        list.setAdapter(adapter);
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMore() {
                loads++;
                // Two more rows per load, so after one load the adapter holds four.
                adapter.appendData(Arrays.asList("c", "d"));
            }
        });
        adapter.setDatas(Arrays.asList("a", "b"));
        activity.setContentView(list);
        // The list is measured and laid out by hand so that its header, rows and footer exist as
        // children before any touch is sent.
        layout();
    }

    private void layout() {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /** A finger put down at y = 200, moved by dy in small steps, and lifted. */
    private void drag(int dy) {
        long t = SystemClock.uptimeMillis();
        float y = 200;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten equal steps: for example, dy = 200 moves 20 px each, ending at y = 400.
            y += dy / 10f;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, y, 0));
        // Laying out again after the lift lets the next drag or child lookup see the header and
        // footer as they now stand.
        layout();
    }

    @Test
    public void pullDownPastTheHeaderRefreshesOnceUntilStopped() {
        drag(80); // opens 80 / 1.8 = 44 px of the 60 px header: let go, no refresh
        assertEquals(0, refreshes);

        // 200 / 1.8 ≈ 111 px opens the whole 60 px header, so the release refreshes.
        drag(200);
        assertEquals(1, refreshes);
        drag(200); // still refreshing
        assertEquals(1, refreshes);

        // stopRefresh ends the refreshing state, which re-arms the pull.
        list.stopRefresh();
        drag(200);
        assertEquals(2, refreshes);
    }

    @Test
    public void pullUpAtTheEndLoadsMoreOnlyWhileEnabled() {
        // Load-more starts disabled, so even a pull at the end of the list does nothing.
        drag(-150);
        assertEquals(0, loads);

        list.setPullLoadEnable(true);
        drag(-150);
        assertEquals(1, loads);
        assertEquals(4, adapter.getCount());
        assertEquals(1 + 4 + 1, list.getCount()); // header, rows, footer

        drag(-150); // the page is still loading
        assertEquals(1, loads);
        list.stopLoadMore();
        drag(-150);
        assertEquals(2, loads);
    }

    @Test
    public void tappingTheFooterAgainWhileAPageLoadsLoadsItOnce() {
        list.setPullLoadEnable(true);
        // The two rows fit on screen, so the last child laid out is the footer.
        View footer = list.getChildAt(list.getChildCount() - 1);
        footer.performClick();
        assertEquals(1, loads);
        footer.performClick(); // the page is still loading
        assertEquals(1, loads);
        assertEquals(4, adapter.getCount());
        list.stopLoadMore();
        footer.performClick();
        assertEquals(2, loads);
    }

    @Test
    public void toRefreshingRefreshesEvenWhilePullingIsOff() {
        list.setPullRefreshEnable(false);
        drag(200);
        assertEquals(0, refreshes);
        list.toRefreshing(); // the comment list reloads this way after a new comment
        assertEquals(1, refreshes);
        list.toRefreshing();
        assertEquals(1, refreshes);
        list.stopRefresh();
        list.toRefreshing();
        assertEquals(2, refreshes);
    }
}
