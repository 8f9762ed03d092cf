/*
 * The remembered account lives in private preferences as phone and password. A successful sign-in
 * on the login page stores both. Silent getAccessToken needs both, and without them answers
 * NO_ACCOUNT at once. cleanSSO removes only the password, and changePassword rewrites it when
 * userName is the remembered phone. Requests run on new threads through post, which builds a
 * URL-encoded form from alternating key and value arguments, with null values sent empty; any
 * exception, including a body that is not JSON, becomes the network answer. deliver hands answers
 * to the listener on the main thread. If parseToken returns null, afterLogin is skipped and the
 * page stays open. changePassword treats resultCode 0 with status 0 as SUCCESS and other statuses
 * as 103212. A nonzero resultCode, such as a network failure, gives the listener null.
 */
package com.cmcc.migusso.sdk.auth;

/*
 * Stand-in for the SSO sign-in SDK's (com.cmcc.migusso) AuthnHelper. The sign-in service it talks to
 * is the stand-in server: POST https://api.videoapp.example/sso/token {phone, password} answers
 * {"resultCode":102000,"token":...} for a known phone and its password, another resultCode and "desc"
 * otherwise; the token is then accepted once by platform/users/login. The SDK's login page is a small
 * dialog collecting phone and password. The last signed-in account is remembered (private prefs) for
 * silent sign-in until cleanSSO. Change password uses the server's migu/change_password.
 */

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.migusso.sdk.activity.ChangePasswordActivity;
import com.cmcc.migusso.sdk.common.MiguUI;
import com.cmcc.migusso.sdk.common.TokenProcess;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class AuthnHelper {

    static final String TOKEN_URL = "https://api.videoapp.example/sso/token";
    static final String CHANGE_PASSWORD_URL = "https://api.videoapp.example/migu/change_password";
    static final int SUCCESS = 102000;
    /** resultCode of a silent request without a remembered account */
    static final int NO_ACCOUNT = 102121;

    private final Context context;
    private final SharedPreferences prefs;
    private final Handler main = new Handler(Looper.getMainLooper());
    private TokenProcess tokenProcess;
    private int logo;
    private int themeColor;
    private int userProtocol;
    private Dialog loginDialog;

    public AuthnHelper(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("migusso_standin", Context.MODE_PRIVATE);
    }

    public void setUserProtocol(int stringRes) {
        userProtocol = stringRes;
    }

    public void setLogo(int drawableRes) {
        logo = drawableRes;
    }

    public void setThemeColor(int colorRes) {
        themeColor = colorRes;
    }

    public void setTokenProcess(TokenProcess process) {
        tokenProcess = process;
    }

    /**
     * Silent sign-in with the remembered account.
     */
    public void getAccessToken(String appId, String appKey, String userName, String loginType, final TokenListener listener) {
        final String phone = prefs.getString("phone", null);
        final String password = prefs.getString("password", null);
        if (phone == null || password == null) {
            deliver(listener, result(NO_ACCOUNT, "没有已登录的账号"));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                deliver(listener, post(TOKEN_URL, "phone", phone, "password", password));
            }
        }).start();
    }

    /**
     * Shows the login page; a sign-in hands its token to the TokenProcess (and to listener). The page
     * closes on notifyLoginResult, or at once when there is no TokenProcess.
     */
    public void getAccessTokenByCondition(String appId, String appKey, int condition, String userName, String password,
                                          final TokenListener listener) {
        MiguUI.getInstance().setApp(appId, appKey);
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(48, 32, 48, 32);
        if (logo != 0) {
            ImageView image = new ImageView(context);
            image.setImageResource(logo);
            page.addView(image, new LinearLayout.LayoutParams(160, 160));
        }
        final EditText phoneEdit = new EditText(context);
        phoneEdit.setHint("手机号");
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneEdit.setText(userName != null ? userName : prefs.getString("phone", ""));
        page.addView(phoneEdit);
        final EditText passwordEdit = new EditText(context);
        passwordEdit.setHint("密码");
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        page.addView(passwordEdit);
        final TextView error = new TextView(context);
        error.setTextColor(0xffd9534f);
        page.addView(error);
        final Button login = new Button(context);
        login.setText("登录");
        if (themeColor != 0) {
            login.setBackgroundColor(context.getResources().getColor(themeColor));
            login.setTextColor(0xffffffff);
        }
        page.addView(login);
        if (userProtocol != 0) {
            TextView protocol = new TextView(context);
            protocol.setText(userProtocol);
            page.addView(protocol);
        }
        loginDialog = new AlertDialog.Builder(context).setTitle("登录").setView(page).create();
        login.setOnClickListener(v -> {
            final String phone = phoneEdit.getText().toString().trim();
            final String pwd = passwordEdit.getText().toString();
            login.setEnabled(false);
            error.setText("");
            new Thread(() -> {
                final JSONObject json = post(TOKEN_URL, "phone", phone, "password", pwd);
                main.post(() -> {
                    login.setEnabled(true);
                    if (json.optInt("resultCode") != SUCCESS) {
                        error.setText(json.optString("desc"));
                        return;
                    }
                    prefs.edit().putString("phone", phone).putString("password", pwd).apply();
                    if (listener != null) {
                        listener.onGetTokenComplete(json);
                    }
                    if (tokenProcess == null) {
                        loginDialog.dismiss();
                        return;
                    }
                    JSONObject user = tokenProcess.parseToken(json.optString("token"));
                    if (user != null) {
                        tokenProcess.afterLogin(user);
                    }
                });
            }).start();
        });
        loginDialog.show();
    }

    /**
     * The app's end of a sign-in started on the login page: closes the page.
     */
    public void notifyLoginResult(JSONObject result) {
        main.post(() -> {
            if (loginDialog != null && loginDialog.isShowing()) {
                loginDialog.dismiss();
            }
        });
    }

    /**
     * Forgets the remembered account.
     */
    public void cleanSSO(TokenListener listener) {
        prefs.edit().remove("password").apply();
        deliver(listener, result(SUCCESS, ""));
    }

    /**
     * Opens the SDK's change-password page for the remembered account.
     */
    public void resetPassword(String appId, String appKey, String userName, String a, String b, TokenListener listener) {
        MiguUI.getInstance().setApp(appId, appKey);
        Intent intent = new Intent(context, ChangePasswordActivity.class);
        intent.putExtra("userName", userName != null ? userName : prefs.getString("phone", null));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void changePassword(String appId, String appKey, final String userName, String oldPassword,
                               final String newPassword, final TokenListener listener) {
        new Thread(() -> {
            JSONObject json = post(CHANGE_PASSWORD_URL, "phone", userName, "old_pwd", oldPassword, "new_pwd", newPassword);
            JSONObject answer;
            if (json.optInt("resultCode") != 0) {
                answer = null; // no answer from the service
            } else if (json.optInt("status", -1) == 0) {
                if (userName.equals(prefs.getString("phone", null))) {
                    prefs.edit().putString("password", newPassword).apply();
                }
                answer = result(SUCCESS, "");
            } else {
                // The service refuses a wrong old password; its message is shown as is.
                answer = result(103212, json.optString("errmsg"));
            }
            deliver(listener, answer);
        }).start();
    }

    private void deliver(final TokenListener listener, final JSONObject json) {
        if (listener != null) {
            main.post(() -> listener.onGetTokenComplete(json));
        }
    }

    private static JSONObject result(int code, String desc) {
        JSONObject json = new JSONObject();
        try {
            json.put("resultCode", code);
            json.put("desc", desc);
            json.put("resultString", desc);
        } catch (Exception ignored) {
        }
        return json;
    }

    /**
     * Posts a form; a failed call answers resultCode 102102 (network).
     */
    private static JSONObject post(String url, String... kv) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(kv[i]).append('=')
                        .append(URLEncoder.encode(kv[i + 1] == null ? "" : kv[i + 1], "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                body.write(buf, 0, n);
            }
            in.close();
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            return result(102102, "网络异常，请稍后再试");
        }
    }
}
