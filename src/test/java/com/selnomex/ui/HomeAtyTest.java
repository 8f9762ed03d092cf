/*
 * Starts HomeAty through AppRunner and checks the home feed, the tab bar and the login-gated tabs
 * against answers that server fetches directly, so expected values are not written into the tests.
 * tab finds a tab's fragment in the activity's support fragment manager by class. The After method
 * logs out so one test's login does not reach the next. The tests read adapters, hidden flags and
 * the checked radio button, and they drive the sign-in dialog by walking its view tree.
 */
package com.selnomex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.selnomex.AppRunner;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.ChoicenessGroupBean;
import com.selnomex.bean.HomeResponse;
import com.selnomex.ui.fragment.DynamicFragment;
import com.selnomex.ui.fragment.Dynamic_Attention_VideoListFragment;
import com.selnomex.ui.fragment.HomePageFragment;
import com.selnomex.ui.fragment.LiveTabFragment;
import com.selnomex.widget.XEListView;
import com.zendarel.yiyue.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The home screen against the stand-in server: the feed tab and the tab bar.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeAtyTest {

    /** The stand-in server's whole answer to a GET of path. */
    static JSONObject server(String path) throws Exception {
        // The response is read in 8192-byte chunks until read returns a count that is not
        // positive. The bytes are then decoded as UTF-8 and parsed as one JSON object, and the
        // stream is closed by the try block.
        try (InputStream in = new URL("https://api.videoapp.example/" + path).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        }
    }

    private static <T extends Fragment> T tab(HomeAty home, Class<T> cls) {
        // Returns the first fragment of the given class, or null if the manager holds none.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    @After
    public void logOut() {
        // Checked first so that logout runs only when a session exists.
        if (UserCenter.isLogin()) {
            UserCenter.logout(RuntimeEnvironment.getApplication());
        }
    }

    @Test
    public void homeFeedShowsTheServersGroupsAndBanners() throws Exception {
        AppRunner app = new AppRunner();
        HomeAty home = (HomeAty) app.start(new Intent(RuntimeEnvironment.getApplication(), HomeAty.class));
        HomePageFragment feed = tab(home, HomePageFragment.class);
        assertNotNull(feed);
        JSONObject data = server("home").getJSONObject("data");
        JSONArray categories = data.getJSONArray("categories");
        // The wait needs at least as many groups as the server has categories. The adapter may
        // hold extra groups, so the check below matches names instead of positions.
        assertTrue(app.runUntil(() -> feed.getXListView().getExpandableListAdapter() != null
                && feed.getXListView().getExpandableListAdapter().getGroupCount() >= categories.length(), 10000));

        ExpandableListAdapter adapter = feed.getXListView().getExpandableListAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            shown.add(((ChoicenessGroupBean) adapter.getGroup(i)).name);
        }
        for (int i = 0; i < categories.length(); i++) {
            assertTrue(shown.contains(categories.getJSONObject(i).getString("name")));
        }
        // HASDATA is a static flag on HomeAty that must be set once the feed has loaded.
        assertTrue(HomeAty.HASDATA);

        // The banner pager sits inside slideshowView, and its page count must equal the server's
        // banner count.
        ViewPager banner = (ViewPager) feed.getView().findViewById(R.id.slideshowView).findViewById(R.id.vp);
        assertEquals(data.getJSONArray("banners").length(), banner.getAdapter().getCount());
    }

    @Test
    public void aFeedAnswerWithAFailedStatusIsAskedForTwiceMoreThenGivenUp() throws Exception {
        AppRunner app = new AppRunner();
        HomeAty home = (HomeAty) app.start(new Intent(RuntimeEnvironment.getApplication(), HomeAty.class));
        HomePageFragment feed = tab(home, HomePageFragment.class);
        // A first normal load is awaited, so any refresh from it happens before the counter is
        // attached.
        assertTrue(app.runUntil(() -> feed.getXListView().getExpandableListAdapter() != null
                && feed.getXListView().getExpandableListAdapter().getGroupCount() > 0, 10000));
        int[] asked = new int[1];
        // The list's listener is replaced, so each onRefresh the fragment asks for is counted
        // instead of run.
        feed.getXListView().setXListViewListener(new XEListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                asked[0]++;
            }

            @Override
            public void onLoadMore() {
            }
        });
        // A response with status 1 is delivered four times by hand. Exactly two refreshes must
        // follow, so the feed re-asks twice and then stops.
        HomeResponse failed = new Gson().fromJson("{\"status\":1}", HomeResponse.class);
        for (int i = 0; i < 4; i++) {
            feed.loadDataSuccess(failed);
        }
        assertEquals(2, asked[0]);
    }

    @Test
    public void homeIndexPicksTheTabAndTheBarSwitchesByHideAndShow() throws Exception {
        AppRunner app = new AppRunner();
        // home_index 4 must open the live tab, with the feed tab hidden.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeAty.class).putExtra("home_index", 4);
        HomeAty home = (HomeAty) app.start(intent);
        // Logging out is needed for the mine-tab check at the end.
        LoginAtyTest.loggedOut(app);
        LiveTabFragment live = tab(home, LiveTabFragment.class);
        assertNotNull(live);
        assertFalse(live.isHidden());
        assertTrue(tab(home, HomePageFragment.class).isHidden());

        // Tabs switch by hiding and showing fragments, so the same live instance is then seen as
        // hidden.
        home.findViewById(R.id.rb_home).performClick();
        assertFalse(tab(home, HomePageFragment.class).isHidden());
        assertTrue(live.isHidden());
        assertEquals(R.id.rb_home, ((android.widget.RadioGroup) home.findViewById(R.id.home_radio)).getCheckedRadioButtonId());

        // the mine tab needs a login: logged out, it starts the login and stays on home
        home.findViewById(R.id.rb_mine).performClick();
        // The feed tab must stay shown and rb_home must stay checked.
        assertFalse(tab(home, HomePageFragment.class).isHidden());
        assertEquals(R.id.rb_home, ((android.widget.RadioGroup) home.findViewById(R.id.home_radio)).getCheckedRadioButtonId());
    }

    @Test
    public void aLoginOnTheFollowTabStaysThereAfterTheMineTabsSignInWasClosed() throws Exception {
        AppRunner app = new AppRunner();
        HomeAty home = (HomeAty) app.start(new Intent(RuntimeEnvironment.getApplication(), HomeAty.class));
        // 我的 logged out opens the sign-in page; the user closes it
        home.findViewById(R.id.rb_mine).performClick();
        // getLatestDialog returns the sign-in dialog the mine tab opened. Cancelling it leaves the
        // user on home.
        Dialog mineSignIn = ShadowDialog.getLatestDialog();
        assertTrue(mineSignIn.isShowing());
        mineSignIn.cancel();

        home.findViewById(R.id.rb_dynamic).performClick();
        // The run lets the follow tab's child fragments attach before the child manager is
        // searched.
        app.run(300);
        DynamicFragment dynamic = tab(home, DynamicFragment.class);
        // The btn_err of the follow feed's prompt must open a second sign-in dialog.
        for (Fragment f : dynamic.getChildFragmentManager().getFragments()) {
            if (f instanceof Dynamic_Attention_VideoListFragment) {
                ((Dynamic_Attention_VideoListFragment) f).getFl_content().findViewById(R.id.btn_err).performClick();
            }
        }
        Dialog signIn = ShadowDialog.getLatestDialog();
        // Comparing identity with the first dialog rules out finding the cancelled one again.
        assertTrue(signIn != mineSignIn && signIn.isShowing());
        List<View> views = new ArrayList<View>();
        // The dialog's tree is flattened so views can be found by type. The first EditText takes
        // the phone, the second the password, and the button is found by its label text.
        VideoDetailsAtyTest.collect(signIn.getWindow().getDecorView(), views);
        List<EditText> fields = new ArrayList<EditText>();
        for (View v : views) {
            if (v instanceof EditText) {
                fields.add((EditText) v);
            }
        }
        fields.get(0).setText("13800000001");
        fields.get(1).setText("pass1234");
        for (View v : views) {
            if (v instanceof Button && "登录".equals(((Button) v).getText().toString())) {
                v.performClick();
            }
        }
        assertTrue(app.runUntil(() -> UserCenter.isLogin() && !signIn.isShowing(), 10000));
        app.run(300);

        // After the login, the bar must still show the follow tab, not the mine tab tried earlier,
        // and that tab's fragment must stay visible.
        assertEquals(R.id.rb_dynamic, ((RadioGroup) home.findViewById(R.id.home_radio)).getCheckedRadioButtonId());
        assertFalse(dynamic.isHidden());
    }
}
