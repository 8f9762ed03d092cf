/*
 * Drives phone-number sign-up. The user asks for an SMS code, and the send button then counts down
 * sixty seconds. SMS results come back through a listener that reposts them onto the activity's
 * handler. A phone-verify status of 0 triggers a second code send with the same listener, while
 * status -10004 offers a dialog that leads to login or password reset. Registering first validates
 * the fields, then posts the phone, the code, the session id saved from the send result and the
 * password. On success it logs the user in through UserCenter and opens the personal-info page,
 * and both page views and register outcomes are reported to two analytics agents.
 */
package com.selnomex.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.colm.MgAgent;
import com.zendarel.yiyue.R;
import com.zendarel.yiyue.migu.MiGuAuthHelper;
import com.selnomex.application.SelnomexApplication;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.RegisterInfoResponse;
import com.selnomex.bean.UserInfoResponse;
import com.selnomex.engine.SMSCodeEngine;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OkParams;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.ui.base.BaseLoadingAty;
import com.selnomex.util.CommonUnity;
import com.selnomex.util.LogTools;
import com.selnomex.util.PasswordUtils;
import com.selnomex.util.StringUtils;
import com.selnomex.widget.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;
import com.velnerix.dynamicload.internal.WXIntent;
import com.velnerix.smscode.QuerySMSCode;

public class RegisterAty extends BaseLoadingAty {

    public static final String TAG = "RegisterAty";
    private Button btn_send_veri_code;
    private EditText edt_tel_no;
    private EditText edt_pwd;
    private EditText edt_veri_code;
    private TextView txt_registered;
    private Button btn_register;
    private ImageView btn_agreement_check;
    private TextView txt_user_agreement;
    private TextView txt_user_agreement_title;
    private String strTelNo;
    private String strPwd;
    private String strVeriCode;

    /**
     * Created with the activity, so the SMS results and countdown ticks posted here run on that
     * thread and may update views.
     */
    private Handler handler = new Handler();
    /**
     * Session id from a successful code send; it stays null until one arrives and is sent as-is
     * with the register request.
     */
    private String sesstionid;
    /**
     * One instance is reused for every send; start() resets its count and stop flag.
     */
    private CountDownRunnable countDownRunnable = new CountDownRunnable();

	/**
	 * Set when either SMS callback reports status -10004.
	 */
	private static boolean isExist;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return View.inflate(that, R.layout.activity_register, null);
    }

    @Override
    public void initView() {

        setTitle(R.string._register_register);

        btn_send_veri_code = (Button) findViewById(R.id.btn_send_veri_code);
        edt_tel_no = (EditText) findViewById(R.id.edt_tel_no);
        edt_pwd = (EditText) findViewById(R.id.edt_pwd);
        edt_veri_code = (EditText) findViewById(R.id.edt_veri_code);
        txt_registered = (TextView) findViewById(R.id.txt_registered);
        btn_register = (Button) findViewById(R.id.btn_register);
        btn_agreement_check = (ImageView) findViewById(R.id.btn_agreement_check);
        txt_user_agreement = (TextView) findViewById(R.id.txt_user_agreement);
        txt_user_agreement_title = (TextView) findViewById(R.id.txt_user_agreement_title);

        // The agreement starts accepted; doRegister refuses to proceed while it is unselected.
        btn_agreement_check.setSelected(true);
        setOnClickListener();
    }

    private void setOnClickListener() {
        txt_registered.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        btn_send_veri_code.setOnClickListener(this);
        btn_agreement_check.setOnClickListener(this);
        txt_user_agreement.setOnClickListener(this);
        txt_user_agreement_title.setOnClickListener(this);
    }

    @Override
    public void initData() {
        hideLoadingView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the countdown so the send button is re-enabled and no tick keeps being re-queued
        // while the screen is hidden.
        countDownRunnable.stop();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_send_veri_code:
                sendVeriCode();
                break;
            case R.id.btn_register:
                doRegister();
                break;
            case R.id.btn_agreement_check:
            // Tapping the title toggles the same image view, so both share one selected state.
            case R.id.txt_user_agreement_title:
                btn_agreement_check.setSelected(!btn_agreement_check.isSelected());
                break;
            case R.id.txt_user_agreement:
                openUserAgreement();
                break;
        }
    }

    private boolean isMobileNo(String tel) {
        // True only for a non-null 11-character string starting with "1"; e.g. "1234" fails on
        // length, and an 11-character string starting with "2" fails the prefix check. The
        // characters are not checked to be digits.
        return !(tel == null || tel.length() != 11 || !tel.startsWith("1"));
    }

    private void sendVeriCode() {
        strTelNo = edt_tel_no.getText().toString().trim();
        if (TextUtils.isEmpty(strTelNo)) {
            CommonUnity.getToast(that, getString(R.string._register_tel_no_cannot_be_empty), -1).show();
        } else if (!isMobileNo(strTelNo)) {
            CommonUnity.getToast(that, getString(R.string._register_tel_no), -1).show();
        } else {
            // The countdown starts before the request goes out, which keeps the button disabled
            // during the call; the failure and already-registered paths call stop() to undo it.
            countDownRunnable.start();
            // Both callbacks repost onto handler, so the result methods below run on the
            // activity's thread in the order the results arrive.
            SMSCodeEngine.sendCode("reg", that, strTelNo, new QuerySMSCode.QuerySMSCodeResultListener() {
                @Override
                public void onQuerySMSCodeResult(final int status, final String desc, final Object data) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onSendVeriCodeResult(status, desc, data);
                        }
                    });
                }

                @Override
                public void onVerifySMSPhoneResult(final int status, final String desc, final String phoneNumber,
                                                   final QuerySMSCode.QuerySMSCodeResultListener listener, final Object data) {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onVeriPhoneResult(status, desc, phoneNumber, listener, data);
                        }
                    });

                }
            });
        }
    }

    private void onVeriPhoneResult(int status, String desc, String phoneNumber, QuerySMSCode.QuerySMSCodeResultListener listener, Object data) {
        // Status 0 means the number passed verification, so a code is requested again with the
        // same listener; its result then arrives through onQuerySMSCodeResult and
        // onSendVeriCodeResult.
        if (status == 0) {
            // 手机号已被验证过
            SMSCodeEngine.SendMgCode("reg", phoneNumber, listener);
        } else if (status == -10004) {
            // 已注册
            showReisteredDialog();
            isExist = true;
        } else {
            // 出错
            CommonUnity.getToast(that,
                    String.format("%s(%d:%s)", getString(R.string._register_veri_code_send_failed), status, desc),
                    -1).show();
            // Re-enables the send button so the user can retry at once.
            countDownRunnable.stop();
        }
    }

    private void onSendVeriCodeResult(int status, String desc, Object data) {

        if (status == 0) {
            CommonUnity.getToast(that,
                    String.format("%s", getString(R.string._register_veri_code_send_successfully)),
                    -1).show();
                // The session id is replaced only when data is present; otherwise the earlier
                // value stays and register sends that.
                if (data != null)
                    sesstionid = ((RegisterInfoResponse) data).data.sessionid;
        } else if (status == -10004) {
            // 已注册
            showReisteredDialog();
            isExist = true;
        } else {
            CommonUnity.getToast(that,
                    String.format("%s(%d:%s)", getString(R.string._register_veri_code_send_failed), status, desc),
                    -1).show();
            countDownRunnable.stop();
        }
    }

    private void doRegister() {
        // Checks run in a fixed order and only the first failing one shows a toast: agreement,
        // empty phone, phone format, password, empty code.
        if (!btn_agreement_check.isSelected()) {
            showToast(R.string._register_user_licence_unchecked);
        } else {
            strTelNo = edt_tel_no.getText().toString().trim();
            strPwd = edt_pwd.getText().toString().trim();
            strVeriCode = edt_veri_code.getText().toString().trim();
            if (TextUtils.isEmpty(strTelNo)) {
                showToast(R.string._register_tel_no_cannot_be_empty);
            } else if (!isMobileNo(strTelNo)) {
                showToast(R.string._register_tel_no);
            } else if (!PasswordUtils.isValid(strPwd)) {
                // An invalid password gets the empty-password message when blank and the format
                // hint otherwise.
                if (StringUtils.isEmpty(strPwd)) {
                    showToast(R.string._register_pwd_empty);
                } else {
                    showToast(R.string._register_pwd_hint);
                }
            } else if (TextUtils.isEmpty(strVeriCode)) {
                showToast(R.string._register_veri_code);
            } else {
                // The flag only picks the label on the analytics events in the listener; the
                // request URL and parameters are the same either way.
                register(MiGuAuthHelper.isCMCCNumber(strTelNo));
            }
        }
    }

    /**
     * 自动注册 auto=1
     */
    public void autoRegister(Context context) {
        // Sends auto=1 with a GET to users/register; the parser is built with isLogin false and
        // closes this screen on success.
        OkParams params = new OkParams();
        params.put("auto", "1");
        HttpManager.loadData("get", Url.HOSTNAME + "users/register",
                params, new UserResponseParser(context, false), UserInfoResponse.class);
    }

    public void register(boolean isCMCC) {

        // The loading view stays until one of the listener callbacks hides it.
        setLoadingView();

        HttpManager.loadData(
                "post",
                Url.CMCC_REGISTER,
                HttpManager.getRegisterByPhoneCode(strTelNo, strVeriCode, sesstionid, strPwd),
                new RegistPhonCodeListener(isCMCC),
                UserInfoResponse.class);

    }

    /**
     * Handles the register response; isCMCC only changes the analytics labels, not what the user
     * sees.
     */
    private final class RegistPhonCodeListener implements OnRequestListener {

        boolean isCMCC;

        public RegistPhonCodeListener(boolean isCMCC) {
            this.isCMCC = isCMCC;
        }

        @Override
        public void loadDataSuccess(Object t) {
            hideLoadingView();
            final UserInfoResponse uir = (UserInfoResponse) t;
            if (uir != null) {
                if (uir.isSuccess()) {
                    // The typed password and the response's ut are copied onto the user object
                    // before UserCenter.Login receives it.
                    uir.data.user.password = strPwd;
                    uir.data.user.ut = uir.data.ut;
                    UserCenter.Login(that, uir.data.user);
                    MobclickAgent.onEvent(that, "Register", isCMCC ? "CMCC" : "NORMAL");
                    MgAgent.onEvent(that, "Register", isCMCC ? "CMCC" : "NORMAL", 9);

                    showToast(R.string._register_register_success);
                    onRegisterSuccessed();

                } else {// 失败提示
                    // A parsed response that reports failure shows the server's errmsg; a null
                    // response is treated as a code error below.
                    showToast(uir.errmsg);
                    MobclickAgent.onEvent(that, "RegisterError", isCMCC ? "CMCC" : "NORMAL");
                    MgAgent.onEvent(that, "RegisterError", isCMCC ? "CMCC" : "NORMAL", 9);
                }
            } else {
                // A null response and a network error both show the verification-code message and
                // use the _Code_Error event labels.
                showToast(R.string._register_veri_code_error);
                MobclickAgent.onEvent(that, "RegisterError", isCMCC ? "CMCC_Code_Error" : "NORMAL_Code_Error");
                MgAgent.onEvent(that, "RegisterError", isCMCC ? "CMCC_Code_Error" : "NORMAL_Code_Error", 8);
            }
        }

        @Override
        public void loadDataError(Throwable t) {
            hideLoadingView();
            showToast(R.string._register_veri_code_error);
            MobclickAgent.onEvent(that, "RegisterError", isCMCC ? "CMCC_Code_Error" : "NORMAL_Code_Error");
            MgAgent.onEvent(that, "RegisterError", isCMCC ? "CMCC_Code_Error" : "NORMAL_Code_Error", 8);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start here and page end in onPause are paired by TAG for both agents.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(that);
        MgAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(that);
        MgAgent.onPageEnd(TAG);
    }

    /**
     * Runs the send-button countdown on handler: each run either shows the remaining seconds and
     * re-posts itself a second later, or restores the button and ends. Starting at 60, the ticks
     * show 60 down to 0, then count is -1 and the button is re-enabled about 61 seconds after
     * start.
     */
    private class CountDownRunnable implements Runnable {
        public int count;
        public boolean toStop;

        @Override
        public void run() {
            synchronized (this) {
                // Either stop() was called or the count has run past 0.
                if (toStop || count < 0) {
                    btn_send_veri_code.setEnabled(true);
                    String txt = btn_send_veri_code.getText().toString();
                    // Strips the "(n)" suffix added below, keeping the text before the first "(";
                    // text without "(" is left as is.
                    if (!TextUtils.isEmpty(txt) && txt.contains("("))
                        btn_send_veri_code.setText(txt.substring(0, txt.indexOf("(")));
                    // Drops any tick still queued, so the loop ends after a stop.
                    handler.removeCallbacks(this);
                } else {
                    btn_send_veri_code.setEnabled(false);
                    btn_send_veri_code.setText(String.format("重新发送(%d)", count));
                    count--;
                    handler.postDelayed(this, 1000);
                }
            }
        }

        public void start() {
            synchronized (this) {
                // Resets both fields each time, so a new send restarts the full 60 seconds.
                count = 60;
                toStop = false;
                handler.post(this);
            }
        }

        public void stop() {
            synchronized (this) {
                // The stop takes effect on the run posted here, which restores the button.
                toStop = true;
                handler.post(this);
            }
        }
    }

    /**
     * Result handler for autoRegister: status 0 logs in and closes the screen, while any other
     * status, a null response or an error shows the failure toast. It copies strPwd, which only
     * doRegister sets.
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
            final UserInfoResponse uir = (UserInfoResponse) t;
            if (uir != null) {
                if (uir.status == 0) {
                    uir.data.user.password = strPwd;
                    uir.data.user.ut = uir.data.ut;
                    UserCenter.Login(context, uir.data.user);
                    hideLoadingView();
                    showToast(R.string._register_register_success);
                    finish();
                } else {
                    hideLoadingView();
                    showToast(R.string._register_register_failure);
                }
            } else {
                hideLoadingView();
                showToast(R.string._register_register_failure);
            }
        }

        @Override
        public void loadDataError(Throwable t) {
            LogTools.e("", "mmjj-->" + t.toString());
            hideLoadingView();
            showToast(R.string._register_register_failure);
        }
    }

    private void openUserAgreement() {
        // Opens the agreement screen as a plugin activity in this package.
        WXIntent wxIntent = new WXIntent(getPackageName(), UserAgreementAty.class);
        startPluginActivity(wxIntent);
    }

    /**
     * 该手机号已经注册时调用
     */
    private void showReisteredDialog() {
        // Stops the countdown first so the send button is usable again behind the dialog.
        countDownRunnable.stop();
        new ConfirmDialog(that)
                .setMessage(R.string._register_registered_msg)
                .setPositiveButton(R.string._register_registered_login)
                .setNegativeButton(R.string._register_registered_reset)
                .setOnClickListener(new ConfirmDialog.OnClickListener() {
                    @Override
                    public void onClick(ConfirmDialog noticeDialog, @ConfirmDialog.ConfirmDialogIndex int buttonIndex) {
                        switch (buttonIndex) {
                            // Index -1 opens the forgot-password screen with the typed number as
                            // "phone_no" and closes registration.
                            case -1: {
                                WXIntent wxIntent = new WXIntent(getPackageName(),
                                        ForgetPasswordAty.class);
                                wxIntent.putExtra("phone_no", strTelNo);
                                startPluginActivity(wxIntent);
                                finish();
                            }
                            break;
                            // Index 1 only closes this screen; any other index does nothing here.
                            case 1: {
                                finish();
                            }
                            break;
                        }

                    }
                }).show();
    }

    private void onRegisterSuccessed() {
        // RESULT_OK tells the caller that registration succeeded, set before this screen finishes.
        setResult(RESULT_OK);
        showToast(R.string._register_register_success);
        // 跳到 填写个人资料页面
        WXIntent intent = new WXIntent(SelnomexApplication.getLocaPackageName(), FillPersonalInfoAty.class);
        startPluginActivity(intent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
