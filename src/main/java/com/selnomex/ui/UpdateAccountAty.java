/*
 * Lets the signed-in user upgrade an account using the phone number held in UserCenter, an SMS
 * code and a new password. A stored "VerifyPhone" flag chooses between the full form and a view
 * that only shows the phone number. Sending a code starts a 60-second button countdown and an SMS
 * request whose result, posted to the main handler, stores a session id or stops the countdown.
 * Confirming checks session id, code and password in that order, then posts them to
 * Url.CMCC_UPGRADE. Success shows a dialog that closes the activity, while repeated failures end
 * in an error dialog.
 */
package com.selnomex.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zendarel.colm.MgAgent;
import com.zendarel.colm.SharedPrefUtil;
import com.zendarel.yiyue.R;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.EmptyResponse;
import com.selnomex.bean.RegisterInfoResponse;
import com.selnomex.engine.SMSCodeEngine;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OkParams;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.ui.base.BaseLoadingAty;
import com.selnomex.util.AndroidUtils;
import com.selnomex.util.PasswordUtils;
import com.selnomex.util.StringUtils;
import com.selnomex.widget.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;
import com.velnerix.smscode.QuerySMSCode;

import java.util.Locale;

/**
 * 【升级/开通咪咕账号】
 *
 */
public class UpdateAccountAty extends BaseLoadingAty {
    public static final String TAG = "UpdateAccountAty";

    private View layoutNo;
    private EditText edt_veri_code;
    private Button btn_send_veri_code;
    private EditText edt_pwd_new;
    private Button btn_conf;
    private String sesstionid;
    private TextView tv_tel_num;
    private TextView txt_notify_info;
    private boolean is;

    /**
     * Counts unsuccessful upgrade responses: failures one to three each show a toast and raise sum
     * from 0 to 3, and the fourth shows the error dialog and resets sum to 0. Request errors do
     * not change it.
     */
    private int sum = 0;// 升级失败时,允许用户再提交3次升级请求
    /**
     * Built with the activity object on the main thread, so runnables posted here run where views
     * may be touched.
     */
    private Handler handler = new Handler();
    private CountDownRunnable countDownRunnable = new CountDownRunnable();

    ConfirmDialog dialog;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return View.inflate(that, R.layout.activity_update_account, null);
    }

    @Override
    public void initView() {
        layoutNo = findViewById(R.id.layoutNo);
        edt_veri_code = (EditText) findViewById(R.id.edt_veri_code);
        btn_send_veri_code = (Button) findViewById(R.id.btn_send_veri_code);
        edt_pwd_new = (EditText) findViewById(R.id.edt_pwd_new);
        tv_tel_num = (TextView) findViewById(R.id.tv_tel_num);
        txt_notify_info = (TextView) findViewById(R.id.txt_notify_info);
        btn_conf = (Button) findViewById(R.id.btn_conf);
        btn_conf.setOnClickListener(this);
        btn_send_veri_code.setOnClickListener(this);

    }

    @Override
    public void initData() {
        hideLoadingView();
        SharedPrefUtil util = new SharedPrefUtil(this);
        // A missing key counts as true, so the full upgrade form is shown by default.
        boolean isVerify = util.getValue("VerifyPhone", true);
        setTitle(isVerify ? R.string.update_account : R.string.openned_account);
        // The same visibility hides the code row, password field, notice text and confirm button
        // together when the flag is false.
        int vis = isVerify ? View.VISIBLE : View.GONE;
        layoutNo.setVisibility(vis);
        edt_pwd_new.setVisibility(vis);
        txt_notify_info.setVisibility(vis);
        btn_conf.setVisibility(vis);
        tv_tel_num.setCompoundDrawablesWithIntrinsicBounds(
                isVerify ? R.drawable.icon_mobile_nor : 0, 0, 0, 0);
        // Without the phone icon the number gets a 5 dp left padding instead.
        tv_tel_num.setPadding(isVerify ? 0 : AndroidUtils.dip2px(that, 5), 0, 0, 0);
        // The phone text is only filled in when the stored user info has a phone number, and the
        // format string depends on the mode.
        if (UserCenter.getUserInfoFromSD() != null &&
                !TextUtils.isEmpty(UserCenter.getUserInfoFromSD().phone)) {
            tv_tel_num.setText(getBaseContext().getString(
                    isVerify ? R.string.tel_no : R.string.tel_no1, UserCenter.user().phone));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_send_veri_code:
                sendVeriCode();
                break;
            case R.id.btn_conf:
                // sesstionid is only set after a code send succeeds with a result object, so
                // confirming before that stops here.
                if (StringUtils.isEmpty(sesstionid)) {
                    showToast(R.string._register_veri_code_error);
                    edt_veri_code.requestFocus();
                    return;
                }

                final String strVeriCode = edt_veri_code.getText().toString().trim();
                if (StringUtils.isEmpty(strVeriCode)) {
                    showToast(R.string._register_veri_code);
                    edt_veri_code.requestFocus();
                    return;
                }

                String strPwd = edt_pwd_new.getText().toString().trim();

                if (StringUtils.isEmpty(strPwd)) {
                    showToast(R.string._register_pwd_empty);
                    edt_pwd_new.requestFocus();
                    return;
                }

                if (!PasswordUtils.isValid(strPwd)) {
                    showToast(R.string._register_pwd_hint);
                    edt_pwd_new.requestFocus();
                    return;
                }

                // Reached only after all four checks pass.
                updateMiGu(UserCenter.user().phone, strPwd, strVeriCode, sesstionid);
                break;
            default:
                break;
        }
    }

    private void sendVeriCode() {
        // The countdown starts before the request, so the button is disabled at once; a failed
        // send stops it again in onSendVeriCodeResult.
        countDownRunnable.start();
        SMSCodeEngine.sendCode("up", that, UserCenter.user().phone,
                new QuerySMSCode.QuerySMSCodeResultListener() {

                    @Override
                    public void onVerifySMSPhoneResult(final int status,
                                                       final String msg, final String url,
                                                       final QuerySMSCode.QuerySMSCodeResultListener listener, final Object obj) {
                    }

                    @Override
                    public void onQuerySMSCodeResult(final int status, final String msg,
                                                     final Object obj) {
                        // The result is handed to the handler so the toasts and view changes in
                        // onSendVeriCodeResult run on the main thread, whichever thread calls this
                        // listener.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                onSendVeriCodeResult(status, msg, obj);
                            }

                        });
                    }
                });
    }

    private void onSendVeriCodeResult(int status, String msg, Object obj) {
        // Status 0 is treated as sent; obj is then read as a RegisterInfoResponse to keep its
        // session id for the upgrade request.
        if (status == 0) {
            showToast(R.string._register_veri_code_send_successfully);
            if (obj != null) {
                sesstionid = ((RegisterInfoResponse) obj).data.sessionid;
            }
        } else {
            // Failure text takes the form of the failed-send string followed by status and message
            // in brackets, such as "...(3:msg)".
            showToast(String.format(Locale.getDefault(), "%s(%d:%s)",
                    getString(R.string._register_veri_code_send_failed), status, msg));
            countDownRunnable.stop();
        }
    }
    private void updateMiGu(String phone,String pwd,String code,String session) {
        OkParams param = new OkParams();
        param.put("phone", phone);
        param.put("password", pwd);
        param.put("code", code);
        param.put("sessionid", session);
        // The reply is parsed as EmptyResponse and handed to infoListener below.
        HttpManager.loadData("post", Url.CMCC_UPGRADE, param, infoListener,
                EmptyResponse.class);
    }

    OnRequestListener infoListener = new OnRequestListener() {

        @Override
        public void loadDataSuccess(Object t) {
            EmptyResponse response = (EmptyResponse) t;
            if (response != null && response.isSuccess()) {
                // Only this path and the fourth failure lead to a dialog, and tapping it finishes
                // the activity.
                showConfirmDialog(R.string._upgrade_success_dialog);
            } else {
                if (sum < 3) {
                    showToast("升级失败了,再尝试一下!");
                    sum++;
                } else {
                    sum = 0;
                    showConfirmDialog(R.string._upgrade_error_dialog);
                }

            }

        }

        @Override
        public void loadDataError(Throwable t) {
            // A request error only shows a toast and leaves the retry counter unchanged.
            showToast("网络出现异常,检查一下网络!");
        }
    };

    /**
     * One dialog instance is reused; its message and click listener are set again on each call.
     */
    private void showConfirmDialog(int id) {
        if (dialog == null)
            dialog = new ConfirmDialog(that);

        dialog.setMessage(getString(id))
                .setNegativeButton("")
                .setPositiveButton(R.string._clip_picture_ok);
        dialog.setOnClickListener(new ConfirmDialog.OnClickListener() {

            @Override
            public void onClick(ConfirmDialog dialog, int which) {
                finish();
            }
        });
        // Touching outside cannot dismiss it, so the user leaves through its button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking is started here and ended in onPause under the same TAG.
        MobclickAgent.onPageStart(TAG); // 统计页面
        MobclickAgent.onResume(that);
        MgAgent.onResume(that);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG); // 统计页面
        MobclickAgent.onPause(that);
        MgAgent.onPause(that);
    }

    @Override
    public void onStop() {
        super.onStop();
        hideLoadingView();
    }

    /**
     * Drives the send button countdown on the main handler. Each tick shows the count and reposts
     * itself one second later; start sets count to 60, so ticks show 60 down to 0, and the next
     * run with count -1 re-enables the button.
     */
    private class CountDownRunnable implements Runnable {
        public int count;
        public boolean toStop;

        @Override
        public void run() {
            // start, stop and run read and write count and toStop under this object's lock.
            synchronized (this) {
                if (!toStop && count >= 0) {
                    UpdateAccountAty.this.btn_send_veri_code.setEnabled(false);
                    UpdateAccountAty.this.btn_send_veri_code.setText(String.format(
                            Locale.getDefault(), "重新发送(%d)", count));
                    --count;
                    handler.postDelayed(this, 1000);
                } else {
                    UpdateAccountAty.this.btn_send_veri_code.setEnabled(true);
                    String str = UpdateAccountAty.this.btn_send_veri_code.getText().toString();
                    // Cuts the bracketed count off the label, so "重新发送(0)" becomes "重新发送".
                    if (!TextUtils.isEmpty(str) && str.contains("(")) {
                        UpdateAccountAty.this.btn_send_veri_code.setText(str.substring(0,
                                str.indexOf("(")));
                    }
                    // Drops a pending delayed tick, so after stop the countdown does not resume.
                    handler.removeCallbacks(this);
                }
            }
        }

        public void start() {
            synchronized (this) {
                count = 60;
                // Clearing toStop lets a countdown run again after an earlier stop.
                toStop = false;
                handler.post(CountDownRunnable.this);
            }
        }

        public void stop() {
            synchronized (this) {
                toStop = true;
                // Posting run lets the stop branch re-enable the button right away instead of at
                // the next tick.
                handler.post(CountDownRunnable.this);
            }
        }
    }
}
