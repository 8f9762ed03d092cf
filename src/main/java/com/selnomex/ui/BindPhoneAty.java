/*
 * Shows the user's bound phone number, or lets them bind one when none is bound. initData picks
 * between the two layouts from the user's binding flag via switchStatus, which also hides the
 * title-bar bind action once bound. The unbound path validates the number, requests an SMS code
 * while CountDownRunnable locks the send button for about a minute, and on the title-bar action
 * passes number and code to BindingEngine. The result arrives through EventBus in
 * onEventMainThread, which switches to the bound layout and sets RESULT_OK on success but leaves
 * the activity open.
 */
package com.selnomex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.event.BindingResultEvent;
import com.selnomex.bean.event.base.Event;
import com.selnomex.engine.BindingEngine;
import com.selnomex.engine.SMSCodeEngine;
import com.selnomex.enums.AuthPlatform;
import com.selnomex.ui.base.BaseLoadingAty;
import com.umeng.analytics.MobclickAgent;
import com.velnerix.smscode.QuerySMSCode;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BindPhoneAty extends BaseLoadingAty {
	public static final String TAG = "BindPhoneAty";

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return View.inflate(that, R.layout.activity_bind_phone, null);
	}

	private Button btn_send_veri_code;
	private EditText edt_tel_no;
	private EditText edt_veri_code;
	private RelativeLayout rl_unbind;
	private RelativeLayout rl_binded;
	private TextView txt_binding_tel_no;

	@Override
	public void initView() {
		setTitle(R.string._bind_phone);
		// Binding is triggered by the title-bar action, not a button in the layout; the clicked
		// view and a method descriptor go to MobileDispatcher.monitorListener before bindPhone
		// runs.
		setRightTitle(R.string._bind_binding_btn_text, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<>();
				list.add(v);
				MobileDispatcher.monitorListener(list, "com/selnomex/ui/BindPhoneAty$1", "onClick",
						"onClick(Landroid/view/View;)V");
				bindPhone();
			}
		});

		rl_unbind = (RelativeLayout) findViewById(R.id.rl_unbind);
		btn_send_veri_code = (Button) findViewById(R.id.btn_send_veri_code);
		edt_tel_no = (EditText) findViewById(R.id.edt_tel_no);
		edt_veri_code = (EditText) findViewById(R.id.edt_veri_code);
		rl_binded = (RelativeLayout) findViewById(R.id.rl_binded);
		txt_binding_tel_no = (TextView) findViewById(R.id.txt_binding_tel_no);

		setOnClickListener();
	}

	private void setOnClickListener() {
		btn_send_veri_code.setOnClickListener(this);
	}

	@Override
	public void initData() {
		hideLoadingView();
		// Runs after initView has looked up the views, which switchStatus writes to.
		switchStatus(UserCenter.user().binding.phone);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Stopping here re-enables the send button and drops the queued tick while the activity is
		// not visible.
		countDownRunnable.stop();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.btn_send_veri_code:
			sendVeriCode();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks only length and leading character: "13800000000" passes, "+8613800000000" fails on
	 * length.
	 */
	private boolean isMobileNo(String telNo) {
		return (telNo != null && telNo.length() == 11 && telNo.startsWith("1") );
	}
	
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
			// Locks the send button before the request returns; in this activity both outcomes
			// only show a toast, so the countdown runs to the end either way.
			countDownRunnable.start();
			SMSCodeEngine.sendCode(that, strTelNo, new QuerySMSCode.QuerySMSCodeResultListener() {
				@Override
				public void onQuerySMSCodeResult(final int status, final String msg, Object obj) {
					// Posting to handler moves the toast onto the main thread, whichever thread
					// the SMS callback arrives on.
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
		// Status 0 counts as success; otherwise the code and message are appended, e.g. status 5
		// and "busy" give "(5:busy)".
		if (status == 0) {
			showToast(String.format("%s", getString(R.string._register_veri_code_send_successfully)));
		}
		else {
			showToast(String.format("%s(%d:%s)", getString(R.string._register_veri_code_send_failed), status, msg));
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
		if (event instanceof BindingResultEvent) {
			BindingResultEvent brevent = (BindingResultEvent) event;
			hideLoadingView();
			// On success the bound layout is shown with the number from UserCenter.user().phone
			// rather than strTelNo, and the toast follows in both outcomes.
			if (brevent.success) {
				switchStatus(true);
				setResult(Activity.RESULT_OK);
			}
			showToast(brevent.message);
		}
	}
	
	private Handler handler = new Handler();
	
	/**
	 * With binding false the number text is left unchanged; only the right title view and the two
	 * layouts' visibility switch.
	 */
	private void switchStatus(boolean binding) {
		if (binding) {
			txt_binding_tel_no.setText(UserCenter.user().phone);
		}
		
		hideRightView(binding);
		rl_unbind.setVisibility(binding ? View.GONE : View.VISIBLE);
		rl_binded.setVisibility(binding ? View.VISIBLE : View.GONE);
	}
	
	private CountDownRunnable countDownRunnable = new CountDownRunnable();
	
	// Ticks the resend button down once per second until the count runs out or it is stopped
	private class CountDownRunnable implements Runnable {
		public int count;
		public boolean toStop;
		
		@Override
		public void run() {
			synchronized(this) {
				// After start sets 60, the label counts 60 down to 0 one second apart; the run
				// that finds count at -1, or toStop set, re-enables the button and removes any
				// queued tick.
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
		 * Resets count and toStop before the first tick, so a previously stopped countdown starts
		 * fresh from 60.
		 */
		public void start() {
			synchronized(this) {
				count = 60;
				toStop = false;
				handler.post(this);
			}
		}
		
		/**
		 * Posts a run rather than touching the button directly, so re-enabling and removing the
		 * delayed tick happen on the handler's thread.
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
