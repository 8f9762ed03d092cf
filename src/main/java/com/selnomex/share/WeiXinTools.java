package com.selnomex.share;

import android.app.Activity;

import com.selnomex.bean.GameBean;
import com.selnomex.bean.VideoBean;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * 微信分享: sends a video, game, live or URL as a web page to a WeChat friend (scene 0) or the
 * moments (scene 1). The transaction "webpage[Group],k=v&..." carries the share params back to
 * WXEntryActivity, which posts them in a ShareRespEvent.
 */
public class WeiXinTools {

    public static void startWxPage(Activity activity, Object object, int scene, IWXAPI api, String ut) {
        WeChatShare share = null;
        if (object instanceof VideoBean) {
            share = WeChatShare.get((VideoBean) object, scene);
        } else if (object instanceof GameBean) {
            share = WeChatShare.get((GameBean) object, scene);
        } else if (object instanceof LiveBean) {
            share = WeChatShare.get((LiveBean) object, scene);
        } else if (object instanceof UrlBean) {
            share = WeChatShare.get((UrlBean) object, scene);
        }
        if (share == null) {
            return;
        }
        share.addUtParams(ut);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = share.webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = share.title;
        msg.description = share.description;
        if (share.thumb != null) {
            msg.setThumbImage(share.thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = (share.scene == 1 ? "webpageGroup" : "webpage") + "," + share.params.getStringParam(false);
        req.message = msg;
        req.scene = share.scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
