package com.selnomex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListAdapter;

import com.selnomex.AppRunner;
import com.selnomex.bean.ChoicenessGroupBean;
import com.selnomex.ui.fragment.HomePageFragment;
import com.selnomex.ui.fragment.LiveTabFragment;
import com.zendarel.yiyue.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    private static JSONObject server(String path) throws Exception {
        try (InputStream in = new URL("https://api.videoapp.example/" + path).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8)).getJSONObject("data");
        }
    }

    private static <T extends Fragment> T tab(HomeAty home, Class<T> cls) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    @Test
    public void homeFeedShowsTheServersGroupsAndBanners() throws Exception {
        AppRunner app = new AppRunner();
        HomeAty home = (HomeAty) app.start(new Intent(RuntimeEnvironment.getApplication(), HomeAty.class));
        HomePageFragment feed = tab(home, HomePageFragment.class);
        assertNotNull(feed);
        JSONObject data = server("home");
        JSONArray categories = data.getJSONArray("categories");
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
        assertTrue(HomeAty.HASDATA);

        ViewPager banner = (ViewPager) feed.getView().findViewById(R.id.slideshowView).findViewById(R.id.vp);
        assertEquals(data.getJSONArray("banners").length(), banner.getAdapter().getCount());
    }

    @Test
    public void homeIndexPicksTheTabAndTheBarSwitchesByHideAndShow() throws Exception {
        AppRunner app = new AppRunner();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeAty.class).putExtra("home_index", 4);
        HomeAty home = (HomeAty) app.start(intent);
        LiveTabFragment live = tab(home, LiveTabFragment.class);
        assertNotNull(live);
        assertFalse(live.isHidden());
        assertTrue(tab(home, HomePageFragment.class).isHidden());

        home.findViewById(R.id.rb_home).performClick();
        assertFalse(tab(home, HomePageFragment.class).isHidden());
        assertTrue(live.isHidden());
        assertEquals(R.id.rb_home, ((android.widget.RadioGroup) home.findViewById(R.id.home_radio)).getCheckedRadioButtonId());

        // the mine tab needs a login: logged out, it starts the login and stays on home
        home.findViewById(R.id.rb_mine).performClick();
        assertFalse(tab(home, HomePageFragment.class).isHidden());
        assertEquals(R.id.rb_home, ((android.widget.RadioGroup) home.findViewById(R.id.home_radio)).getCheckedRadioButtonId());
    }
}
