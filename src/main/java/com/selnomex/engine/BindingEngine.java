/*
 * Links a phone number, QQ or WeChat account to the logged-in user through a POST to
 * users/binding. One overload only sends the request and leaves the response to the caller's
 * listener. The other supplies its own listener: on success it updates the stored user info and
 * logs in again with it. That overload always reports the result by posting a BindingResultEvent
 * on the default EventBus.
 */
package com.selnomex.engine;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zendarel.yiyue.R;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.EmptyResponse;
import com.selnomex.bean.event.BindingResultEvent;
import com.selnomex.enums.AuthPlatform;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OkParams;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.pojo.UserInfo;

import org.greenrobot.eventbus.EventBus;

public class BindingEngine {

    /**
     * On success the cached user info gains the binding flag; every outcome, including a null
     * response and a network error, ends in notifyBidingResult.
     */
    public void binding(@NonNull final Context context, @NonNull final AuthPlatform platform,
                        final String openid, final String token) {
        binding(context, platform, openid, token, new OnRequestListener() {
            @Override
            public void loadDataSuccess(Object t) {
                // The cast holds because the request overload below always parses into
                // EmptyResponse.
                EmptyResponse response = (EmptyResponse) t;
                if (response != null) {
                    boolean success = response.isSuccess();
                    if (success) {
                        // For phone, openid carries the phone number and is also copied into
                        // info.phone; other enum values change no flag.
                        UserInfo info = UserCenter.getUserInfoFromSD();
                        switch (platform) {
                            case phone:
                                info.binding.phone = true;
                                info.phone = openid;
                                break;
                            case qq:
                                info.binding.qq = true;
                                break;
                            case weixin:
                                info.binding.weixin = true;
                                break;
                        }
                        // Saves the updated info as the logged-in user, so the new binding shows
                        // without fetching it again.
                        UserCenter.Login(context, info, true);
                    }
                    // The server's errmsg is passed on; notifyBidingResult replaces it on success
                    // or when it is empty.
                    notifyBidingResult(context, success, response.errmsg, platform);
                } else {
                    notifyBidingResult(context, false, null, platform);
                }

            }

            @Override
            public void loadDataError(Throwable t) {
                notifyBidingResult(context, false, null, platform);
            }
        });
    }

    /**
     * Sends the request with the given listener and nothing else, so callers of this overload get
     * no event and no user info update.
     */
    public void binding(@NonNull Context context, @NonNull AuthPlatform platform, String openId, String openToken,
                         @NonNull OnRequestListener listener) {
        HttpManager.loadData("post", Url.HOSTNAME + "users/binding", getParams(context, platform, openId, openToken), listener, EmptyResponse.class);

    }

    private OkParams getParams(Context context, AuthPlatform platform, String openId, String openToken) {
        // Reads ut and user_id from UserCenter.user(), so it relies on a logged-in user being
        // present.
        return HttpManager.getBindPhoneParams(platform, openId, openToken, UserCenter.user().ut,UserCenter.user().user_id);
    }

    private void notifyBidingResult(Context context, boolean success, String message, AuthPlatform authPlatform) {
        // A failure that carries a server message keeps that text; otherwise a text is built from
        // resources. Example: a successful qq binding gives _bind_text + _bind_platform_qq +
        // _bind_status_success.
        if (success || TextUtils.isEmpty(message)) {
            String platform = "";
            switch (authPlatform) {
                case phone:
                    platform = context.getString(R.string._bind_platform_phone);
                    break;
                case qq:
                    platform = context.getString(R.string._bind_platform_qq);
                    break;
                case weixin:
                    platform = context.getString(R.string._bind_platform_weixin);
                    break;
            }
            String status = context.getString(success ? R.string._bind_status_success : R.string._bind_status_failure);
            message = context.getString(R.string._bind_text) + platform + status;
        }

        // Delivered to EventBus subscribers; the Context is used only for the strings above.
        EventBus.getDefault().post(new BindingResultEvent(success, message, authPlatform));
    }
}
