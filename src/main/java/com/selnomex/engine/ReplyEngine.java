/*
 * Creates, lists and deletes replies to comments through HttpManager.loadData. Create and delete
 * need a login: when logged out they call listener.loadDataError(null) and send nothing; otherwise
 * they POST with the user token. Listing is a GET that sends no token.
 */
package com.selnomex.engine;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selnomex.base.UserCenter;
import com.selnomex.bean.EmptyResponse;
import com.selnomex.bean.ReplyCreateResponse;
import com.selnomex.bean.ReplyListResponse;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OkParams;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.util.StringUtils;
import com.selnomex.util.Utility;

public class ReplyEngine {
    public static void createReply(@NonNull Context context, @NonNull String commentId, @Nullable String replyId,
                                   @NonNull String content, @Nullable OnRequestListener listener) {
        // A logged-out caller gets loadDataError(null) as if the request had failed, so the
        // listener's error path must accept a null Throwable.
        if (!UserCenter.isLogin()) {
            if (listener != null) {
                listener.loadDataError(null);
            }
            return;
        }
        OkParams params = new OkParams();
        params.put("ut", Utility.getUt());
        // Empty comment and reply ids are left out, so the request can carry a comment id, a reply
        // id, or both.
        if (!StringUtils.isEmpty(commentId)) {
            params.put("comment_id", commentId);
        }
        if (!StringUtils.isEmpty(replyId)) {
            params.put("reply_id", replyId);
        }
        params.put("content", content);

        HttpManager.loadData("post", Url.REPLY_CREATE, params, listener, ReplyCreateResponse.class);
    }

    public static void getReplyList(@NonNull Context context, @NonNull String commentId, @Nullable String maxs, @Nullable String page, @Nullable String nbr,
                                    @Nullable OnRequestListener listener) {
        OkParams params = new OkParams();
        // Each paging value is sent only when it is not empty; if all three are empty, the request
        // carries no parameters.
        if (!StringUtils.isEmpty(maxs)) {
            params.put("maxs", maxs);
        }

        if (!StringUtils.isEmpty(page)) {
            params.put("page", page);
        }

        if (!StringUtils.isEmpty(nbr)) {
            params.put("nbr", nbr);
        }

        // commentId fills the format slot of the REPLY_LIST template to give the request path.
        String url = String.format(Url.REPLY_LIST, commentId);
        HttpManager.loadData("get", url, params, listener, ReplyListResponse.class);
    }

    public static void deleteReply(@NonNull Context context, @NonNull String replyId,
                                   @Nullable OnRequestListener listener) {
        if (!UserCenter.isLogin()) {
            if (listener != null) {
                listener.loadDataError(null);
            }
            return;
        }
        OkParams params = new OkParams();
        params.put("ut", Utility.getUt());

        // The reply id goes into the path, so the body carries only ut.
        String url = String.format(Url.REPLY_DELETE, replyId);
        HttpManager.loadData("post", url, params, listener, EmptyResponse.class);
    }
}
