/*
 * Exercises the video search screen (searchType 1) through the app runner. An empty search toasts
 * a tip, and a keyword search lists only the matching videos. Each searched keyword is kept in a
 * history that a new search screen shows, and deleting one history row leaves the other keywords
 * as typed. Tapping a found video's cover starts list playback and stores one VideoObject row.
 * findList walks the result view tree to the first list that already has rows, and shows from
 * VideoDetailsAtyTest decides whether a title is visible.
 */
package com.selnomex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selnomex.AppRunner;
import com.selnomex.bean.VideoBean;
import com.selnomex.pojo.VideoObject;
import com.selnomex.widget.video.util.PlayerHelper;
import com.zendarel.yiyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Searching videos: the keyword is kept in the history and the matching videos are listed.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAtyTest {

    @Test
    public void findsTheVideosOfAKeywordAndKeepsIt() throws Exception {
        AppRunner app = new AppRunner();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchAty.class);
        i.putExtra("searchType", 1);
        Activity a = app.start(i);
        EditText keyword = (EditText) a.findViewById(R.id.search_mid_edit);

        // With the field still empty, the search action is expected to toast the search tip.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(a.getString(R.string.search_tips), AppRunner.latestToast());

        keyword.setText("漂移");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View results = a.findViewById(R.id.search_result);
        // Results arrive asynchronously, so the matching title is waited for first; the check that
        // a video of another title is absent only means something once the list is filled.
        assertTrue(app.runUntil(() -> VideoDetailsAtyTest.shows(results, "极速狂飙漂移技巧"), 10000));
        assertTrue(!VideoDetailsAtyTest.shows(results, "荣耀战场五杀集锦"));

        // the keyword is in the history the search screen shows next time
        Activity next = app.start(i);
        ListView history = (ListView) next.findViewById(R.id.lv);
        assertEquals(1, history.getAdapter().getCount());
        assertEquals("漂移", history.getAdapter().getItem(0));
        // The history container must be visible when the history is non-empty.
        assertEquals(View.VISIBLE, next.findViewById(R.id.listview).getVisibility());
    }

    @Test
    public void deletingAKeywordLeavesTheOthersWhole() throws Exception {
        AppRunner app = new AppRunner();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchAty.class);
        i.putExtra("searchType", 1);
        Activity a = app.start(i);
        EditText keyword = (EditText) a.findViewById(R.id.search_mid_edit);
        keyword.setText("漂移");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The second keyword is contained in the first, so deleting it checks that removal matches
        // whole keywords and does not cut the shorter text out of the longer one.
        keyword.setText("移");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Gives both searches 1000 ms to be stored before the history is read on a new screen.
        app.run(1000);

        Activity next = app.start(i);
        ListView history = (ListView) next.findViewById(R.id.lv);
        assertEquals(2, history.getAdapter().getCount());
        // The order of the history is not asserted, so the shorter keyword's row is found by
        // value: row 0 if it holds that keyword, otherwise row 1.
        int row = "移".equals(history.getAdapter().getItem(0)) ? 0 : 1;
        // The row view is built straight from the adapter with no convertView, and its delete icon
        // removes that keyword.
        history.getAdapter().getView(row, null, history).findViewById(R.id.iv_search_record_del).performClick();

        // the search screen shown next time still has the other keyword as it was typed
        Activity again = app.start(i);
        history = (ListView) again.findViewById(R.id.lv);
        assertEquals(1, history.getAdapter().getCount());
        assertEquals("漂移", history.getAdapter().getItem(0));
    }

    @Test
    public void aFoundVideoWithoutAGamePlaysAndIsRemembered() throws Exception {
        AppRunner app = new AppRunner();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchAty.class);
        i.putExtra("searchType", 1);
        Activity a = app.start(i);
        EditText keyword = (EditText) a.findViewById(R.id.search_mid_edit);
        keyword.setText("漂移");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View results = a.findViewById(R.id.search_result);
        assertTrue(app.runUntil(() -> VideoDetailsAtyTest.shows(results, "极速狂飙漂移技巧"), 10000));

        // the found video, as one that belongs to no game
        ListView list = findList(results);
        ListAdapter adapter = list.getAdapter();
        // at keeps the last matching position, and non-video items are skipped; -1 means no
        // VideoBean had that title, which the assert below rejects.
        int at = -1;
        for (int p = 0; p < adapter.getCount(); p++) {
            if (adapter.getItem(p) instanceof VideoBean && "极速狂飙漂移技巧".equals(((VideoBean) adapter.getItem(p)).title)) {
                at = p;
            }
        }
        assertTrue(at >= 0);
        // a device names its networks; the list player checks the name
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo n : cm.getAllNetworkInfo()) {
            // Each network gets the type name WIFI or MOBILE according to its type, written by
            // reflection into mTypeName.
            ReflectionHelpers.setField(n, "mTypeName", n.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        VideoBean video = (VideoBean) adapter.getItem(at);
        // Clearing game on the bean before the row is built puts the video on the path for videos
        // with no game.
        video.game = null;
        // getView is called after the bean change, so the row is bound to the edited bean.
        View row = adapter.getView(at, null, list);
        row.findViewById(R.id.aiv_video_cover).performClick();

        // Tapping the cover should leave a list cell registered with the PlayerHelper instance.
        assertNotNull(PlayerHelper.getInstance(a).getmVideoLayoutGroupCell());
        // The query is built by concatenating video_id, and exactly one matching row means the
        // play was recorded once.
        assertEquals(1, VideoObject.getAll("video_id = '" + video.video_id + "'").size());
    }

    /**
     * Depth-first search that returns the first ListView having an adapter with at least one row.
     * Lists with no adapter or no rows are passed over, and null comes back when none qualifies.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView && ((ListView) v).getAdapter() != null && ((ListView) v).getAdapter().getCount() > 0) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int c = 0; c < group.getChildCount(); c++) {
                ListView found = findList(group.getChildAt(c));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
