/*
 * Builds WeChat share payloads from a video, game, URL or live bean through four static get
 * factories. Each factory copies the title and description, picks a share URL and passes it
 * through getShareUrl with the platform chosen in the constructor. It loads a thumbnail only when
 * that URL is non-empty, then sets a numeric shareType and calls buildParams last, once every
 * field is filled. A factory returns null when the bean is null or when no thumbnail bitmap can be
 * produced.
 */
package com.selnomex.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zendarel.yiyue.R;
import com.selnomex.application.SelnomexApplication;
import com.selnomex.bean.GameBean;
import com.selnomex.bean.VideoBean;
import com.selnomex.bean.event.ShareRespEvent;
import com.selnomex.util.AndroidUtils;
import com.selnomex.util.StringUtils;

public class WeChatShare extends Share{


    public String title;
    public String description;
    public String webpageUrl;
    public Bitmap thumb;
    public int scene;

    /**
     * The scene must be stored before platform is derived from it, because the ternary below reads
     * the field and not the parameter.
     */
    public WeChatShare(int sence) {
        this.scene = sence;
        // scene 1 is the moments timeline, anything else a chat with a friend
        platform = scene == 1 ? ShareRespEvent.SharePlatform.moments : ShareRespEvent.SharePlatform.weixin;
    }

    public static WeChatShare get(VideoBean model, int sence){
        if(model == null) {
            return null;
        }

        WeChatShare share = new WeChatShare(sence);
        Context context = SelnomexApplication.getAppContext();
        share.title = model.share_title;
        if(share.scene == 0) {
            share.title = model.share_title;
        }
        share.description = model.title;
        // With no share_url the link falls back to a default built from video_id.
        if(TextUtils.isEmpty(model.share_url)) {
            share.webpageUrl = getDefaultVideoShareUrl(model.video_id);
        } else {
            share.webpageUrl = model.share_url;
        }
        // getShareUrl receives the platform as well as the URL, so moments and chat shares of the
        // same video can get different links.
        share.webpageUrl = getShareUrl(share.webpageUrl, share.platform);
        // With an empty URL no thumbnail is loaded, thumb stays null, and the share is still
        // returned.
        if(!TextUtils.isEmpty(share.webpageUrl)) {
            share.thumb = getBitmap(context, model.cover);
            // The share is abandoned only if both the cover image and the logo fallback in
            // getBitmap fail.
            if(share.thumb == null) {
                return null;
            }
        }
        // shareType codes the source bean: 1 video, 2 game, 3 URL, 4 live.
        share.shareType = 1;
        // buildParams runs last so that it sees the finished title, URL and thumbnail.
        share.buildParams(model);
        return share;
    }

    public static WeChatShare get(GameBean model, int sence){
        if(model == null) {
            return null;
        }
        WeChatShare share = new WeChatShare(sence);
        Context context = SelnomexApplication.getAppContext();
        share.title = model.share_title;
        if(share.scene == 0) {
            share.title = model.share_title;
        }
        // An empty share_summary falls back to the game name.
        share.description = StringUtils.isEmpty(model.share_summary) ? model.name : model.share_summary;

        if(TextUtils.isEmpty(model.share_url)) {
            // A game without share_url reuses the video default-URL builder, passing game_id.
            share.webpageUrl = getDefaultVideoShareUrl(model.game_id);
        } else {
            share.webpageUrl = model.share_url;
        }
        share.webpageUrl = getShareUrl(share.webpageUrl, share.platform);

        if(!TextUtils.isEmpty(share.webpageUrl)) {
            share.thumb = getBitmap(context, model.icon);
            if(share.thumb == null) {
                return null;
            }
        }

        share.shareType = 2;
        share.buildParams(model);

        return share;
    }

    public static WeChatShare get(UrlBean model, int sence){
        if(model == null) {
            return null;
        }
        WeChatShare share = new WeChatShare(sence);
        Context context = SelnomexApplication.getAppContext();
        share.title = model.title;
        if(share.scene == 0) {
            share.title = model.title;
        }
        share.description = model.summary;
        // URL beans have no default link, so an empty model.url leaves the share without a
        // thumbnail.
        share.webpageUrl = getShareUrl(model.url, share.platform);
        if(!TextUtils.isEmpty(share.webpageUrl)) {
            share.thumb = getBitmap(context, model.imageUrl);
            if(share.thumb == null) {
                return null;
            }
        }
        share.shareType = 3;
        share.buildParams(model);
        return share;
    }
    public static WeChatShare get(LiveBean model, int sence){
        if(model == null) {
            return null;
        }
        WeChatShare share = new WeChatShare(sence);
        Context context = SelnomexApplication.getAppContext();
        share.title = model.mgyy_sharetitle;
        // The description is a formatted string resource with the event name inserted into it.
        share.description = context.getString(R.string.sharing_live_content2, model.mgyy_live_eventname);
        share.webpageUrl =  model.mgyy_live_eventshareurl;
        share.webpageUrl = getShareUrl(share.webpageUrl, share.platform);
        if(!TextUtils.isEmpty(share.webpageUrl)) {
            share.thumb = getBitmap(context, model.mgyy_live_eventshareimg);
            if(share.thumb == null) {
                return null;
            }
        }
        share.shareType = 4;
        // This static flag is set only for live shares, and it is set before buildParams runs.
        ShareUtils.isLive = true;
        share.buildParams(model);
        return share;
    }

    // falls back to the app logo when the image cannot be loaded
    private static Bitmap getBitmap(Context context, String icon){

        Bitmap bitmap = null;
        // createBitmap takes the image address string straight from the bean field.
        bitmap = AndroidUtils.createBitmap(context, icon);

        if(bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
        }
        return bitmap;
    }
}
