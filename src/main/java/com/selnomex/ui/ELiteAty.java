/*
 * Hosts an EliteFragment in a generic fragment container and shows the navigation bar with the
 * title 精选.
 */
package com.selnomex.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.zendarel.yiyue.R;
import com.selnomex.ui.base.BaseLoadingAty;
import com.selnomex.ui.fragment.EliteFragment;

public class ELiteAty extends BaseLoadingAty {
	private Fragment moreFragment;
	private FrameLayout fl_fragment;

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		View view = that.getLayoutInflater().inflate(R.layout.activity_commoncontainer_for_fragment, null);
		return view;
	}

	@Override
	public void initData() {
		getNavigationBar().setVisibility(View.VISIBLE);
		setTitle("精选");
	}

	@Override
	public void initView() {
		fl_fragment = (FrameLayout) findViewById(R.id.fl_fragment);
		FragmentManager fm = that.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		moreFragment = new EliteFragment();
		// replace leaves only this fragment in fl_fragment. commit schedules the transaction, so
		// the fragment is attached after initView returns, and each run of initView swaps in a new
		// instance.
		ft.replace(R.id.fl_fragment, moreFragment);
		ft.commit();
	}
}
