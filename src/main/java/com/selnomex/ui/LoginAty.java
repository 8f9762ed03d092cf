/*
 * Signs a user in with a phone number and password. onClick checks the input, then doCMCCLogin
 * sends it through MiGuAuthHelper, and OnLoginListener handles the reply. On success the user is
 * stored through UserCenter. Login state and loading events arrive over EventBus while the screen
 * is between onStart and onStop, and a successful state event closes the screen. finish always
 * posts a LoginResultEvent, and it also sets an activity result when a user is logged in.
 */
package com.selnomex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.colm.MgAgent;
import com.zendarel.colm.SharedPrefUtil;
import com.zendarel.yiyue.R;
import com.zendarel.yiyue.migu.MiGuAuthHelper;
import com.zendarel.yiyue.qqapi.QQLoginHelper;
import com.zendarel.youplay.wxapi.WXLoginHelper;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.UserInfoResponse;
import com.selnomex.bean.event.LoginLoadingEvent;
import com.selnomex.bean.event.LoginResultEvent;
import com.selnomex.bean.event.LoginStateEvent;
import com.selnomex.bean.event.LoginUserCancelledEvent;
import com.selnomex.bean.event.base.Event;
import com.selnomex.network.OnRequestListener;
import com.selnomex.ui.base.BaseLoadingAty;
import com.selnomex.util.PasswordUtils;
import com.selnomex.util.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.velnerix.dynamicload.internal.WXIntent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginAty extends BaseLoadingAty {
    /**
     * Page name reported to analytics in onResume and onPause; its value differs from the class
     * name.
     */
    public static final String TAG = "Login2Aty";

    private EditText edt_tel_no;
    private EditText edt_pwd;
    private TextView txt_forget_password;
    private Button btn_login;

    private ImageView btn_weixin;
    private ImageView btn_qq;
    private ViewGroup lay_partner_login_splitter;

    /**
     * Trimmed input captured on each login click; OnLoginListener reads these later to store the
     * password and pick the analytics label, so they describe the request in flight.
     */
    private String strTelNo;
    private String strPwd;
    private SharedPrefUtil prefUtil;
    /**
     * Becomes true only when the server answers with status 0; finish reports it, so leaving after
     * a failed or absent attempt posts a result of false.
     */
    private boolean isSuccess = false;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return View.inflate(that, R.layout.activity_login, null);
    }

    @Override
    public void initView() {
        setTitle(R.string._login_login);

        setRightTitle(R.string._register_register, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClick();
                MgAgent.onEvent(LoginAty.this, "Account", "Register");
            }
        });

        prefUtil = new SharedPrefUtil(this);
        edt_tel_no = (EditText) findViewById(R.id.edt_tel_no);
        edt_pwd = (EditText) findViewById(R.id.edt_pwd);
        txt_forget_password = (TextView) findViewById(R.id.txt_forget_password);
        btn_login = (Button) findViewById(R.id.btn_login);

        btn_weixin = (ImageView)findViewById(R.id.btn_weixin);
        btn_qq = (ImageView) findViewById(R.id.btn_qq);
        lay_partner_login_splitter = (ViewGroup)findViewById(R.id.lay_partner_login_splitter);
        // Pre-fills the phone number from stored user info, and the password only when a stored
        // phone exists as well.
        if (UserCenter.getUserInfoFromSD() != null && !TextUtils.isEmpty(UserCenter.getUserInfoFromSD().phone)) {
            edt_tel_no.setText("" + UserCenter.getUserInfoFromSD().phone);
            if (!TextUtils.isEmpty(UserCenter.getUserInfoFromSD().password))
                edt_pwd.setText("" + UserCenter.getUserInfoFromSD().password);
        }

        setOnClickListener();
        // Partner login controls stay hidden after initView.
        lay_partner_login_splitter.setVisibility(View.GONE);
        btn_weixin.setVisibility(View.GONE);
        btn_qq.setVisibility(View.GONE);
    }

    private void setOnClickListener() {
        txt_forget_password.setOnClickListener(this);
        btn_login.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Nothing needs loading before the user types, so the loading view is simply cleared.
        hideLoadingView();
    }

    private void onRightClick() {
        WXIntent wxIntent = new WXIntent(getPackageName(), RegisterAty.class);
        startPluginActivity(wxIntent);
    }

    private void forgetPassword() {
        WXIntent wxIntent = new WXIntent(getPackageName(), ForgetPasswordAty.class);
        startPluginActivity(wxIntent);
    }


    /**
     * Checks run in order: empty phone, phone format, then password. The first failure shows its
     * toast and returns before any request is sent.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_login:
                MgAgent.onEvent(this, "Account", "mobile_login");
                strTelNo = edt_tel_no.getText().toString().trim();
                strPwd = edt_pwd.getText().toString().trim();
                if (TextUtils.isEmpty(strTelNo)) {
                    showToast(R.string._login_tel_no);
                    return;
                }
                if (!isMobileNo(strTelNo)) {
                    showToast(R.string._register_tel_no);
                    return;
                }
                if (!PasswordUtils.isValid(strPwd)) {
                    // A blank password gets its own message; any other invalid value gets the
                    // general password hint.
                    if (StringUtils.isEmpty(strPwd)) {
                        showToast(R.string._register_pwd_empty);
                    } else {
                        showToast(R.string._register_pwd_hint);
                    }
                    return;
                }
                doCMCCLogin();
                break;
            case R.id.txt_forget_password:
                forgetPassword();
                MgAgent.onEvent(this, "Account", "forget_password");
                break;
        }
    }

    /**
     * Only length and first character are checked: "13800000000" passes, while a 10-character
     * value or one starting with "2" fails.
     */
    private boolean isMobileNo(String telNo) {
        return (telNo != null && telNo.length() == 11 && telNo.startsWith("1"));
    }

    private LoginResultEvent getLoginResultEvent(boolean isSuccess) {
        LoginResultEvent loginResultEvent = new LoginResultEvent(isSuccess);
        // Copies the caller's callback id from the launching intent, using 1 when the extra is
        // absent.
        loginResultEvent.login_result_callback = getIntent().getIntExtra("login_result_callback", 1);
        return loginResultEvent;
    }

    @Override
    public void finish() {
        // user_id and ut are returned to the caller only when a user is logged in; otherwise no
        // result is set here.
        if (UserCenter.isLogin()) {
            Intent intent = new Intent();
            intent.putExtra("user_id", UserCenter.user().user_id);
            intent.putExtra("ut", UserCenter.user().ut);
            that.setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
        // Posted after super.finish, so every exit path reports, whether the user backs out or a
        // successful state event closes the screen.
        EventBus.getDefault().post(getLoginResultEvent(isSuccess));
    }

    /**
     * Delivered on the main thread, and only while registered. A failed LoginStateEvent keeps the
     * screen open with a toast, and cancel and loading events toggle the spinner.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        if (event instanceof LoginStateEvent) {
            LoginStateEvent evt = (LoginStateEvent) event;
            if (evt.isSuccess) {
                finish();
            } else {
                hideLoadingView();
                showToast(R.string._login_login_failure);
                MgAgent.onEvent(this, "Account", "LoginError");
            }
        } else if (event instanceof LoginUserCancelledEvent) {
            hideLoadingView();
        } else if (event instanceof LoginLoadingEvent) {
            LoginLoadingEvent evt = (LoginLoadingEvent) event;
            if (evt.isLoading) {
                setLoadingView();
            } else {
                hideLoadingView();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregister in onStop, so events posted while the screen is
        // stopped are not received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(that);
        MgAgent.onResume(that);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(that);
        MgAgent.onPause(that);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Clears the spinner on stop because a pending event that would have hidden it can no
        // longer arrive.
        hideLoadingView();
    }

    public void onWeixinClicked(View v) {
        // The loading view is shown before the helper runs. A false return means the login could
        // not start, so the spinner is cleared; otherwise later events clear it.
        setLoadingView();
        if (!WXLoginHelper.getInstance().login(this, false)) {
            showToast(R.string._login_weixin_failed);
            hideLoadingView();
        }
    }

    public void onQQClicked(View v) {
        setLoadingView();
        boolean res = QQLoginHelper.getInstance().login(this, false);
        // Unlike the WeChat path, a failed start only hides the spinner and shows no toast.
        if (!res)
            hideLoadingView();
    }

    public void doCMCCLogin() {
        setLoadingView();
        MiGuAuthHelper helper = new MiGuAuthHelper();
        // The application context is passed to the helper; the outcome arrives in OnLoginListener.
        helper.login(getApplicationContext(), strTelNo, strPwd, new OnLoginListener());
    }

    private final class OnLoginListener implements OnRequestListener {

        @Override
        public void loadDataSuccess(Object data) {
            hideLoadingView();
            // The cast assumes the helper always delivers a UserInfoResponse or null.
            UserInfoResponse response = (UserInfoResponse) data;
            if (response != null) {
                if (response.status == 0) {

                    // Before storing the user, the token is copied from the outer response into
                    // the user and the phone binding flag is set from whether a phone is present.
                    // The typed password is saved too, so the next visit can pre-fill it.
                    response.data.user.ut = response.data.ut;
                    response.data.user.binding.phone = !TextUtils.isEmpty(response.data.user.phone);
                    response.data.user.password = strPwd;
                    isSuccess = true;
                    UserCenter.Login(that, response.data.user);
                    if (MiGuAuthHelper.isCMCCNumber(strTelNo))
                        MobclickAgent.onEvent(LoginAty.this, "Login", "CMCC");
                    else
                        MobclickAgent.onEvent(LoginAty.this, "Login", "NORMAL");
                } else {
                    // Formatting with "%s" turns a null errmsg into the text "null" rather than
                    // failing.
                    showToast(String.format("%s", response.errmsg));
                    MobclickAgent.onEvent(LoginAty.this, "LoginError", "Error:" + response.errmsg);
                }

            } else {
                showToast(R.string._login_login_failure);
                MobclickAgent.onEvent(LoginAty.this, "LoginError", "Error:UserInfoResponse is null");
            }
        }

        @Override
        public void loadDataError(Throwable t) {
            hideLoadingView();
            showToast(R.string._login_login_failure);
            // A throwable without a message is logged as "Error:null".
            MobclickAgent.onEvent(LoginAty.this, "LoginError", "Error:" + t.getMessage());
        }
    }
}
