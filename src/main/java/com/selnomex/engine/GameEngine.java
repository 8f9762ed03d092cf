/*
 * Requests a game's download URL and reports a finished download, both as POSTs with no body
 * parameters.
 */
package com.selnomex.engine;

import android.support.annotation.NonNull;

import com.selnomex.bean.BaseResponse;
import com.selnomex.bean.GameDownUrlResponse;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.util.StringUtils;

public class GameEngine {

    public static void getDownloadUrl(String gameId,@NonNull  OnRequestListener listener) {
        // gameId is placed in the URL path; a null value becomes the text "null".
        String url = Url.HOSTNAME + String.format("games/%s/download", gameId);
        HttpManager.loadData("post", url, null, listener, GameDownUrlResponse.class);
    }

    public static void finishDownload(String downloadId, @NonNull OnRequestListener listener) {
        // An empty or null downloadId sends nothing, and the listener is then never called.
        if (!StringUtils.isEmpty(downloadId)) {
            String url = Url.HOSTNAME + String.format("games/%s/finish_download", downloadId);
            HttpManager.loadData("post", url, null, listener, BaseResponse.class);
        }
    }

}
