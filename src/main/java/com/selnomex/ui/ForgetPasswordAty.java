/*
 * Lets a user reset a password by phone number, from SMS code request through reset to automatic
 * login. sendVeriCode checks the number, starts a countdown that disables the send button, and
 * asks SMSCodeEngine for a code. A successful send result stores sesstionid, which doResetPassword
 * later passes, with the number, new password and code, to MiGuAuthHelper.resetPassword.
 * ResetPasswordListener logs in with the same number and password when the reset succeeds.
 * OnLoginListener stores the user in UserCenter, records analytics and closes the screen.
 */
package com.selnomex.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zendarel.colm.MgAgent;
import com.zendarel.yiyue.R;
import com.zendarel.yiyue.migu.MiGuAuthHelper;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.EmptyResponse;
import com.selnomex.bean.RegisterInfoResponse;
import com.selnomex.bean.UserInfoResponse;
import com.selnomex.engine.SMSCodeEngine;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.ui.base.BaseLoadingAty;
import com.selnomex.util.PasswordUtils;
import com.umeng.analytics.MobclickAgent;
import com.velnerix.smscode.QuerySMSCode;

public class ForgetPasswordAty extends BaseLoadingAty {

	/**
	 * Also used as the page name for MobclickAgent page tracking in onResume and onPause.
	 */
	public static final String TAG = "ForgetPasswordAty";

	private EditText edt_tel_no;
	private EditText edt_pwd;
	private EditText edt_veri_code;

	private Button btn_send_veri_code;
	private Button btn_reset;

	/**
	 * The trimmed inputs are cached here so autoLogin and OnLoginListener reuse the exact number
	 * and password that the reset request sent.
	 */
	private String strTelNo;
	private String strPwd;
	private String strVeriCode;
	/**
	 * A Handler built without a Looper binds to the thread that constructs the activity; the SMS
	 * result and every countdown tick are posted through it, so they touch views on that thread.
	 */
	private Handler handler = new Handler();
	private CountDownRunnable countDownRunnable = new CountDownRunnable();

	/**
	 * Stays null until a send result with status 0 carries a RegisterInfoResponse; it is then
	 * passed unchanged to the reset call.
	 */
	private String sesstionid;

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return View.inflate(that, R.layout.activity_forget_password, null);
	}

	@Override
	public void initView() {

		setTitle(R.string._reset_password);
		btn_send_veri_code = (Button) findViewById(R.id.btn_send_veri_code);
		edt_tel_no = (EditText) findViewById(R.id.edt_tel_no);
		edt_pwd = (EditText) findViewById(R.id.edt_pwd);
		edt_veri_code = (EditText) findViewById(R.id.edt_veri_code);

		btn_reset = (Button) findViewById(R.id.btn_reset_password);

		setOnClickListener();

		// With no "phone_no" extra, setText(null) leaves the number field empty.
		String phoneNo = getIntent().getStringExtra("phone_no");
		edt_tel_no.setText(phoneNo);
	}

	private void setOnClickListener() {

		btn_reset.setOnClickListener(this);
		btn_send_veri_code.setOnClickListener(this);
	}

	@Override
	public void initData() {

		// The screen needs no initial data, so the loading overlay is hidden at once.
		hideLoadingView();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Leaving the screen ends the countdown; stop posts one last tick that re-enables the send
		// button and drops queued ticks.
		countDownRunnable.stop();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.btn_send_veri_code:
			sendVeriCode();
			break;
		case R.id.btn_reset_password:
			doResetPassword();
			break;
		default:
			break;
		}
	}

	/**
	 * Determine whether is mobile number
	 */
	private boolean isMobileNo(String telNo) {
		// Only the shape of the number is checked. For example, "13800000000" passes, while
		// "+8613800000000" (14 characters) and "23800000000" (does not start with 1) fail.
		return (telNo != null && telNo.length() == 11 && telNo.startsWith("1"));
	}

	/**
	 * Send verification code
	 *
	 */
	private void sendVeriCode() {
		this.strTelNo = edt_tel_no.getText().toString().trim();
		if (TextUtils.isEmpty(strTelNo)) {
			showToast(R.string._register_tel_no_cannot_be_empty);
			return;
		}

		if (!isMobileNo(strTelNo)) {
			showToast(R.string._register_tel_no);
			return;
		}

		MgAgent.onEvent(getBaseContext(), "ForgetPwd", "sendVeriCode:" + strTelNo, 9);
		// The countdown starts before the request returns, so the button is disabled immediately;
		// onSendVeriCodeResult stops it again if sending fails.
		countDownRunnable.start();
		SMSCodeEngine.sendCode(that, strTelNo, new QuerySMSCode.QuerySMSCodeResultListener() {
			@Override
			public void onQuerySMSCodeResult(final int status, final String msg, final Object obj) {
				// The result is reposted to handler, so onSendVeriCodeResult runs on the handler's
				// thread whichever thread delivers the callback.
				handler.post(new Runnable() {
					@Override
					public void run() {
						onSendVeriCodeResult(status, msg, obj);
					}
				});

			}

			@Override
			public void onVerifySMSPhoneResult(int statusCode, String errormsg, String verifiedMobileNo,
					QuerySMSCode.QuerySMSCodeResultListener listener, Object rawResponse) {

			}
		});
	}

	private void onSendVeriCodeResult(int status, String msg, Object obj) {
		// Status 0 means the code was sent. Any other status shows the failure text with the code
		// and message (e.g. status 3, message "busy" gives "…(3:busy)") and stops the countdown so
		// the user can retry.
		if (status == 0) {
			showToast(String.format("%s", getString(R.string._register_veri_code_send_successfully)));
			if (obj != null) {
				sesstionid = ((RegisterInfoResponse) obj).data.sessionid;
			}
		} else {
			showToast(String.format("%s(%d:%s)", getString(R.string._register_veri_code_send_failed), status, msg));
			countDownRunnable.stop();
		}
	}

	/**
	 * Checks run in order (empty number, number shape, PasswordUtils rule, empty code), and the
	 * first failure shows its hint and aborts.
	 */
	private void doResetPassword() {
		this.strTelNo = edt_tel_no.getText().toString().trim();
		this.strPwd = edt_pwd.getText().toString().trim();
		this.strVeriCode = edt_veri_code.getText().toString().trim();
		if (TextUtils.isEmpty(strTelNo)) {
			showToast(R.string._register_tel_no_cannot_be_empty);
			return;
		}

		if (!isMobileNo(strTelNo)) {
			showToast(R.string._register_tel_no);
			return;
		}

		if (!PasswordUtils.isValid(strPwd)) {
			showToast(R.string._register_pwd_hint);
			return;
		}

		if (TextUtils.isEmpty(strVeriCode)) {
			showToast(R.string._register_veri_code);
			return;
		}

		doCMCCResetPassword();
	}

	/**
	 * Posts number, code and password to the users/reset_password endpoint, parses the reply as
	 * EmptyResponse and reuses ResetPasswordListener.
	 */
	public void resetPassword() {
		setLoadingView();
		HttpManager.loadData("post", Url.HOSTNAME + "users/reset_password",
				HttpManager.getResetPasswordByPhoneParams(strTelNo, strVeriCode, strPwd), new ResetPasswordListener(),
				EmptyResponse.class);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(that);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(that);
	}
	
	public void doCMCCResetPassword() {
		setLoadingView();
		MiGuAuthHelper migu = new MiGuAuthHelper();
		// sesstionid from the last successful send goes with the request; it is null if no send
		// has succeeded on this screen.
		migu.resetPassword(that, strTelNo, strPwd, strVeriCode, sesstionid, new ResetPasswordListener());
	}

	/**
	 * Handles the reset reply. The loading view is hidden first on both paths; status 0 leads to
	 * autoLogin, any other status shows errmsg, and a null reply or an error shows the generic
	 * failure text.
	 */
	private final class ResetPasswordListener implements OnRequestListener {

		@Override
		public void loadDataSuccess(Object t) {
			hideLoadingView();
			EmptyResponse uir = (EmptyResponse) t;
			if (uir != null) {
				if (uir.status == 0) {
					showToast(R.string._reset_password_success);
					autoLogin();
				} else {
					showToast(String.format("%s:%s", getString(R.string._reset_password_failed), uir.errmsg));
				}
			} else {
				showToast(R.string._reset_password_failed);
			}
		}

		@Override
		public void loadDataError(Throwable t) {
			hideLoadingView();
			showToast(R.string._reset_password_failed);
		}

	}

	/**
	 * 重置密码成功后，自动登陆
	 */
	private void autoLogin() {
		setLoadingView();
		MiGuAuthHelper migu = new MiGuAuthHelper();
		// Logs in with the new password just set, using the application context.
		migu.login(getApplicationContext(), strTelNo, strPwd, new OnLoginListener());
	}

	/**
	 * 自动登陆的回调<br>
	 * 自动登陆失败后，调用finish结束界面，用户根据提示进行手工登陆
	 */
	private final class OnLoginListener implements OnRequestListener {
		@Override
		public void loadDataSuccess(Object t) {
			hideLoadingView();
			UserInfoResponse uir = (UserInfoResponse) t;
			if (uir != null) {
				if (uir.status == 0) {
					// Before UserCenter.Login, the returned user receives the typed password, the
					// ut token from the response, and a phone binding flag that is true only when
					// its phone field is non-empty.
					uir.data.user.password = strPwd;
					uir.data.user.ut = uir.data.ut;
					uir.data.user.binding.phone = TextUtils.isEmpty(uir.data.user.phone) ? false : true;
					UserCenter.Login(that, uir.data.user);
					// Login analytics are tagged "CMCC" or "NORMAL" depending on
					// MiGuAuthHelper.isCMCCNumber for the number used.
					if (MiGuAuthHelper.isCMCCNumber(strTelNo)) {
						MobclickAgent.onEvent(ForgetPasswordAty.this, "Login", "CMCC");
						MgAgent.onEvent(ForgetPasswordAty.this, "LoginSuccess", "CMCC", 4);
					} else {
						MobclickAgent.onEvent(ForgetPasswordAty.this, "Login", "NORMAL");
						MgAgent.onEvent(ForgetPasswordAty.this, "LoginSuccess", "NORMAL", 4);
					}
					finish();
				} else {
					showToast(String.format("%s", uir.errmsg));
					// 登陆失败，埋点
					MobclickAgent.onEvent(ForgetPasswordAty.this, "LoginError", "Error:" + uir.errmsg);
					MgAgent.onEvent(ForgetPasswordAty.this, "LoginError", "Error:" + uir.errmsg, 1);
					finish();
				}
			} else {
				showToast(R.string._login_login_failure);
				// 登陆失败，埋点
				MobclickAgent.onEvent(ForgetPasswordAty.this, "LoginError", "Error:UserInfoResponse is null");
				MgAgent.onEvent(ForgetPasswordAty.this, "LoginError", "Error:UserInfoResponse is null", 1);
				finish();
			}
		}

		@Override
		public void loadDataError(Throwable t) {
			hideLoadingView();
			showToast(R.string._login_login_failure);
			// 登陆失败，埋点
			MobclickAgent.onEvent(ForgetPasswordAty.this, "LoginError", "Error:" + t.getMessage());
			MgAgent.onEvent(ForgetPasswordAty.this, "LoginError", "Error:" + t.getMessage(), 8);
			finish();
		}
	}

	/**
	 * Drives the send button's countdown on handler: each tick shows count, decrements it and
	 * reposts itself 1000 ms later. start sets count to 60, so ticks show 60 down to 0 (61 ticks)
	 * and the next tick, at count −1, re-enables the button.
	 */
	private class CountDownRunnable implements Runnable {

		public boolean toStop;
		public int count;

		@Override
		public void run() {
			synchronized (this) {
				// This branch ends the chain, either because stop set toStop or because count
				// passed 0. It restores the label by cutting at the first "(", so "Resend(5)"
				// becomes "Resend".
				if (toStop || count < 0) {
					btn_send_veri_code.setEnabled(true);
					String text = btn_send_veri_code.getText().toString();
					if (!TextUtils.isEmpty(text) && text.contains("(")) {
						btn_send_veri_code.setText(text.substring(0, text.indexOf("(")));
					}
					// Removes any tick still queued, such as the delayed one that is pending when
					// stop posts its own run.
					handler.removeCallbacks(this);
					return;
				}
				btn_send_veri_code.setEnabled(false);
				btn_send_veri_code.setText(String.format("重新发送(%d)", count));
				count--;
				handler.postDelayed(this, 1000);
			}
		}

		/**
		 * Resets both fields before posting, so a restart after stop counts from 60 again instead
		 * of ending at once.
		 */
		public void start() {
			synchronized (this) {
				count = 60;
				toStop = false;
				handler.post(this);
			}
		}

		public void stop() {
			synchronized (this) {
				toStop = true;
				handler.post(this);
			}
		}
	}
}
