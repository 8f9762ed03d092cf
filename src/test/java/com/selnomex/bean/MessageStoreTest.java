/*
 * Logs a user in before each test and out after it, stores Gson-parsed server replies built by op,
 * letter and home through save(), and checks what the read helpers return. The first test covers
 * the centre summary, marking operation messages read, saving known and newer messages again, the
 * logged-out view and removing system rows. The second pages a 21-letter conversation plus a
 * letter the user sends, marks it read, then deletes one row and finally the whole conversation.
 * Logging out hides the operation messages and letters, so setUp's login has to happen before any
 * save.
 */
package com.selnomex.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.selnomex.base.UserCenter;
import com.selnomex.pojo.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The messages in the local database as MessageService stores the server's replies (Gson-parsed,
 * then data.save()) and the message screens read them: the centre's summary, the pages of
 * MessageOperationAty / MessageLetterAty, marking read, and the swipe deletes.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageStoreTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        UserInfo me = new UserInfo();
        me.user_id = "u1";
        me.ut = "t1";
        UserCenter.Login(context, me, false);
    }

    @After
    public void tearDown() {
        UserCenter.logout(context);
    }

    /**
     * Builds one operation message for user u1 about a video; count fills both like_count and
     * comment_count, and at becomes create_at, so a larger at makes a newer message.
     */
    private static String op(String msgId, String objId, String action, int count, double at) {
        return "{\"msg_id\":\"" + msgId + "\",\"user_id\":\"u1\",\"ctype\":\"video\",\"action\":\"" + action
                + "\",\"obj_id\":\"" + objId + "\",\"obj\":{\"video_id\":\"" + objId + "\",\"cover\":\"c.png\","
                + "\"like_count\":" + count + ",\"comment_count\":" + count + "},"
                + "\"operator\":{\"user_id\":\"u2\",\"nickname\":\"李娜\"},\"create_at\":" + at + "}";
    }

    /**
     * Builds one letter from the sender to u1, with target and target_id both set to the sender,
     * so each letter is filed under its sender's conversation.
     */
    private static String letter(String msgId, String from, String nickname, double at) {
        return "{\"msg_id\":\"" + msgId + "\",\"sender\":\"" + from + "\",\"receiver\":\"u1\",\"content\":\"在吗"
                + msgId + "\",\"create_at\":" + at + ",\"type\":1,\"target\":{\"user_id\":\"" + from
                + "\",\"nickname\":\"" + nickname + "\"},\"target_id\":\"" + from + "\",\"state_send\":4}";
    }

    /**
     * Wraps the three comma-joined lists in a status 0 reply; an empty string gives an empty
     * array.
     */
    private static MessageHomeResponse home(String msgs, String sysMsgs, String letters) {
        return new Gson().fromJson("{\"status\":0,\"data\":{\"msgs\":[" + msgs + "],\"sys_msgs\":[" + sysMsgs
                + "],\"letters\":[" + letters + "]}}", MessageHomeResponse.class);
    }

    @Test
    public void homeMessagesAreSummedUpReadAndDeletedForTheLoggedInUser() {
        String msgs = op("m1", "v1", "like", 3, 100.5) + "," + op("m2", "v2", "comment", 1, 200.25);
        String sys = "{\"msg_id\":\"s1\",\"title\":\"维护通知\",\"content\":\"今晚维护\",\"create_at\":150.0}";
        String letters = letter("l1", "u2", "李娜", 300.0) + "," + letter("l2", "u3", "王强", 400.0);
        assertTrue(home(msgs, sys, letters).data.save());

        // Page 1 of the centre; m2 is the last operation message because its create_at 200.25 is
        // above m1's 100.5.
        MessageCenterBean center = MessageCenterBean.getCenterMessage(1);
        assertEquals(2, center.operation.unreadCount);
        assertEquals("m2", center.operation.last.msg_id);
        assertEquals("李娜", center.operation.last.operator.nickname);
        assertEquals("v2", center.operation.last.getVideoId());
        assertEquals(1, center.system.unreadCount);
        assertEquals("维护通知", center.system.last.title);
        assertEquals(2, center.letters.size());
        // u3's letter at 400.0 is newer than u2's at 300.0, so u3's conversation comes first.
        assertEquals("u3", center.letters.get(0).last_letter.getTargetId());
        assertEquals("王强", center.letters.get(0).last_letter.getTarget().nickname);
        assertEquals(1, center.letters.get(0).unreadCount);
        // Page 2 of the centre is empty, since page 1 already holds every conversation.
        assertFalse(MessageCenterBean.getCenterMessage(2).hasMessage());

        // MessageOperationAty reads a page and marks it read.
        List<MessageOperationBean> page = MessageSystemBean.getLimit(MessageOperationBean.class, 1);
        assertEquals(2, page.size());
        MessageBean.updateToRead(MessageOperationBean.class, page);
        assertEquals(0, MessageOperationBean.getUnreadCount(MessageOperationBean.class));

        // The same messages again leave the read rows alone; a higher count is news.
        home(msgs, "", "").data.save();
        // Saving m1 and m2 again with unchanged counts must not make them unread again.
        assertEquals(0, MessageOperationBean.getUnreadCount(MessageOperationBean.class));
        home(op("m3", "v1", "like", 4, 500.0), "", "").data.save();
        // m3 is about v1 like m1 but has a new id and a higher count (4 against 3), so it alone is
        // unread; the page still holding two rows shows it took v1's existing row rather than
        // adding a third.
        assertEquals(1, MessageOperationBean.getUnreadCount(MessageOperationBean.class));
        assertEquals(2, MessageBean.getLimit(MessageOperationBean.class, 1).size());

        // Logged out, only the system notices are shown.
        UserCenter.logout(context);
        center = MessageCenterBean.getCenterMessage(1);
        // With no user logged in, operation is null and letters are empty, but the system notice
        // stays.
        assertNull(center.operation);
        assertNotNull(center.system);
        assertTrue(center.letters.isEmpty());

        // The centre's swipe delete of the system row.
        MessageSystemBean.removeAll(MessageSystemBean.class);
        assertFalse(MessageCenterBean.getCenterMessage(1).hasMessage());
    }

    @Test
    public void lettersArePagedPerTargetNewestFirstReadAndRemoved() {
        StringBuilder json = new StringBuilder("{\"status\":0,\"data\":{\"letters\":[");
        // 21 letters with create_at 1001 to 1021, one more than a full first page of 20, so paging
        // can be checked.
        for (int i = 1; i <= 21; i++) {
            json.append(i > 1 ? "," : "").append(letter("l" + i, "u2", "李娜", 1000.0 + i));
        }
        MessageLetterListResponse detail = new Gson().fromJson(json + "]}}", MessageLetterListResponse.class);
        detail.data.save();
        home("", "", letter("x1", "u3", "王强", 10.0)).data.save();
        // All 21 saved letters from u2 start unread; the single u3 letter is counted separately.
        assertEquals(21, MessageLetterBean.getUnreadCount("u2"));

        // A letter the user sends, as MessageLetterAty builds and stores it.
        MessageLetterBean sent = new MessageLetterBean();
        sent.type = 2;
        // The target is copied from one of u2's letters, so the sent letter is filed under u2's
        // conversation.
        sent.target = detail.data.letters.get(0).getTarget();
        sent.state_read = 1;
        sent.create_at = 2000.0;
        sent.user_id = "u1";
        sent.content = "你好";
        sent.msg_id = "local1";
        sent.state_send = 3;
        assertTrue(sent.insertOrUpdate());

        List<MessageLetterBean> first = MessageLetterBean.getLimit("u2", 1);
        // create_at 2000.0 puts the sent letter first; the 22 letters split into 20 on page 1, 2
        // on page 2 and none on page 3.
        assertEquals(20, first.size());
        assertEquals("local1", first.get(0).msg_id);
        assertEquals(3, first.get(0).state_send);
        assertEquals("u2", first.get(0).getTargetId());
        assertEquals("l21", first.get(1).msg_id);
        assertEquals("李娜", first.get(1).getTarget().nickname);
        assertEquals(2, MessageLetterBean.getLimit("u2", 2).size());
        assertTrue(MessageLetterBean.getLimit("u2", 3).isEmpty());

        MessageLetterBean.updateToRead("u2");
        assertEquals(0, MessageLetterBean.getUnreadCount("u2"));
        // updateToRead only touched u2's conversation, so u3's one letter is still unread.
        assertEquals(1, MessageLetterBean.getUnreadCount("u3"));

        // A failed letter deleted from its row, then the whole conversation from the centre.
        first.get(0).delete();
        // With local1 deleted, l21 becomes the newest letter at the top of the first page.
        assertEquals("l21", MessageLetterBean.getLimit("u2", 1).get(0).msg_id);
        MessageLetterBean.remove("u2");
        assertTrue(MessageLetterBean.getLimit("u2", 1).isEmpty());
        List<MessageCenterLetterBean> left = MessageCenterBean.getCenterMessage(1).letters;
        // With u2's conversation removed, only u3's remains in the centre.
        assertEquals(1, left.size());
        assertEquals("u3", left.get(0).last_letter.getTargetId());
    }
}
