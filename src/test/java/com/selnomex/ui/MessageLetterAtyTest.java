/*
 * Checks private letters and the contacts screen against the server. The first test logs in,
 * registers a MessageService binder for bindService, and opens MessageLetterAty with a UserBean
 * target u2. It then types and submits a letter and polls the last list row until its state_send
 * is 1. The other two tests open ContactsAty: one checks that typing into the search field filters
 * the nicknames, and the other taps a nickname and expects MessageLetterAty aimed at u2. The last
 * and contacts helpers read rows out of the list adapters.
 */
package com.selnomex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selnomex.AppRunner;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.MessageLetterBean;
import com.selnomex.bean.UserBean;
import com.selnomex.pojo.ContactsInfo;
import com.selnomex.service.MessageService;
import com.zendarel.yiyue.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Sending a private letter: the letter goes out through the message service and is marked sent
 * once the stand-in server has stored it.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageLetterAtyTest {

    @After
    public void logout() {
        if (UserCenter.isLogin()) {
            UserCenter.logout(RuntimeEnvironment.getApplication());
        }
    }

    /**
     * Returns the newest row of the letter list, or null when the list is empty. It unwraps a
     * HeaderViewListAdapter first so that header views are not counted as rows.
     */
    static MessageLetterBean last(Activity a) {
        ListAdapter la = ((ListView) a.findViewById(R.id.listview)).getAdapter();
        if (la instanceof HeaderViewListAdapter) {
            la = ((HeaderViewListAdapter) la).getWrappedAdapter();
        }
        // Reads the last position: with 3 rows it reads index 2, which holds the letter just
        // submitted.
        return la.getCount() == 0 ? null : (MessageLetterBean) la.getItem(la.getCount() - 1);
    }

    @Test
    public void sendsALetterAndMarksItSent() throws Exception {
        AppRunner app = new AppRunner();
        LoginAtyTest.loggedOut(app);
        VideoDetailsAtyTest.login(app, "liuyang", "pass1234");
        // the system's part: binding hands the activity the service's binder
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), MessageService.class);
        // The binder is registered before app.start, so a bind made while the activity is starting
        // already finds it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MessageService.class),
                Robolectric.buildService(MessageService.class, bind).create().get().onBind(bind));

        UserBean target = new UserBean();
        target.user_id = "u2";
        target.nickname = "李娜";
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MessageLetterAty.class);
        i.putExtra("target", target);
        Activity a = app.start(i);
        // Lets 500 ms of app time run before typing, so start-up work has run before the input is
        // filled.
        app.run(500);
        ((EditText) a.findViewById(R.id.et_input)).setText("周末一起开黑吗");
        a.findViewById(R.id.btn_submit).performClick();

        // Checks both conditions so the poll keeps going when the row has appeared but its
        // state_send has not yet reached 1, the value this test treats as sent.
        assertTrue(app.runUntil(() -> last(a) != null && last(a).state_send == 1, 10000));
        assertEquals("周末一起开黑吗", last(a).content);
        assertEquals("u2", last(a).getTargetId());
    }

    /**
     * Collects the nickname of each ContactsInfo row in each ListView under the window, in tree
     * order. Rows of other types are skipped, and lists without an adapter add nothing.
     */
    static java.util.List<String> contacts(Activity a) {
        java.util.List<android.view.View> views = new java.util.ArrayList<>();
        VideoDetailsAtyTest.collect(a.getWindow().getDecorView(), views);
        java.util.List<String> names = new java.util.ArrayList<>();
        for (android.view.View v : views) {
            ListAdapter la = v instanceof ListView ? ((ListView) v).getAdapter() : null;
            for (int i = 0; la != null && i < la.getCount(); i++) {
                if (la.getItem(i) instanceof ContactsInfo) {
                    names.add(((ContactsInfo) la.getItem(i)).nickname);
                }
            }
        }
        return names;
    }

    @Test
    public void contactsFindARegisteredUserByTheFirstLetter() throws Exception {
        AppRunner app = new AppRunner();
        LoginAtyTest.loggedOut(app);
        // The name includes the current time in milliseconds, so each run gets a new account that
        // does not yet follow anyone.
        org.json.JSONObject reg = VideoDetailsAtyTest.post("users/register", "name", "contact" + System.currentTimeMillis(), "password", "pass1234");
        String nickname = reg.getJSONObject("user").getString("nickname");
        // The new account follows u4 using the ut token from registration. The test then expects
        // its nickname among the contacts of the account that logs in next.
        VideoDetailsAtyTest.post("user/opt/follow-user", "ut", reg.getString("ut"), "target_user_id", "u4");
        VideoDetailsAtyTest.login(app, "liuyang", "pass1234");
        Activity a = app.start(new Intent(RuntimeEnvironment.getApplication(), ContactsAty.class));
        // Both names must be present before filtering; otherwise the asserts below could pass on a
        // list that has not loaded yet.
        assertTrue(app.runUntil(() -> contacts(a).contains(nickname) && contacts(a).contains("李娜"), 10000));
        ((EditText) a.findViewById(R.id.search_contacts_edit)).setText("w");
        // No app time runs between setText and these asserts, so they read the list exactly as the
        // text change left it.
        assertTrue(contacts(a).contains(nickname));
        assertFalse(contacts(a).contains("李娜"));
    }

    @Test
    public void tappingAContactOpensALetterToThem() throws Exception {
        AppRunner app = new AppRunner();
        LoginAtyTest.loggedOut(app);
        VideoDetailsAtyTest.login(app, "liuyang", "pass1234");
        Activity a = app.start(new Intent(RuntimeEnvironment.getApplication(), ContactsAty.class));
        assertTrue(app.runUntil(() -> contacts(a).contains("李娜"), 10000));
        // Runs 200 ms more after the name appears, so the row views exist before the tree is
        // searched.
        app.run(200);
        // the user taps the contact's name
        java.util.List<android.view.View> views = new java.util.ArrayList<>();
        VideoDetailsAtyTest.collect(a.getWindow().getDecorView(), views);
        android.view.View name = null;
        for (android.view.View v : views) {
            // Matches a view by both its id and its text. If no row matches, name stays null and
            // the tap receives null.
            if (v.getId() == R.id.tv_user_nick && "李娜".equals(((android.widget.TextView) v).getText().toString())) {
                name = v;
            }
        }
        AppRunner.tap(name);

        // Waits up to 5000 ms for the activity that the tap starts.
        Activity letter = app.runUntilNextActivity(5000);
        assertTrue(letter instanceof MessageLetterAty);
        assertEquals("u2", ((UserBean) letter.getIntent().getParcelableExtra(MessageLetterAty.EXTRA_TARGET)).user_id);
    }
}
