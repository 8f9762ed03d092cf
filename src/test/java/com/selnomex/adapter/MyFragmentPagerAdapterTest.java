/*
 * Builds a FragmentActivity whose ViewPager is backed by MyFragmentPagerAdapter over a list, then
 * replaces the first fragment in that same list and calls notifyDataSetChanged. After the main
 * looper runs the pending fragment transactions, the new fragment must be attached and current,
 * and the old one detached.
 */
package com.selnomex.adapter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * The tab pages of the feed (DynamicFragment) swap the fragment of the first tab in place in the
 * list the adapter holds, then notify it: the pager must then show the new fragment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyFragmentPagerAdapterTest {

    @Test
    public void aFragmentSwappedIntoTheListIsShownAfterNotify() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // The pager needs an id because the fragment manager adds pages into their container by
        // view id.
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        Fragment followed = new Fragment(), recent = new Fragment(), recommended = new Fragment();
        fragments.add(followed);
        fragments.add(recent);
        MyFragmentPagerAdapter<Fragment> adapter = new MyFragmentPagerAdapter<Fragment>(activity.getSupportFragmentManager(), fragments);
        pager.setAdapter(adapter);
        // Fragment transactions are committed asynchronously on the main looper; idling runs them,
        // so isAdded holds before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(followed.isAdded() && !followed.isDetached());

        // The list is changed in place rather than replaced, since the adapter was built on this
        // same list object.
        fragments.clear();
        fragments.add(recommended);
        fragments.add(recent);
        adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(recommended.isAdded());
        assertFalse(recommended.isDetached());
        assertTrue(followed.isDetached());
        assertSame(recommended, adapter.getItem(pager.getCurrentItem()));
    }
}
