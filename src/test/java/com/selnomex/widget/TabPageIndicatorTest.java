/*
 * Builds an activity holding a TabPageIndicator above a ViewPager of three empty fragments, binds
 * the two and sets three titles. A tap on a tab must select its page, mark the tab and call the
 * OnTabSelectedListener with its index. Moving the pager in code must mark the new tab without
 * calling the listener.
 */
package com.selnomex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnomex.adapter.MyFragmentPagerAdapter;
import com.selnomex.widget.TopNavigationTabIndicator.TabPageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The live tab refreshes the page whose tab is tapped (LiveTabFragment): a tap must show the page
 * and tell the OnTabSelectedListener; a swipe of the pager moves the mark to its tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TabPageIndicatorTest {

    /**
     * Starts at -1 so that an unreported tap would leave it unchanged; JUnit's fresh instance per
     * test resets it.
     */
    private int selected = -1;

    @Test
    public void aTappedTabShowsItsPageAndIsReported() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        TabPageIndicator indicator = new TabPageIndicator(activity);
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        root.addView(indicator);
        root.addView(pager);
        activity.setContentView(root);
        pager.setAdapter(new MyFragmentPagerAdapter<Fragment>(activity.getSupportFragmentManager(),
                new ArrayList<Fragment>(Arrays.asList(new Fragment(), new Fragment(), new Fragment()))));
        // The adapter is set before binding and the titles after it; the text check below confirms
        // the tabs follow the titles.
        indicator.setViewPager(pager, null);
        indicator.setTabTitles(new String[]{"推荐", "A", "B"});
        indicator.setOnTabSelectedListener(new TabPageIndicator.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                selected = position;
            }
        });
        // The tab strip is the indicator's first child, with one TextView per title at its page's
        // index.
        ViewGroup tabs = (ViewGroup) indicator.getChildAt(0);
        assertEquals("B", ((TextView) tabs.getChildAt(2)).getText().toString());

        tabs.getChildAt(2).performClick();
        assertEquals(2, selected);
        assertEquals(2, pager.getCurrentItem());
        // One tap does all three: it reports index 2, moves the pager to 2 and marks tab 2.
        assertTrue(tabs.getChildAt(2).isSelected());

        // A page change made on the pager side must still move the mark.
        pager.setCurrentItem(1);
        assertTrue(tabs.getChildAt(1).isSelected());
        assertEquals(2, selected); // a swipe is no tab tap
    }
}
