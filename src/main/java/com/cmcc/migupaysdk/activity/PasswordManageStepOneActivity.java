/*
 * First step of a six-digit payment-password flow. It reads a mode (1, 2 or 3) and a passId from
 * the launching intent, picks title and tip strings for that mode, and raises the soft keyboard on
 * every resume. As soon as the entry reaches six characters, it starts
 * PasswordManageStepTwoActivity for a result and forwards the mode, the entry as "psw" and the
 * passId. When that screen returns, onActivityResult acts on the password view and, for result
 * code 1, also shows the hint line.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.cmcc.util.KeyboardUtil;
import com.cmcc.util.ResourceUtil;
import com.jungly.gridpasswordview.GridPasswordView;

import java.util.ArrayList;
import java.util.List;

public class PasswordManageStepOneActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Holds this activity so the anonymous listener and the ResourceUtil lookups can use it
	 * without qualifying this.
	 */
	private final Context context = this;
	private TextView titleView, tipView, hintView;
	private GridPasswordView passwordView;
	private String titleText, tipText;
	private int manageType;
	private String passId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(context, "activity_password_manage"));
		titleView = (TextView) findViewById(ResourceUtil.getId(context, "tv_title_name"));
		tipView = (TextView) findViewById(ResourceUtil.getId(context, "tv_tip"));
		hintView = (TextView) findViewById(ResourceUtil.getId(context, "tv_password_hint"));
		passwordView = (GridPasswordView) findViewById(ResourceUtil.getId(context, "password_view"));
				
		// A missing extra yields 0, which lands in the default branch below: an error is logged
		// and titleText and tipText stay null.
		manageType = getIntent().getIntExtra("passwordManageType", 0);
		passId = getIntent().getStringExtra("passId");
		
		switch (manageType) {
		case 1: 
			titleText = getString(ResourceUtil.getStringId(context, "migusdk_setpassword_title"));
			tipText  = getString(ResourceUtil.getStringId(context, "migusdk_setpassword_step_one_tip"));
			break;
		case 2:
			titleText = getString(ResourceUtil.getStringId(context, "migusdk_modifypassword_title"));
			tipText  = getString(ResourceUtil.getStringId(context, "migusdk_managepassword_step_one_tip"));
			break;
		case 3:
			titleText = getString(ResourceUtil.getStringId(context, "migusdk_resetpassword_title"));
			tipText  = getString(ResourceUtil.getStringId(context, "migusdk_managepassword_step_one_tip"));
			break;
		default:
			Log.e("entranceType", "error");
			break;
		}
		
		// For an unknown mode both views receive null here.
		titleView.setText(titleText);
		tipView.setText(tipText);
		
		ImageView backButton = (ImageView) findViewById(ResourceUtil.getId(context, "iv_title_back"));
		backButton.setOnClickListener(this);
		
		//设置监听
		passwordView.a(new OnPasswordTextChangeListener() {
			
			@Override
			public void onTextChanged(String msg) {
				// Called with the current entry on each change; only exactly six characters start
				// step two, so shorter entries do nothing. Request code 0 is the one
				// onActivityResult checks.
				if(msg.length()==6){
					Intent intent = new Intent(context, PasswordManageStepTwoActivity.class);
					intent.putExtra("passwordManageType", manageType);
					intent.putExtra("psw", msg);
					intent.putExtra("passId", passId);
					startActivityForResult(intent, 0);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Done in onResume rather than onCreate so the keyboard comes back when step two returns
		// here.
		KeyboardUtil.showSoftInput(passwordView);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with result code 1 reveals hintView; every other combination, such
		// as step two closed by its back arrow, makes the same passwordView call without the hint.
		if (requestCode == 0 && resultCode == 1) {
			passwordView.b();
			hintView.setVisibility(View.VISIBLE);
		}else{
			passwordView.b();
		}
	}
	
	@Override
	public void onClick(View v) {
		// The clicked view, this class and the method signature go to MobileDispatcher before the
		// click is acted on.
		List<Object> list = new ArrayList<>();
		list.add(v);
		MobileDispatcher.monitorListener(list, "com/cmcc/migupaysdk/activity/PasswordManageStepOneActivity", "onClick",
				"onClick(Landroid/view/View;)V");
		// Only the title back arrow is handled; it closes this step.
		if(v.getId() == ResourceUtil.getId(context, "iv_title_back")){
			finish();
		}
	}
}
