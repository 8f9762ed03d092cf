/*
 * Hosts a GiftFragment full-screen under a visible navigation bar titled with the present title
 * string. initView places the fragment in fl_fragment with a single replace transaction, and
 * initData only sets up the bar.
 */
package com.selnomex.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.zendarel.yiyue.R;
import com.selnomex.ui.base.BaseLoadingAty;
import com.selnomex.ui.fragment.GiftFragment;

public class GiftAty extends BaseLoadingAty {

    private FrameLayout fl_fragment;
    private GiftFragment giftFragment;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return View.inflate(that, R.layout.activity_gifts_for_fragment, null);
    }

    @Override
    public void initData() {
        getNavigationBar().setVisibility(View.VISIBLE);
        setTitle(getString(R.string._present_title));
    }

    @Override
    public void initView() {
        fl_fragment = (FrameLayout) findViewById(R.id.fl_fragment);
        FragmentTransaction t = that.getSupportFragmentManager().beginTransaction();
        giftFragment = new GiftFragment();
        // replace removes whatever fragment the container already holds before adding the new one.
        t.replace(R.id.fl_fragment, giftFragment);
        t.commit();
    }
}
