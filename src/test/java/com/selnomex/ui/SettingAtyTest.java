/*
 * Tests the settings screen through the app runner. The Wi-Fi autoplay switch flips the saved
 * preference, and clear cache empties the cache directory only after the dialog is confirmed. The
 * version check shows an update dialog and saves the offered package address. Log out ends the
 * session only after confirmation, and afterwards the button reads log in. settings opens the
 * screen and lets it settle, confirm presses the positive button of the latest dialog, and the
 * After hook logs out so a login never carries into the next test.
 */
package com.selnomex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;

import com.selnomex.AppRunner;
import com.selnomex.base.UserCenter;
import com.selnomex.util.PrefrenceUtil;
import com.selnomex.widget.TableCell;
import com.selnomex.widget.UpdateConfirmDialog;
import com.zendarel.yiyue.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Settings (SettingAty with MoreFragment).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingAtyTest {

    private static Activity settings(AppRunner app) throws Exception {
        Activity a = app.start(new Intent(RuntimeEnvironment.getApplication(), SettingAty.class));
        // Runs the app for 200 ms after start so the screen's content is in place before views are
        // looked up.
        app.run(200);
        return a;
    }

    /** A login ends with the test: the next test starts logged out. */
    @After
    public void logOut() {
        if (UserCenter.isLogin()) {
            UserCenter.logout(RuntimeEnvironment.getApplication());
        }
    }

    /**
     * Asserting non-null first turns a missing dialog into a clear failure instead of a
     * NullPointerException.
     */
    private static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        d.findViewById(R.id.btnMGCNoticeDlgPositive).performClick();
    }

    @Test
    public void autoplaySwitchFlipsTheSavedChoice() throws Exception {
        AppRunner app = new AppRunner();
        Activity a = settings(app);
        // The starting value is read rather than assumed, so the test holds either way; one click
        // must invert both the stored value and the switch's selected state.
        boolean before = PrefrenceUtil.getAutoPlayInWifi(a);
        TableCell cell = (TableCell) a.findViewById(R.id.tc_switch_autoplay);
        assertEquals(before, cell.getIbAccessory().isSelected());
        cell.getIbAccessory().performClick();
        assertEquals(!before, PrefrenceUtil.getAutoPlayInWifi(a));
        assertEquals(!before, cell.getIbAccessory().isSelected());
    }

    @Test
    public void clearCacheAsksThenEmptiesTheCache() throws Exception {
        AppRunner app = new AppRunner();
        Activity a = settings(app);
        File cached = new File(a.getCacheDir(), "some.cache");
        // createNewFile returns false if the file already exists, so this also checks that the
        // cache starts without it.
        assertTrue(cached.createNewFile());
        a.findViewById(R.id.tc_clear_cache).performClick();
        // The click alone only asks: the file must still be there until the dialog is confirmed.
        assertTrue(cached.exists());
        confirm();
        // Clearing finishes asynchronously; the success toast, waited for up to 5000 ms, marks the
        // end before the file is checked.
        assertTrue(app.runUntil(() -> a.getString(R.string._more_clear_cache_successed).equals(AppRunner.latestToast()), 5000));
        assertFalse(cached.exists());
    }

    @Test
    public void updateCheckOffersTheServersNewerVersion() throws Exception {
        AppRunner app = new AppRunner();
        Activity a = settings(app);
        a.findViewById(R.id.tc_check_new_version).performClick();
        // The check goes to the server, so the test waits up to 10000 ms for the latest dialog to
        // be an UpdateConfirmDialog.
        assertTrue(app.runUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateConfirmDialog, 10000));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The version check also stores the package address from the server's answer in the
        // preferences.
        assertEquals("http://cdn.example/pkg/update-3.3.0.apk", PrefrenceUtil.getUpdateVersionUrl(a));
    }

    @Test
    public void logOutAsksThenEndsTheSession() throws Exception {
        AppRunner app = new AppRunner();
        // Logs in before the screen opens, so the button starts with the log-out text.
        VideoDetailsAtyTest.login(app, "zhangwei", "pass1234");
        Activity a = settings(app);
        Button logout = (Button) a.findViewById(R.id.btn_logout);
        assertEquals(a.getString(R.string._settings_logout), logout.getText().toString());
        logout.performClick();
        // Still logged in after the click: the session ends only on confirmation, which also
        // finishes the screen.
        assertTrue(UserCenter.isLogin());
        confirm();
        assertFalse(UserCenter.isLogin());
        assertTrue(a.isFinishing());

        // logged out, the button reads "log in"
        Activity again = settings(app);
        assertEquals(again.getString(R.string._settings_login), ((Button) again.findViewById(R.id.btn_logout)).getText().toString());
    }
}
