/*
 * Reports a finished share with two requests that use the same params and have no listener: first
 * a GET to live-share or a POST to share, chosen by isLive, then always a POST to share-finish.
 */
package com.selnomex.engine;

import android.content.Context;

import com.selnomex.bean.BaseResponse;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OkParams;
import com.selnomex.network.Url;

public class ShareEngine {
    public static void shareFinish(Context context, OkParams params, boolean isLive) {
        if (isLive) {
            HttpManager.loadData("get", Url.LIVE_SHARE, params, null, BaseResponse.class);
        } else {
            HttpManager.loadData("post", Url.SHARE, params, null, BaseResponse.class);
        }
        HttpManager.loadData("post", Url.SHARE_FINISH, params, null, BaseResponse.class);
    }
}
