/*
 * Feeds command strings to CommandUtils.parseCommand and checks the WXIntent it returns: the class
 * name of the target component and the extras taken from the command. Three forms are covered:
 * internal scheme commands, web addresses that open the browser, and JSON objects holding an
 * Android intent URI with an optional version window; unknown or empty input yields null.
 */
package com.selnomex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selnomex.ui.ELiteAty;
import com.selnomex.ui.GameDetailVideoListAty;
import com.selnomex.ui.HomeAty;
import com.selnomex.ui.LiveRoomAty;
import com.selnomex.ui.PersonalHomepageAty;
import com.selnomex.ui.TaskAty;
import com.selnomex.ui.VideoDetailsAty;
import com.selnomex.ui.WebBrowserAty;
import com.velnerix.dynamicload.internal.WXIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The commands that banners, grid tiles, ads and pages carry, and the screens they open.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandUtilsTest {

    /**
     * Reduces an intent to its target's class name; a null intent from parseCommand would fail
     * here with an exception rather than a mismatch.
     */
    private static String target(WXIntent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void internalCommandsOpenTheirScreens() {
        assertEquals(ELiteAty.class.getName(), target(CommandUtils.parseCommand("playsdk://videos/elite")));

        WXIntent games = CommandUtils.parseCommand("playsdk://channels/games");
        assertEquals(HomeAty.class.getName(), target(games));
        assertEquals(2, games.getIntExtra("home_index", -1));

        // Path segments map to extras in order: "g7" becomes videoItemID and "download" becomes
        // gameAutoAction.
        WXIntent game = CommandUtils.parseCommand("playsdk://game/g7/download");
        assertEquals(GameDetailVideoListAty.class.getName(), target(game));
        assertEquals("g7", game.getStringExtra("videoItemID"));
        assertEquals("download", game.getStringExtra("gameAutoAction"));

        WXIntent video = CommandUtils.parseCommand("playsdk://video/v3");
        assertEquals(VideoDetailsAty.class.getName(), target(video));
        assertEquals("v3", video.getStringExtra("recordvideoId"));
        // With no action segment after the id, videoautoaction is present but empty rather than
        // missing.
        assertEquals("", video.getStringExtra("videoautoaction"));

        assertEquals("u2", CommandUtils.parseCommand("playsdk://user/u2").getStringExtra(PersonalHomepageAty.UserIdFlag));
        assertEquals("e1", CommandUtils.parseCommand("playsdk://video_live/e1").getStringExtra("eventid"));
        assertEquals(LiveRoomAty.class.getName(), target(CommandUtils.parseCommand("playsdk://video_live/e1")));
        assertEquals(TaskAty.class.getName(), target(CommandUtils.parseCommand("playsdk://my_task/x")));

        assertNull(CommandUtils.parseCommand("playsdk://videos/unknown"));
        assertNull(CommandUtils.parseCommand(""));
    }

    @Test
    public void webAddressesOpenTheBrowser() {
        // The scheme is matched without regard to case, and the address reaches the browser
        // unchanged, capitals included.
        WXIntent web = CommandUtils.parseCommand("HTTPS://api.videoapp.example/page/h5/event.html");
        assertEquals(WebBrowserAty.class.getName(), target(web));
        assertEquals("HTTPS://api.videoapp.example/page/h5/event.html", web.getStringExtra("url"));
    }

    @Test
    public void jsonIntentsOpenOnlyInsideTheirVersionWindow() {
        // An Android intent URI: component names the activity, and the i. prefix marks home_index
        // as an int extra.
        String intent = "intent:#Intent;component=com.zendarel.yiyue/com.selnomex.ui.HomeAty;i.home_index=4;end";
        // The window 1 to 999 must hold the version the tests run as, so this intent opens.
        WXIntent live = CommandUtils.parseCommand("{\"intent\":\"" + intent + "\",\"min_v\":1,\"max_v\":999}");
        assertEquals(HomeAty.class.getName(), target(live));
        assertEquals(4, live.getIntExtra("home_index", -1));

        // A lower bound above the running version, or an upper bound below it, turns the command
        // into null even though the intent itself parses.
        assertNull(CommandUtils.parseCommand("{\"intent\":\"" + intent + "\",\"min_v\":999}"));
        assertNull(CommandUtils.parseCommand("{\"intent\":\"" + intent + "\",\"max_v\":1}"));
    }
}
