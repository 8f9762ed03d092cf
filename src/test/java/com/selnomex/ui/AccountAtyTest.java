/*
 * Drives the account screen as a logged-in user, with an @After hook that logs out so each test
 * starts logged out. The avatar test reads the user's logo from the server and writes a 300×200
 * PNG into the app's files. It then feeds the picker's result and the clipping screen's result
 * back into AccountAty by hand, since Robolectric starts no activity on its own. Finally it waits
 * for the upload toast and checks the new logo on the server and in UserCenter. The second test
 * checks that the nickname row opens ChangePersonalInfoAty with only the nickname field shown.
 */
package com.selnomex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.selnomex.AppRunner;
import com.selnomex.base.UserCenter;
import com.zendarel.yiyue.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * The account screen against the stand-in server: a new avatar picked from the album. Pictures are
 * decoded as on a phone (native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountAtyTest {

    @After
    public void logout() {
        if (UserCenter.isLogin()) {
            UserCenter.logout(RuntimeEnvironment.getApplication());
        }
    }

    /**
     * The "\A" delimiter matches only the start of input, so next() returns the whole response,
     * whose "data" object is the user.
     */
    private static JSONObject serverUser(String id) throws Exception {
        try (InputStream in = new URL("https://api.videoapp.example/users/" + id).openStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("data");
        }
    }

    @Test
    public void anAlbumPictureIsClippedAndUploadedAsTheAvatar() throws Exception {
        AppRunner app = new AppRunner();
        VideoDetailsAtyTest.login(app, "chenjie", "pass1234");
        // Read before the upload so the change can be proved afterwards.
        String oldLogo = serverUser("u5").getString("logo");
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "album.png");
        // eraseColor fills the bitmap with one solid colour. PNG is lossless, so the quality
        // argument has no effect.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffcc22cc);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Activity account = app.start(new Intent(RuntimeEnvironment.getApplication(), AccountAty.class));
        account.findViewById(R.id.tc_head_portrait).performClick();
        // The dialog's second button is the one expected to open the album picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_no_2).performClick();
        // the system's picker hands back the picture
        ShadowActivity.IntentForResult pick = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(account).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // AccountAty asks for clipping next; the test starts that activity itself from the
        // captured intent.
        ShadowActivity.IntentForResult clip = shadowOf(account).getNextStartedActivityForResult();
        Activity clipping = app.start(clip.intent);
        clipping.findViewById(R.id.btn_clip_ok).performClick();
        assertTrue(clipping.isFinishing());
        // Hands the clipping screen's result code and intent back, as the system would when it
        // finishes.
        shadowOf(account).receiveResult(clip.intent, shadowOf(clipping).getResultCode(), shadowOf(clipping).getResultIntent());

        assertTrue(app.runUntil(() -> account.getString(R.string._account_icon_upload_success).equals(AppRunner.latestToast()), 10000));
        JSONObject user = serverUser("u5");
        // The new logo must differ from the old one and point under "/files/".
        assertTrue(!oldLogo.equals(user.getString("logo")) && user.getString("logo").contains("/files/"));
        // UserCenter's cached user must hold the same logo as the server.
        assertEquals(user.getString("logo"), UserCenter.user().logo);
    }

    @Test
    public void theNicknameRowShowsOnlyTheNicknameField() throws Exception {
        AppRunner app = new AppRunner();
        VideoDetailsAtyTest.login(app, "chenjie", "pass1234");
        Activity account = app.start(new Intent(RuntimeEnvironment.getApplication(), AccountAty.class));
        account.findViewById(R.id.tc_nickname).performClick();
        Activity change = app.runUntilNextActivity(5000);
        assertTrue(change instanceof ChangePersonalInfoAty);
        assertTrue(change.findViewById(R.id.edt_nickname).isShown());
        // Every other editable field of the shared screen must stay hidden for this row.
        for (int other : new int[]{R.id.edt_old_pwd, R.id.edt_user_name, R.id.txt_gender_girl, R.id.edt_user_sign, R.id.edt_user_announcement}) {
            assertFalse(change.findViewById(other).isShown());
        }
    }
}
