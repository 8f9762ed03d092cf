/*
 * Request helpers for live listings, live events and live gifts, plus navigation into a live room.
 * Each request method builds OkParams and attaches the token from Utility.getUt when there is one.
 * It then passes everything to HttpManager.loadData with the listener and the class the body is
 * parsed into. Nothing is stored between calls. startLiveActivity picks the screen according to
 * whether a live id is present.
 */
package com.selnomex.engine;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selnomex.base.UserCenter;
import com.selnomex.bean.BaseResponse;
import com.selnomex.bean.GamesListResponse;
import com.selnomex.bean.LiveEventResponse;
import com.selnomex.bean.LiveGiftResponse;
import com.selnomex.bean.LiveListResponse;
import com.selnomex.bean.UserBean;
import com.selnomex.bean.VideosListResponse;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OkParams;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.ui.LiveAuthorLeavingActivity;
import com.selnomex.ui.LiveRoomAty;
import com.selnomex.util.StringUtils;
import com.selnomex.util.Utility;
import com.velnerix.dynamicload.BasePluginFragmentActivity;

import java.util.Locale;

public class LiveEngine {
    public static void getRecommend(OnRequestListener<LiveListResponse> listener) {
        String ut = Utility.getUt();
        // params stays null without a token, so these list calls go out with no parameters.
        OkParams params = null;
        if (!StringUtils.isEmpty(ut)) {
            params = new OkParams();
            params.put("ut", ut);
        }
        HttpManager.loadData("get", Url.RECOMMEND_LIVE, params, listener, LiveListResponse.class);
    }

    /**
     * 直播游戏列表
     *
     * @param listener
     */
    public static void getCateGames(OnRequestListener<GamesListResponse> listener) {
        String ut = Utility.getUt();
        OkParams params = null;
        if (!StringUtils.isEmpty(ut)) {
            params = new OkParams();
            params.put("ut", ut);
        }
        HttpManager.loadData("get", Url.CATE_GAMES, params, listener, GamesListResponse.class);
    }

    /**
     * 获取直播列表
     *
     * @param gameId
     * @param listener
     */
    public static void getLiveList(String gameId, OnRequestListener<LiveListResponse> listener) {
        // gid is put unconditionally; only ut depends on whether a token exists.
        OkParams params = new OkParams();
        params.put("gid", gameId);
        String ut = Utility.getUt();
        if (!StringUtils.isEmpty(ut)) {
            params.put("ut", ut);
        }
        HttpManager.loadData("get", Url.GAME_LIVE, params, listener, LiveListResponse.class);
    }

    /**
     * 获取直播列表或直播回放列表
     *
     * @param gameId
     * @param listener
     * @param isLive
     */
    public static void getLiveReplayList(String gameId, OnRequestListener<BaseResponse> listener, boolean isLive) {
        OkParams params = new OkParams();
        params.put("gid", gameId);
        String ut = Utility.getUt();
        if (!StringUtils.isEmpty(ut)) {
            params.put("ut", ut);
        }
        // Live mode repeats getLiveList's GAME_LIVE request and parses LiveListResponse.
        if (isLive) {
            HttpManager.loadData("get", Url.GAME_LIVE, params, listener, LiveListResponse.class);
        } else {
            // Replay mode builds the path from gameId: for example, gameId "12" gives HOSTNAME +
            // "games/12/live_videos". It sends the common max-list params starting at "0" with the
            // current user's token in place of the params built above, and parses
            // VideosListResponse.
            HttpManager.loadData("get", Url.HOSTNAME + String.format(Locale.getDefault(), "games/%s/live_videos", gameId),
                    HttpManager.getCommonMaxsListParams("0", null, UserCenter.user() == null ? null : UserCenter.user().ut), listener, VideosListResponse.class);
        }
    }

    /**
     * 获取直播信息
     *
     * @param eventId
     * @param listener
     */
    public static void getLiveEvent(String eventId, OnRequestListener<LiveEventResponse> listener) {
        OkParams params = new OkParams();
        String ut = Utility.getUt();
        if (!StringUtils.isEmpty(ut)) {
            params.put("ut", ut);
        }
        params.put("live_id", eventId);
        HttpManager.loadData("get", Url.LIVE_EVENT, params, listener, LiveEventResponse.class);
    }

    /**
     * 请求直播播放接口，不解析返回内容
     *
     * @param eventId
     * @param listener
     */
    public static void livePlay(String eventId, OnRequestListener<LiveEventResponse> listener) {
        OkParams params = new OkParams();
        String ut = Utility.getUt();
        // An empty token is turned into null and ut is always put, unlike the methods above, which
        // leave ut out entirely.
        if (StringUtils.isEmpty(ut)) {
            ut = null;
        }
        params.put("ut", ut);
        params.put("live_id", eventId);
        // No response class is given, matching the doc note that the reply is not parsed.
        HttpManager.loadData("get", Url.LIVE_PLAY, params, listener, null);
    }

    /**
     * 领取观看直播礼物
     *
     * @param eventId
     * @param taskId
     * @param listener
     */
    public static void liveGift(String eventId, String taskId, OnRequestListener<LiveGiftResponse> listener) {
        OkParams params = new OkParams();
        String ut = Utility.getUt();
        if (StringUtils.isEmpty(ut)) {
            ut = null;
        }
        // Uses the same null-token handling as livePlay; the reply is parsed as LiveGiftResponse.
        params.put("ut", ut);
        params.put("live_id", eventId);
        params.put("task_id", taskId);
        HttpManager.loadData("get", Url.LIVE_GIFT, params, listener, LiveGiftResponse.class);
    }


    /**
     * 跳转直播界面(包括普通直播和正在离开界面)
     */
    public static void startLiveActivity(@NonNull BasePluginFragmentActivity activity,
                                         @Nullable String liveId, @NonNull UserBean author) {
        // An empty liveId means there is no room to join, so the author-leaving screen opens, and
        // only when author is not null. With a live id, the room screen opens whether or not
        // author is null.
        if (StringUtils.isEmpty(liveId)) {
            if (author != null)
                LiveAuthorLeavingActivity.start(activity, author);
        } else {
            LiveRoomAty.start(activity, liveId, author);
        }
    }
}
