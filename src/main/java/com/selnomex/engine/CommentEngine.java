/*
 * Sends a request to delete a comment, for the logged-in user only.
 */
package com.selnomex.engine;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selnomex.base.UserCenter;
import com.selnomex.bean.EmptyResponse;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OkParams;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.util.Utility;

public class CommentEngine {

    public static void deleteComment(@NonNull Context context, @NonNull String commentId, @Nullable OnRequestListener listener) {
        // When logged out, no request is made and the listener gets loadDataError with a null
        // Throwable, so listeners must accept null.
        if (!UserCenter.isLogin()) {
            if (listener != null) {
                listener.loadDataError(null);
            }
            return;
        }
        OkParams params = new OkParams();
        params.put("ut", Utility.getUt());
        params.put("comment_id", commentId);

        // The listener may be null here, since only the logged-out branch checks it.
        HttpManager.loadData("post", Url.HOSTNAME + Url.COMMENT_DELETE, params, listener, EmptyResponse.class);
    }
}
