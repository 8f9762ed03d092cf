/*
 * Lets a user change a password by typing the old and new password and confirming. Two text
 * watchers keep the oldPwdFilled and newPwdFilled flags, which decide whether the confirm button
 * is enabled. The confirm click checks both inputs locally, then calls AuthnHelper.changePassword.
 * The callback turns the JSON resultCode into a message code and posts it to a main-thread
 * handler, which dismisses the loading view and shows a success dialog, an inline error or an
 * error dialog. initData supplies the appId, appKey, userName, helper and safe-password callback
 * that the click handlers read when clicked.
 */
package com.cmcc.migusso.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.common.ICallBack;
import com.cmcc.migusso.sdk.common.MiguUI;
import com.cmcc.migusso.sdk.dialog.CommonReminderDialog;
import com.cmcc.migusso.sdk.dialog.ErrorDialog;
import com.cmcc.migusso.sdk.view.CircleButton;
import com.cmcc.migusso.sdk.view.PasswordEditText;
import com.cmcc.migusso.sdk.view.TitleBar;
import com.cmcc.util.ResourceUtil;
import com.cmcc.util.ValidationUtil;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends SsoBaseActivity {
	private TitleBar titleBar;
	PasswordEditText oldPwdEdit;
	PasswordEditText newPwdEdit;
	CircleButton okButton;
	TextView oldPwdErrorView;
	TextView newPwdErrorView;
	private TextView findPwdView;
	private TextView safePwdView;

	String oldPassword;
	String newPassword;
	String userName;
	AuthnHelper authnHelper;
	ICallBack pwdSafeCallBack;

	/**
	 * Each flag is set by its own watcher, and the button is enabled only while both are true, so
	 * clearing either field disables it again.
	 */
	boolean oldPwdFilled = false;
	boolean newPwdFilled = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "sso_activity_changepassword"));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		titleBar = (TitleBar)findViewById(ResourceUtil.getId(this, "sso_changepwd_title_bar"));
		oldPwdEdit = (PasswordEditText) findViewById(ResourceUtil.getId(this, "sso_changepwd_oldpwd_edt"));
		newPwdEdit = (PasswordEditText) findViewById(ResourceUtil.getId(this, "sso_changepwd_newpwd_edt"));
		okButton = (CircleButton) findViewById(ResourceUtil.getId(this, "sso_changepwd_okbtn"));
		oldPwdErrorView = (TextView) findViewById(ResourceUtil.getId(this, "sso_changepwd_oldpwd_errtv"));
		newPwdErrorView = (TextView) findViewById(ResourceUtil.getId(this, "sso_changepwd_newpwd_errtv"));
		findPwdView = (TextView) findViewById(ResourceUtil.getId(this, "sso_changepwd_gofindpwd_tv"));
		safePwdView = (TextView) findViewById(ResourceUtil.getId(this, "sso_changepwd_gosafepwd_tv"));
		// The button starts disabled because both fields start empty; the watchers enable it once
		// each field has text.
		okButton.setEnabled(false);
		
		// A phone-number user name shows the find-password link; otherwise a non-null user name
		// with an appId containing either listed code shows the safe-password link, so this code
		// makes at most one of the two links visible.
		if (ValidationUtil.isPhoneNumber(userName)) 
			findPwdView.setVisibility(View.VISIBLE);
		else if (userName != null && (appId.contains("204001")||appId.contains("210003")))
			safePwdView.setVisibility(View.VISIBLE);
		
		titleBar.setOnBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		oldPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            	// Clears both error lines on every edit, so a message from the last submit goes
            	// away as soon as the user types.
            	showError(null, "");
            	if (!TextUtils.isEmpty(s.toString())) 
					oldPwdFilled = true;
				else 
					oldPwdFilled = false;
            	
				if (oldPwdFilled && newPwdFilled) {
					okButton.setEnabled(true);
				} else {
					okButton.setEnabled(false);
				}
            }
        });
		
		newPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            	showError(null, "");
            	if (!TextUtils.isEmpty(s.toString())) 
					newPwdFilled = true;
				else 
					newPwdFilled = false;
            	
				if (oldPwdFilled && newPwdFilled) {
					okButton.setEnabled(true);
				} else {
					okButton.setEnabled(false);
				}
				
				// The new-password error line doubles as strength feedback. Illegal characters
				// show a red hint, and fewer than 6 characters blank the line. Six or more
				// characters show a black label, e.g. a strength of 1 shows the medium label. A
				// strength outside 0 to 2 leaves the empty red line from showError.
				if (ValidationUtil.hasIllegalChars(s.toString())) {
					showError(newPwdErrorView, "请输入6-16位数字、字母和特殊字符");
				} else if (s.toString().length() < 6) {
					newPwdErrorView.setText("");
					newPwdErrorView.setTextColor(Color.RED);
				} else {
					int strength = ValidationUtil.getPasswordStrength(s.toString());
					if (strength == 0) {
						newPwdErrorView.setText("密码强度：弱");
						newPwdErrorView.setTextColor(Color.BLACK);
					} else if (strength == 1) {
						newPwdErrorView.setText("密码强度：中");
						newPwdErrorView.setTextColor(Color.BLACK);
					} else if (strength == 2) {
						newPwdErrorView.setText("密码强度：强");
						newPwdErrorView.setTextColor(Color.BLACK);
					}
				}
            }
        });
		
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				oldPassword = oldPwdEdit.getText().toString();
				newPassword = newPwdEdit.getText().toString();
				// The old password is checked first and each failure returns at once, so only one
				// error line shows; ValidationUtil.isValidPassword decides what counts as valid.
				if (TextUtils.isEmpty(oldPassword)) {
					showError(oldPwdErrorView, "您输入的原密码错误");
					return;
				} else if (!ValidationUtil.isValidPassword(oldPassword)) {
					showError(oldPwdErrorView, "您输入的原密码错误");
					return;
				}
				if (TextUtils.isEmpty(newPassword)) {
					showError(newPwdErrorView, "请输入6-16位数字、字母和特殊字符");
					newPwdEdit.requestFocus();
					return;
				} else if (!ValidationUtil.isValidPassword(newPassword)) {
					showError(newPwdErrorView, "请输入6-16位数字、字母和特殊字符");
					newPwdEdit.requestFocus();
					return;
				}
				else
				{
					showError(null, "");
				}

				// Without a helper or a user name the click stops here and no loading view is
				// shown.
				if (authnHelper != null && !TextUtils.isEmpty(userName)) {
					showLoading();
					authnHelper.changePassword(appId, appKey, userName, oldPassword, newPassword, new TokenListener() {

						@Override
						public void onGetTokenComplete(JSONObject jsonObject) {	
							// A null reply is sent as code 19, the network-busy case, with no
							// message text.
							if (jsonObject == null) {
								Message msg = Message.obtain();
								msg.what = 19;
								handler.sendMessage(msg);
							} else {
								int res = jsonObject.optInt("resultCode", -1);
								// These four result codes also go to 19, so they show the generic
								// network-busy dialog; the handler does not read msg.obj for 19.
								if (res == 102220
										|| res == 102221
										|| res == 102222
										|| res == 102102) {
									Message msg = Message.obtain();
									msg.what = 19;
									msg.obj = getErrorMessage(res, jsonObject);
									handler.sendMessage(msg);
								} else if (res == 102000) {
									Message msg = Message.obtain();
									msg.what = 17;
									handler.sendMessage(msg);
								} else {
									// Any other code maps to 18, with the code in arg1 so the
									// handler can pick which field shows the message.
									Message msg = Message.obtain();
									msg.what = 18;
									msg.arg1 = res;
									msg.obj = getErrorMessage(res, jsonObject);
									handler.sendMessage(msg);
								}
							}
						}
					});
				}
			}
		});

		findPwdView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChangePasswordActivity.this, FindPasswordActivity.class);
				// The intent is started only for a phone-number user name, which is passed on
				// together with a flag set to false.
				if (ValidationUtil.isPhoneNumber(userName)) {
					intent.putExtra("INPUT_PHONENUMBER", userName);
					intent.putExtra("FLAG_NEED_LOGIN", false);
					// Request code 51 is matched in onActivityResult, where a RESULT_OK reply
					// closes this screen as well.
					ChangePasswordActivity.this.startActivityForResult(intent, 51);
				}
			}
		});
		
		newPwdEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	showError(null, "");
            	// Returning false lets the edit text still handle the touch, so focus and cursor
            	// behave normally after the errors are cleared.
            	return false;
            }
        });
		
		oldPwdEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	showError(null, "");
            	return false;
            }
        });

		if (safePwdView != null) {
			safePwdView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (pwdSafeCallBack != null)
						pwdSafeCallBack.callback();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected final void initData() {
		// appId and appKey are inherited fields set here, and the listeners in onCreate read them
		// only when clicked.
		appId = MiguUI.getInstance().getAppid();
		appKey = MiguUI.getInstance().getAppkey();
		authnHelper = new AuthnHelper(this);
		// userName may be null if the extra is absent, and then the confirm click sends no
		// request.
		userName = this.getIntent().getStringExtra("userName");
		pwdSafeCallBack = MiguUI.getInstance().getPwdSafeCallBack();
	}

	// 17: success, 18: error with result code in arg1, 19: network/server failure. A reply that
	// comes after the screen was left shows nothing.
	Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) return;
			dismissLoading();
			switch (msg.what) {
			case 17:
				CommonReminderDialog changePasswordSuccedDialog = new CommonReminderDialog(context, "密码修改成功", "下次请使用新密码登录");
				changePasswordSuccedDialog.show();
				break;
			case 18:
				if(msg.obj != null) {
					String result = msg.obj.toString();
					// Codes tied to one field show the message under that field, e.g. 103212 marks
					// the old password and 103131 or 103266 mark the new one; every other code
					// opens an ErrorDialog.
					switch (msg.arg1) {
					case 103131:
						showError(newPwdErrorView, result);
						break;
					case 103212:
						showError(oldPwdErrorView, result);
						break;
					case 103266:
						showError(newPwdErrorView, result);
						break;
					default:
						ErrorDialog dialog = new ErrorDialog(ChangePasswordActivity.this, result);
						dialog.show();
					}
				}
				break;
			// The reminder text is fixed, so any msg.obj is ignored; falling into default only
			// breaks.
			case 19:
				(new CommonReminderDialog(context, "密码修改失败", "网络忙，请稍后再试~")).show();
			default:
				break;
			}
		}

	};
	
	/**
	 * Four known codes get fixed texts; any other code uses the server's resultString. The null
	 * check makes a null JSON object return null instead of throwing.
	 */
	private static String getErrorMessage(int errorCode, JSONObject jsonObject) {
		String message = null;
		switch (errorCode) {
		case 103103:
			message = "手机号码未注册";
			break;
		case 103131:
			message = "您的密码过于简单";
			break;
		case 103212:
			message = "您输入的原密码错误";
			break;
		case 103266:
			message = "请输入6-16位数字、字母和特殊字符";
			break;
		default:
			message = jsonObject == null ? message : jsonObject.optString("resultString");
			break;
		}
		return message;
	}
	
	/**
	 * Always blanks both lines and resets the new-password line to red, which undoes a black
	 * strength label. It then writes errorString only to the given view, so passing null just
	 * clears.
	 */
	private void showError(TextView textView, String errorString) {
		oldPwdErrorView.setText("");
		newPwdErrorView.setText("");
		newPwdErrorView.setTextColor(Color.RED);
		if (textView != null)
			textView.setText(errorString);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request 51 from the find-password link is handled; other request codes are ignored.
		switch (requestCode) {
		case 51:
			if (resultCode == Activity.RESULT_OK)
				finish();
			break;
		default:
			break;
		}
	}
}
