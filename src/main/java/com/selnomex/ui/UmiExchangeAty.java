/*
 * Hosts UmiExchangeFragment inside the common fragment container layout, titled "我的游米". A
 * right-side "交易记录" action opens UmiTradeRecordAty as a plugin activity in the app's own package.
 * The fragment is placed by a replace transaction during initView.
 */
package com.selnomex.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.selnomex.application.SelnomexApplication;
import com.selnomex.ui.base.BaseLoadingAty;
import com.selnomex.ui.fragment.UmiExchangeFragment;
import com.velnerix.dynamicload.internal.WXIntent;

import java.util.ArrayList;
import java.util.List;

public class UmiExchangeAty extends BaseLoadingAty{

	private Fragment fragment;

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return that.getLayoutInflater().inflate(R.layout.activity_commoncontainer_for_fragment, null);
	}


	@Override
	public void initView() {
		setTitle("我的游米");
		// Reports the click to MobileDispatcher, then opens the trade record screen.
		setRightTitle("交易记录", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<>();
				list.add(v);
				MobileDispatcher.monitorListener(list, "com/selnomex/ui/UmiExchangeAty$1", "onClick",
						"onClick(Landroid/view/View;)V");
				WXIntent intent = new WXIntent(SelnomexApplication.getLocaPackageName(),
						UmiTradeRecordAty.class);
				startPluginActivity(intent);
			}
		});
		// Uses replace so the container holds only this fragment each time initView runs.
		FragmentManager fragmentManager = that.getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		fragment = new UmiExchangeFragment();
		transaction.replace(R.id.fl_fragment, fragment);
		transaction.commit();
	}
}
