/*
 * Registers a new phone number through RegisterAty using the SMS code that the server writes to an
 * outbox file. The newPhone helper makes a random number. The requestCode helper types it, presses
 * send, and polls smsCode until the file holds a code. The test then fills in the code and
 * password and submits. It expects FillPersonalInfoAty next, with the user logged in under that
 * phone.
 */
package com.selnomex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

/**
 * Registering a new phone number with the SMS code the stand-in server sent.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterAtyTest {

    @After
    public void logout() {
        if (UserCenter.isLogin()) {
            UserCenter.logout(RuntimeEnvironment.getApplication());
        }
    }

    /** A phone number no other test uses. */
    static String newPhone() {
        // nextInt(100000000) gives 0 to 99999999, and %08d pads it to eight digits; 4521 becomes
        // 00004521, so the number is always 11 digits long. Repeats are possible but unlikely.
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    /** The last code the stand-in server sent to phone for action (its SMS outbox), or null. */
    static String smsCode(String phone, String action) throws Exception {
        // A relative path, so it resolves against the working directory of the test run. The
        // method returns null until the server has written the file.
        File outbox = new File("stubs/server/target/sms-outbox.txt");
        if (!outbox.exists()) {
            return null;
        }
        List<String> lines = Files.readAllLines(outbox.toPath(), StandardCharsets.UTF_8);
        // Scans from the end, so the newest code for this phone and action wins when several have
        // been sent.
        for (int i = lines.size() - 1; i >= 0; i--) {
            String[] p = lines.get(i).split(" ");
            // Only lines of exactly three space-separated fields (phone, action, code) count;
            // lines of any other shape are skipped.
            if (p.length == 3 && p[0].equals(phone) && p[1].equals(action)) {
                return p[2];
            }
        }
        return null;
    }

    /** Asks for a code on a screen with edt_tel_no and btn_send_veri_code and waits for it. */
    static String requestCode(AppRunner app, Activity a, String phone, String action) throws Exception {
        ((EditText) a.findViewById(R.id.edt_tel_no)).setText(phone);
        a.findViewById(R.id.btn_send_veri_code).performClick();
        final String[] code = new String[1];
        assertTrue(app.runUntil(() -> {
            try {
                // The assignment keeps the code for the caller, and a read error counts as not
                // yet, so the poll continues.
                return (code[0] = smsCode(phone, action)) != null;
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        return code[0];
    }

    @Test
    public void registersWithTheSmsCodeAndGoesOnToThePersonalInfo() throws Exception {
        AppRunner app = new AppRunner();
        LoginAtyTest.loggedOut(app);
        Activity a = app.start(new Intent(RuntimeEnvironment.getApplication(), RegisterAty.class));
        String phone = newPhone();
        String code = requestCode(app, a, phone, "reg");
        ((EditText) a.findViewById(R.id.edt_veri_code)).setText(code);
        ((EditText) a.findViewById(R.id.edt_pwd)).setText("abc12345");
        a.findViewById(R.id.btn_register).performClick();

        // Waits up to 10000 ms for the screen that registration starts, then checks that it is the
        // personal-info screen.
        Activity next = app.runUntilNextActivity(10000);
        assertNotNull(next);
        assertEquals(FillPersonalInfoAty.class, next.getClass());
        assertTrue(UserCenter.isLogin());
        assertEquals(phone, UserCenter.user().phone);
    }
}
