/*
 * Asks for the current password as the first step of changing it. The password grid's callback
 * passes the entered text to PasswordVerifyDialog. That dialog's result listener opens
 * ModifyPasswordStepTwoActivity with the same passId and phoneNo and closes this step. A
 * forget-password link is shown only for login types 1 and 3, and onClick routes it to the
 * matching recovery screen. The back arrow just finishes.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.cmcc.migupaysdk.widget.PasswordVerifyDialog;
import com.cmcc.util.AccountPrefs;
import com.cmcc.util.KeyboardUtil;
import com.cmcc.util.ResourceUtil;
import com.jungly.gridpasswordview.GridPasswordView;

import java.util.ArrayList;
import java.util.List;

public class ModifyPasswordStepOneActivity extends BaseActivity implements
		View.OnClickListener {

	Context context;
	String passId; 
	// 密码输入框
	GridPasswordView passwordView;

	// 标题返回按钮
	private ImageView titleBack;
	// 标题TextView
	private TextView titleText;

	// 账号
	private TextView accountText;

	// 错误提示文字
	TextView editHint;
	// 忘记密码
	private TextView forgetText;
	String password="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context=this;

		setContentView(ResourceUtil.getLayoutId(context,"activity_modify_password_step_one"));

		// passId arrives in the intent and is forwarded unchanged to each next screen.
		passId = getIntent().getStringExtra("passId");

		
		titleText = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_title_name"));
		titleText.setText(ResourceUtil.getStringId(context,
				"modify_passwordstepone_title"));
		titleBack = (ImageView) findViewById(ResourceUtil.getId(context,
				"iv_title_back"));

		accountText = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_account"));

		accountText.setText(getIntent().getStringExtra("phoneNo"));

		editHint = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_edit_hint"));
		forgetText = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_forget"));
		// Any login type other than 1 or 3 hides the link with INVISIBLE. onClick only has
		// recovery branches for those two types.
		if (AccountPrefs.getLoginType(context) != 1
				&& AccountPrefs.getLoginType(context) != 3) {
			forgetText.setVisibility(View.INVISIBLE);
		}

		passwordView = (GridPasswordView) findViewById(ResourceUtil.getId(
				context, "password_view"));

		passwordView.a(new GridPasswordView.a() {

			@Override
			public void a(String password) {
				ModifyPasswordStepOneActivity.this.password=password;
				// a(String) stores the grid's text in the field and hands it to a new
				// PasswordVerifyDialog. When the dialog invokes the listener, step two starts with
				// passId and the phone number read again from this intent. This step then finishes
				// so back does not return to it.
				new PasswordVerifyDialog(context,passId,ModifyPasswordStepOneActivity.this.password).verify(new PasswordVerifyDialog.PasswordVerifyResultListener() {
					
					@Override
					public void onPasswordVerifyResultActionListener() {
					        Intent intent=new Intent(context,ModifyPasswordStepTwoActivity.class);
                            intent.putExtra("passId", passId);
                            intent.putExtra("phoneNo", getIntent().getStringExtra("phoneNo"));
                            startActivity(intent);
                            finish();
					}
				});
			}

			@Override
			public void a() {
				// The no-argument a() callback hides the error hint.
				editHint.setVisibility(View.INVISIBLE);
			}
		});

		titleBack.setOnClickListener(this);
		forgetText.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so the keyboard also reappears after returning from a
		// recovery screen.
		KeyboardUtil.showKeyboard(passwordView);

	}

	@Override
	public void onClick(View v) {
		List<Object> list = new ArrayList<>();
		list.add(v);
		MobileDispatcher.monitorListener(list, "com/cmcc/migupaysdk/activity/ModifyPasswordStepOneActivity", "onClick",
				"onClick(Landroid/view/View;)V");
		// Ids are resolved by name through ResourceUtil at runtime, so clicks are matched by
		// comparing against those same lookups.
		if (v.getId() == ResourceUtil.getId(context, "iv_title_back")) {
			finish();
		} else if (v.getId() == ResourceUtil.getId(context, "tv_forget")) {
			if (AccountPrefs.getLoginType(context) == 1) {
				Intent intent = new Intent(context,ForgetPasswordStepOneActivity.class);
				intent.putExtra("passId", getIntent().getStringExtra("passId"));
				intent.putExtra("phoneNo",
						getIntent().getStringExtra("phoneNo"));
				startActivity(intent);
			} else if (AccountPrefs.getLoginType(context) == 3) {

				// 通过用户中心找回密码
				Intent intent = new Intent(context,PasswordByUserCenter.class);
				// For login type 3, recovery goes through PasswordByUserCenter, which is passed
				// isSetPassword false plus the same passId and phone number.
				intent.putExtra("isSetPassword", false);
				intent.putExtra("passId", getIntent().getStringExtra("passId"));
				intent.putExtra("phoneNo",
						getIntent().getStringExtra("phoneNo"));
				startActivity(intent);
			}
		}
	}

}
