/*
 * Lets a signed-in user link a phone number, QQ or WeChat to their account from one screen. The
 * phone path reads and validates the number, requests an SMS code through SMSCodeEngine while
 * CountDownRunnable locks the send button for about a minute, then hands number and code to
 * BindingEngine. The partner buttons call the QQ or WeChat helper instead. Each path shows the
 * loading view, and EventBus events received in onEventMainThread clear it; the activity registers
 * for them in onCreate and unregisters in onDestroy. A successful binding returns RESULT_OK and
 * closes the activity.
 */
package com.selnomex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.zendarel.yiyue.R;
import com.zendarel.yiyue.qqapi.QQLoginHelper;
import com.zendarel.youplay.wxapi.WXLoginHelper;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.event.BindingLoadingEvent;
import com.selnomex.bean.event.BindingResultEvent;
import com.selnomex.bean.event.LoginUserCancelledEvent;
import com.selnomex.bean.event.base.Event;
import com.selnomex.engine.BindingEngine;
import com.selnomex.engine.SMSCodeEngine;
import com.selnomex.enums.AuthPlatform;
import com.selnomex.ui.base.BaseLoadingAty;
import com.umeng.analytics.MobclickAgent;
import com.velnerix.smscode.QuerySMSCode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BindAccountAty extends BaseLoadingAty {
	public static final String TAG = "BindAccountAty";

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return View.inflate(that, R.layout.activity_bind_account, null);
	}

	private Button btn_send_veri_code;
	private EditText edt_tel_no;
	private EditText edt_veri_code;
	private Button btn_binding_phone;
	private ImageView btn_weixin;
	private ImageView btn_qq;
	private ViewGroup lay_partner_login_splitter;

	@Override
	public void initView() {
		setTitle(R.string._bind_account);

		btn_send_veri_code = (Button) findViewById(R.id.btn_send_veri_code);
		edt_tel_no = (EditText) findViewById(R.id.edt_tel_no);
		edt_veri_code = (EditText) findViewById(R.id.edt_veri_code);
		btn_binding_phone = (Button) findViewById(R.id.btn_binding_phone);
		btn_weixin = (ImageView) findViewById(R.id.btn_weixin);
		btn_qq = (ImageView) findViewById(R.id.btn_qq);
		lay_partner_login_splitter = (ViewGroup) findViewById(R.id.lay_partner_login_splitter);
		
		// Each partner button is hidden when its helper reports no support; the splitter above
		// them is hidden only when both are.
		boolean isSupportWX = WXLoginHelper.getInstance().isSupported(this) ;
		if(!isSupportWX){
			btn_weixin.setVisibility(View.GONE);
		}
		
		boolean isSupportQQ = QQLoginHelper.getInstance().isSupported(this);
		if(!isSupportQQ){
			btn_qq.setVisibility(View.GONE);
		}
		
		if(!isSupportWX && !isSupportQQ){
			lay_partner_login_splitter.setVisibility(View.GONE);
		}
		
		setOnClickListener();
	}

	private void setOnClickListener() {
		btn_send_veri_code.setOnClickListener(this);
		btn_binding_phone.setOnClickListener(this);
		btn_qq.setOnClickListener(this);
		btn_weixin.setOnClickListener(this);
	}

	@Override
	public void initData() {
		hideLoadingView();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Stopping the countdown here re-enables the send button and drops any queued tick, so no
		// ticks run while the activity is not visible.
		countDownRunnable.stop();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.btn_send_veri_code:
			sendVeriCode();
			break;
		case R.id.btn_binding_phone:
			bindPhone();
			break;
			
		case R.id.btn_qq:
			// A click on an account that is already bound does nothing. A false return means the
			// binding flow did not start, so the loading view is cleared at once; otherwise it
			// stays until an event in onEventMainThread clears it.
			if (!UserCenter.user().binding.qq) {
				setLoadingView();
				
				boolean resQQ = QQLoginHelper.getInstance().binding(this, false);
				if (!resQQ) {
					showToast(R.string._bind_qq_failure);
					hideLoadingView();
				}
			}
			break;
		case R.id.btn_weixin:
			if (!UserCenter.user().binding.weixin) {
				setLoadingView();
				
				boolean resWX = WXLoginHelper.getInstance().binding(this, false);
				if (!resWX) {
					showToast(R.string._bind_weixin_failure);
					hideLoadingView();
				}
			}
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Checks only length and leading character: "13800000000" passes, while "+8613800000000" fails
	 * on its 14-character length.
	 */
	private boolean isMobileNo(String telNo) {
		return (telNo != null && telNo.length() == 11 && telNo.startsWith("1") );
	}
	
	/**
	 * Shared by sendVeriCode and bindPhone; each re-reads the field, so the number bound is
	 * whatever the field holds when bind is pressed, not necessarily the one the code was sent to.
	 */
	private String strTelNo;
	
	private void sendVeriCode() {
		strTelNo = edt_tel_no.getText().toString().trim();
		if (TextUtils.isEmpty(strTelNo)) {
			showToast(R.string._register_tel_no_cannot_be_empty);
		}
		else if (!isMobileNo(strTelNo)) {
			showToast(R.string._register_tel_no);
		}
		else {
			// The countdown starts before the request returns, locking the button at once; a
			// failed result stops it again in onSendVeriCodeResult.
			countDownRunnable.start();
			SMSCodeEngine.sendCode(that, strTelNo, new QuerySMSCode.QuerySMSCodeResultListener() {
				@Override
				public void onQuerySMSCodeResult(final int status, final String msg, Object obj) {
					// Posting to handler moves the toast and countdown change onto the main
					// thread, whichever thread the SMS callback arrives on.
					handler.post(new Runnable() {
						@Override
						public void run() {
							onSendVeriCodeResult(status, msg);
						}
					});
				}
				
				@Override
				public void onVerifySMSPhoneResult(int status, String msg, String number,
						QuerySMSCode.QuerySMSCodeResultListener resultListener, Object obj) {
				}
			});
		}
	}
	
	private void onSendVeriCodeResult(int status, String msg) {
		// Status 0 counts as success; any other status is shown with its code and message, e.g.
		// status 5 with message "busy" appends "(5:busy)" to the failure text.
		if (status == 0) {
			showToast(String.format("%s", getString(R.string._register_veri_code_send_successfully)));
		}
		else {
			showToast(String.format("%s(%d:%s)", getString(R.string._register_veri_code_send_failed), status, msg));
			countDownRunnable.stop();
		}
	}
	
	private String strVeriCode;
	
	/**
	 * Checks run in order and stop at the first failure: empty number, malformed number, then
	 * empty code.
	 */
	private void bindPhone() {
		strTelNo = edt_tel_no.getText().toString().trim();
		strVeriCode = edt_veri_code.getText().toString().trim();
		
		if (TextUtils.isEmpty(strTelNo)) {
			showToast(R.string._register_tel_no_cannot_be_empty);
		}
		else if (!isMobileNo(strTelNo)) {
			showToast(R.string._register_tel_no);
		}
		else if (TextUtils.isEmpty(strVeriCode)) {
			showToast(R.string._register_veri_code);
		}
		else {
			doBindPhone();
		}
	}
	
	/**
	 * The loading view shown here is hidden again only from onEventMainThread.
	 */
	public void doBindPhone() {
		setLoadingView();
		BindingEngine engine = new BindingEngine();
		engine.binding(that, AuthPlatform.phone, strTelNo, strVeriCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(Event event) {
		// On success the activity returns RESULT_OK and finishes, and the event's message is
		// toasted in both outcomes. A cancelled login only clears the loading view, and
		// BindingLoadingEvent toggles it through its isLoading flag.
		if (event instanceof BindingResultEvent) {
			BindingResultEvent brevent = (BindingResultEvent) event;
			hideLoadingView();
			if (brevent.success) {
				setResult(Activity.RESULT_OK);
				finish();
			}
			showToast(brevent.message);
		} else if (event instanceof LoginUserCancelledEvent) {
			hideLoadingView();
		} else if (event instanceof BindingLoadingEvent) {
			BindingLoadingEvent evt = (BindingLoadingEvent) event;
			if (evt.isLoading) {
				setLoadingView();
			}
			else {
				hideLoadingView();
			}
		}
	}
	
	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that created
	 * the activity, the main thread.
	 */
	private Handler handler = new Handler();
	
	private CountDownRunnable countDownRunnable = new CountDownRunnable();
	
	// Ticks the resend button down once per second until the count runs out or it is stopped
	private class CountDownRunnable implements Runnable {
		public int count;
		public boolean toStop;
		
		@Override
		public void run() {
			synchronized(this) {
				// After start sets 60, the label shows 60 down to 0 one second apart; the next run
				// finds count at -1, re-enables the button and removes any queued tick. Setting
				// toStop ends it the same way on the next run.
				if (!toStop && count >= 0) {
					btn_send_veri_code.setEnabled(false);
					btn_send_veri_code.setText(String.format("重新发送(%d)", count));
					--count;
					handler.postDelayed(this, 1000);
				}
				else {
					btn_send_veri_code.setEnabled(true);
					handler.removeCallbacks(this);
				}
			}
		}
		
		/**
		 * Resets both count and toStop before the first tick, so a countdown that was stopped
		 * earlier starts fresh from 60.
		 */
		public void start() {
			synchronized(this) {
				count = 60;
				toStop = false;
				handler.post(this);
			}
		}
		
		/**
		 * Posts a run instead of touching the button directly, so the re-enable and the removal of
		 * the queued delayed tick happen on the handler's thread.
		 */
		public void stop() {
			synchronized(this) {
				toStop = true;
				handler.post(this);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Page tracking is paired: onPageStart and onResume here, onPageEnd and onPause in
		// onPause, all under TAG.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(that);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(that);
	}
}
