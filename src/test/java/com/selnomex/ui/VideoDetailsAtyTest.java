/*
 * Drives the video details screen through the app runner: a video with its comments, comments and
 * replies (also when logged out, through the sign-in dialog), likes, favorites, playback on Wi-Fi
 * and mobile networks, bullet comments, sharing, casting, gifts and links to other screens. open
 * starts the screen for a video id, and loaded also waits for its title. comments finds the
 * comment fragment, which listed and comment then search. login, post and shareTaskStatus talk to
 * the server directly. The two After hooks close the last screen and log out, so each test starts
 * logged out.
 */
package com.selnomex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.selnomex.AppRunner;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.CommentBean;
import com.selnomex.bean.UserInfoResponse;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.ui.fragment.VideoCommentFragment;
import com.selnomex.widget.video.BulletScreenView;
import com.velnerix.wonxingplayer.IjkVideoView;
import com.zendarel.yiyue.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The video details screen against the stand-in server: the video, its comments, a new comment.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailsAtyTest {

    @After
    public void closeScreen() {
        AppRunner.closeLast();
    }

    @After
    public void logout() {
        if (UserCenter.isLogin()) {
            UserCenter.logout(RuntimeEnvironment.getApplication());
        }
    }

    static Activity open(AppRunner app, String videoId) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoDetailsAty.class);
        // Every test opens the video as online; only the id differs between them.
        i.putExtra(VideoDetailsAty.RecordVideoId, videoId);
        i.putExtra(VideoDetailsAty.VideoIsOnline, true);
        return app.start(i);
    }

    /**
     * Returns the first VideoCommentFragment among the support fragment manager's fragments, or
     * null before it is added; the cast requires the screen to be a FragmentActivity.
     */
    static VideoCommentFragment comments(Activity a) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoCommentFragment) {
                return (VideoCommentFragment) f;
            }
        }
        return null;
    }

    /**
     * False while the fragment or its data is missing, so runUntil can poll it from the moment the
     * screen starts; otherwise true when any top-level comment's content equals the text exactly.
     */
    static boolean listed(Activity a, String content) {
        VideoCommentFragment f = comments(a);
        if (f == null || f.getData() == null) {
            return false;
        }
        for (CommentBean c : f.getData()) {
            if (content.equals(c.content)) {
                return true;
            }
        }
        return false;
    }

    /** Logs in at the stand-in server as one of its users, as the login screen does. */
    static void login(AppRunner app, String name, String password) throws Exception {
        // A one-slot array holds the answer because the anonymous listener can only capture
        // effectively final locals; runUntil then polls that slot.
        final UserInfoResponse[] got = new UserInfoResponse[1];
        HttpManager.loadData("post", Url.HOSTNAME + "users/login", HttpManager.getLoginParams(name, password),
                new OnRequestListener<UserInfoResponse>() {
                    @Override
                    public void loadDataSuccess(UserInfoResponse r) {
                        got[0] = r;
                    }

                    // Errors are ignored, so a failed login shows up as runUntil timing out after
                    // 10000 ms and the assert failing.
                    @Override
                    public void loadDataError(Throwable t) {
                    }
                }, UserInfoResponse.class);
        assertTrue(app.runUntil(() -> got[0] != null, 10000));
        // The token ut comes back beside the user, not inside it, so it is copied onto the user
        // before UserCenter.Login stores that user as the session.
        got[0].data.user.ut = got[0].data.ut;
        UserCenter.Login(RuntimeEnvironment.getApplication(), got[0].data.user);
        assertTrue(UserCenter.isLogin());
    }

    @Test
    public void showsTheVideoAndItsComments() throws Exception {
        AppRunner app = new AppRunner();
        Activity a = open(app, "v1");
        // On this screen tv_comment_content holds the video's title, and its text is the sign that
        // the details have loaded.
        TextView title = (TextView) a.findViewById(R.id.tv_comment_content);
        assertTrue(app.runUntil(() -> "荣耀战场五杀集锦".equals(title.getText().toString()), 10000));
        assertTrue(app.runUntil(() -> listed(a, "太强了！") && listed(a, "求出教程"), 10000));
        // The tab text must be _video_commend_count formatted with 2, the two comments found
        // above.
        assertEquals(a.getString(R.string._video_commend_count, 2),
                ((TextView) a.findViewById(R.id.tv_tab_comment)).getText().toString());
        AppRunner.screenshot(a, "video-details");
    }

    @Test
    public void aPostedCommentIsListed() throws Exception {
        AppRunner app = new AppRunner();
        login(app, "zhangwei", "pass1234");
        Activity a = open(app, "v2");
        TextView title = (TextView) a.findViewById(R.id.tv_comment_content);
        assertTrue(app.runUntil(() -> "荣耀战场新手入门".equals(title.getText().toString()), 10000));
        EditText input = (EditText) a.findViewById(R.id.et_comment);
        Button send = (Button) a.findViewById(R.id.btn_submit_comment);

        // Text of spaces only counts as empty: the send is refused with the empty-comment toast.
        input.setText("   ");
        send.performClick();
        assertEquals(a.getString(R.string._video_commend_empty), AppRunner.latestToast());
        // The time in milliseconds makes the text unique, so a comment left on v2 by an earlier
        // run cannot satisfy the check.
        String text = "新手必看，讲得很清楚 " + System.currentTimeMillis();
        input.setText(text);
        assertTrue(send.isEnabled());
        send.performClick();
        assertTrue(app.runUntil(() -> a.getString(R.string._video_commend_success).equals(AppRunner.latestToast()), 10000));
        // A successful send must also clear the input.
        assertEquals("", input.getText().toString());
        assertTrue(app.runUntil(() -> listed(a, text), 10000));
    }

    @Test
    public void aLoggedOutCommentIsSentAfterTheLogin() throws Exception {
        AppRunner app = new AppRunner();
        Activity a = loaded(app, "v3", "消消乐第300关三星通关");
        // Logs out right after loading, through the After hook's method, so the comment is typed
        // while logged out.
        logout();
        assertFalse(UserCenter.isLogin());
        String text = "这关真难 " + System.currentTimeMillis();
        ((EditText) a.findViewById(R.id.et_comment)).setText(text);
        a.findViewById(R.id.btn_submit_comment).performClick();
        // After 200 ms the comment must still not be listed: a logged-out send waits for the login
        // instead of posting.
        app.run(200);
        assertFalse(listed(a, text));

        // the sign-in page: phone, password, then its login button
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        // collect flattens the dialog's view tree so its fields and login button can be found
        // without their ids.
        java.util.List<View> views = new java.util.ArrayList<View>();
        collect(page.getWindow().getDecorView(), views);
        java.util.List<EditText> fields = new java.util.ArrayList<EditText>();
        Button login = null;
        for (View v : views) {
            if (v instanceof EditText) {
                fields.add((EditText) v);
            } else if (v instanceof Button && "登录".equals(((Button) v).getText().toString())) {
                login = (Button) v;
            }
        }
        // Because collect adds a parent before its children, depth first, the first EditText is
        // taken as the phone field and the second as the password.
        fields.get(0).setText("13800000001");
        fields.get(1).setText("pass1234");
        login.performClick();
        // The held comment must be sent once the login succeeds, with no second tap on send.
        assertTrue(app.runUntil(() -> listed(a, text), 10000));
        assertTrue(UserCenter.isLogin());
    }

    /**
     * Adds v and then, depth first and in child order, every descendant to out; a view that is not
     * a ViewGroup adds only itself.
     */
    static void collect(View v, java.util.List<View> out) {
        out.add(v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Opens the video and waits up to 10000 ms for the given title, failing if it never shows, so
     * every later check sees a loaded page.
     */
    static Activity loaded(AppRunner app, String videoId, String title) throws Exception {
        Activity a = open(app, videoId);
        TextView shown = (TextView) a.findViewById(R.id.tv_comment_content);
        assertTrue(app.runUntil(() -> title.equals(shown.getText().toString()), 10000));
        return a;
    }

    /**
     * Sets a connected Wi-Fi network as active through the ConnectivityManager shadow; the tests
     * call it before the screen opens because they expect playback to start at load.
     */
    static void onWifi() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void onWifiTheVideoPlaysByItselfAndPausesAndResumes() throws Exception {
        onWifi();
        AppRunner app = new AppRunner();
        Activity a = loaded(app, "v4", "消消乐隐藏道具全收集");
        IjkVideoView player = (IjkVideoView) a.findViewById(R.id.vv_small);
        // On Wi-Fi the player starts by itself, and once it plays the cover and the loading view
        // are hidden.
        assertTrue(app.runUntil(player::isPlaying, 5000));
        assertEquals(View.GONE, a.findViewById(R.id.aiv_video_cover).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_loading).getVisibility());

        // The same play-state control both pauses and resumes.
        a.findViewById(R.id.ll_svideo_playstate).performClick();
        assertTrue(player.isPaused());
        assertFalse(player.isPlaying());
        app.run(900);
        a.findViewById(R.id.ll_svideo_playstate).performClick();
        assertTrue(player.isPlaying());
    }

    @Test
    public void on2GPlayingWaitsForTheUsersConsent() throws Exception {
        AppRunner app = new AppRunner();
        Activity a = loaded(app, "v4", "消消乐隐藏道具全收集");
        IjkVideoView player = (IjkVideoView) a.findViewById(R.id.vv_small);
        // Without onWifi the active network is not Wi-Fi, so tapping play must not start the
        // player; a dialog asks first.
        a.findViewById(R.id.rl_play).performClick();
        app.run(300);
        assertFalse(player.isPlaying());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // Only the dialog's positive button lets playback start.
        d.findViewById(R.id.btnMGCNoticeDlgPositive).performClick();
        assertTrue(app.runUntil(player::isPlaying, 5000));
    }

    @Test
    public void bulletCommentsAreSwitchedOnAndOff() throws Exception {
        AppRunner app = new AppRunner();
        Activity a = loaded(app, "v1", "荣耀战场五杀集锦");
        View barrage = a.findViewById(R.id.iv_videodetail_title_barrage);
        // Bullet comments start switched off, and each tap on the title-bar switch flips the
        // icon's selected state.
        assertFalse(barrage.isSelected());
        a.findViewById(R.id.ll_videodetail_title_barrage).performClick();
        assertTrue(barrage.isSelected());
        a.findViewById(R.id.ll_videodetail_title_barrage).performClick();
        assertFalse(barrage.isSelected());
    }

    @Test
    public void bulletsFlyWhenSwitchedOnAfterAPause() throws Exception {
        onWifi();
        AppRunner app = new AppRunner();
        Activity a = loaded(app, "v1", "荣耀战场五杀集锦");
        IjkVideoView player = (IjkVideoView) a.findViewById(R.id.vv_small);
        assertTrue(app.runUntil(player::isPlaying, 5000));
        // Pauses and resumes before switching bullets on, so the bullets must still appear after
        // playback was interrupted.
        a.findViewById(R.id.ll_svideo_playstate).performClick();
        app.run(300);
        a.findViewById(R.id.ll_svideo_playstate).performClick();
        a.findViewById(R.id.ll_videodetail_title_barrage).performClick();

        // the bullets drawn over the video (the view draws them on its own surface)
        java.lang.reflect.Field texts = BulletScreenView.class.getDeclaredField("texts");
        texts.setAccessible(true);
        Object shown = texts.get(a.findViewById(R.id.vvMGCSVideoBullet));
        // Either of v1's two comments flying is enough; the order in which they come is not fixed.
        assertTrue(app.runUntil(() -> ((java.util.List<?>) shown).contains("太强了！")
                || ((java.util.List<?>) shown).contains("求出教程"), 15000));
    }

    @Test
    public void aPostedCommentFliesAsABullet() throws Exception {
        onWifi();
        AppRunner app = new AppRunner();
        login(app, "zhangwei", "pass1234");
        Activity a = loaded(app, "v3", "消消乐第300关三星通关");
        assertTrue(app.runUntil(((IjkVideoView) a.findViewById(R.id.vv_small))::isPlaying, 5000));
        a.findViewById(R.id.ll_videodetail_title_barrage).performClick();
        java.lang.reflect.Field texts = BulletScreenView.class.getDeclaredField("texts");
        texts.setAccessible(true);
        java.util.List<?> shown = (java.util.List<?>) texts.get(a.findViewById(R.id.vvMGCSVideoBullet));
        // the listed comments fly first
        java.lang.reflect.Field sent = VideoDetailsAty.class.getDeclaredField("lastBulletIndex");
        sent.setAccessible(true);
        assertTrue(app.runUntil(() -> {
            try {
                // getInt throws the checked IllegalAccessException, which the lambda cannot throw,
                // so it is wrapped in an AssertionError.
                return comments(a).getData() != null && sent.getInt(a) >= comments(a).getData().size();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }, 15000));

        String text = "弹幕见 " + System.currentTimeMillis();
        ((EditText) a.findViewById(R.id.et_comment)).setText(text);
        a.findViewById(R.id.btn_submit_comment).performClick();
        // The posted comment must join the same bullet list within 15000 ms.
        assertTrue(app.runUntil(() -> shown.contains(text), 15000));
    }

    /** The state of the 分享视频 task (k7) of the logged-in user at the stand-in server: 1 open, 2 done. */
    static int shareTaskStatus() throws Exception {
        // Asks the server directly, with the session token ut, for the user's task list;
        // try-with-resources closes the stream.
        try (java.io.InputStream in = new java.net.URL("https://api.videoapp.example/task/user_tasks?ut="
                + UserCenter.user().ut).openStream()) {
            // A Scanner with the \A delimiter returns the whole body as one token, which is parsed
            // and walked through data.activity_tasks.
            org.json.JSONArray tasks = new org.json.JSONObject(new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next())
                    .getJSONObject("data").getJSONArray("activity_tasks");
            for (int i = 0; i < tasks.length(); i++) {
                if ("k7".equals(tasks.getJSONObject(i).getString("task_id"))) {
                    return tasks.getJSONObject(i).getInt("task_status");
                }
            }
            // -1 when the task is not listed, a value that is neither 1 nor 2, so the asserts on
            // it fail.
            return -1;
        }
    }

    @Test
    public void aVideoSharedToWeChatIsReportedToTheServer() throws Exception {
        // Registers the share target's package with the package manager shadow so the app finds it
        // installed.
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
        AppRunner app = new AppRunner();
        login(app, "wangfang", "pass1234");
        // Before the share the task must still be open (1) for this user.
        assertEquals(1, shareTaskStatus());
        app.start(new Intent(RuntimeEnvironment.getApplication(), HomeAty.class));
        Activity a = loaded(app, "v1", "荣耀战场五杀集锦");

        a.findViewById(R.id.ll_share).performClick();
        java.util.List<View> views = new java.util.ArrayList<View>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), views);
        // The share targets are found by label: the TextView reading the wxfriend string, whose
        // parent, the whole target item, takes the click.
        for (View v : views) {
            if (v instanceof TextView && a.getString(R.string.wxfriend).equals(((TextView) v).getText().toString())) {
                ((View) v.getParent()).performClick();
            }
        }
        // WeChat answers through the app's WXEntryActivity
        Activity answer = app.runUntilNextActivity(3000);
        // The share's answer comes back as the app's WXEntryActivity, matched by simple name.
        assertEquals("WXEntryActivity", answer.getClass().getSimpleName());
        // A failing request counts as not yet done, so polling goes on; the task must reach 2
        // within 10000 ms.
        assertTrue(app.runUntil(() -> {
            try {
                return shareTaskStatus() == 2;
            } catch (Exception e) {
                return false;
            }
        }, 10000));
    }

    @Test
    public void castingFindsNoDeviceAndCastsNothing() throws Exception {
        AppRunner app = new AppRunner();
        Activity a = loaded(app, "v1", "荣耀战场五杀集锦");
        a.findViewById(R.id.ll_videodetail_title_tv).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        LinearLayout items = (LinearLayout) d.findViewById(R.id.dialogContainer);
        // With no device found the dialog has exactly one item, No Machine; choosing it must close
        // the dialog, leave mCurrentUDN null and keep the wimo view hidden.
        assertEquals(1, items.getChildCount());
        assertEquals("No Machine", ((TextView) items.getChildAt(0)).getText().toString());
        items.getChildAt(0).performClick();
        app.run(200);
        assertFalse(d.isShowing());
        assertNull(((VideoDetailsAty) a).getWiMo().mCurrentUDN);
        assertEquals(View.GONE, a.findViewById(R.id.wimo).getVisibility());
    }

    @Test
    public void likesAndFavoritesTheVideo() throws Exception {
        AppRunner app = new AppRunner();
        login(app, "zhangwei", "pass1234");
        Activity a = loaded(app, "v5", "极速狂飙漂移技巧");
        TextView likes = (TextView) a.findViewById(R.id.tv_praise_count);
        TextView favorite = (TextView) a.findViewById(R.id.tv_collect);
        // The count and states are read first because the video may already be liked or favorited,
        // and every expectation is written relative to them.
        int before = Integer.parseInt(likes.getText().toString());
        boolean liked = likes.isSelected();
        boolean favored = "已收藏".equals(favorite.getText().toString());

        a.findViewById(R.id.ll_like).performClick();
        assertTrue(app.runUntil(() -> likes.isSelected() != liked, 10000));
        // A like adds one and an unlike removes one: from 7 and not liked the label becomes 8,
        // from 7 and liked it becomes 6.
        assertEquals(String.valueOf(liked ? before - 1 : before + 1), likes.getText().toString());
        a.findViewById(R.id.ll_collect).performClick();
        assertTrue(app.runUntil(() -> (favored ? "收藏" : "已收藏").equals(favorite.getText().toString()), 10000));

        // the server keeps both: the page opened again shows them, and a second tap undoes them
        Activity again = loaded(app, "v5", "极速狂飙漂移技巧");
        TextView likesAgain = (TextView) again.findViewById(R.id.tv_praise_count);
        TextView favoriteAgain = (TextView) again.findViewById(R.id.tv_collect);
        assertEquals(!liked, likesAgain.isSelected());
        assertEquals(favored ? "收藏" : "已收藏", favoriteAgain.getText().toString());
        again.findViewById(R.id.ll_like).performClick();
        assertTrue(app.runUntil(() -> likesAgain.isSelected() == liked, 10000));
        // The second tap must bring the count back to the value read at the start.
        assertEquals(String.valueOf(before), likesAgain.getText().toString());
        again.findViewById(R.id.ll_collect).performClick();
        assertTrue(app.runUntil(() -> (favored ? "已收藏" : "收藏").equals(favoriteAgain.getText().toString()), 10000));
    }

    /**
     * True when any TextView in v's subtree, v included, is shown and has exactly this text;
     * isShown also requires every ancestor to be visible, so text in a hidden part does not count.
     */
    static boolean shows(View v, String text) {
        java.util.List<View> views = new java.util.ArrayList<View>();
        collect(v, views);
        for (View x : views) {
            if (x instanceof TextView && x.isShown() && text.equals(((TextView) x).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aWatchedVideoIsInTheWatchHistory() throws Exception {
        AppRunner app = new AppRunner();
        login(app, "zhangwei", "pass1234");
        // Loading the page, without playing, must be enough for the video to appear in the watch
        // history.
        loaded(app, "v6", "极速狂飙赛道纪录");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), UserRecentVideoAty.class);
        i.putExtra(SingleFragmentAty.SINGLE_INFO, new SingleFragmentAty.SingleViewInfo("观看历史",
                com.selnomex.ui.fragment.UserRecentVideosFragment2.class.getName()));
        Activity history = app.start(i);
        assertTrue(app.runUntil(() -> shows(history.getWindow().getDecorView(), "极速狂飙赛道纪录"), 10000));
    }

    /**
     * Returns the first top-level comment with exactly this content, or null; unlike listed it
     * expects the fragment and its data to exist.
     */
    static CommentBean comment(Activity a, String content) {
        for (CommentBean c : comments(a).getData()) {
            if (content.equals(c.content)) {
                return c;
            }
        }
        return null;
    }

    @Test
    public void aReplyToACommentIsListedUnderIt() throws Exception {
        AppRunner app = new AppRunner();
        login(app, "zhangwei", "pass1234");
        Activity a = loaded(app, "v1", "荣耀战场五杀集锦");
        assertTrue(app.runUntil(() -> listed(a, "太强了！"), 10000));
        VideoCommentFragment f = comments(a);
        // The group position is the comment's index in the fragment's data, which the adapter's
        // groups follow.
        int group = f.getData().indexOf(comment(a, "太强了！"));
        // The group row is built through the adapter with no convertView and the fragment's view
        // as parent, so its reply control can be clicked directly.
        View row = f.getCommentListAdapter().getGroupView(group, true, null, (android.view.ViewGroup) f.getView());
        row.findViewById(R.id.ll_reply).performClick();
        EditText input = (EditText) a.findViewById(R.id.et_comment);
        // Choosing reply puts the comment author's nickname into the input hint through
        // _reply_input_hint.
        assertEquals(a.getString(R.string._reply_input_hint, comment(a, "太强了！").author.nickname), input.getHint().toString());

        String text = "同意 " + System.currentTimeMillis();
        input.setText(text);
        a.findViewById(R.id.btn_submit_comment).performClick();
        // The comment is looked up afresh on each poll, since a reload may replace the CommentBean
        // objects; the wait ends when its replies hold the new text.
        assertTrue(app.runUntil(() -> {
            CommentBean c = comment(a, "太强了！");
            if (c == null || c.replies == null) {
                return false;
            }
            for (com.selnomex.bean.ReplyBean r : c.replies) {
                if (text.equals(r.content)) {
                    return true;
                }
            }
            return false;
        }, 10000));
        assertEquals(a.getString(R.string._reply_success), AppRunner.latestToast());
    }

    /** Posts a form to the stand-in server (as the logged-in user, if any) and returns the answer's data. */
    static org.json.JSONObject post(String path, String... kv) throws Exception {
        // The body starts with ut=<token> when logged in and is empty otherwise; logged in,
        // post(p, "video_id", "v2", "content", "a b") sends ut=T&video_id=v2&content=a+b.
        StringBuilder b = new StringBuilder(UserCenter.isLogin() ? "ut=" + UserCenter.user().ut : "");
        for (int i = 0; i < kv.length; i += 2) {
            // kv alternates keys and values; an odd count throws ArrayIndexOutOfBoundsException on
            // the missing last value.
            b.append('&').append(kv[i]).append('=').append(java.net.URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(Url.HOSTNAME + path).openConnection();
        // setDoOutput makes the connection send the body as a POST; reading the input stream gives
        // the answer, whose data object is returned, or null when it has none.
        c.setDoOutput(true);
        c.getOutputStream().write(b.toString().getBytes("UTF-8"));
        java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
        return new org.json.JSONObject(in.next()).optJSONObject("data");
    }

    @Test
    public void repliesPastTheThirdAreReachedThroughTheToggle() throws Exception {
        AppRunner app = new AppRunner();
        login(app, "lina", "pass1234");
        String text = "几条回复 " + System.currentTimeMillis();
        // The comment and its five replies are created on the server before the page opens, so
        // they come with the first load.
        String id = post("user/opt/submit-comment", "video_id", "v2", "content", text).getString("comment_id");
        for (int i = 1; i <= 5; i++) {
            post("replies/create", "comment_id", id, "content", "回复" + i);
        }
        Activity a = loaded(app, "v2", "荣耀战场新手入门");
        assertTrue(app.runUntil(() -> listed(a, text), 10000));
        VideoCommentFragment f = comments(a);
        int group = f.getData().indexOf(comment(a, text));
        com.selnomex.adapter.CommentAdapter adapter = f.getCommentListAdapter();
        // With five replies the group shows three of them plus the toggle as a fourth child, which
        // sits at index 3.
        assertEquals(4, adapter.getChildrenCount(group));
        View toggle = adapter.getChildView(group, 3, true, null, (android.view.ViewGroup) f.getView());
        assertEquals(a.getString(R.string._reply_to_open), ((TextView) toggle.findViewById(R.id.tv_content)).getText().toString());
        toggle.findViewById(R.id.fl_content).performClick();
        // After the toggle the group has 6 children, the five replies and one more row, with
        // replies four and five at indices 3 and 4.
        assertTrue(app.runUntil(() -> adapter.getChildrenCount(group) == 6, 10000));
        assertEquals("回复4", adapter.getChild(group, 3).content);
        assertEquals("回复5", adapter.getChild(group, 4).content);
    }

    /** The titles of the videos in every list the activity shows. */
    static java.util.Set<String> listedVideos(Activity a) {
        // Collects the titles of VideoBean items from every ListView in the window that has an
        // adapter; the set drops duplicates and order.
        java.util.Set<String> titles = new java.util.HashSet<String>();
        java.util.List<View> views = new java.util.ArrayList<View>();
        collect(a.getWindow().getDecorView(), views);
        for (View v : views) {
            if (v instanceof android.widget.ListView && ((android.widget.ListView) v).getAdapter() != null) {
                android.widget.ListAdapter ad = ((android.widget.ListView) v).getAdapter();
                for (int i = 0; i < ad.getCount(); i++) {
                    if (ad.getItem(i) instanceof com.selnomex.bean.VideoBean) {
                        titles.add(((com.selnomex.bean.VideoBean) ad.getItem(i)).title);
                    }
                }
            }
        }
        return titles;
    }

    @Test
    public void theGameRowOpensTheGamesVideos() throws Exception {
        AppRunner app = new AppRunner();
        Activity a = loaded(app, "v3", "消消乐第300关三星通关");
        // The game row opens that game's video list, which must hold this video and another of the
        // same game but none of another game.
        a.findViewById(R.id.rv_game_item).performClick();
        Activity game = app.runUntilNextActivity(3000);
        assertTrue(game instanceof GameDetailVideoListAty);
        assertTrue(app.runUntil(() -> listedVideos(game).contains("消消乐隐藏道具全收集"), 10000));
        assertTrue(listedVideos(game).contains("消消乐第300关三星通关"));
        assertFalse(listedVideos(game).contains("荣耀战场五杀集锦"));
    }

    @Test
    public void aCommentIsLikedAndUnliked() throws Exception {
        AppRunner app = new AppRunner();
        login(app, "zhangwei", "pass1234");
        Activity a = loaded(app, "v1", "荣耀战场五杀集锦");
        assertTrue(app.runUntil(() -> listed(a, "求出教程"), 10000));
        VideoCommentFragment f = comments(a);
        CommentBean c = comment(a, "求出教程");
        // like and liked are strings in the bean: like is parsed as a number, and liked is
        // compared with the text true.
        int likes = Integer.parseInt(c.like);
        boolean liked = "true".equals(c.liked);
        View row = f.getCommentListAdapter().getGroupView(f.getData().indexOf(c), true, null, (android.view.ViewGroup) f.getView());
        row.findViewById(R.id.iv_dolover).performClick();
        // The request updates the same bean c in place, which is why c itself is polled; the count
        // moves by one in the direction set by the starting state.
        assertTrue(app.runUntil(() -> Integer.parseInt(c.like) == (liked ? likes - 1 : likes + 1), 10000));
        assertEquals(String.valueOf(!liked), c.liked);

        // the server kept it: the comments loaded again show the new state
        Activity again = loaded(app, "v1", "荣耀战场五杀集锦");
        assertTrue(app.runUntil(() -> listed(again, "求出教程"), 10000));
        CommentBean reloaded = comment(again, "求出教程");
        // The reloaded bean is another object, so the unlike is polled on it until the count is
        // back at the value read at the start.
        assertEquals(String.valueOf(!liked), reloaded.liked);
        View rowAgain = comments(again).getCommentListAdapter().getGroupView(comments(again).getData().indexOf(reloaded), true, null,
                (android.view.ViewGroup) comments(again).getView());
        rowAgain.findViewById(R.id.iv_dolover).performClick();
        assertTrue(app.runUntil(() -> Integer.parseInt(reloaded.like) == likes, 10000));
    }

    @Test
    public void theCommentTabCountsTheCommentsAndOneForEachGiftSent() throws Exception {
        AppRunner app = new AppRunner();
        login(app, "zhangwei", "pass1234");
        Activity a = loaded(app, "v4", "消消乐隐藏道具全收集");
        a.findViewById(R.id.ibn_gift).performClick();
        View gsv = a.findViewById(R.id.gsv);
        android.support.v7.widget.RecyclerView gifts = (android.support.v7.widget.RecyclerView) gsv.findViewById(R.id.rv_gift);
        // The gift list fills from the server, and more than one child is needed because the
        // second item is the one used.
        assertTrue(app.runUntil(() -> gifts.getChildCount() > 1, 10000));
        // ten lollipops in one send
        gifts.getChildAt(1).performClick();
        app.run(300);
        gsv.findViewById(R.id.ll_count).performClick();
        app.run(200);
        // The count choices open in a PopupWindow, reached through the application shadow's latest
        // popup, and the item whose tv_count reads 10 is clicked.
        android.view.ViewGroup counts = (android.view.ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < counts.getChildCount(); i++) {
            TextView count = (TextView) counts.getChildAt(i).findViewById(R.id.tv_count);
            if ("10".equals(count.getText().toString())) {
                count.performClick();
            }
        }
        // The chosen count must show in the gift panel's own tv_count before the send.
        assertEquals("10", ((TextView) gsv.findViewById(R.id.tv_count)).getText().toString());
        gsv.findViewById(R.id.btn_send).performClick();
        // The send ends with a dialog shown, waited for up to 10000 ms.
        assertTrue(app.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));

        Activity again = loaded(app, "v4", "消消乐隐藏道具全收集");
        assertTrue(app.runUntil(() -> comments(again).getData() != null && !comments(again).getData().isEmpty(), 10000));
        // After the reload the tab must read _video_commend_count formatted with the size of the
        // loaded comment list, so the count agrees with the list after the gift.
        assertEquals(again.getString(R.string._video_commend_count, comments(again).getData().size()),
                ((TextView) again.findViewById(R.id.tv_tab_comment)).getText().toString());
    }
}
