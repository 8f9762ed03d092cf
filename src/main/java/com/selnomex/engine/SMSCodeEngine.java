/*
 * Requests SMS verification codes and checks the format of phone numbers. sendCode with ACTION_REG
 * first POSTs the phone to a verify endpoint and calls SendMgCode with "reg" only after a
 * successful EmptyResponse. Any other action, including null, goes straight to SendMgCode with
 * "reset". Results reach the caller only through QuerySMSCodeResultListener:
 * onVerifySMSPhoneResult for the verify step and onQuerySMSCodeResult for the code request.
 */
package com.selnomex.engine;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selnomex.bean.EmptyResponse;
import com.selnomex.bean.RegisterInfoResponse;
import com.selnomex.config.CMCCFragmentConfig;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OkParams;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.util.StringUtils;
import com.velnerix.smscode.QuerySMSCode;

public class SMSCodeEngine {
    public static final String ACTION_UP = "up";
    public static final String ACTION_REG = "reg";

    private SMSCodeEngine() {
    }

    /**
     * 判断是否是CMCC 手机号（只是判断格式和号段，不验证可用性）
     *
     * @param phoneNum
     * @return
     */
    public static boolean isCMCCNumber(String phoneNum) {
        // Only 11-character, all-digit strings pass; a 10-digit string fails the length check
        // before any prefix is tried. A match also needs the number to start with an entry of
        // CMCCFragmentConfig.sCMCCFragmentMark.
        if (TextUtils.isEmpty(phoneNum) || phoneNum.length() != 11 || !TextUtils.isDigitsOnly(phoneNum))
            return false;
        for (String str : CMCCFragmentConfig.sCMCCFragmentMark) {
            if (phoneNum.startsWith(str))
                return true;
        }
        return false;
    }


    public static void sendCode(@Nullable Context context, @Nullable final String phoneNum, @Nullable QuerySMSCode.QuerySMSCodeResultListener listener) {
        // Passes a null action, which sends the call down the reset path.
        sendCode(null, context, phoneNum, listener);
    }

    public static void sendCode(String action, @Nullable Context context, @Nullable final String phoneNum, @Nullable final QuerySMSCode.QuerySMSCodeResultListener listener) {
        // The emptiness check keeps a null action from reaching equals. ACTION_UP is not matched
        // here and falls through to reset.
        if (!StringUtils.isEmpty(action) && action.equals(ACTION_REG)) {
            OkParams params = new OkParams();
            params.put("phone", phoneNum);
            HttpManager.loadData("post", Url.CMCC_VERIFY_PHONE, params, new OnRequestListener() {
                @Override
                public void loadDataSuccess(Object t) {
                    // A null parsed body is handled like a network failure by routing it to
                    // loadDataError.
                    if (t == null) {
                        loadDataError(null);
                    } else {
                        EmptyResponse r = (EmptyResponse) t;
                        if (r.isSuccess()) {
                            SendMgCode(ACTION_REG, phoneNum, listener);
                        } else {
                            // A rejected verify passes the returned status and errmsg on to the
                            // listener, and no code is requested.
                            if (listener != null)
                                listener.onVerifySMSPhoneResult(r.status, r.errmsg, phoneNum, listener, null);
                        }
                    }
                }

                @Override
                public void loadDataError(Throwable e) {
                    if (listener != null)
                        listener.onVerifySMSPhoneResult(-10000, "验证码发送失败！", phoneNum, listener, null);
                }
            }, EmptyResponse.class);
        } else {
            SendMgCode("reset", phoneNum, listener);
        }
    }

    public static void SendMgCode(String action, final String phoneNum, final QuerySMSCode.QuerySMSCodeResultListener listener) {
        OkParams params = new OkParams();
        params.put("phone", phoneNum);
        // action is left out when empty, although both calls from sendCode pass a non-empty value.
        if (!StringUtils.isEmpty(action)) {
            params.put("action", action);
        }
        HttpManager.loadData("post", Url.HOSTNAME + "migu/sms_code", params, new OnRequestListener() {
            @Override
            public void loadDataSuccess(Object t) {
                RegisterInfoResponse r = (RegisterInfoResponse) t;
                if (listener != null) {
                    listener.onQuerySMSCodeResult(r.status, r.errmsg, t);
                }
            }

            @Override
            public void loadDataError(Throwable e) {
                // Every failure reports the fixed status -10000 with a fixed message and no body.
                if (listener != null)
                    listener.onQuerySMSCodeResult(-10000, "验证码发送失败！", null);
            }
        }, RegisterInfoResponse.class);
    }
}
