/*
 * Keeps the app-wide current user in a static field and drives startup login, logout,
 * auto-registration, partner login, token refresh and profile refresh against the HTTP user
 * endpoints. At startup, `startup` asks `userStatus` for the state, using the in-memory user or
 * the copy stored through `UserInfoKeeper`. It then chooses nothing, `autoLogin` or
 * `refreshToken`. The network callbacks here hand a successful user to `Login`, which either shows
 * a ban dialog or saves the user, makes it current and posts `LoginStateEvent(1)`. Failure paths
 * and `logout` post `LoginStateEvent(0)`. A SharedPreferences flag records an explicit logout so
 * the next startup skips the token refresh.
 */
package com.selnomex.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zendarel.colm.MgAgent;
import com.zendarel.colm.SharedPrefUtil;
import com.zendarel.yiyue.R;
import com.zendarel.yiyue.migu.MiGuAuthHelper;
import com.zendarel.yiyue.migu.MiGuLoginSDKHelper;
import com.zendarel.yiyue.qqapi.QQLoginHelper;
import com.selnomex.application.SelnomexApplication;
import com.selnomex.bean.EmptyResponse;
import com.selnomex.bean.UserBeanResponse;
import com.selnomex.bean.UserInfoResponse;
import com.selnomex.bean.event.LoginStateEvent;
import com.selnomex.enums.AuthPlatform;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OkParams;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.pojo.UserInfo;
import com.selnomex.ui.BindAccountAty;
import com.selnomex.util.LogTools;
import com.selnomex.widget.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;
import com.velnerix.dynamicload.BasePluginFragmentActivity;
import com.velnerix.dynamicload.internal.WXIntent;
import com.velnerix.userinfokeeper.UserInfoKeeper;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class UserCenter {

    private static final String TAG = "UserCenter";
    /**
     * The in-memory user, null when nobody is logged in. Only the non-banned branch of `Login` and
     * a matching response in `updateUserInfo` assign it, and `logout` clears it.
     */
    private static UserInfo user;
    private static String LoginStatus_SharedReferenceName = "playsdk.selnomex.loginStatus";
    private static String LogoutStatus_Key = "loginStatus";
    /**
     * Only `Login` and `logout` synchronize on this lock. `updateUserInfo` and the callbacks read
     * and write `user` and the flags without it.
     */
    private static Object lock = new Object();

    public static final int UserStatus_Not_Register = 0;
    public static final int UserStatus_Not_Token = 1;
    public static final int UserStatus_Is_Login = 2;
    /**
     * This constant has the same value (2) as UserStatus_Is_Login. So in `startup` the Has_Token
     * case also catches a user already logged in in memory, and that path goes on to the token
     * refresh.
     */
    public static final int UserStatus_Has_Token = 2;
    /**
     * Set back to false by `UserResponseParser` after a successful response that was not made as a
     * login.
     */
    private static boolean isRegistering = false;
    /**
     * Set true by `autoLogin` before the login SDK is started. The login success listeners and
     * `logout` set it back to false.
     */
    private static boolean isLogining = false;

    public static UserInfo user() {
        return user;
    }

    public static boolean isLogin() {
        // Being logged in needs both a user object and a non-empty token `ut`. A current user
        // whose `ut` is null or empty still counts as logged out.
        return user != null && !TextUtils.isEmpty(user.ut);
    }

    public static boolean isBinding() {
        return true;
    }

    public static boolean isRegistering() {
        return isRegistering;
    }

    public static boolean isLogining() {
        return isLogining;
    }

    /**
     * 登录
     *
     * @param context 上下文
     * @param user    用户信息
     */
    public static void Login(Context context, UserInfo user) {
        Login(context, user, true);
    }

    /**
     * 登录
     *
     * @param context
     * @param user       用户信息
     * @param isSaveUser 是否保存用户信息到SDCard
     */
    public static void Login(final Context context, final UserInfo user, boolean isSaveUser) {
        // The lock stops two logins, or a login and a `logout`, from interleaving while `user` and
        // the stored copy are updated.
        synchronized (lock) {
            if (user != null) {

                // Only the non-banned branch makes the user current, saves it, clears the logout
                // flag, posts the success event and binds the id.
                if (user.bans != null && user.bans.login) {//被封禁

                    // `lift_at` is read as seconds, possibly with a fraction. It is cut to a whole
                    // number before the multiply, so "12.7" gives 12 * 1000 = 12000 ms. A null or
                    // non-numeric value throws from `Double.parseDouble`.
                    Date d = new Date(((long) Double.parseDouble(user.bans.lift_at) * 1000));
                    SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                    // In the banned branch the user is not made current, nothing is saved and no
                    // `LoginStateEvent` is posted. The caller stays logged out, and the dialog is
                    // the only feedback.
                    final ConfirmDialog confirmDialog = new ConfirmDialog(context, true);
                    confirmDialog.setMessage("因违规操作，您的账号已被封禁，解封时间为" + sf.format(d) + "，在此期间您将被禁止登录")
                            .setPositiveButton(context.getString(R.string._text_common_pos));
                    confirmDialog.setOnClickListener(new ConfirmDialog.OnClickListener() {

                        @Override
                        public void onClick(ConfirmDialog noticeDialog, int button) {
                            switch (button) {
                                // Only button 1 is handled here. Any other value leaves the dialog
                                // open, and touching outside the dialog does not close it either.
                                case 1:
                                    confirmDialog.dismiss();
                                    break;
                            }
                        }
                    });
                    confirmDialog.setCanceledOnTouchOutside(false);
                    confirmDialog.show();
                } else {
                    if (isSaveUser) {
                        // With `isSaveUser` false, as `refreshToken` passes, the stored copy is
                        // left unchanged.
                        saveUserInfoToSD(user);
                    }
                    UserCenter.user = user;

                    // Clears the logout flag so the next `startup` will refresh the token again.
                    updateLoginStatus(context, false);

                    EventBus.getDefault().post(new LoginStateEvent(1));

                    // Binds the new user's id and phone in `MgAgent` each time a login succeeds.
                    MgAgent.bindUserid(context, user.user_id, user.phone);
                }
            }
        }
    }

    private static void updateLoginStatus(Context context, boolean isLogout) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(LoginStatus_SharedReferenceName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(LogoutStatus_Key, isLogout);
            // `commit` writes synchronously, so `isLogoutStatus` reads the new value at once, even
            // in the next process.
            editor.commit();
        }
    }

    private static boolean isLogoutStatus(Context context) {
        boolean isLogout = false;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(LoginStatus_SharedReferenceName, Context.MODE_PRIVATE);
            // Falls back to false when the key was never written or when `context` is null. In
            // either case `startup` goes ahead with the refresh.
            isLogout = sp.getBoolean(LogoutStatus_Key, false);
        }
        return isLogout;
    }

    /**
     * 退出登录
     */
    public static void logout(Context context) {
        synchronized (lock) {
            // Does nothing when no user is current. In that case no event is posted and the logout
            // flag stays unchanged.
            if (user != null) {
                    user = null;
                    isLogining = false;
                    clearUserMobile(context);
                    // Posting the failure event tells listeners the user is now logged out. This
                    // happens before the QQ logout and before the flag is written.
                    noticeLoginFailed();
                    QQLoginHelper.getInstance().logout(context);
                    updateLoginStatus(context, true);
            }
        }
    }

    private static void clearUserMobile(Context context) {
        SharedPrefUtil sp = new SharedPrefUtil(context);
        sp.removeKey("mobile");
    }

    /**
     * 获取用户当前的登录状态
     */
    static int userStatus(Context context) {
        // Trace: a logged-in user in memory returns 2. Otherwise a missing stored copy gives 0, an
        // empty name gives 0, a name without `ut` gives 1, and a name with `ut` gives 2.
        int status = UserStatus_Is_Login;

        if (!isLogin()) {//"没有登录"
            UserInfo ui = getUserInfoFromSD();
            if (ui != null) {
                if (!TextUtils.isEmpty(ui.name)) {
                    if (TextUtils.isEmpty(ui.ut)) {
                        status = UserStatus_Not_Token;
                    } else {
                        status = UserStatus_Has_Token;
                    }
                } else {
                    status = UserStatus_Not_Register;
                }
            } else {
                status = UserStatus_Not_Register;
            }
        }
        return status;
    }

    public static void noticeLoginFailed() {
        EventBus.getDefault().post(new LoginStateEvent(0));
    }

    /**
     * Starts an automatic login only when the stored copy has both a name and a password.
     * Otherwise it posts the failure event at once. The SDK helper's result is not handled in this
     * method.
     */
    static void autoLogin(Context context) {
        UserInfo ui = getUserInfoFromSD();
        if (ui == null) {
            noticeLoginFailed();
            return;
        } else {
            if (TextUtils.isEmpty(ui.name)) {
                noticeLoginFailed();
                return;
            } else {
                if (TextUtils.isEmpty(ui.password)) {
                    noticeLoginFailed();
                    return;
                } else {
                    isLogining = true;
                    new MiGuLoginSDKHelper(context, true, null);
                }
            }
        }
    }

    static void refreshToken(final Context context) {
        final UserInfo ui = getUserInfoFromSD();
        // Only a null token skips the request; an empty `ut` is still sent. When there is no
        // stored copy, no request is made and no event is posted.
        if (ui != null && ui.ut != null) {
            HttpManager.loadData("post", Url.HOSTNAME + "users/refresh_token",
                    HttpManager.getRefreshTokenParams(ui.ut), new OnRequestListener() {
                        @Override
                        public void loadDataSuccess(Object t) {
                            EmptyResponse response = (EmptyResponse) t;
                            // Status 0 means the stored token is still valid. The stored user is
                            // then made current without being saved again, and the profile is
                            // fetched afresh.
                            if (response.status == 0) {
                                LogTools.i(TAG, "refreshToken successfully.");
                                Login(context, ui, false);

                                if(MiGuAuthHelper.isCMCCNumber(ui.phone)) {
                                    MgAgent.onEvent(context, "refreshToken", "CMCC", 8);
                                } else {
                                    MgAgent.onEvent(context, "refreshToken", "NOMAL", 8);
                                }
                                //每次刷新Token都重新获取下userinfo
                                updateUserInfo(context, ui.user_id);
                            } else {
                                LogTools.i(TAG, "refreshToken failed, status:" + response.status);
                                // A rejected refresh, like a network error below, falls back to
                                // `autoLogin` with the stored name and password.
                                autoLogin(context);
                            }
                        }

                        @Override
                        public void loadDataError(Throwable t) {
                            LogTools.i(TAG, "refreshToken failed. e:" + t.toString());
                            autoLogin(context);
                        }
                    }, EmptyResponse.class);
        }
    }

    public static void autoRegister(Context context) {
        OkParams params = new OkParams();
        params.put("auto", "1");

        // The username is "user_" plus 6 digits, for example "user_048213". The password is 6
        // characters from lowercase letters and digits.
        String userName = "user_" + getRandomString(6, true);
        String password = getRandomString(6, false);

        // The parser is built with `isLogin` false, so a successful registration also clears
        // `isRegistering`.
        HttpManager.loadData("post", Url.HOSTNAME + "users/register", HttpManager.getRegisterUserParams(userName,
                password), new UserResponseParser(context, false, true), UserInfoResponse.class);
    }

    private static String getRandomString(int length, boolean onlyNum) {
        String base;
        if (onlyNum) {
            base = "0123456789";
        } else {
            base = "abcdefghijklmnopqrstuvwxyz0123456789";
        }

        // `nextInt(base.length())` returns 0 to length-1 as an index into the alphabet: 0 to 9 for
        // digits, 0 to 35 for the mixed set.
        Random random = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

    /**
     * Handles `UserInfoResponse` for registration and partner login. On success it logs in and
     * saves the returned user, then clears whichever in-progress flag fits `isLogin`. Any failure
     * posts the failure event.
     */
    private static class UserResponseParser implements OnRequestListener {

        private Context context;
        private boolean isLogin;
        private boolean isAutoRegister = false;

        public UserResponseParser(Context context, boolean isLogin) {
            this.context = context;
            this.isLogin = isLogin;
        }

        public UserResponseParser(Context context, boolean isLogin, boolean isAutoRegister) {
            this.context = context;
            this.isLogin = isLogin;
            this.isAutoRegister = isAutoRegister;
        }

        @Override
        public void loadDataSuccess(Object t) {
            UserInfoResponse uir = (UserInfoResponse) t;
            if (uir != null) {
                if (uir.isSuccess()) {
                    // The token arrives on `data`, not on the user. It has to be copied over
                    // before `Login`, or `isLogin()` would stay false after the login.
                    uir.data.user.ut = uir.data.ut;
                    // Marks the phone as bound exactly when the returned phone is non-empty.
                    uir.data.user.binding.phone = !TextUtils.isEmpty(uir.data.user.phone);
                    Login(context, uir.data.user, true);
                    if (isLogin) {
                        isLogining = false;
                    } else {
                        isRegistering = false;
                    }
                } else {
                    noticeLoginFailed();
                }
            } else {
                noticeLoginFailed();
            }
        }

        @Override
        public void loadDataError(Throwable t) {
            LogTools.e(TAG, "mm-->loadDataError e:" + t.toString());
            noticeLoginFailed();
        }
    }

    /**
     * Handles an automatic-login response. It logs in with saving through the two-argument
     * `Login`, records a CMCC or NORMAL analytics event by phone number, and clears `isLogining`
     * on success. Each failure posts the failure event and reports its error message to both
     * analytics services.
     */
    private static final class OnLoginListener implements OnRequestListener {

        private Context context;

        public OnLoginListener(Context context) {
            this.context = context;
        }

        @Override
        public void loadDataSuccess(Object t) {
            UserInfoResponse uir = (UserInfoResponse) t;
            if (uir != null) {
                if (uir.isSuccess()) {
                    uir.data.user.ut = uir.data.ut;
                    uir.data.user.binding.phone = !TextUtils.isEmpty(uir.data.user.phone);
                    Login(context, uir.data.user);

                    if (MiGuAuthHelper.isCMCCNumber(uir.data.user.phone)) {
                        MobclickAgent.onEvent(context, "AutoLogin", "CMCC");
                        MgAgent.onEvent(context, "AutoLogin", "CMCC", 8);
                    } else {
                        MobclickAgent.onEvent(context, "AutoLogin", "NORMAL");
                        MgAgent.onEvent(context, "AutoLogin", "NORMAL", 8);
                    }

                    isLogining = false;

                } else {
                    noticeLoginFailed();

                    MobclickAgent.onEvent(context, "AutoLoginError", "Error:" + uir.errmsg);
                    MgAgent.onEvent(context, "AutoLoginError", "Error:" + uir.errmsg, 8);
                }
            } else {
                noticeLoginFailed();
                MobclickAgent.onEvent(context, "AutoLoginError", "Error:UserInfoResponse is null");
                MgAgent.onEvent(context, "AutoLoginError", "Error:UserInfoResponse is null", 8);
            }
        }

        @Override
        public void loadDataError(Throwable t) {
            noticeLoginFailed();
            MobclickAgent.onEvent(context, "AutoLoginError", "Error:" + t.getMessage());
            MgAgent.onEvent(context, "AutoLoginError", "Error:" + t.getMessage(), 8);
        }
    }

    /**
     * Chooses the startup path from `userStatus`. When the user is unregistered, nothing is sent
     * and no event is posted.
     */
    public static void startup(Context context) {
        int status = UserCenter.userStatus(context); // 获取用户当前的登录状态
        switch (status) {
            case UserCenter.UserStatus_Not_Register:
                break;
            case UserCenter.UserStatus_Not_Token:
                // 自动登录
                UserCenter.autoLogin(context);
                break;
            case UserCenter.UserStatus_Has_Token:
                //refreshToken前先判断是否已经logout了，如果已经logout，则不用再refreshToken
                if (!isLogoutStatus(context)) {
                    // 刷新Token
                    UserCenter.refreshToken(context);
                }
                break;
        }
    }

    /**
     * 前往绑定账号界面
     *
     * @param context
     */
    public static void toBinding(BasePluginFragmentActivity context) {
        // Builds the intent from the activity's package name and starts it through the plugin
        // activity.
        WXIntent intent = new WXIntent(context.getPackageName(), BindAccountAty.class);
        context.startPluginActivity(intent);
    }

    public static void saveUserInfoToSD(UserInfo userInfo) {
        // Saves through `UserInfoKeeper` with the application context, so it needs no caller
        // context.
        UserInfoKeeper.saveUserInfoToSD(SelnomexApplication.getAppContext(), userInfo, false);
    }

    public static UserInfo getUserInfoFromSD() {
        return UserInfoKeeper.getUserInfoFromSD(SelnomexApplication.getAppContext(), UserInfo.class);
    }

    public static void partnerLogin(Context context, AuthPlatform platform, String openid, String token) {
        // A GET request with the platform, token and openid. The listener keeps the application
        // context, not the caller's, and the result goes through `UserResponseParser` as a login.
        HttpManager.loadData("get", Url.HOSTNAME + "partner/users/login",
                HttpManager.getPartnerLoginParams(platform, token, openid),
                new UserResponseParser(context.getApplicationContext(), true), UserInfoResponse.class);
    }

    /**
     * 更新用户信息
     *
     * @param userId 用户ID
     */
    public static void updateUserInfo(@NonNull final Context context, @Nullable String userId) {
        updateUserInfo(context, userId, null);
    }

    /**
     * 更新用户信息
     *
     * @param userId   用户ID
     * @param listener 更新监听器
     */
    public static void updateUserInfo(@NonNull final Context context, @Nullable String userId,
                                      @Nullable final OnRequestListener listener) {
        final String ut;

        // The user id is taken from the argument first, then from the in-memory user, then from
        // the stored copy. If none of these gives one, no request is made and the listener is
        // never called.
        if (TextUtils.isEmpty(userId)) {
            if (user != null) {
                userId = user.user_id;
            } else {
                UserInfo savedUser = getUserInfoFromSD();
                if (savedUser != null) {
                    userId = savedUser.user_id;
                }
            }
        }

        if (!TextUtils.isEmpty(userId)) {

            // The token is captured when the call is made: empty when no user is current, and
            // otherwise the current `ut`, which may be null. The rebuilt user later gets this same
            // value.
            if (user == null) {
                ut = "";
            } else {
                ut = user.ut;
            }

            OkParams params = new OkParams();
            params.put("ut", ut);

            HttpManager.loadData("get", Url.HOSTNAME + "users/" + userId, params, new OnRequestListener() {
                @Override
                public void loadDataSuccess(Object t) {
                    UserBeanResponse response = (UserBeanResponse) t;
                    if (response != null && response.isSuccess()) {
                        // The response is applied only if someone is still logged in as the same
                        // user id when it arrives. A logout or a switch of account during the
                        // request leaves the current user untouched.
                        if (UserCenter.isLogin() && UserCenter.user.user_id.equals(response.data.user_id)) {
                            user = new UserInfo(response.data, ut);
                            //更新用户信息并保存到SDCard
                            saveUserInfoToSD(user);

                            //账号被封禁，直接退出登录
                            if (user.bans != null && user.bans.login) {
                                logout(context);
                            }
                        }
                    } else {
                        LogTools.i(TAG, "updateUserInfo failed, status:"
                                + (response == null ? "null" : String.valueOf(response.status)));
                    }
                    // The caller's listener gets the raw response whether or not it was applied,
                    // including unsuccessful and null responses.
                    if (listener != null) {
                        listener.loadDataSuccess(t);
                    }
                }

                @Override
                public void loadDataError(Throwable t) {
                    LogTools.e(TAG, "updateUserInfo failed, error msg :" + t.getMessage());
                    if (listener != null) {
                        listener.loadDataError(t);
                    }
                }
            }, UserBeanResponse.class);

        }
    }

}
