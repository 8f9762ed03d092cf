package com.selnomex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.selnomex.AppRunner;
import com.zendarel.yiyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(a.getString(R.string.search_tips), AppRunner.latestToast());

        keyword.setText("漂移");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View results = a.findViewById(R.id.search_result);
        assertTrue(app.runUntil(() -> VideoDetailsAtyTest.shows(results, "极速狂飙漂移技巧"), 10000));
        assertTrue(!VideoDetailsAtyTest.shows(results, "荣耀战场五杀集锦"));

        // the keyword is in the history the search screen shows next time
        Activity next = app.start(i);
        ListView history = (ListView) next.findViewById(R.id.lv);
        assertEquals(1, history.getAdapter().getCount());
        assertEquals("漂移", history.getAdapter().getItem(0));
        assertEquals(View.VISIBLE, next.findViewById(R.id.listview).getVisibility());
    }
}
