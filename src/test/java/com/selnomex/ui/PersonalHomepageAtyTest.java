package com.selnomex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnomex.AppRunner;
import com.selnomex.bean.GameBean;
import com.zendarel.yiyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A link to a user (here the author card of a video) opens that user's page, filled from the
 * stand-in server: name, fans, live state, the works tab and the works themselves.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalHomepageAtyTest {

    static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** 张伟's page, opened from the author card of his video v1. */
    static Activity authorsPage(AppRunner app) throws Exception {
        Activity video = VideoDetailsAtyTest.open(app, "v1");
        TextView author = (TextView) video.findViewById(R.id.tv_author);
        assertTrue(app.runUntil(() -> "张伟".equals(author.getText().toString()), 10000));
        video.findViewById(R.id.layout_video_author_info).performClick();

        Activity page = app.runUntilNextActivity(5000);
        assertTrue(page instanceof PersonalHomepageAty);
        TextView name = (TextView) page.findViewById(R.id.tvName);
        assertTrue(app.runUntil(() -> "张伟".equals(name.getText().toString()), 10000));
        return page;
    }

    @Test
    public void theAuthorCardOpensTheAuthorsPage() throws Exception {
        AppRunner app = new AppRunner();
        Activity page = authorsPage(app);
        // u1 at the server: 3 fans, 2 videos (its replay is not among them), live in e1
        assertEquals(page.getString(R.string.txt_fanandidol_num2, "3"), ((TextView) page.findViewById(R.id.tvFollow)).getText().toString());
        assertEquals(page.getString(R.string.in_live), ((TextView) page.findViewById(R.id.btnInLive)).getText().toString());
        ViewGroup tabs = (ViewGroup) ((ViewGroup) page.findViewById(R.id.indicator)).getChildAt(0);
        assertEquals(page.getString(R.string._my_self, 2), ((TextView) tabs.getChildAt(0)).getText().toString());
        View decor = page.getWindow().getDecorView();
        assertTrue(app.runUntil(() -> shows(decor, "荣耀战场五杀集锦") && shows(decor, "荣耀战场团战意识"), 10000));
    }

    /** The names of the games the lists under a view hold. */
    static java.util.List<String> listedGames(View v) {
        java.util.List<View> views = new java.util.ArrayList<>();
        VideoDetailsAtyTest.collect(v, views);
        java.util.List<String> names = new java.util.ArrayList<>();
        for (View lv : views) {
            android.widget.ListAdapter la = lv instanceof android.widget.ListView ? ((android.widget.ListView) lv).getAdapter() : null;
            for (int i = 0; la != null && i < la.getCount(); i++) {
                if (la.getItem(i) instanceof GameBean) {
                    names.add(((GameBean) la.getItem(i)).name);
                }
            }
        }
        return names;
    }

    @Test
    public void theSubscriptionTabListsTheUsersGames() throws Exception {
        AppRunner app = new AppRunner();
        Activity page = authorsPage(app);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) page.findViewById(R.id.indicator)).getChildAt(0);
        tabs.getChildAt(2).performClick();
        // u1 at the server subscribes to g1
        assertTrue(app.runUntil(() -> listedGames(page.getWindow().getDecorView()).contains("荣耀战场"), 10000));
    }
}
