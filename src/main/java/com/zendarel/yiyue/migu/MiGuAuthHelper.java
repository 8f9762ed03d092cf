/*
 * Sends MiGu phone-account requests (register, password login, password reset and password change)
 * to the backend as POSTs through HttpManager.loadData, and the outcome goes to the caller's
 * OnRequestListener. Register, reset and change expect an EmptyResponse, while the listener form
 * of login expects a UserInfoResponse. The other login form hands the work to
 * UserCenter.partnerLogin and reports nothing back. The class keeps no state between calls.
 */
package com.zendarel.yiyue.migu;

import android.content.Context;

import com.selnomex.base.UserCenter;
import com.selnomex.bean.EmptyResponse;
import com.selnomex.bean.UserInfoResponse;
import com.selnomex.engine.SMSCodeEngine;
import com.selnomex.enums.AuthPlatform;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OkParams;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.util.LogTools;

/**
 * Description 咪咕认证操作
 */
public class MiGuAuthHelper {

    private static final String TAG = "MiGuAuthHelper";

    /**
     * Delegates to SMSCodeEngine; MiGuLoginSDKHelper uses it to pick the analytics label after a
     * successful login.
     */
    public static boolean isCMCCNumber(String phone) {
        return SMSCodeEngine.isCMCCNumber(phone);
    }

    /**
     * 注册
     */
    public void register(Context context, String phone, String pwd, String code, OnRequestListener listener) {
        OkParams params = new OkParams();
        params.put("code", code);
        params.put("phone", phone);
        params.put("password", pwd);
        HttpManager.loadData("post", Url.CMCC_REGISTER, params, listener, EmptyResponse.class);
    }


    /**
     * 咪咕账号密码登陆
     */
    public void login(Context context, String phone, String pwd, OnRequestListener listener) {
        // With a null context the call only logs and returns, so no request is sent and the
        // listener never receives a success or error callback.
        if (context == null) {
            LogTools.e(TAG, "partnerLogin failed, context is null");
            return;
        }
        HttpManager.loadData("post",
                Url.HOSTNAME + "partner/users/login",
                HttpManager.getPartnerLoginParams(AuthPlatform.migu, pwd, phone),
                listener, UserInfoResponse.class);
    }

    /**
     * 咪咕账号密码登陆
     */
    public void login(Context context, String phone, String pwd) {
        // Same null-context guard, but this form has no listener, so the failure shows only in the
        // log.
        if (context == null) {
            LogTools.e(TAG, "partnerLogin failed, context is null");
            return;
        }
        // UserCenter.partnerLogin receives the phone as the account and the password as the
        // credential, tagged with the migu platform.
        UserCenter.partnerLogin(context, AuthPlatform.migu, phone, pwd);
    }

    /**
     * 重置密码
     */
    public void resetPassword(Context context, String phone, String pwd, String code, String sessionid, OnRequestListener listener) {
        OkParams params = new OkParams();
        params.put("code", code);
        params.put("phone", phone);
        params.put("password", pwd);
        params.put("sessionid", sessionid);
        HttpManager.loadData("post", Url.CMCC_RESET_PASSWORD, params, listener, EmptyResponse.class);

    }

    /**
     * 修改密码
     */
    public void changePassword(Context context, String phone, String oldPwd, String newPwd, OnRequestListener listener) {
        OkParams params = new OkParams();
        params.put("old_pwd", oldPwd);
        params.put("new_pwd", newPwd);
        params.put("phone", phone);
        HttpManager.loadData("post", Url.CMCC_CHANGE_PASSWORD, params, listener, EmptyResponse.class);
    }


}
