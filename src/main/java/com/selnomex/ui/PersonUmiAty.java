/*
 * Shows the signed-in user's credit balance, fetched asynchronously through CreditEngine when the
 * data loads. A right-title button opens UmiTradeRecordAty as a plugin activity. initView must run
 * before the balance arrives, because the success callback writes into the TextView it finds.
 */
package com.selnomex.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.selnomex.application.SelnomexApplication;
import com.selnomex.bean.CreditUserResponse;
import com.selnomex.engine.CreditEngine;
import com.selnomex.network.OnRequestListener;
import com.selnomex.ui.base.BaseLoadingAty;
import com.velnerix.dynamicload.internal.WXIntent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的游米
 * 
 */
public class PersonUmiAty extends BaseLoadingAty {

	private TextView umiBalance;
	private RecyclerView recyclerView;
	private TextView lotteryInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return View.inflate(this, R.layout.activity_umi, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initData() {
		// The base class's initData runs first, and then the balance request is sent.
		super.initData();

		// 游米余额
		getYoumi();
	}

	private void getYoumi()
	{
		// The response arrives asynchronously. On error, or on a failed or empty response, the
		// balance text stays as the layout left it.
		CreditEngine.getUserCredit(new OnRequestListener<CreditUserResponse>() {
			@Override
			public void loadDataSuccess(CreditUserResponse response) {
				if(response != null && response.isSuccess() && response.data != null){
					// Concatenating with an empty string turns the balance into text before it is
					// shown.
					umiBalance.setText(response.data.gold+"");
				}
			}

			@Override
			public void loadDataError(Throwable t) {
			}
		});
	}

	@Override
	public void initView() {
		umiBalance = (TextView) findViewById(R.id.tv_umi_balance);
		lotteryInfo = (TextView) findViewById(R.id.tv_lottery_info);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

		setTitle("我的游米");
		setRightTitle("交易记录", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<Object>();
				list.add(v);
				// The click and its view are reported to MobileDispatcher before the trade-record
				// screen opens.
				MobileDispatcher.monitorListener(list, "com/selnomex/ui/PersonUmiAty$2", "onClick",
						"onClick(Landroid/view/View;)V");
				// The WXIntent targets the application's own package name, so startPluginActivity
				// opens the record screen there.
				WXIntent wxIntent = new WXIntent(
						SelnomexApplication.getLocaPackageName(), UmiTradeRecordAty.class);
				startPluginActivity(wxIntent);
			}
		});
	}
}
