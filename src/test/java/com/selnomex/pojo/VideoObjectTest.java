package com.selnomex.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnomex.bean.GameBean;
import com.selnomex.bean.UserBean;
import com.selnomex.bean.VideoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

/**
 * The watch history in the local database (table video_record): the row VideoDetailsAty writes
 * when a video opens, the list UserRecentVideosFragment reads for the logged-in user, and the
 * delete of VideoEngine / UserRecentVideosFragment2.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoObjectTest {

    private static void watch(String videoId, String userId, long at, int vv) {
        new VideoObject("王者荣耀", videoId, "e1", "title " + videoId, 61, vv, "cover.png", new Date(at),
                "g1", 7, "logo.png", "张伟", 1, "u9", userId).insertOrUpdate();
    }

    @Test
    public void historyIsKeptPerUserNewestFirstAndDeleted() {
        watch("v1", "u1", 1000, 10);
        watch("v2", "u1", 3000, 20);
        watch("v3", "u2", 2000, 30);
        // Watched again: the same row is replaced, and it moves to the top.
        watch("v1", "u1", 5000, 11);

        List<VideoObject> mine = VideoObject.getAll("user_id = 'u1'");
        assertEquals(2, mine.size());
        VideoObject first = mine.get(0);
        assertEquals("v1", first.video_id);
        assertEquals(new Date(5000), first.lastReadTime);
        assertEquals(Integer.valueOf(11), first.vv);
        assertEquals(Integer.valueOf(61), first.duration);
        assertEquals("王者荣耀", first.gameName);
        assertEquals("张伟", first.author_nickname);
        assertEquals("v2", mine.get(1).video_id);
        assertEquals(3, VideoObject.getCount());

        // Deleting goes by video_id, from the VideoBean the list shows.
        VideoBean shown = new VideoBean();
        shown.video_id = "v1";
        shown.game = new GameBean();
        shown.author = new UserBean();
        new VideoObject(shown).delete();

        mine = VideoObject.getAll("user_id = 'u1'");
        assertEquals(1, mine.size());
        assertEquals("v2", mine.get(0).video_id);
        assertEquals(2, VideoObject.getCount());
    }

    @Test
    public void emptyColumnsStayNullAndNoMatchGivesAnEmptyList() {
        VideoObject v = new VideoObject();
        v.video_id = "v7";
        v.user_id = "u1";
        assertTrue(v.insertOrUpdate());

        VideoObject read = VideoObject.getAll("user_id = 'u1'").get(0);
        assertNull(read.duration);
        assertNull(read.lastReadTime);
        assertNull(read.title);
        assertTrue(VideoObject.getAll("user_id = 'nobody'").isEmpty());
    }
}
