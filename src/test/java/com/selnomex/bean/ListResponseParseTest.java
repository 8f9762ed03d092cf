package com.selnomex.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

/**
 * A paged list reply parsed the way OkHttp parses every reply (Gson into the listener's class),
 * then read the way BasePersonInfoListFragment pages: users, the maxs cursor for the next
 * request, end_page, and status/errmsg on failure.
 */
public class ListResponseParseTest {

    @Test
    public void pageOfUsersGivesUsersCursorAndEndFlag() {
        String json = "{\"status\":0,\"errmsg\":\"\",\"data\":{\"users\":["
                + "{\"user_id\":\"u1\",\"nickname\":\"Ann\",\"is_followed\":true,\"follower_count\":12,"
                + "\"binding\":{\"phone\":true,\"qq\":false,\"weixin\":true}},"
                + "{\"user_id\":\"u2\",\"nickname\":\"Bob\"}],"
                + "\"maxs\":1450000000.123456,\"end_page\":false}}";

        UserListResponse page = new Gson().fromJson(json, UserListResponse.class);

        assertTrue(page.isSuccess());
        assertEquals(2, page.data.users.size());
        UserBean first = page.data.users.get(0);
        assertEquals("u1", first.user_id);
        assertEquals("Ann", first.nickname);
        assertTrue(first.is_followed);
        assertEquals(12, first.follower_count);
        assertTrue(first.binding.phone);
        assertTrue(first.binding.weixin);
        // A numeric cursor keeps its exact text, since the next request sends it back as given.
        assertEquals("1450000000.123456", page.data.maxs);
        assertFalse(page.data.end_page);

        UserListResponse last = new Gson().fromJson(
                "{\"status\":0,\"data\":{\"users\":[],\"maxs\":\"0\",\"end_page\":true}}", UserListResponse.class);
        assertTrue(last.data.end_page);
        assertTrue(last.data.users.isEmpty());
    }

    @Test
    public void failedReplyIsNotSuccessAndKeepsMessage() {
        UserListResponse failed = new Gson().fromJson(
                "{\"status\":131842,\"errmsg\":\"no more\"}", UserListResponse.class);

        assertFalse(failed.isSuccess());
        assertEquals("no more", failed.errmsg);
        assertNull(failed.data);
    }
}
