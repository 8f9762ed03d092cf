/*
 * Registers a fresh phone number through RegisterAty and logs out. It then resets the password in
 * ForgetPasswordAty with an SMS code requested for "reset", which logs the user in and closes the
 * screen. The order matters: the account must exist before the reset, and each step logs out
 * before the next login. The final logins show that the old password is refused and the new one
 * accepted.
 */
package com.selnomex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.selnomex.AppRunner;
import com.selnomex.base.UserCenter;
import com.zendarel.yiyue.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Resetting a forgotten password with an SMS code: the account then logs in with the new
 * password only.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordAtyTest {

    @After
    public void logout() {
        if (UserCenter.isLogin()) {
            UserCenter.logout(RuntimeEnvironment.getApplication());
        }
    }

    @Test
    public void resetsThePasswordAndLogsInWithIt() throws Exception {
        AppRunner app = new AppRunner();
        LoginAtyTest.loggedOut(app);
        // an account of its own, registered through the register screen
        Activity reg = app.start(new Intent(RuntimeEnvironment.getApplication(), RegisterAty.class));
        // A new number per run keeps registration from hitting an account left by an earlier run.
        String phone = RegisterAtyTest.newPhone();
        ((EditText) reg.findViewById(R.id.edt_veri_code)).setText(RegisterAtyTest.requestCode(app, reg, phone, "reg"));
        ((EditText) reg.findViewById(R.id.edt_pwd)).setText("first1234");
        reg.findViewById(R.id.btn_register).performClick();
        // A successful registration logs the user in, so logging out next is needed before the
        // reset.
        assertTrue(app.runUntil(UserCenter::isLogin, 10000));
        UserCenter.logout(RuntimeEnvironment.getApplication());

        // The phone number is passed as the "phone_no" extra to the reset screen.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ForgetPasswordAty.class).putExtra("phone_no", phone);
        Activity a = app.start(i);
        ((EditText) a.findViewById(R.id.edt_veri_code)).setText(RegisterAtyTest.requestCode(app, a, phone, "reset"));
        ((EditText) a.findViewById(R.id.edt_pwd)).setText("second1234");
        a.findViewById(R.id.btn_reset_password).performClick();
        // The reset both closes the screen and logs the user in, as the phone number check
        // confirms.
        assertTrue(app.runUntil(() -> a.isFinishing() && UserCenter.isLogin(), 10000));
        assertEquals(phone, UserCenter.user().phone);
        UserCenter.logout(RuntimeEnvironment.getApplication());

        LoginAtyTest.fill(app, phone, "first1234");
        // The old password must now fail with the server's error toast and leave the user logged
        // out.
        assertTrue(app.runUntil(() -> "密码错误".equals(AppRunner.latestToast()), 10000));
        assertFalse(UserCenter.isLogin());
        Activity fresh = LoginAtyTest.fill(app, phone, "second1234");
        // The login screen finishing is the sign that the new password worked.
        assertTrue(app.runUntil(fresh::isFinishing, 10000));
        assertTrue(UserCenter.isLogin());
    }
}
