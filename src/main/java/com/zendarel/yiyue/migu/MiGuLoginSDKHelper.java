/*
 * Drives MiGu single sign-on through the AuthnHelper SDK and turns the token it yields into an app
 * session. The three-argument constructor starts the flow: a silent token request when isAutoLogin
 * is true, otherwise the SDK's login-choice screen with a TokenProcess hook. In both paths login
 * posts the token to the token-login endpoint. A successful UserInfoResponse is stored with
 * UserCenter.Login before the caller's PostLoginResult hears true, and failures report false.
 * mAuthnHelper is shared by that flow, build and resetMiGuPassword.
 */
package com.zendarel.yiyue.migu;

import android.content.Context;
import android.text.TextUtils;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.common.TokenProcess;
import com.zendarel.colm.MgAgent;
import com.zendarel.yiyue.R;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.UserInfoResponse;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.util.LogTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description 咪咕sdk认证
 */
public class MiGuLoginSDKHelper {

    private static final String TAG = "MiGuLoginSDKHelper";

    public static final String APP_ID = "YOUR_MIGU_APP_ID";
    public static final String APP_KEY = "YOUR_MIGU_APP_KEY";

    /**
     * Set only by the three-argument constructor or by build; it stays null after the no-argument
     * constructor, which makes resetMiGuPassword do nothing.
     */
    private AuthnHelper mAuthnHelper;


    public MiGuLoginSDKHelper() {
    }

    /**
     * 登陆
     *
     * @param context      上下文
     * @param isAutoLogin  是否静默登录
     */
    public MiGuLoginSDKHelper(final Context context,boolean isAutoLogin,final PostLoginResult result) {
        mAuthnHelper = new AuthnHelper(context);

        if (isAutoLogin) { // 尝试静默登录
            mAuthnHelper.getAccessToken(APP_ID, APP_KEY, null, "default", new TokenListener() {
                @Override
                public void onGetTokenComplete(JSONObject jsonObject) {
                    // Only result code 102000 moves on to the server; any other code, including
                    // the -1 used when resultCode is absent, ends the silent attempt without
                    // calling result, so the caller hears nothing.
                    int code = jsonObject.optInt("resultCode", -1);
                    if (code == 102000) {
                        String token = jsonObject.optString("token");
                        login(context, token, new OnRequestListener() {
                            @Override
                            public void loadDataSuccess(Object data) {
                                UserInfoResponse uir = (UserInfoResponse) data;
                                // A null response ends here with no result callback in either
                                // direction.
                                if (uir != null) {
                                    if (uir.isSuccess()) {
                                        // The session token ut arrives beside the user object, so
                                        // it is copied onto the user before UserCenter.Login
                                        // stores it; binding.phone becomes true only when the user
                                        // has a non-empty phone.
                                        uir.data.user.ut = uir.data.ut;
                                        uir.data.user.binding.phone = !TextUtils.isEmpty(uir.data.user.phone);
                                        UserCenter.Login(context, uir.data.user);
                                        if (result!=null){
                                            result.postLoginResultType(true);
                                        }
                                    } else {
                                        if (result!=null){
                                            result.postLoginResultType(false);
                                        }
                                    }
                                }

                            }

                            @Override
                            public void loadDataError(Throwable error) {
                                if (result!=null){
                                    result.postLoginResultType(false);
                                }
                            }
                        });

                    }
                }
            });

        } else {
            // 选择登录方式, 完成登录后要通知结果
            mAuthnHelper.setUserProtocol(R.string._user_agreements_4);
            mAuthnHelper.setLogo(R.drawable.ic_youplay_logo);
            mAuthnHelper.setThemeColor(R.color.main_color);
            // parseToken runs when the SDK hands over a token; it starts the asynchronous server
            // login and returns null at once, so the outcome reaches the SDK later through
            // notifyLoginResult rather than through the return value.
            mAuthnHelper.setTokenProcess(new TokenProcess() {
                @Override
                public JSONObject parseToken(String token) {
                    //解析token发送到服务器获取用户信息(主动方式)
                    login(context, token, new OnRequestListener() {
                        @Override
                        public void loadDataSuccess(Object data) {
                            UserInfoResponse uir = (UserInfoResponse) data;
                            if (uir != null) {
                                if (uir.isSuccess()) {
                                    uir.data.user.ut = uir.data.ut;
                                    uir.data.user.binding.phone = !TextUtils.isEmpty(uir.data.user.phone);
                                    UserCenter.Login(context, uir.data.user);
                                    if (result != null) {
                                        result.postLoginResultType(true);
                                    }
                                    // Called after result on success and on failure alike, so the
                                    // SDK is told its login flow has ended whichever way the
                                    // server answered.
                                    notifyLoginResult(mAuthnHelper);
                                    // The analytics label is CMCC when MiGuAuthHelper.isCMCCNumber
                                    // accepts the returned phone, otherwise NOMAL.
                                    if (MiGuAuthHelper.isCMCCNumber(uir.data.user.phone)) {
                                        MgAgent.onEvent(context, "LoginSuccess", "CMCC", 4);
                                    } else {
                                        MgAgent.onEvent(context, "LoginSuccess", "NOMAL", 4);
                                    }
                                } else {
                                    // On a rejected login the SDK's SSO state is cleared here and
                                    // in loadDataError, while the silent path clears nothing on
                                    // failure; the completion callback is left empty.
                                    mAuthnHelper.cleanSSO(new TokenListener() {
                                        @Override
                                        public void onGetTokenComplete(JSONObject jsonObject) {
                                        }
                                    });
                                    if (result != null) {
                                        result.postLoginResultType(false);
                                    }
                                    notifyLoginResult(mAuthnHelper);
                                    MgAgent.onEvent(context, "LoginError", "NOMAL", 4);
                                }
                            }
                        }

                        @Override
                        public void loadDataError(Throwable error) {
                            mAuthnHelper.cleanSSO(new TokenListener() {
                                @Override
                                public void onGetTokenComplete(JSONObject jsonObject) {
                                }
                            });
                            if (result != null) {
                                result.postLoginResultType(false);
                            }
                            notifyLoginResult(mAuthnHelper);
                        }
                    });
                    return null;

                }

                @Override
                public void afterLogin(JSONObject jsonObject) {
                }
            });
            mAuthnHelper.getAccessTokenByCondition(APP_ID, APP_KEY, 2, null, null, null); // 2- 选择登录方式
        }
    }


    /**
     * 登录
     */
    public void login(Context context, String t, OnRequestListener listener) {
        // Same early return as in MiGuAuthHelper: with a null context no request is sent and the
        // listener is never called, so the constructor's result callback never fires.
        if (context == null) {
            LogTools.e(TAG, "partnerLogin failed, context is null");
            return;
        }
        HttpManager.loadData("post",
                Url.USER_TOKEN_LOGIN,
                HttpManager.getTokenLoginParams(t),
                listener, UserInfoResponse.class);
    }

    /**
     * 通知sdk登录流程已结束
     */
    private void notifyLoginResult(AuthnHelper mAuthnHelper) {
        // The SDK is told result true on every path that reaches here, including a failed server
        // login; the JSONException catch only prints the trace.
        JSONObject json = new JSONObject();
        try {
            json.put("result", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mAuthnHelper.notifyLoginResult(json);
    }

    public AuthnHelper build(Context context) {
        // Replaces any helper set up earlier with a new, unconfigured AuthnHelper and returns it,
        // so later resetMiGuPassword calls go through this instance.
        mAuthnHelper = new AuthnHelper(context);
        return mAuthnHelper;
    }

    public void resetMiGuPassword() {
        if (mAuthnHelper != null) {
            // Opens the SDK's password reset with the app credentials; every other argument is
            // passed as null.
            mAuthnHelper.resetPassword(APP_ID, APP_KEY, null, null, null, null);
        }
    }
}
