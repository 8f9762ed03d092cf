/*
 * Supplies a ViewPager with a list of prebuilt banner views, adding and removing them from the
 * container as pages are created and destroyed, and lets one page be rebuilt through
 * notifyUpdateView and the updateView hook.
 */
package com.selnomex.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class BannderAdapter extends PagerAdapter {

    private List<View> mBannerBeans = new ArrayList<View>();

    public BannderAdapter(List<View> mBannerBeans) {
        this.mBannerBeans = mBannerBeans;
    }

    public void setmBannerBeans(List<View> mBannerBeans) {
        // Clears and refills the very list passed to the constructor, so that caller's list
        // changes too.
        this.mBannerBeans.clear();
        this.mBannerBeans.addAll(mBannerBeans);
    }

    @Override
    public int getCount() {
        return mBannerBeans.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = mBannerBeans.get(position);
        container.addView(v);
        return v;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager treat every page as gone on notifyDataSetChanged and
        // instantiate it again, which is how a view replaced in notifyUpdateView reaches the
        // screen.
        return POSITION_NONE;//必须加上这一句，否则没法动态更新界面.
    }

    public void notifyUpdateView(int position) {
        View v = updateView(mBannerBeans.get(position), position);
        mBannerBeans.set(position, v);
        this.notifyDataSetChanged();
    }

    public View updateView(View v, int position) {
        // hook for subclasses; returns the view unchanged by default
        return v;
    }
}
