/*
 * Registration form that checks the user name and password locally and then posts them to the
 * users/register endpoint. Both the register button and the right-title action lead to doRegister,
 * which calls register only when every check passes. On status 0 the returned user gets the
 * entered password and the response's ut, is logged in through UserCenter, and the screen finishes
 * with RESULT_OK. A GET-based autoRegister path sends its response through UserResponseParser.
 */
package com.selnomex.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.UserInfoResponse;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OkParams;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.ui.base.BaseLoadingAty;
import com.selnomex.util.CommonUnity;
import com.selnomex.util.LogTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Register2Aty extends BaseLoadingAty {

	private EditText edt_user_name, edt_pwd, edt_confirm_pwd;
	private TextView txt_registered, txt_autoregistered;
	private Button btn_register;
	/**
	 * The trimmed inputs are kept in fields because the response callbacks copy strPwd into the
	 * logged-in user.
	 */
	private String strUserName, strPwd, strConfirPwd;
	public static final String TAG = "RegisterAty";

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return View.inflate(that, R.layout.activity_register, null);
	}

	@Override
	public void initView() {
		edt_user_name = (EditText) findViewById(R.id.edt_user_name);
		edt_pwd = (EditText) findViewById(R.id.edt_pwd);
		edt_confirm_pwd = (EditText) findViewById(R.id.edt_confirm_pwd);
		txt_registered = (TextView) findViewById(R.id.txt_registered);
		btn_register = (Button) findViewById(R.id.btn_register);
		setOnClickListener();
		// The right-title action registers just as the button does. It first reports the click and
		// its view to MobileDispatcher.
		setRightTitle(R.string._register_register, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				List<Object> list = new ArrayList<Object>();
				list.add(view);
				MobileDispatcher.monitorListener(list, "com/selnomex/ui/Register2Aty$1", "onClick",
						"onClick(Landroid/view/View;)V");
				onRightClick();
			}
		});
	}

	private void setOnClickListener() {
		// The activity itself is the listener, so these clicks reach onClick below.
		txt_registered.setOnClickListener(this);
		if (txt_autoregistered != null) {
			txt_autoregistered.setOnClickListener(this);
		}
		btn_register.setOnClickListener(this);
	}

	@Override
	public void initData() {
		hideLoadingView();
	}

	private void onRightClick() {
		doRegister();
	}

	public void onClick(View v) {
		super.onClick(v);
		// Only the register button is handled here. Every click first passes through the base
		// class's onClick.
		switch (v.getId()) {
		case R.id.btn_register:
			doRegister();
			break;
		}
	}

	private void doRegister() {
		// Inputs are trimmed, so leading and trailing spaces are not counted and are not sent.
		strUserName = edt_user_name.getText().toString().trim();
		strPwd = edt_pwd.getText().toString().trim();
		strConfirPwd = edt_confirm_pwd.getText().toString().trim();
		// Checks run in a fixed order, and only the first failure is shown as a toast.
		if(TextUtils.isEmpty(strUserName))
		{
			CommonUnity.getToast(that, getString(R.string._register_user_name_cannot_be_empty), -1).show();
		} else if (strUserName.length() < 3 || strUserName.length() > 16 || !checkInputIsLegal(strUserName)) { // 用户名长度（3~16位）
			CommonUnity.getToast(that,getString(R.string._register_user_name_hint), -1).show();
		} else if (strPwd.length() < 4 || !checkInputIsLegal(strPwd)) { // 密码长度
			CommonUnity.getToast(that,getString(R.string._register_pwd_hint), -1).show();
		} else if (!strConfirPwd.equals(strPwd)) {	// 密码必须一致
			CommonUnity.getToast(that, getString(R.string._register_pwd_inconformity), -1).show();
		} else {	// 提交注册信息
			register();
		}
	}
	/**
	 * The pattern is anchored at both ends, so find succeeds only when the whole string is made of
	 * letters, digits, underscores or hyphens. An empty string fails because "+" needs at least
	 * one character.
	 */
	public boolean checkInputIsLegal(String input) {
		String regEx = "^[a-zA-Z0-9_-]+$";// 仅允许字母、数字、下划线和连字符
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(input);
		boolean rs = matcher.find();
		return rs;
	}

	public void autoRegister(Context context) {
		// The request carries only auto=1, with no name or password from the form.
		OkParams params = new OkParams();
		params.put("auto", "1");
		HttpManager.loadData("get", Url.HOSTNAME + "users/register", params,
				new UserResponseParser(context, false), UserInfoResponse.class);
	}
	/**
	 * Handles autoRegister's response. On status 0 it logs the returned user in with strPwd and
	 * the response's ut, and then closes the screen.
	 */
	class UserResponseParser implements OnRequestListener {
		private Context context;
		private boolean isLogin;

		public UserResponseParser(Context context, boolean isLogin) {
			this.context = context;
			this.isLogin = isLogin;
		}

		@Override
		public void loadDataSuccess(Object t) {
			UserInfoResponse uir = (UserInfoResponse) t;
			// A non-null response with a non-zero status shows no toast here.
			if (uir != null) {
				if (uir.status == 0) {
					uir.data.user.password = strPwd;
					uir.data.user.ut = uir.data.ut;
					UserCenter.Login(context, uir.data.user);
					hideLoadingView();
					CommonUnity.getToast(that, getString(R.string._register_register_success), -1).show();
					finish();
				}
			} else {
				hideLoadingView();
				CommonUnity.getToast(that, getString(R.string._register_register_failure), -1).show();
			}
		}

		@Override
		public void loadDataError(Throwable t) {
			LogTools.e("", "mmjj-->" + t.toString());
			hideLoadingView();
			CommonUnity.getToast(that, getString(R.string._register_register_failure), -1).show();
		}

	}

	public void register() {
		// The loading view is shown before the request, and each callback path hides it again.
		setLoadingView();
		HttpManager.loadData("post", Url.HOSTNAME + "users/register",
				HttpManager.getRegisterUserParams(strUserName, strPwd),
				new OnRequestListener() {
					@Override
					public void loadDataSuccess(Object t) {
						hideLoadingView();
						UserInfoResponse uir = (UserInfoResponse) t;
						if (uir != null) {
							// Status 0 means success. Otherwise the server's errmsg is shown as
							// the toast.
							if (uir.status == 0) {
								uir.data.user.password = strPwd;
								uir.data.user.ut = uir.data.ut;
								UserCenter.Login(that, uir.data.user);
								// RESULT_OK lets the calling screen know that registration
								// succeeded and the user is now logged in.
								setResult(RESULT_OK);
								finish();
								CommonUnity.getToast(that, getString(R.string._register_register_success), -1).show();
							} else {
								CommonUnity.getToast(that, uir.errmsg, -1).show();
							}
						} else {
							CommonUnity.getToast(that,getString(R.string._register_register_failure), -1).show();
						}
					}

					@Override
					public void loadDataError(Throwable t) {
						hideLoadingView();
						CommonUnity.getToast(that,getString(R.string._register_register_failure), -1).show();
					}
				}, UserInfoResponse.class);

	}
	public void onResume() {
		super.onResume();
		// TAG names this page in MobclickAgent, and onPause ends the same page.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(that);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(that);
	}
}
