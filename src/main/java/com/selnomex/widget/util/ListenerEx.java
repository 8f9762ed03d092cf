/*
 * Wires share actions to the share sheet from DialogTools. A ListenerEx records which clients are
 * available and, when QQ is present, creates a Tencent instance. Either share or a
 * ShareButtonListener click probes the WX SDK for installation and group support, then opens the
 * sheet with a DefaultAlertViewClick. That callback checks the network, logs the event to two
 * analytics agents, calls the matching ShareUtils method and cancels the dialog.
 */
package com.selnomex.widget.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.colm.MgAgent;
import com.zendarel.yiyue.R;
import com.selnomex.share.ShareUtils;
import com.selnomex.util.AndroidUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用事件监听 Ex
 * <p/>
 */
public class ListenerEx {
    private static final String TAG = ListenerEx.class.getSimpleName();

    private Activity mContext;
    /**
     * Availability flags are set only by the four-argument constructor. The one-argument
     * constructor leaves all three false and mTencent null.
     */
    private boolean mQQExist;
    private boolean mWXExist;
    private boolean mWBExist;
    private Tencent mTencent;
    public static final String SHARE_TYPE_WEIXIN = "weixin";
    public static final String SHARE_TYPE_WEIXIN_PY = "weixin_py";
    public static final String SHARE_TYPE_QQ = "qq";
    public static final String SHARE_TYPE_QZONE = "qzone";

    public ListenerEx(Activity ctx) {
        mContext = ctx;
    }

    public ListenerEx(Activity ctx, boolean qqExist, boolean wxExist, boolean wbExist) {
        mContext = ctx;
        mQQExist = qqExist;
        mWXExist = wxExist;
        mWBExist = wbExist;

        if (mQQExist) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", ctx.getApplicationContext());
        }
    }

    /**
     * Returns this same object; no shared instance is kept anywhere.
     */
    public ListenerEx getInstance() {
        return this;
    }

    public ShareButtonListener createSharingButtonListener(Object args) {
        return new ShareButtonListener(mContext, args);
    }

    /**
     * Unlike ShareButtonListener, this probes the WX SDK whatever mWXExist says, and it uses the
     * passed qqExist instead of mQQExist. Group sharing is offered only when the reported support
     * API level is at least ExtUnavailable.
     */
    public void share(Activity ctx, boolean qqExist, boolean wxExist, Object data) {
        int ExtUnavailable = 0x21020001;
        boolean isWXInstalled = false;
        boolean supportWXGroup = false;

        IWXAPI api = WXAPIFactory.createWXAPI(ctx, "YOUR_WEIXIN_APP_ID", true);
        api.registerApp("YOUR_WEIXIN_APP_ID");
        isWXInstalled = api.isWXAppInstalled();
        supportWXGroup = api.getWXAppSupportAPI() >= ExtUnavailable;

        DialogTools.showSharingDialog(ctx, qqExist, isWXInstalled, supportWXGroup, new DefaultAlertViewClick(data, api));
    }

    /**
     * Returns true when a network is available. Otherwise it shows the no_net toast and returns
     * false.
     */
    private boolean netWorkAvailable(Context mContext) {
        boolean ret = false;

        if (AndroidUtils.isNetworkAvailable(mContext)) {
            ret = true;
        } else {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.no_net), Toast.LENGTH_SHORT).show();
        }

        return ret;
    }

    public class DefaultAlertViewClick implements DialogTools.AlertViewClick {
        Object data;
        IWXAPI api;

        public DefaultAlertViewClick(Object data, IWXAPI api) {
            this.data = data;
            this.api = api;
        }

        @Override
        public void onClick(int position, Dialog dialog) {
            String typeid = ShareUtils.getTypid(data);
            if (position == 1 && netWorkAvailable(dialog.getContext())) {
                MobclickAgent.onEvent(mContext, "ShareToSina", typeid);
                MgAgent.onEvent(mContext, "ShareToSina", typeid, 8);
                ShareUtils.shareToSina(data);
                dialog.cancel();
            } else if (position == 3 && netWorkAvailable(dialog.getContext())) {
                MobclickAgent.onEvent(mContext, "ShareToWXFriend", typeid);
                MgAgent.onEvent(mContext, "ShareToWXFriend", typeid, 1);
                ShareUtils.shareToWxFriend(mContext, data, api);
                dialog.cancel();
            } else if (position == 4 && netWorkAvailable(dialog.getContext())) {
                MobclickAgent.onEvent(mContext, "ShareToWXGroup", typeid);
                MgAgent.onEvent(mContext, "ShareToWXGroup", typeid, 1);
                ShareUtils.shareToWxGroup(mContext, data, api);
                dialog.cancel();
            } else if (position == 5) {
                dialog.cancel();
            } else if (position == 6 && netWorkAvailable(dialog.getContext())) {
                MobclickAgent.onEvent(mContext, "ShareToQzone", typeid);
                MgAgent.onEvent(mContext, "ShareToQzone", typeid, 1);
                ShareUtils.shareToQzone(mTencent, mContext, data);
                dialog.cancel();
            } else if (position == 8 && netWorkAvailable(dialog.getContext())) {
                MobclickAgent.onEvent(mContext, "ShareToQQ", typeid);
                MgAgent.onEvent(mContext, "ShareToQQ", typeid, 1);
                ShareUtils.shareToQQ(mTencent, mContext, data);
                dialog.cancel();
            }
        }
    }

    /**
     * Click listener that opens the share sheet for data. setShareData can replace data before the
     * next click.
     */
    public class ShareButtonListener implements View.OnClickListener {
        Object data;
        IWXAPI api;

        public ShareButtonListener(Context context, Object args) {
            data = args;
        }

        public void setShareData(Object data) {
            this.data = data;
        }

        @Override
        public void onClick(View view) {
            List<Object> list = new ArrayList<>();
            list.add(view);
            MobileDispatcher.monitorListener(list, "com/selnomex/widget/util/ListenerEx$ShareButtonListener", "onClick",
                    "onClick(Landroid/view/View;)V");
            boolean isWXInstalled = false;
            boolean supportWXGroup = false;
            int ExtUnavailable = 0x21020001;

            // When mWXExist is false, api keeps whatever it held (null before any probe) and
            // isWXInstalled stays false, so no wx tiles appear.
            if (mWXExist) {
                api = WXAPIFactory.createWXAPI(mContext, "YOUR_WEIXIN_APP_ID", true);
                api.registerApp("YOUR_WEIXIN_APP_ID");
                isWXInstalled = api.isWXAppInstalled();
                supportWXGroup = api.getWXAppSupportAPI() >= ExtUnavailable;
            }

            DialogTools.showSharingDialog(mContext, mQQExist, isWXInstalled, supportWXGroup, new DefaultAlertViewClick(data, api));
        }
    }
}
