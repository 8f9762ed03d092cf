/*
 * Drives the message centre end to end in Robolectric against the running server. First the sender
 * logs in, posts a letter to u1 through HttpManager, and logs out. Then u1 logs in, a
 * MessageService binder is registered for bindService, and the test waits until MessageCenterBean
 * holds letters. Finally it opens MessageCenterAty five times, each time polling the adapter of
 * the last ListView in the window until it holds both a system row and a letter row whose target
 * id is u2.
 */
package com.selnomex.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selnomex.AppRunner;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.BaseResponse;
import com.selnomex.bean.MessageCenterBean;
import com.selnomex.bean.MessageCenterLetterBean;
import com.selnomex.bean.MessageCenterSystemBean;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OkParams;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.service.MessageService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The message centre against the stand-in server: the messages the message service has stored are
 * listed as soon as the centre opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterAtyTest {

    /**
     * Runs after each test and is also called mid-test; it logs out only when a user is logged in,
     * so a second call does nothing.
     */
    @After
    public void logout() {
        if (UserCenter.isLogin()) {
            UserCenter.logout(RuntimeEnvironment.getApplication());
        }
    }

    @Test
    public void storedMessagesAreListedOnOpen() throws Exception {
        AppRunner app = new AppRunner();
        // 李娜 writes to 张伟
        VideoDetailsAtyTest.login(app, "lina", "pass1234");
        OkParams letter = new OkParams();
        letter.put("receiver", "u1");
        letter.put("content", "晚上一起开黑吗");
        // A one-element array lets the anonymous listener set a flag that the polling lambda below
        // can read. It stays false when the request fails, because loadDataError does nothing.
        final boolean[] sent = new boolean[1];
        HttpManager.loadData("post", Url.HOSTNAME + "letters/send", letter, new OnRequestListener<BaseResponse>() {
            @Override
            public void loadDataSuccess(BaseResponse r) {
                sent[0] = r.isSuccess();
            }

            @Override
            public void loadDataError(Throwable t) {
            }
        }, BaseResponse.class);
        // Waits up to 10000 ms of app time for the server to confirm the send, so the letter is
        // stored before the receiver logs in.
        assertTrue(app.runUntil(() -> sent[0], 10000));
        logout();

        // 张伟's message service (the system starts it for a bind) stores his messages
        VideoDetailsAtyTest.login(app, "zhangwei", "pass1234");
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), MessageService.class);
        // Registered after the receiver's login, so the service instance built here is created
        // while u1 is the logged-in user.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MessageService.class),
                Robolectric.buildService(MessageService.class, bind).create().get().onBind(bind));
        // Polls until the centre message at index 1 has a non-null letters list, which is the
        // point at which the centre is opened.
        assertTrue(app.runUntil(() -> MessageCenterBean.getCenterMessage(1).letters != null, 10000));

        // both loads of an open (onCreate's and onResume's) run at once: open it a few times
        for (int open = 0; open < 5; open++) {
            Activity centre = app.start(new Intent(RuntimeEnvironment.getApplication(), MessageCenterAty.class));
            List<View> views = new ArrayList<View>();
            VideoDetailsAtyTest.collect(centre.getWindow().getDecorView(), views);
            ListView list = null;
            // Keeps the last ListView found in the tree. If there is none, list stays null and
            // getAdapter throws a NullPointerException.
            for (View v : views) {
                if (v instanceof ListView) {
                    list = (ListView) v;
                }
            }
            ListAdapter rows = list.getAdapter();
            assertTrue(app.runUntil(() -> {
                boolean system = false, fromLina = false;
                for (int i = 0; i < rows.getCount(); i++) {
                    Object row = rows.getItem(i);
                    // The |= keeps each flag true once any row has matched, so the order of the
                    // rows does not matter.
                    system |= row instanceof MessageCenterSystemBean;
                    fromLina |= row instanceof MessageCenterLetterBean
                            && "u2".equals(((MessageCenterLetterBean) row).last_letter.getTargetId());
                }
                return system && fromLina;
            }, 5000));
            // Finishes this round's centre, so each of the five rounds checks a freshly started
            // instance.
            centre.finish();
        }
    }
}
