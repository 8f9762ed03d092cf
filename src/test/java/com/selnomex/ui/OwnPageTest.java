/*
 * Tests the own-page fragment of HomeAty for a logged-in user against the server. The helper mine
 * logs in, starts HomeAty, clicks the mine tab and returns the visible
 * PersonalSelfHomepage2Fragment. The first test compares the fragment's texts with the user record
 * fetched straight from the server and checks which activity each entry starts. The second watches
 * the new-fans tip follow the message service's long poll, and the third checks the follow count
 * after a follow made on the dynamic tab. Follows are changed on the server, so tests set up or
 * undo the state they need, and logOut clears the login and the service property after each test.
 */
package com.selnomex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.selnomex.AppRunner;
import com.selnomex.base.UserCenter;
import com.selnomex.engine.CreditEngine;
import com.selnomex.engine.FollowEngine;
import com.selnomex.adapter.PraiseUserOfVideoAdapter;
import com.selnomex.ui.fragment.DynamicFragment;
import com.selnomex.ui.fragment.PersonalSelfHomepage2Fragment;
import com.selnomex.ui.fragment.RecommendFragment;
import com.selnomex.ui.fragment.UserCollectVideosFragment2;
import com.selnomex.ui.fragment.UserRecentVideosFragment2;
import com.selnomex.ui.fragment.UserSelfVideosFragment2;
import com.zendarel.yiyue.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;


/**
 * The own page (我的 tab of the home screen) logged in, against the stand-in server: the user's
 * counts, the screen each entry opens, and the new-fans tip that the message service's long poll sets.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OwnPageTest {

    /**
     * Returns null when no visible PersonalSelfHomepage2Fragment exists. The isHidden check skips
     * tab fragments that are kept in the manager but hidden.
     */
    private static PersonalSelfHomepage2Fragment mine(AppRunner app, String name) throws Exception {
        LoginAtyTest.loggedOut(app);
        VideoDetailsAtyTest.login(app, name, "pass1234");
        HomeAty home = (HomeAty) app.start(new Intent(RuntimeEnvironment.getApplication(), HomeAty.class));
        home.findViewById(R.id.rb_mine).performClick();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonalSelfHomepage2Fragment && !f.isHidden()) {
                return (PersonalSelfHomepage2Fragment) f;
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Clears the property set by the fans-tip test, so later tests in the same JVM start without
     * it.
     */
    @After
    public void logOut() {
        System.clearProperty("robolectric.bindRealServices");
        if (UserCenter.isLogin()) {
            UserCenter.logout(RuntimeEnvironment.getApplication());
        }
    }

    @Test
    public void showsTheUserAndEachEntryOpensItsScreen() throws Exception {
        AppRunner app = new AppRunner();
        PersonalSelfHomepage2Fragment mine = mine(app, "zhangwei");
        assertNotNull(mine);
        Activity home = mine.getActivity();
        View v = mine.getView();
        JSONObject me = HomeAtyTest.server("users/u1").getJSONObject("data");
        String nickname = me.getString("nickname");
        // The user name arriving is taken as the sign that the user data has loaded. The asserts
        // that follow read the page without waiting.
        assertTrue(app.runUntil(() -> nickname.equals(text(v, R.id.txt_user_name)), 10000));
        assertEquals(me.getString("signature"), text(v, R.id.tv_user_sign));
        // The expected count text is built through the same format string and
        // CreditEngine.getCredit4Show call, so display rounding does not need to be hard-coded.
        assertEquals(home.getString(R.string.txt_fanandidol_num1, CreditEngine.getCredit4Show(me.getInt("following_count"))),
                text(v, R.id.tvAttention));
        assertEquals(home.getString(R.string.txt_fanandidol_num2, CreditEngine.getCredit4Show(me.getInt("follower_count"))),
                text(v, R.id.tvFollow));
        AppRunner.screenshot(home, "own-page");

        // Pairs of a view id and the activity class it should start. The indices are used below: 5
        // is follow, 6 fans, 7 archive, 8 collect and 9 history.
        Object[][] entries = {
                {R.id.rl_mine_user_name, AccountAty.class}, {R.id.img_mine_head_edit, AccountAty.class},
                {R.id.iv_user_message, MessageCenterAty.class}, {R.id.viewTask, TaskAty.class},
                {R.id.viewSetting, SettingAty.class}, {R.id.viewFollow, PersonFansAndIdolAty.class},
                {R.id.viewFans, PersonFansAndIdolAty.class}, {R.id.viewArchive, UserSelfVideoAty.class},
                {R.id.viewCollect, UserCollectVideoAty.class}, {R.id.viewHistory, UserRecentVideoAty.class}};
        Intent[] opened = new Intent[entries.length];
        for (int i = 0; i < entries.length; i++) {
            v.findViewById((Integer) entries[i][0]).performClick();
            // getNextStartedActivity takes the next intent from the queue, so each click's intent
            // is read before the next click is made.
            opened[i] = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) entries[i][1]).getName(), opened[i].getComponent().getClassName());
        }
        // current_item picks the tab that opens: 0 for follows from the follow entry, 1 for fans
        // from the fans entry.
        assertEquals(0, opened[5].getIntExtra("current_item", -1));
        assertEquals(1, opened[6].getIntExtra("current_item", -1));
        assertEquals("u1", opened[6].getStringExtra("userId"));
        assertEquals(me.getInt("video_count"), opened[7].getIntExtra("count", -1));
        assertEquals(me.getInt("favor_count"), opened[8].getIntExtra("count", -1));
        // Starts the intents opened[7] to opened[9] in turn and checks which fragment class each
        // SingleFragmentAty hosts, in the same order as lists.
        Class<?>[] lists = {UserSelfVideosFragment2.class, UserCollectVideosFragment2.class, UserRecentVideosFragment2.class};
        for (int i = 0; i < lists.length; i++) {
            Activity list = app.start(opened[7 + i]);
            assertEquals(lists[i], ((SingleFragmentAty) list).mFragment.getClass());
            assertFalse(list.isFinishing());
        }
    }

    @Test
    public void newFansTipShowsAfterTheLongPollAndClearsWhenFansAreOpened() throws Exception {
        // the system's part: a bound service is created and handed to the activity that binds it
        System.setProperty("robolectric.bindRealServices", "true");
        AppRunner app = new AppRunner();
        PersonalSelfHomepage2Fragment mine = mine(app, "zhangwei");
        Activity home = mine.getActivity();
        View tip = mine.getView().findViewById(R.id.v_user_fans_tip);
        View fans = mine.getView().findViewById(R.id.viewFans);
        // the long poll hands over any earlier news first; opening the fans clears the tip
        app.run(1500);
        fans.performClick();
        assertEquals(View.GONE, tip.getVisibility());
        // Takes the intent the first click started off the queue, so the later check reads the
        // second click's intent.
        shadowOf(home).getNextStartedActivity();

        // liuyang (u4) follows zhangwei (u1)
        String ut = HomeAtyTest.server("users/login?name=liuyang&password=pass1234").getJSONObject("data").getString("ut");
        // A status of 0 is what this test requires from the follow call before it waits for the
        // tip.
        assertEquals(0, HomeAtyTest.server("user/opt/follow-user?target_user_id=u1&ut=" + ut).getInt("status"));
        // The finally block undoes the follow even when an assert fails, so u1's fans are back as
        // before for other tests.
        try {
            assertTrue(app.runUntil(() -> tip.getVisibility() == View.VISIBLE, 10000));
            assertTrue(FollowEngine.hasFansNewTip(home));
            AppRunner.screenshot(home, "own-page-fans-tip");

            fans.performClick();
            assertEquals(PersonFansAndIdolAty.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            assertEquals(View.GONE, tip.getVisibility());
            assertFalse(FollowEngine.hasFansNewTip(home));
        } finally {
            HomeAtyTest.server("user/opt/unfollow-user?target_user_id=u1&ut=" + ut);
        }
    }

    @Test
    public void followCountCatchesUpWithAFollowMadeOnTheFollowTab() throws Exception {
        // liuyang (u4) stops following lina (u2), so the 动态 tab recommends users to follow
        String ut = HomeAtyTest.server("users/login?name=liuyang&password=pass1234").getJSONObject("data").getString("ut");
        // Runs before the app starts, so the page loads with the zero follow count that the next
        // poll expects; the result is not checked.
        HomeAtyTest.server("user/opt/unfollow-user?target_user_id=u2&ut=" + ut);
        AppRunner app = new AppRunner();
        PersonalSelfHomepage2Fragment mine = mine(app, "liuyang");
        HomeAty home = (HomeAty) mine.getActivity();
        assertTrue(app.runUntil(() -> "关注 0".equals(text(mine.getView(), R.id.tvAttention)), 10000));

        home.findViewById(R.id.rb_dynamic).performClick();
        app.run(300);
        // Looks up the dynamic fragment by the tag built from HomeAty.INDEX_DYNAMIC.
        DynamicFragment dynamic = (DynamicFragment) home.getSupportFragmentManager().findFragmentByTag("home_tab_" + HomeAty.INDEX_DYNAMIC);
        RecommendFragment recommended = null;
        // Keeps the last RecommendFragment among the children. If there is none, recommended stays
        // null and getListView throws.
        for (Fragment f : dynamic.getChildFragmentManager().getFragments()) {
            recommended = f instanceof RecommendFragment ? (RecommendFragment) f : recommended;
        }
        android.widget.ListAdapter la = recommended.getListView().getAdapter();
        PraiseUserOfVideoAdapter rows = (PraiseUserOfVideoAdapter) (la instanceof android.widget.HeaderViewListAdapter
                ? ((android.widget.HeaderViewListAdapter) la).getWrappedAdapter() : la);
        assertTrue(app.runUntil(() -> PersonFansAndIdolAtyTest.indexOf(rows, "u2") >= 0, 10000));
        // Builds a fresh row view for u2's position with getView and clicks its btn_opt button;
        // this click is the follow the test counts.
        rows.getView(PersonFansAndIdolAtyTest.indexOf(rows, "u2"), null, null).findViewById(R.id.btn_opt).performClick();

        home.findViewById(R.id.rb_mine).performClick();
        // After switching back to the mine tab, the follow text must reach the count of 1 within
        // 10000 ms.
        assertTrue(app.runUntil(() -> "关注 1".equals(text(mine.getView(), R.id.tvAttention)), 10000));
        AppRunner.screenshot(home, "own-page-after-follow");
    }
}
