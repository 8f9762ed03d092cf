/*
 * Drives the game-centre activities through AppRunner and checks them against the server's
 * answers: the tag tabs and their first row, a game's page and its download, the download
 * manager's clear action, following a game, and submitting recommended games. The helpers build on
 * each other: start makes the intent, gamePage waits for the game's name to show, and downloaded
 * clicks the download button and polls DownloadManager until that game's task succeeds. load turns
 * HttpManager's callback into a value a test can wait on, and login and subscribed use it. login
 * must run before subscribed, because subscribed reads UserCenter.user().ut.
 */
package com.selnomex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selnomex.AppRunner;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.GameBeanResponse;
import com.selnomex.bean.UserInfoResponse;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OkParams;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.widget.DownloadButton;
import com.selnomex.widget.GameTabView;
import com.zendarel.yiyue.R;
import com.zendarel.youplay.download.DownloadManager;
import com.zendarel.youplay.download.bean.DownloadTaskInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game centre's screens against the stand-in server: games by tag, a game's page with its
 * download button, the download manager with its "clear finished" action, and the games to follow
 * offered after registering.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScreensTest {

    /**
     * Every activity is started through AppRunner, so its main-thread and network work runs inside
     * the runner's loop. Extras are taken from the passed intent and put on a new one aimed at
     * cls.
     */
    private static Activity start(AppRunner app, Class<? extends Activity> cls, Intent extras) throws Exception {
        return app.start(new Intent(RuntimeEnvironment.getApplication(), cls).putExtras(extras));
    }

    private static Activity gamePage(AppRunner app, String gameId) throws Exception {
        // The game id travels as the VideoItemId extra. The page is returned only once tv_name
        // holds non-empty text, which the tests treat as the game's details having arrived.
        Activity a = start(app, GameDetailVideoListAty.class, new Intent().putExtra(GameDetailVideoListAty.VideoItemId, gameId));
        assertTrue(app.runUntil(() -> {
            TextView name = (TextView) a.findViewById(R.id.tv_name);
            return name != null && name.getText().length() > 0;
        }, 10000));
        return a;
    }

    private static DownloadTaskInfo downloaded(AppRunner app, Activity a, String gameId) throws Exception {
        // The game id doubles as the download id. The wait polls the manager until a task for it
        // exists and reports isSuccess.
        a.findViewById(R.id.btn_download).performClick();
        DownloadManager dm = DownloadManager.Default(a);
        assertTrue(app.runUntil(() -> {
            DownloadTaskInfo t = dm.queryDownloadTaskByDownloadId(gameId);
            return t != null && t.isSuccess();
        }, 15000));
        // The task is queried again here because the lambda above cannot hand a value out.
        return dm.queryDownloadTaskByDownloadId(gameId);
    }

    @Test
    public void tagTabsComeFromTheServerAndARowOpensTheGamePage() throws Exception {
        AppRunner app = new AppRunner();
        Activity a = start(app, GameTabAty1.class, new Intent());
        // Both the tab children and a row are awaited, because the next lines read from each.
        assertTrue(app.runUntil(() -> ((GameTabView) a.findViewById(R.id.giv)).getChildCount() > 0
                && a.findViewById(R.id.rl_content) != null, 10000));
        // The test expects exactly five tabs. The first rl_content found is the top row, whose
        // name is checked and whose click must open game g1.
        assertEquals(5, ((GameTabView) a.findViewById(R.id.giv)).getChildCount());
        View row = a.findViewById(R.id.rl_content);
        assertEquals("荣耀战场", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        row.performClick();
        // The row's click must open a GameDetailVideoListAty whose VideoItemId extra is that row's
        // game id, g1.
        Activity page = app.runUntilNextActivity(5000);
        assertTrue(page instanceof GameDetailVideoListAty);
        assertEquals("g1", page.getIntent().getStringExtra(GameDetailVideoListAty.VideoItemId));
    }

    @Test
    public void reloadedTagTabsKeepTheShownTabMarked() throws Exception {
        AppRunner app = new AppRunner();
        GameTabAty1 a = (GameTabAty1) start(app, GameTabAty1.class, new Intent());
        GameTabView tabs = (GameTabView) a.findViewById(R.id.giv);
        assertTrue(app.runUntil(() -> tabs.getChildCount() > 0, 10000));
        // The first tab's view is kept so the wait below can tell, by identity, that reloading
        // built new tab views.
        View shown = tabs.getChildAt(0);
        assertTrue(((RadioButton) shown).isChecked());
        a.loadData();
        assertTrue(app.runUntil(() -> tabs.getChildAt(0) != shown, 10000));
        // The rebuilt first tab must come back checked, so a reload keeps the shown tab marked.
        assertTrue(((RadioButton) tabs.getChildAt(0)).isChecked());
    }

    @Test
    public void gamePageDownloadsThePackageTheServerNames() throws Exception {
        AppRunner app = new AppRunner();
        Activity a = gamePage(app, "g3");
        assertEquals("极速狂飙", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
        DownloadTaskInfo task = downloaded(app, a, "g3");
        assertTrue(task.dlUri.endsWith("/pkg/g3.apk"));
        // Besides a URI ending in the package path, the task must carry a non-empty dlObligate_3
        // and a file at dlDestination with some bytes in it.
        assertFalse(task.dlObligate_3 == null || task.dlObligate_3.isEmpty());
        assertTrue(new java.io.File(task.dlDestination).length() > 0);
    }

    @Test
    public void continueAfterAFailedAddressRequestDownloadsThePackage() throws Exception {
        AppRunner app = new AppRunner();
        Activity a = gamePage(app, "g3");
        ((DownloadButton) a.findViewById(R.id.btn_download)).updateByState(DownloadTaskInfo.STATUS_UNKNOWN_ERROR); // the address request failed
        // The short run lets the button redraw for the error state before its text is compared
        // with _download_continue.
        app.run(100);
        assertEquals(a.getString(R.string._download_continue), ((TextView) a.findViewById(R.id.btn_download)).getText().toString());
        // A click from that state must still end in a successful download of the same package.
        DownloadTaskInfo task = downloaded(app, a, "g3");
        assertTrue(task.dlUri.endsWith("/pkg/g3.apk"));
    }

    @Test
    public void downloadManagerListsTheFinishedTaskAndClearsIt() throws Exception {
        AppRunner app = new AppRunner();
        // A finished download of g2 is set up first, so the manager has one row to list.
        downloaded(app, gamePage(app, "g2"), "g2");
        Activity a = start(app, DownloadManagerAty.class, new Intent());
        assertTrue(app.runUntil(() -> a.findViewById(R.id.rl_content) != null, 5000));
        assertEquals("甜蜜消消乐", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
        View clear = a.findViewById(R.id.tv_clear_all);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        // After clearing, no row may remain and the manager must no longer know the g2 task. This
        // shows the record is removed, not only its view.
        assertTrue(app.runUntil(() -> a.findViewById(R.id.rl_content) == null, 5000));
        assertEquals(null, DownloadManager.Default(a).queryDownloadTaskByDownloadId("g2"));
    }

    private static <T> T load(AppRunner app, String method, String url, OkParams params, Class<T> cls) throws Exception {
        // A one-slot array holds the result because the anonymous listener cannot assign a local
        // variable.
        final Object[] got = new Object[1];
        HttpManager.loadData(method, url, params, new OnRequestListener<T>() {
            @Override
            public void loadDataSuccess(T r) {
                got[0] = r;
            }

            @Override
            public void loadDataError(Throwable t) {
                got[0] = t;
            }
        }, cls);
        assertTrue(app.runUntil(() -> got[0] != null, 10000));
        // If the error callback ran, got[0] holds a Throwable and cls.cast throws
        // ClassCastException. A failed request therefore ends the test instead of returning null.
        return cls.cast(got[0]);
    }

    private static void login(AppRunner app, String name) throws Exception {
        UserInfoResponse login = load(app, "post", Url.HOSTNAME + "users/login",
                HttpManager.getLoginParams(name, "pass1234"), UserInfoResponse.class);
        // The token is copied from the response onto the user before UserCenter.Login, since
        // subscribed later reads ut from UserCenter.user().
        login.data.user.ut = login.data.ut;
        UserCenter.Login(RuntimeEnvironment.getApplication(), login.data.user);
    }

    private static boolean subscribed(AppRunner app, String gameId) throws Exception {
        OkParams params = new OkParams();
        // The user's ut is sent so that the subscribed flag read back belongs to the logged-in
        // user.
        params.put("ut", UserCenter.user().ut);
        return load(app, "get", Url.HOSTNAME + "games/" + gameId, params, GameBeanResponse.class).data.subscribed;
    }

    @Test
    public void aGameIsFollowedAndUnfollowedFromItsPage() throws Exception {
        AppRunner app = new AppRunner();
        login(app, "chenjie");
        // The starting state is read from the server rather than assumed. Each click must then
        // flip both the icon's selected state and the server's flag, and the second click restores
        // both.
        boolean before = subscribed(app, "g3");
        Activity a = gamePage(app, "g3");
        View follow = a.findViewById(R.id.iv_attention);
        assertEquals(View.VISIBLE, follow.getVisibility());
        assertEquals(before, follow.isSelected());
        follow.performClick();
        assertTrue(app.runUntil(() -> follow.isSelected() != before, 10000));
        assertEquals(!before, subscribed(app, "g3"));
        follow.performClick();
        assertTrue(app.runUntil(() -> follow.isSelected() == before, 10000));
        assertEquals(before, subscribed(app, "g3"));
        // Logging out at the end keeps this account from carrying over into later tests.
        UserCenter.logout(RuntimeEnvironment.getApplication());
    }

    @Test
    public void recommendedGamesSubmitFollowsThePreselectedOnes() throws Exception {
        AppRunner app = new AppRunner();
        login(app, "zhangwei");

        Activity a = start(app, SubGameRecommendAty.class, new Intent());
        assertTrue(app.runUntil(() -> a.findViewById(R.id.cb_select) != null, 10000));
        // The first grid game is read before submitting. The activity must then finish with
        // RESULT_OK and the server must report that game as followed, so preselected games are
        // submitted without being tapped.
        String firstId = ((com.selnomex.bean.GameBean) ((android.widget.GridView) a.findViewById(R.id.mggv_content))
                .getAdapter().getItem(0)).game_id;
        a.findViewById(R.id.btn_submit).performClick();
        assertTrue(app.runUntil(a::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        assertTrue(subscribed(app, firstId));
    }
}
