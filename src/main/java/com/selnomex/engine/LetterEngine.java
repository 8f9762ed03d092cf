/*
 * Sends a private message by POSTing the logged-in user's token, the receiver id and the content
 * to the letter-send endpoint, and parses the reply as MessageLetterSendResponse.
 */
package com.selnomex.engine;

import android.content.Context;

import com.selnomex.base.UserCenter;
import com.selnomex.bean.MessageLetterSendResponse;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OkParams;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.util.StringUtils;

public class LetterEngine {

    public static void sendLetterMessage(Context context, String targetId, String content, OnRequestListener listener) {
        // When logged out, or when the target or content is empty, the method returns without
        // sending a request and without notifying the listener.
        if (!UserCenter.isLogin() || StringUtils.isEmpty(targetId) || StringUtils.isEmpty(content)) {
            return;
        }

        OkParams params = new OkParams();
        params.put("ut", UserCenter.user().ut);
        params.put("receiver", targetId);
        params.put("content", content);
        final String url = Url.LETTER_SEND;

        final OnRequestListener milistener = listener;
        HttpManager.loadData("post", url, params, milistener, MessageLetterSendResponse.class);
    }
}
