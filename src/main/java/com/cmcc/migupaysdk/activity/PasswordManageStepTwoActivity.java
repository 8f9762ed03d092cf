/*
 * Second step of the password flow, where the user enters the password again and it is checked
 * against the first entry passed in as "psw". The next button is enabled only while exactly six
 * characters are entered. On click, a mismatch shows PasswordInputDialog with false. A match goes
 * to PasswordVerifier: failure shows the dialog with false. Success in mode 1 sends a
 * PayLimitRequest (500, "1") and opens PayPasswordManageActivity if it succeeds, and success in
 * other modes shows the dialog with true. The dialog's callback then routes by mode and by the
 * "entrance_type" extra.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.cmcc.migupaysdk.widget.PasswordInputDialog;
import com.cmcc.util.KeyboardUtil;
import com.cmcc.util.PayLimitRequest;
import com.cmcc.util.PasswordVerifier;
import com.cmcc.util.ResourceUtil;
import com.jungly.gridpasswordview.GridPasswordView;

import java.util.ArrayList;
import java.util.List;

public class PasswordManageStepTwoActivity extends BaseActivity implements View.OnClickListener {
	private final Context context = this;
	private TextView titleView, tipView;
	private Button nextButton;
	private GridPasswordView passwordView;
	private String titleText, tipText, nextText;
	private PasswordInputDialog passwordDialog;
	private String passId;
	/**
	 * Package-private and read by the anonymous callbacks; it takes the same 1, 2, 3 codes as step
	 * one.
	 */
	int manageType;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(context, "activity_password_manage"));
		titleView = (TextView) findViewById(ResourceUtil.getId(context, "tv_title_name"));
		tipView = (TextView) findViewById(ResourceUtil.getId(context, "tv_tip"));
		nextButton = (Button) findViewById(ResourceUtil.getId(context, "bt_next"));
		passwordView = (GridPasswordView) findViewById(ResourceUtil.getId(context, "password_view"));
		
		// Mode 1 labels the button with the "next" string, and modes 2 and 3 use "confirm"; any
		// other value leaves all three texts null.
		manageType = getIntent().getIntExtra("passwordManageType", 0);
		password = getIntent().getStringExtra("psw");
		passId = getIntent().getStringExtra("passId");
		// The layout is shared with step one, so the next button is made visible only on this
		// screen.
		nextButton.setVisibility(View.VISIBLE);
		
		switch (manageType) {
		case 1: 
			titleText = getString(ResourceUtil.getStringId(context, "migusdk_setpassword_title"));
			tipText = getString(ResourceUtil.getStringId(context, "migusdk_managepassword_step_two_tip"));
			nextText = getString(ResourceUtil.getStringId(context, "migusdk_next"));
			break;
		case 2:
			titleText = getString(ResourceUtil.getStringId(context, "migusdk_modifypassword_title"));
			tipText = getString(ResourceUtil.getStringId(context, "migusdk_managepassword_step_two_tip"));
			nextText = getString(ResourceUtil.getStringId(context, "migusdk_confirm"));
			break;
		case 3:
			titleText = getString(ResourceUtil.getStringId(context, "migusdk_resetpassword_title"));
			tipText = getString(ResourceUtil.getStringId(context, "migusdk_managepassword_step_two_tip"));
			nextText = getString(ResourceUtil.getStringId(context, "migusdk_confirm"));
			break;

		default:
			Log.e("entranceType", "error");
			break;
		}
		
		titleView.setText(titleText);
		tipView.setText(tipText);
		nextButton.setText(nextText);
		
		ImageView backButton = (ImageView) findViewById(ResourceUtil.getId(context, "iv_title_back"));
		backButton.setOnClickListener(this);
		
		nextButton.setOnClickListener(this);
		
		passwordView.a(new OnPasswordTextChangeListener() {
			
			@Override
			public void onTextChanged(String msg) {
				// Records the latest entry even when shorter than six, so onClick always compares
				// against what is currently typed.
				confirmText = msg;
				// Exactly six characters enable the button with the blue background and white
				// text; any other length disables it and switches to the alternate drawable and
				// colour.
				if(msg.length()==6){
					nextButton.setEnabled(true);
					nextButton.setBackgroundResource(ResourceUtil.getDrawableId(context, "btn_blue_background"));
					nextButton.setTextColor(getResources().getColor(ResourceUtil.getColorId(context, "migu_white")));
				}else{
					nextButton.setEnabled(false);
					nextButton.setBackgroundResource(ResourceUtil.getDrawableId(context, "btn_blue_no_background"));
					nextButton.setTextColor(getResources().getColor(ResourceUtil.getColorId(context, "round_shape_no_select")));
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		KeyboardUtil.showSoftInput(passwordView);
	}
	
	/**
	 * The first entry from step one; onClick compares confirmText against it.
	 */
	String password;
	private String confirmText;

	/**
	 * Builds a new dialog on each call and replaces the field, so the callback below always
	 * belongs to the dialog last shown. The callback's own result parameter shadows the argument
	 * here, so routing uses the value the dialog reports.
	 */
	public final void showPasswordDialog(boolean result) {
		passwordDialog = new PasswordInputDialog(context, result, true);
		passwordDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);	
		passwordDialog.setCallback(new PasswordInputDialog.PasswordInputCallback(){

			@Override
			public final void onResult(boolean result) {
				switch (manageType) {
				case 1: 
					// With entrance_type 1 (absent gives -1), control returns to PayTypeActivity
					// with the result. CLEAR_TOP plus SINGLE_TOP reuse an existing instance. Mode
					// 1 passes entrance_type 3, while modes 2 and 3 pass 2. Any other entrance
					// only dismisses the dialog in mode 1.
					if(getIntent().getIntExtra("entrance_type", -1)==1){
						Intent intent = new Intent(context, PayTypeActivity.class);
						intent.putExtra("setresult", result);
						intent.putExtra("entrance_type", 3);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						finish();
					}else{
						passwordDialog.dismiss();
					}
					break;
				case 2:
					if(getIntent().getIntExtra("entrance_type", -1)==1){
						Intent intent = new Intent(context, PayTypeActivity.class);
						intent.putExtra("setresult", result);
						intent.putExtra("entrance_type", 2);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						finish();
					}else{
						// Outside the payment entrance, true leads to PayPasswordManageActivity
						// and false to ModifyPasswordStepOneActivity, both carrying passId and
						// phoneNo from the intent that opened this screen.
						if(result){
							Intent intent = new Intent(context, PayPasswordManageActivity.class);
							intent.putExtra("passId", getIntent().getStringExtra("passId"));
							intent.putExtra("phoneNo", getIntent().getStringExtra("phoneNo"));
							startActivityAndFinish(intent);
						}else {
							Intent intent = new Intent(context, ModifyPasswordStepOneActivity.class);
							intent.putExtra("passId", getIntent().getStringExtra("passId"));
							intent.putExtra("phoneNo", getIntent().getStringExtra("phoneNo"));
							startActivityAndFinish(intent);
						}
					}
					break;
				// Mode 3 routes exactly as mode 2 does.
				case 3:
					if(getIntent().getIntExtra("entrance_type", -1)==1){
						Intent intent = new Intent(context, PayTypeActivity.class);
						intent.putExtra("setresult", result);
						intent.putExtra("entrance_type", 2);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						finish();
					}else{
						if(result){
							Intent intent = new Intent(context, PayPasswordManageActivity.class);
							intent.putExtra("passId", getIntent().getStringExtra("passId"));
							intent.putExtra("phoneNo", getIntent().getStringExtra("phoneNo"));
							startActivityAndFinish(intent);
						}else {
							Intent intent = new Intent(context, ModifyPasswordStepOneActivity.class);
							intent.putExtra("passId", getIntent().getStringExtra("passId"));
							intent.putExtra("phoneNo", getIntent().getStringExtra("phoneNo"));
							startActivityAndFinish(intent);
						}
					}
					break;
				default:
					break;
				}
			}
			
		});
		// Touching outside cannot dismiss the dialog, so leaving goes through its callback.
		passwordDialog.setCanceledOnTouchOutside(false);
		passwordDialog.show();

	}
	
	@Override
	public void onClick(View v) {
		List<Object> list = new ArrayList<>();
		list.add(v);
		MobileDispatcher.monitorListener(list, "com/cmcc/migupaysdk/activity/PasswordManageStepTwoActivity", "onClick",
				"onClick(Landroid/view/View;)V");
		if(v.getId() == ResourceUtil.getId(context, "iv_title_back")){
			finish();
		}else if (v.getId() == ResourceUtil.getId(context, "bt_next")) {
			// A null confirmText or one unequal to password shows the failure dialog without
			// contacting the verifier. Example: "psw" 123456 and typed 123465 fail here.
			if (confirmText == null || !confirmText.equals(password)) {
				showPasswordDialog(false);
				return;
			}
			// password is sent rather than confirmText; at this point the two are equal.
			PasswordVerifier verifier = new PasswordVerifier(context, passId, password, new PasswordVerifier.PasswordVerifyCallback() {
				
				
				@Override
				public final void onFailure() {
					showPasswordDialog(false);
				}
				
				@Override
				public final void onSuccess() {
					if(manageType==1){
						// Only mode 1 sets a limit after verification, using amount 500 and type
						// "1". Navigation happens only when the request reports true; false leaves
						// this screen as it is.
						PayLimitRequest limitRequest = new PayLimitRequest(context, passId, 500,"1",new PayLimitRequest.UpdateLimitCallback(){

							@Override
							public void onResult(boolean result) {
								if(result){
									Intent intent = new Intent(context, PayPasswordManageActivity.class);
									intent.putExtra("passId", getIntent().getStringExtra("passId"));
									intent.putExtra("phoneNo", getIntent().getStringExtra("phoneNo"));
									startActivityAndFinish(intent);
								}
							}
							
						});
						limitRequest.send();
					}else{
						showPasswordDialog(true);
					}
				}
			});
			verifier.verify();
		}
	}
	
	/**
	 * If the target is already in the task, CLEAR_TOP removes the activities above it and
	 * SINGLE_TOP delivers this intent to that instance's onNewIntent instead of creating a new
	 * one. This screen then finishes.
	 */
	private void startActivityAndFinish(Intent intent){
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}
}
