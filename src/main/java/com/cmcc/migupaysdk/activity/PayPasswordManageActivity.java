/*
 * Menu screen for payment-password management with a back arrow and two rows. The modify row opens
 * ModifyPasswordStepOneActivity and the no-password row opens SetNoPasswordPayActivity. Each
 * receives passId and phoneNo copied from the intent that opened this screen. These starts use no
 * flags and do not finish this screen, so going back returns here.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.cmcc.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class PayPasswordManageActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Assigned in onCreate; it is null before then.
	 */
	private Context context;

	private ImageView backButton;
	private TextView titleView;
	private RelativeLayout modifyLayout, noPasswordLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = PayPasswordManageActivity.this;
		setContentView(ResourceUtil.getLayoutId(context, "activity_password_management"));

		titleView = (TextView) findViewById(ResourceUtil.getId(context, "tv_title_name"));
		// Takes the resource id, and TextView resolves it to the string.
		titleView.setText(ResourceUtil.getStringId(context, "password_manager_title"));
		backButton = (ImageView) findViewById(ResourceUtil.getId(context, "iv_title_back"));
		modifyLayout = (RelativeLayout) findViewById(ResourceUtil.getId(context, "rl_modify_password"));
		noPasswordLayout = (RelativeLayout) findViewById(ResourceUtil.getId(context, "rl_set_no_password"));

		backButton.setOnClickListener(this);
		modifyLayout.setOnClickListener(this);
		noPasswordLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The clicked view and method identity go to MobileDispatcher before the click is handled.
		List<Object> list = new ArrayList<>();
		list.add(v);
		MobileDispatcher.monitorListener(list, "com/cmcc/migupaysdk/activity/PayPasswordManageActivity", "onClick",
				"onClick(Landroid/view/View;)V");
		if (v.getId() == ResourceUtil.getId(context, "iv_title_back")) {
			finish();
		} else if (v.getId() == ResourceUtil.getId(context, "rl_modify_password")) {
			// Both rows forward the same two extras; a missing extra is passed on as null.
			Intent intent = new Intent(context, ModifyPasswordStepOneActivity.class);
			intent.putExtra("passId", getIntent().getStringExtra("passId"));
			intent.putExtra("phoneNo", getIntent().getStringExtra("phoneNo"));
			startActivity(intent);
		} else if (v.getId() == ResourceUtil.getId(context, "rl_set_no_password")) {
			Intent intent = new Intent(context, SetNoPasswordPayActivity.class);
			intent.putExtra("passId", getIntent().getStringExtra("passId"));
			intent.putExtra("phoneNo", getIntent().getStringExtra("phoneNo"));
			startActivity(intent);
		}
	}
}
