/*
 * Walks a follow and an unfollow through PersonFansAndIdolAty against the server. A new account is
 * registered through RegisterAty, so its follow list starts empty. It follows u3 from u1's fans
 * tab, opens its own follow tab, expects u3 as the only row and unfollows it. It then reopens the
 * tab to check that u3 is gone. The open, rows and indexOf helpers are shared with OwnPageTest.
 */
package com.selnomex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.selnomex.AppRunner;
import com.selnomex.adapter.PraiseUserOfVideoAdapter;
import com.selnomex.base.UserCenter;
import com.selnomex.ui.base.BasePersonInfoListFragment;
import com.zendarel.yiyue.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Following a user from another user's fans list puts them in one's own follow list, and
 * unfollowing them there takes them out again.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonFansAndIdolAtyTest {

    @After
    public void logout() {
        if (UserCenter.isLogin()) {
            UserCenter.logout(RuntimeEnvironment.getApplication());
        }
    }

    /**
     * The tab value goes under CurrentItem: the calls below pass 0 for the follow list and 1 for
     * the fans list.
     */
    static Activity open(AppRunner app, String userId, int tab) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PersonFansAndIdolAty.class);
        i.putExtra("userId", userId);
        i.putExtra(PersonFansAndIdolAty.CurrentItem, tab);
        return app.start(i);
    }

    /**
     * Finds the fragment of the requested list type whose list view exists and returns its
     * adapter, unwrapped from a HeaderViewListAdapter. It returns null until such a fragment has
     * built its view, which is why callers poll it.
     */
    static PraiseUserOfVideoAdapter rows(Activity a, BasePersonInfoListFragment.VideoOfUserListType type) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (f instanceof BasePersonInfoListFragment && ((BasePersonInfoListFragment) f).getType() == type
                    && ((BasePersonInfoListFragment) f).getListView() != null) {
                ListAdapter la = ((BasePersonInfoListFragment) f).getListView().getAdapter();
                return (PraiseUserOfVideoAdapter) (la instanceof HeaderViewListAdapter
                        ? ((HeaderViewListAdapter) la).getWrappedAdapter() : la);
            }
        }
        return null;
    }

    /**
     * Searches the rows in order by user_id and returns the first match, or -1. A null adapter
     * counts as not found, so polls can call this before the list exists.
     */
    static int indexOf(PraiseUserOfVideoAdapter rows, String userId) {
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            if (userId.equals(rows.getItem(i).user_id)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void followFromFansListShowsInOwnFollowListAndUnfollowRemovesIt() throws Exception {
        AppRunner app = new AppRunner();
        LoginAtyTest.loggedOut(app);
        // a new account, so that it follows nobody yet
        Activity reg = app.start(new Intent(RuntimeEnvironment.getApplication(), RegisterAty.class));
        String phone = RegisterAtyTest.newPhone();
        ((EditText) reg.findViewById(R.id.edt_veri_code)).setText(RegisterAtyTest.requestCode(app, reg, phone, "reg"));
        ((EditText) reg.findViewById(R.id.edt_pwd)).setText("abc12345");
        reg.findViewById(R.id.btn_register).performClick();
        // Registration logs the account in; waiting on isLogin is enough to read the new account's
        // user_id next.
        assertTrue(app.runUntil(UserCenter::isLogin, 10000));
        String me = UserCenter.user().user_id;

        // u1's fans include u3; follow u3 from that list
        Activity fans = open(app, "u1", 1);
        assertTrue(app.runUntil(() -> indexOf(rows(fans, BasePersonInfoListFragment.VideoOfUserListType.PersonFansList), "u3") >= 0, 10000));
        PraiseUserOfVideoAdapter fanRows = rows(fans, BasePersonInfoListFragment.VideoOfUserListType.PersonFansList);
        int i = indexOf(fanRows, "u3");
        fanRows.getView(i, null, null).findViewById(R.id.btn_opt).performClick();
        // Polls the same row item until is_followed turns true. Index i was found above, so the
        // check relies on the list not reordering in between.
        assertTrue(app.runUntil(() -> fanRows.getItem(i).is_followed, 10000));

        Activity idols = open(app, me, 0);
        assertTrue(app.runUntil(() -> indexOf(rows(idols, BasePersonInfoListFragment.VideoOfUserListType.PersonIdolList), "u3") >= 0, 10000));
        PraiseUserOfVideoAdapter idolRows = rows(idols, BasePersonInfoListFragment.VideoOfUserListType.PersonIdolList);
        // Exactly one row is expected, because the new account follows only u3.
        assertEquals(1, idolRows.getCount());
        idolRows.getView(0, null, null).findViewById(R.id.btn_opt).performClick();
        assertTrue(app.runUntil(() -> !idolRows.getItem(0).is_followed, 10000));

        Activity again = open(app, me, 0);
        // A fixed 2000 ms wait rather than a poll, because the expected result is an absence,
        // which no poll can confirm early.
        app.run(2000);
        PraiseUserOfVideoAdapter after = rows(again, BasePersonInfoListFragment.VideoOfUserListType.PersonIdolList);
        // A non-null adapter shows the list has loaded, so the -1 below means u3 is gone rather
        // than the list being missing.
        assertNotNull(after);
        assertEquals(-1, indexOf(after, "u3"));
    }
}
