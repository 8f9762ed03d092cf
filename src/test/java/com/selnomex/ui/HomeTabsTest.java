/*
 * Opens HomeAty on a chosen tab through the home_index extra, and opens ELiteAty and AboutUsAty
 * directly. It then checks each screen's lists against answers that HomeAtyTest.server fetches.
 * find scans any fragment list by class, so it serves both the activity's manager and
 * DynamicFragment's child manager, as followFeed shows. Lists are scrolled one position at a time
 * so rows that exist only on screen can be read, and texts walks a view tree for every TextView
 * with a given id. The After method logs out so a login from one test does not reach the next.
 */
package com.selnomex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnomex.AppRunner;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.GameHomeTypeBean;
import com.selnomex.bean.VideoBean;
import com.selnomex.ui.fragment.ChannelFragment2;
import com.selnomex.ui.fragment.Dynamic_Attention_VideoListFragment;
import com.selnomex.ui.fragment.DynamicFragment;
import com.selnomex.ui.fragment.EliteFragment;
import com.selnomex.ui.fragment.LiveListFragment;
import com.selnomex.ui.fragment.LiveTabFragment;
import com.zendarel.yiyue.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel, live and follow tabs of the home screen, the elite list and the about page, against
 * the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> cls) {
        // Returns the first fragment of the given class, or null when none matches.
        for (Fragment f : fragments) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    private static HomeAty home(AppRunner app, int index) throws Exception {
        // home_index picks the tab shown first. HomeAty's INDEX_ constants name the values.
        return (HomeAty) app.start(new Intent(RuntimeEnvironment.getApplication(), HomeAty.class).putExtra("home_index", index));
    }

    @After
    public void logOut() {
        if (UserCenter.isLogin()) {
            UserCenter.logout(RuntimeEnvironment.getApplication());
        }
    }

    @Test
    public void channelPageShowsTheServersGameModules() throws Exception {
        AppRunner app = new AppRunner();
        HomeAty home = home(app, HomeAty.INDEX_CHANNEL);
        ChannelFragment2 channel = find(home.getSupportFragmentManager().getFragments(), ChannelFragment2.class);
        assertNotNull(channel);
        JSONArray modules = HomeAtyTest.server("games/home").getJSONObject("data").getJSONArray("modules");
        // the hot group comes first, then one group a module
        assertTrue(app.runUntil(() -> channel.getXListView().getExpandableListAdapter() != null
                && channel.getXListView().getExpandableListAdapter().getGroupCount() == modules.length() + 1, 10000));
        // Group 0 is the hot group, so module i is compared with group i + 1.
        ExpandableListAdapter adapter = channel.getXListView().getExpandableListAdapter();
        for (int i = 0; i < modules.length(); i++) {
            assertEquals(modules.getJSONObject(i).getString("name"), ((GameHomeTypeBean) adapter.getGroup(i + 1)).name);
        }

        // the user scrolls the whole list into view: each module's games are drawn
        ListView list = channel.getXListView();
        List<String> shown = new ArrayList<>();
        View lastGame = null;
        // Each position is selected, followed by a short run, so every row gets built at some
        // point. Only on-screen rows are children, so names are collected at each step and may
        // repeat.
        for (int p = 0; p < list.getCount(); p++) {
            list.setSelection(p);
            app.run(50);
            for (int c = 0; c < list.getChildCount(); c++) {
                for (TextView name : texts(list.getChildAt(c), R.id.tv_name)) {
                    shown.add(name.getText().toString());
                    // The parent of the last name seen is kept. Positions only move forward, so it
                    // ends as the last module's last game.
                    lastGame = (View) name.getParent();
                }
            }
        }
        for (int i = 0; i < modules.length(); i++) {
            JSONArray games = modules.getJSONObject(i).getJSONArray("games");
            for (int g = 0; g < games.length(); g++) {
                assertTrue(shown.contains(games.getJSONObject(g).getString("name")));
            }
        }
        // and opens the last module's last game
        JSONArray last = modules.getJSONObject(modules.length() - 1).getJSONArray("games");
        assertEquals(last.getJSONObject(last.length() - 1).getString("name"),
                ((TextView) lastGame.findViewById(R.id.tv_name)).getText().toString());
        lastGame.performClick();
        Activity page = app.runUntilNextActivity(5000);
        assertTrue(page instanceof GameDetailVideoListAty);
        // The opened page must carry that game's server game_id as its VideoItemId extra.
        assertEquals(last.getJSONObject(last.length() - 1).getString("game_id"),
                page.getIntent().getStringExtra(GameDetailVideoListAty.VideoItemId));
    }

    @Test
    public void theFirstReleaseListShowsAllItsGames() throws Exception {
        AppRunner app = new AppRunner();
        HomeAty home = home(app, HomeAty.INDEX_CHANNEL);
        ChannelFragment2 channel = find(home.getSupportFragmentManager().getFragments(), ChannelFragment2.class);
        JSONArray mainstays = HomeAtyTest.server("games/home").getJSONObject("data").getJSONArray("mainstays");
        ListView list = (ListView) channel.getView().findViewById(R.id.myListView);
        // each row's picture has come
        assertTrue(app.runUntil(() -> {
            // Counts rows whose ivSF image has a drawable. The wait ends once every mainstay has
            // its picture and no layout is pending, so the row bounds read below are settled.
            int pictures = 0;
            for (int c = 0; c < list.getChildCount(); c++) {
                pictures += ((android.widget.ImageView) list.getChildAt(c).findViewById(R.id.ivSF)).getDrawable() != null ? 1 : 0;
            }
            return pictures == mainstays.length() && !list.isLayoutRequested();
        }, 10000));
        // and every game's row lies whole in the list
        for (int i = 0; i < mainstays.length(); i++) {
            // Row i is matched with mainstay i. A bottom at or above the list's height means the
            // row is not cut off.
            View row = list.getChildAt(i);
            assertEquals(mainstays.getJSONObject(i).getJSONObject("game").getString("name"), ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
            assertTrue(row.getBottom() <= list.getHeight());
        }
    }

    /** The TextViews with the given id under a view. */
    private static List<TextView> texts(View v, int id) {
        List<TextView> out = new ArrayList<>();
        // Depth-first: the view itself is checked, then each child in turn. For a view that is not
        // a ViewGroup, the loop condition fails at once.
        if (v.getId() == id && v instanceof TextView) {
            out.add((TextView) v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) v).getChildAt(i), id));
        }
        return out;
    }

    @Test
    public void theTaskTileShowsTheTasksToDoLoggedOut() throws Exception {
        AppRunner app = new AppRunner();
        // The test covers the logged-out case, so any restored login is cleared before the screen
        // starts.
        LoginAtyTest.loggedOut(app);
        HomeAty home = home(app, HomeAty.INDEX_CHANNEL);
        ChannelFragment2 channel = find(home.getSupportFragmentManager().getFragments(), ChannelFragment2.class);
        android.view.ViewGroup grid = (android.view.ViewGroup) channel.getView().findViewById(R.id.layoutGrid);
        assertTrue(app.runUntil(() -> grid.getChildCount() > 0, 10000));
        View tile = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            // The tile is chosen by its tvRZT label, and the last match wins. If nothing matches,
            // tile stays null and the click below throws.
            if ("任务".equals(((TextView) grid.getChildAt(i).findViewById(R.id.tvRZT)).getText().toString())) {
                tile = grid.getChildAt(i);
            }
        }
        tile.performClick();
        Activity tasks = app.runUntilNextActivity(5000);
        assertTrue(tasks instanceof TaskAty);
        android.widget.ExpandableListView list = (android.widget.ExpandableListView) tasks.findViewById(R.id.task_list_view);
        // Four groups are expected. The first child row is built straight from the adapter, so it
        // need not be on screen, and its status_btn text is then checked.
        assertTrue(app.runUntil(() -> list.getExpandableListAdapter().getGroupCount() == 4, 10000));
        View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        assertEquals("去完成", ((TextView) row.findViewById(R.id.status_btn)).getText().toString());
    }

    @Test
    public void liveTabHasTheRecommendTabAndOneTabAGame() throws Exception {
        AppRunner app = new AppRunner();
        HomeAty home = home(app, HomeAty.INDEX_LIVE);
        LiveTabFragment live = find(home.getSupportFragmentManager().getFragments(), LiveTabFragment.class);
        JSONArray games = HomeAtyTest.server("lives/cate-games").getJSONObject("data").getJSONArray("games");
        ViewPager pager = (ViewPager) live.getView().findViewById(R.id.vPager);
        // The pager must hold one page per server game plus a leading recommend page.
        assertTrue(app.runUntil(() -> pager.getAdapter().getCount() == games.length() + 1, 10000));
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Each page's LiveListFragment comes from getItem, and its game id gives the order
            // compared below.
            ids.add(((LiveListFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i)).getGameId());
        }
        assertEquals(LiveListFragment.GAME_ID_RECOMMEND, ids.get(0));
        for (int i = 0; i < games.length(); i++) {
            assertEquals(games.getJSONObject(i).getString("game_id"), ids.get(i + 1));
        }
    }

    private static Dynamic_Attention_VideoListFragment followFeed(HomeAty home) {
        DynamicFragment dynamic = find(home.getSupportFragmentManager().getFragments(), DynamicFragment.class);
        // The follow feed is a child of DynamicFragment, so it is looked up in that fragment's
        // child manager.
        return find(dynamic.getChildFragmentManager().getFragments(), Dynamic_Attention_VideoListFragment.class);
    }

    @Test
    public void followFeedAsksForALoginThenListsTheFollowedUsersVideos() throws Exception {
        AppRunner app = new AppRunner();
        HomeAty home = home(app, HomeAty.INDEX_DYNAMIC);
        // The run lets the dynamic tab's child fragments attach before followFeed searches them.
        app.run(300);
        Dynamic_Attention_VideoListFragment feed = followFeed(home);
        assertNotNull(feed);
        // When logged out, fl_content covers the list with the login prompt text and its button.
        assertEquals(View.VISIBLE, feed.getFl_content().getVisibility());
        assertEquals("亲，赶快登录查看更多精彩内容吧~", ((TextView) feed.getFl_content().findViewById(R.id.tv_err)).getText().toString());
        assertEquals(View.VISIBLE, feed.getFl_content().findViewById(R.id.btn_err).getVisibility());

        // zhangwei follows wangfang; the login's event reloads the feed
        VideoDetailsAtyTest.login(app, "zhangwei", "pass1234");
        // The expected videos are the first page (maxs=0) for the logged-in user's id and ut.
        JSONArray videos = HomeAtyTest.server("users/" + UserCenter.user().user_id + "/followings/videos?maxs=0&ut=" + UserCenter.user().ut)
                .getJSONObject("data").getJSONArray("videos");
        assertTrue(videos.length() > 0);
        HeaderViewListAdapter list = (HeaderViewListAdapter) feed.getListView().getAdapter();
        // The adapter is unwrapped from its header wrapper and must hold exactly those videos in
        // the same order.
        assertTrue(app.runUntil(() -> list.getWrappedAdapter().getCount() == videos.length(), 10000));
        for (int i = 0; i < videos.length(); i++) {
            assertEquals(videos.getJSONObject(i).getString("video_id"), ((VideoBean) list.getWrappedAdapter().getItem(i)).video_id);
        }
        // Once the videos are listed, the prompt layer must be gone.
        assertEquals(View.GONE, feed.getFl_content().getVisibility());
    }

    @Test
    public void eliteListPagesToTheEnd() throws Exception {
        AppRunner app = new AppRunner();
        Activity elite = app.start(new Intent(RuntimeEnvironment.getApplication(), ELiteAty.class));
        EliteFragment fragment = find(((ELiteAty) elite).getSupportFragmentManager().getFragments(), EliteFragment.class);
        JSONObject page = HomeAtyTest.server("videos/elite/?maxs=0").getJSONObject("data");
        // The first elite page must already be the last one, so the footer should settle on the
        // no-more hint without further paging.
        assertTrue(page.getBoolean("end_page"));
        String noMore = elite.getString(R.string.xlistview_footer_hint_no_more);
        ListView list = fragment.getXListView();
        TextView hint = (TextView) list.findViewById(R.id.xlistview_footer_hint_textview);
        assertTrue(app.runUntil(() -> noMore.equals(hint.getText().toString()), 10000));
        // two videos a row
        int rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
        // Two videos share a row, so the row count is the video count halved and rounded up: 5
        // videos give (5 + 1) / 2 = 3 rows, and 4 give 2.
        assertEquals((page.getJSONArray("videos").length() + 1) / 2, rows);
    }

    @Test
    public void aboutPageShowsTheVersion() throws Exception {
        AppRunner app = new AppRunner();
        Activity about = app.start(new Intent(RuntimeEnvironment.getApplication(), AboutUsAty.class));
        // The expected text is built from the installed package's versionName, so the check
        // follows whatever version the build declares.
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals("版本号：V" + version, ((TextView) about.findViewById(R.id.tv_version_name)).getText().toString());
    }
}
