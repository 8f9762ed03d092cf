/*
 * Static wrappers that build request parameters for the gift endpoints and pass them to
 * HttpManager.loadData, together with the caller's listener and the response class to parse into.
 * The token from Utility.getUt is attached as "ut" only when it is not empty. The two read calls
 * use GET, and the send and ranking calls use POST. No state is kept between calls, so they can be
 * made in any order.
 */
package com.selnomex.engine;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selnomex.bean.EmptyResponse;
import com.selnomex.bean.GiftSendListResponse;
import com.selnomex.bean.GiftsListResponse;
import com.selnomex.bean.UserListResponse;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OkParams;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.util.StringUtils;
import com.selnomex.util.Utility;

public class GiftEngine {
    public static final int GIFT_FROM_LIVE = 1;
    public static final int GIFT_FROM_VIDEO = 2;

    /**
     * Lint-only limit on send's gift_from: callers are held to GIFT_FROM_LIVE or GIFT_FROM_VIDEO
     * at compile time, but nothing checks the value at run time.
     */
    @IntDef({GIFT_FROM_LIVE, GIFT_FROM_VIDEO})
    public @interface GiftFrom {
    }

    /**
     * 获取所有礼物
     *
     * @param listener
     */
    public static void getAll(@Nullable OnRequestListener<GiftSendListResponse> listener) {
        String ut = Utility.getUt();
        OkParams params = null;
        // With no token, params stays null, so loadData is called with no parameter set at all
        // rather than an empty one.
        if (!StringUtils.isEmpty(ut)) {
            params = new OkParams();
            params.put("ut", ut);
        }
        HttpManager.loadData("get", Url.GIFTS_ALL, params, listener, GiftSendListResponse.class);
    }

    /**
     * 获取当前用户所拥有的礼物
     *
     * @param listener
     */
    public static void getOwn(@Nullable OnRequestListener<GiftsListResponse> listener) {
        String ut = Utility.getUt();
        OkParams params = null;
        if (!StringUtils.isEmpty(ut)) {
            params = new OkParams();
            params.put("ut", ut);
        }
        HttpManager.loadData("get", Url.GIFTS_USER, params, listener, GiftsListResponse.class);
    }

    /**
     * 赠送礼物
     *
     * @param user_id    赠送给谁
     * @param gift_id    要赠送的礼物
     * @param num        赠送数量
     * @param gift_from  礼物来自 直播/视频
     * @param from_id    根据gift_from不同而不同
     * @param listener
     */
    public static void send(@NonNull String user_id, @NonNull String gift_id, @NonNull String num,
                            @GiftFrom int gift_from, @NonNull String from_id,
                            @Nullable OnRequestListener<EmptyResponse> listener) {
        // Unlike the read calls, params is always created here, because the gift fields must be
        // sent even when there is no token.
        OkParams params = new OkParams();
        String ut = Utility.getUt();
        if (!StringUtils.isEmpty(ut)) {
            params.put("ut", ut);
        }
        params.put("user_id", user_id);
        params.put("gift_id", gift_id);
        params.put("num", num);
        // The int is sent as text; for example, GIFT_FROM_VIDEO goes out as "2". The meaning of
        // from_id depends on this value, per the parameter notes.
        params.put("gift_from", String.valueOf(gift_from));
        params.put("from_id", from_id);
        HttpManager.loadData("post", Url.GIFTS_SEND, params, listener, EmptyResponse.class);
    }

    /**
     * 获取用户排行
     *
     * @param user_id
     * @param page
     * @param nbr
     * @param listener
     */
    public static void top(@NonNull String user_id, @NonNull String page,
                           @NonNull String nbr, @Nullable OnRequestListener<UserListResponse> listener) {
        OkParams params = new OkParams();
        String ut = Utility.getUt();
        if (!StringUtils.isEmpty(ut)) {
            params.put("ut", ut);
        }
        // page and nbr are passed through exactly as given, as strings, with no parsing or range
        // check.
        params.put("user_id", user_id);
        params.put("page", page);
        params.put("nbr", nbr);
        HttpManager.loadData("post", Url.GIFTS_TOP_USERS, params, listener, UserListResponse.class);
    }
}
