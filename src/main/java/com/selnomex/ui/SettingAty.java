/*
 * Settings screen that shows MoreFragment inside the shared fragment container layout and titles
 * the navigation bar "设置". onCreateView sets the entry animation and inflates the container,
 * initView puts the fragment into fl_fragment, and initData shows the bar with the title.
 */
package com.selnomex.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.zendarel.yiyue.R;
import com.selnomex.ui.base.BaseLoadingAty;
import com.selnomex.ui.fragment.MoreFragment;

public class SettingAty extends BaseLoadingAty {

    private Fragment moreFragment;
    private FrameLayout fl_fragment;


    @Override
    protected View onCreateView(Bundle savedInstanceState) {
       // The 0 means no exit animation for the screen being left.
       overridePendingTransition(R.anim.in_from_right, 0);
       return getLayoutInflater().inflate(R.layout.activity_commoncontainer_for_fragment , null);
    }

    @Override
    public void initData() {
        getNavigationBar().setVisibility(View.VISIBLE);
        setTitle("设置");
    }

    @Override
    public void initView() {
        fl_fragment = (FrameLayout) findViewById(R.id.fl_fragment);
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        moreFragment = new MoreFragment();
        // replace swaps out whatever fragment fl_fragment holds; commit runs the transaction
        // later, not immediately.
        t.replace(R.id.fl_fragment, moreFragment);
        t.commit();

    }

    @Override
    public void finish() {
        super.finish();
    }

}
