package com.selnomex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.google.gson.Gson;
import com.selnomex.AppRunner;
import com.selnomex.enums.AuthPlatform;
import com.selnomex.pojo.UserInfo;
import com.selnomex.ui.LoginAty;
import com.velnerix.userinfokeeper.UserInfoKeeper;
import com.zendarel.yiyue.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The saved login against the stand-in server: a sign-in is saved (encrypted, by UserInfoKeeper),
 * a restart (the user held in memory gone) restores it through UserCenter.startup, which the
 * application runs, and logout ends it for the next start too.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    private final AppRunner app = new AppRunner();
    private Context context;

    /** UserInfoKeeper writes on threads of its own; a restart must not come before they finish. */
    static void awaitSavedUserWrites() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        boolean running = true;
        while (running && System.currentTimeMillis() < end) {
            running = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.isAlive() && t.getClass().getName().startsWith(UserInfoKeeper.class.getName() + "$")) {
                    t.join(1000);
                    running = true;
                }
            }
        }
    }

    /** What a new process lacks: the user held in memory. */
    private static void restart() throws Exception {
        Field user = UserCenter.class.getDeclaredField("user");
        user.setAccessible(true);
        user.set(null, null);
    }

    /**
     * Leaves no user behind: none in memory, and saved only the empty record that the start of a
     * new install writes. (The saved user's folder is fixed when UserInfoKeeper's Constants load,
     * so later tests in this JVM would otherwise find the user.)
     */
    private void clean() throws Exception {
        awaitSavedUserWrites();
        restart();
        UserInfoKeeper.saveUserInfoToSD(context, new UserInfo(), false);
        awaitSavedUserWrites();
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // the application's own start may be restoring a user that an earlier test left
        app.run(1000);
        clean();
    }

    @After
    public void tearDown() throws Exception {
        clean();
    }

    @Test
    public void loginIsRestoredAfterARestartUntilLogout() throws Exception {
        UserCenter.partnerLogin(context, AuthPlatform.migu, "13800000001", "pass1234");
        assertTrue(app.runUntil(UserCenter::isLogin, 10000));
        assertEquals("u1", UserCenter.user().user_id);
        String ut = UserCenter.user().ut;
        awaitSavedUserWrites();

        restart();
        assertFalse(UserCenter.isLogin());
        UserInfo saved = UserCenter.getUserInfoFromSD();
        assertEquals("u1", saved.user_id);
        assertEquals(ut, saved.ut);
        UserCenter.startup(context);
        assertTrue(app.runUntil(UserCenter::isLogin, 10000));
        assertEquals("u1", UserCenter.user().user_id);
        assertEquals(ut, UserCenter.user().ut);
        // startup then reloads the user from the server (a new object) and saves it again
        final UserInfo restored = UserCenter.user();
        assertTrue(app.runUntil(() -> UserCenter.user() != restored, 10000));
        assertEquals(ut, UserCenter.user().ut);
        awaitSavedUserWrites();

        UserCenter.logout(context);
        assertFalse(UserCenter.isLogin());
        restart();
        UserCenter.startup(context);
        app.run(1000);
        assertFalse(UserCenter.isLogin());
        // the account stays on the device for the next sign-in
        assertNotNull(UserCenter.getUserInfoFromSD().name);
    }

    @Test
    public void passwordLoginSavesThePasswordThatTheNextLoginFillsIn() throws Exception {
        LoginAty login = Robolectric.buildActivity(LoginAty.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_tel_no)).setText("13800000002");
        ((EditText) login.findViewById(R.id.edt_pwd)).setText("pass1234");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(app.runUntil(UserCenter::isLogin, 10000));
        assertEquals("u2", UserCenter.user().user_id);
        awaitSavedUserWrites();
        assertEquals("pass1234", UserCenter.getUserInfoFromSD().password);

        UserCenter.logout(context);
        restart();
        LoginAty again = Robolectric.buildActivity(LoginAty.class).setup().get();
        assertEquals("13800000002", ((EditText) again.findViewById(R.id.edt_tel_no)).getText().toString());
        assertEquals("pass1234", ((EditText) again.findViewById(R.id.edt_pwd)).getText().toString());
    }

    @Test
    public void aUserBannedFromLoginIsNeitherLoggedInNorSaved() throws Exception {
        LoginAty login = Robolectric.buildActivity(LoginAty.class).setup().get();
        UserInfo banned = new Gson().fromJson("{\"user_id\":\"u3\",\"ut\":\"t3\",\"phone\":\"13800000003\","
                + "\"bans\":{\"login\":true,\"lift_at\":\"" + (System.currentTimeMillis() / 1000 + 86400) + "\"}}", UserInfo.class);
        UserCenter.Login(login, banned);
        assertFalse(UserCenter.isLogin());
        awaitSavedUserWrites();
        assertNull(UserCenter.getUserInfoFromSD().user_id);
    }

    /** A save reads the record first (UserInfo.toJson) and starts copies of it; none of them may cost the save. */
    @Test
    public void eachSavedUserIsTheOneReadBack() throws Exception {
        for (int i = 0; i < 40; i++) {
            UserInfo user = new UserInfo();
            user.user_id = "u" + i;
            UserCenter.saveUserInfoToSD(user);
            awaitSavedUserWrites();
            assertEquals("u" + i, UserCenter.getUserInfoFromSD().user_id);
            awaitSavedUserWrites();
            // the next save's record is newer than the copy in internal storage by more than 100 ms
            Thread.sleep(150);
        }
    }
}
