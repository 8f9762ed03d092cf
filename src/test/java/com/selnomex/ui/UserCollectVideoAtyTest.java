/*
 * Checks the favorites screen end to end. After a login, a video is favorited on its details page
 * unless it already is. The favorites screen, UserCollectVideoAty hosting
 * UserCollectVideosFragment2 through SingleFragmentAty's info extra, must list it. Select-all,
 * delete and the confirm dialog take it off again, and its details page then no longer shows it as
 * favorited. listed scans the fragment's list adapter for a VideoBean of a given title, and the
 * After hook logs out so the next test starts logged out.
 */
package com.selnomex.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selnomex.AppRunner;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.VideoBean;
import com.selnomex.ui.fragment.UserCollectVideosFragment2;
import com.zendarel.yiyue.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * My favorites: a video favorited on its page is listed, and the select bar takes it off again.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCollectVideoAtyTest {

    @After
    public void logout() {
        if (UserCenter.isLogin()) {
            UserCenter.logout(RuntimeEnvironment.getApplication());
        }
    }

    /** Whether the favorites list holds a video of that title. */
    static boolean listed(Activity a, String title) {
        // The list is looked up inside the fragment container fl_fragment.
        ListView list = (ListView) a.findViewById(R.id.fl_fragment).findViewById(R.id.listview);
        // Before the fragment has built its list or set an adapter the video counts as not listed,
        // which lets runUntil keep polling instead of failing.
        if (list == null || list.getAdapter() == null) {
            return false;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof VideoBean && title.equals(((VideoBean) item).title)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aFavoriteIsListedAndRemoved() throws Exception {
        AppRunner app = new AppRunner();
        VideoDetailsAtyTest.login(app, "zhangwei", "pass1234");
        Activity video = VideoDetailsAtyTest.loaded(app, "v2", "荣耀战场新手入门");
        TextView favorite = (TextView) video.findViewById(R.id.tv_collect);
        // The video may already be favorited when the page opens, and a tap would then undo it, so
        // the tap is made only when the label is not yet the favorited text.
        if (!"已收藏".equals(favorite.getText().toString())) {
            video.findViewById(R.id.ll_collect).performClick();
            assertTrue(app.runUntil(() -> "已收藏".equals(favorite.getText().toString()), 10000));
        }

        Intent i = new Intent(RuntimeEnvironment.getApplication(), UserCollectVideoAty.class);
        i.putExtra(SingleFragmentAty.SINGLE_INFO, new SingleFragmentAty.SingleViewInfo("我的收藏",
                UserCollectVideosFragment2.class.getName()));
        Activity a = app.start(i);
        assertTrue(app.runUntil(() -> listed(a, "荣耀战场新手入门"), 10000));

        // the delete icon opens the select bar; select all, delete, confirm
        ((ViewGroup) a.findViewById(R.id.fl_navi_right)).getChildAt(0).performClick();
        assertTrue(a.findViewById(R.id.sbBar).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.viewChooiceAll).performClick();
        a.findViewById(R.id.viewDelete).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // Nothing is removed until the dialog's positive button is pressed, and the removal then
        // completes asynchronously.
        d.findViewById(R.id.btnMGCNoticeDlgPositive).performClick();
        assertTrue(app.runUntil(() -> !listed(a, "荣耀战场新手入门"), 10000));

        // Reopening the details page reads the favorite state again, so the label must no longer
        // be the favorited text.
        Activity again = VideoDetailsAtyTest.loaded(app, "v2", "荣耀战场新手入门");
        assertFalse("已收藏".equals(((TextView) again.findViewById(R.id.tv_collect)).getText().toString()));
    }
}
