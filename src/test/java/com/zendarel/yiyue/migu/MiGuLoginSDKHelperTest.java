package com.zendarel.yiyue.migu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cmcc.migusso.sdk.activity.ChangePasswordActivity;
import com.cmcc.migusso.sdk.dialog.CommonReminderDialog;
import com.cmcc.util.ResourceUtil;
import com.selnomex.base.UserCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Sign-in through the SSO SDK page, as the app's "log in first" paths start it, against the stand-in
 * server: the page's token goes to platform/users/login and the user is logged in to the app. Also
 * the SDK's change-password page.
 */
@RunWith(RobolectricTestRunner.class)
public class MiGuLoginSDKHelperTest {

    private final List<Boolean> results = new ArrayList<>();

    private interface Condition {
        boolean met();
    }

    private static void waitFor(Condition c) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!c.met()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Opens the SDK's change-password page for 13800000004 and sends a change to the same password. */
    private static ChangePasswordActivity changePassword() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangePasswordActivity.class)
                .putExtra("userName", "13800000004");
        ChangePasswordActivity page = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
        ((EditText) page.findViewById(ResourceUtil.getId(page, "sso_changepwd_oldpwd_edt"))).setText("pass1234");
        ((EditText) page.findViewById(ResourceUtil.getId(page, "sso_changepwd_newpwd_edt"))).setText("pass1234");
        page.findViewById(ResourceUtil.getId(page, "sso_changepwd_okbtn")).performClick();
        return page;
    }

    private static int changedDialogs() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof CommonReminderDialog) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void aPasswordChangeAnsweredAfterItsPageWasLeftShowsNothing() throws Exception {
        changePassword().finish();
        changePassword();
        waitFor(() -> changedDialogs() > 0);
        Thread.sleep(1000); // the first answer, sent before the second, is in by now
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, changedDialogs());
    }

    @Test
    public void signInOnSsoPageLogsUserIn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new MiGuLoginSDKHelper(activity, false, results::add);
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());

        List<View> views = new ArrayList<>();
        collect(page.getWindow().getDecorView(), views);
        EditText phone = null, password = null;
        Button login = null;
        TextView error = null;
        for (View v : views) {
            if (v instanceof EditText) {
                if ("手机号".contentEquals(((EditText) v).getHint())) phone = (EditText) v;
                else password = (EditText) v;
            } else if (v instanceof Button && "登录".contentEquals(((Button) v).getText())) {
                login = (Button) v;
            } else if (v instanceof TextView && ((TextView) v).getCurrentTextColor() == 0xffd9534f) {
                error = (TextView) v;
            }
        }

        // A wrong password is refused by the sign-in service: the page stays, the app is not told.
        phone.setText("13800000001");
        password.setText("wrong-pass");
        login.performClick();
        final TextView errorView = error;
        waitFor(() -> errorView.getText().length() > 0);
        assertTrue(results.isEmpty());
        assertTrue(page.isShowing());

        password.setText("pass1234");
        login.performClick();
        waitFor(() -> !results.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, results.get(0));
        assertTrue(UserCenter.isLogin());
        assertEquals("13800000001", UserCenter.user().phone);
        assertFalse(page.isShowing());

        // The SDK remembers the account: a silent sign-in (the app's auto login) logs in again.
        UserCenter.user().ut = null;
        new MiGuLoginSDKHelper(activity, true, results::add);
        waitFor(() -> results.size() == 2);
        assertEquals(true, results.get(1));
        assertTrue(UserCenter.isLogin());
    }
}
