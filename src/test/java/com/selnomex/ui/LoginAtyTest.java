package com.selnomex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.selnomex.AppRunner;
import com.selnomex.base.UserCenter;
import com.zendarel.yiyue.R;
import com.zendarel.youplay.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Phone + password login against the stand-in server: a wrong password is refused with the
 * server's message, the right one logs in and closes the screen. A WeChat login whose code the
 * WeChat server refuses ends with the login failure shown.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginAtyTest {

    @After
    public void logout() {
        if (UserCenter.isLogin()) {
            UserCenter.logout(RuntimeEnvironment.getApplication());
        }
    }

    /**
     * The application restores the account an earlier test left saved (UserCenter.startup); waits
     * for that and logs out, so that a test starts logged out.
     */
    static void loggedOut(AppRunner app) throws Exception {
        app.runUntil(UserCenter::isLogin, 3000);
        if (UserCenter.isLogin()) {
            UserCenter.logout(RuntimeEnvironment.getApplication());
        }
    }

    static Activity fill(AppRunner app, String phone, String password) throws Exception {
        Activity a = app.start(new Intent(RuntimeEnvironment.getApplication(), LoginAty.class));
        ((EditText) a.findViewById(R.id.edt_tel_no)).setText(phone);
        ((EditText) a.findViewById(R.id.edt_pwd)).setText(password);
        a.findViewById(R.id.btn_login).performClick();
        return a;
    }

    @Test
    public void wrongPasswordIsRefusedAndTheRightOneLogsIn() throws Exception {
        AppRunner app = new AppRunner();
        loggedOut(app);
        Activity a = fill(app, "13800000003", "wrong999");
        assertTrue(app.runUntil(() -> "密码错误".equals(AppRunner.latestToast()), 10000));
        assertFalse(UserCenter.isLogin());
        assertFalse(a.isFinishing());

        Activity b = fill(app, "13800000003", "pass1234");
        assertTrue(app.runUntil(b::isFinishing, 10000));
        assertTrue(UserCenter.isLogin());
        assertEquals("u3", UserCenter.user().user_id);
    }

    @Test
    public void aWeChatCodeTheServerRefusesShowsTheLoginFailure() throws Exception {
        AppRunner app = new AppRunner();
        loggedOut(app);
        Activity a = app.start(new Intent(RuntimeEnvironment.getApplication(), LoginAty.class));
        a.findViewById(R.id.btn_weixin).performClick();
        // WeChat answers with a code through the app's WXEntryActivity, over the login screen
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        assertTrue(app.runUntil(() -> "登录失败".equals(AppRunner.latestToast()), 10000));
        assertFalse(UserCenter.isLogin());
    }
}
