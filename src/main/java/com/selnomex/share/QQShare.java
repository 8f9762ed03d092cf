/*
 * Builds the parameters for sharing a video, game, live event or link through the Tencent SDK,
 * with one factory per content type for QQ and one for Qzone. Each factory fills the public fields
 * from the bean, tags the target URL with the platform, sets the share type and calls buildParams,
 * so analytics parameters travel with the share. getBundle then turns the filled fields into the
 * key/value Bundle that the SDK call receives; fields left empty are left out of it.
 */
package com.selnomex.share;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zendarel.yiyue.R;
import com.selnomex.application.SelnomexApplication;
import com.selnomex.bean.GameBean;
import com.selnomex.bean.VideoBean;
import com.selnomex.bean.event.ShareRespEvent;
import com.selnomex.util.StringUtils;

import java.util.ArrayList;

public class QQShare extends Share {

    /**
     * In the factories this holds the link after getShareUrl has appended its shareTo parameter.
     */
    public String targetUrl;// 必填
	public String title;// 必填
	public String summary;// 必填，分享的摘要
	public String imageUrl4QQ;// 必填，图片的地址
	public String appName;// 必填
	public String appSource4QQ;// 必填
	/**
	 * Only the Qzone factories fill this list, each with a single image; the QQ factories use
	 * imageUrl4QQ instead.
	 */
	public ArrayList<String> imageUrlList4QZone;// QQ空间分享的图片列表

	public QQShare(ShareRespEvent.SharePlatform platform) {
		this.platform = platform;
	}

	/**
	 * 得到分享tencent需要传的bundle
	 * 
	 * @return
	 */
	public Bundle getBundle() {
		// Each value is written only when it is non-empty, so a field a factory leaves unset
		// produces no key at all.
		Bundle bundle = new Bundle();
		// cflag is added only for QQ shares; Qzone bundles never carry it.
		if (platform == ShareRespEvent.SharePlatform.qq) {
			bundle.putInt("cflag", 2);
		}

		if (!StringUtils.isEmpty(targetUrl)) {
			bundle.putString("targetUrl", targetUrl);
		}
		if (!StringUtils.isEmpty(title)) {
			bundle.putString("title", title);
		}
		if (!StringUtils.isEmpty(summary)) {
			bundle.putString("summary", summary);
		}
		if (!StringUtils.isEmpty(appName)) {
			bundle.putString("appName", appName);
		}
		if (!StringUtils.isEmpty(imageUrl4QQ)) {
			bundle.putString("imageUrl", imageUrl4QQ);
		}
		if (!StringUtils.isEmpty(appSource4QQ)) {
			bundle.putString("site", appSource4QQ);
		}
		// The list goes under the same imageUrl key as imageUrl4QQ, so if both were set the list
		// would replace the string; each factory sets only one of them.
		if (imageUrlList4QZone != null && !imageUrlList4QZone.isEmpty()) {
			bundle.putStringArrayList("imageUrl", imageUrlList4QZone);
		}

		return bundle;
	}

	/**
	 * Returns null for a null bean; otherwise falls back to the default video address when
	 * share_url is empty.
	 */
	public static QQShare forQQ(VideoBean videoBean) {
		if (videoBean == null) {
			return null;
		}
		QQShare share = new QQShare(ShareRespEvent.SharePlatform.qq);
		Context context = SelnomexApplication.getAppContext();
		String url = videoBean.share_url;
		if (TextUtils.isEmpty(videoBean.share_url)) {
            url = getDefaultVideoShareUrl(videoBean.video_id);
        }
        share.targetUrl = getShareUrl(url, share.platform);
        share.title = videoBean.share_title;
		share.summary = videoBean.title;
		share.imageUrl4QQ = videoBean.cover;
		share.appName = context.getString(R.string.app_name);
        // The site value is the app name followed by a fixed suffix.
        share.appSource4QQ = share.appName + "YOUR_QQ_APP_ID";
		share.shareType = SHARE_TYPE_VIDEO;
        // Creates fresh params keyed by video_id; ShareUtils later adds ut to these params, so
        // they must exist before the object is returned.
        share.buildParams(videoBean);
        return share;
	}

	public static QQShare forQQ(GameBean gameBean) {
		if (gameBean == null) {
			return null;
		}
		QQShare share = new QQShare(ShareRespEvent.SharePlatform.qq);
		Context context = SelnomexApplication.getAppContext();
        String url = gameBean.share_url;
        if (TextUtils.isEmpty(gameBean.share_url)) {
            url = getDefaultGameShareUrl(gameBean.game_id);
        }
        share.targetUrl = getShareUrl(url, share.platform);
        share.title = gameBean.share_title;
		// Falls back to the game name when no share summary is given.
		share.summary = StringUtils.isEmpty(gameBean.share_summary) ? gameBean.name : gameBean.share_summary;
		share.appName = context.getString(R.string.app_name);
		share.imageUrl4QQ = gameBean.icon;
        share.appSource4QQ = share.appName + "YOUR_QQ_APP_ID";
		share.shareType = SHARE_TYPE_GAME;
        share.buildParams(gameBean);
        return share;
	}

    /**
     * Unlike video and game there is no default address here: an empty event share URL leaves
     * targetUrl as the empty string that getShareUrl returns.
     */
    public static QQShare forQQ(LiveBean itemObject) {
        if (itemObject == null) {
            return null;
        }
        QQShare share = new QQShare(ShareRespEvent.SharePlatform.qq);
        Context context = SelnomexApplication.getAppContext();
        String url = itemObject.mgyy_live_eventshareurl;
        share.targetUrl = getShareUrl(url, share.platform);
        share.title = itemObject.mgyy_sharetitle;
        share.summary = itemObject.mgyy_live_eventname;
        share.appName = context.getString(R.string.app_name);
        share.imageUrl4QQ = itemObject.mgyy_live_eventshareimg;
        share.appSource4QQ = share.appName + "YOUR_QQ_APP_ID";
        share.shareType = SHARE_TYPE_LIVE;
        share.buildParams(itemObject);
        return share;
    }

	/**
	 * The link bean supplies every text field directly; its url is tagged for QQ here and also
	 * becomes target_id in the params.
	 */
	public static QQShare forQQ(UrlBean urlBean) {
		if (urlBean == null) {
			return null;
		}
		QQShare share = new QQShare(ShareRespEvent.SharePlatform.qq);
		Context context = SelnomexApplication.getAppContext();
		share.targetUrl = getShareUrl(urlBean.url, share.platform);
		share.title = urlBean.title;
		share.imageUrl4QQ = urlBean.imageUrl;
		share.summary= urlBean.summary;
		share.appName = context.getString(R.string.app_name);
        share.appSource4QQ = share.appName + "YOUR_QQ_APP_ID";
		share.shareType = SHARE_TYPE_URL;
        share.buildParams(urlBean);
        return share;
	}

	/**************************** Qzone *******************************/
	public static QQShare forQZone(VideoBean videoBean) {
		// This is the Qzone variant. It sets no site value and no cflag, and the cover goes into
		// the image list rather than into imageUrl4QQ.
		if (videoBean == null) {
			return null;
		}
		QQShare share = new QQShare(ShareRespEvent.SharePlatform.qzone);
		Context context = SelnomexApplication.getAppContext();
		String url = videoBean.share_url;
		if (TextUtils.isEmpty(videoBean.share_url)) {
            url = getDefaultVideoShareUrl(videoBean.video_id);
        }
        share.targetUrl = getShareUrl(url, share.platform);

        String title = videoBean.share_title;
        // Only the Qzone video share puts a generic sharing text in place of an empty title.
        title = StringUtils.isEmpty(title) ? context.getString(R.string.sharing_content) : title;
		share.title = title;
		share.summary = videoBean.title;
		share.imageUrlList4QZone = new ArrayList<String>();
		// The cover is added even when it is null, so the list is never empty and getBundle always
		// writes it.
		share.imageUrlList4QZone.add(videoBean.cover);
		share.appName = context.getString(R.string.app_name);
		share.shareType = SHARE_TYPE_VIDEO;
        share.buildParams(videoBean);
        return share;
	}

	public static QQShare forQZone(GameBean gameBean) {
		if (gameBean == null) {
			return null;
		}
		QQShare share = new QQShare(ShareRespEvent.SharePlatform.qzone);
		Context context = SelnomexApplication.getAppContext();
        String url = gameBean.share_url;
        if (TextUtils.isEmpty(gameBean.share_url)) {
            url = getDefaultGameShareUrl(gameBean.game_id);
        }
        share.targetUrl = getShareUrl(url, share.platform);
		share.title = gameBean.share_title;
		share.summary = StringUtils.isEmpty(gameBean.share_summary) ? gameBean.name : gameBean.share_summary;
		share.imageUrlList4QZone = new ArrayList<String>();
		share.imageUrlList4QZone.add(gameBean.icon);
		share.appName = context.getString(R.string.app_name);
		share.shareType = SHARE_TYPE_GAME;
        share.buildParams(gameBean);
        return share;
	}

    public static QQShare forQZone(LiveBean itemObject) {
        if (itemObject == null) {
            return null;
        }
        QQShare share = new QQShare(ShareRespEvent.SharePlatform.qzone);
        Context context = SelnomexApplication.getAppContext();
        String url = itemObject.mgyy_live_eventshareurl;
        // As with QQ, an empty event URL gives an empty targetUrl.
        share.targetUrl = getShareUrl(url, share.platform);
        share.title = itemObject.mgyy_sharetitle;
        share.summary = itemObject.mgyy_live_eventname;
        share.imageUrlList4QZone = new ArrayList<String>();
        share.imageUrlList4QZone.add(itemObject.mgyy_live_eventshareimg);
        share.appName = context.getString(R.string.app_name);
        share.shareType = SHARE_TYPE_LIVE;
        share.buildParams(itemObject);
        return share;
    }

	public static QQShare forQZone(UrlBean urlBean) {
		if (urlBean == null) {
			return null;
		}
		QQShare share = new QQShare(ShareRespEvent.SharePlatform.qzone);
		Context context = SelnomexApplication.getAppContext();
		share.targetUrl = getShareUrl(urlBean.url, share.platform);
		share.title = urlBean.title;
		share.summary = urlBean.summary;
		share.imageUrlList4QZone = new ArrayList<String>();
		share.imageUrlList4QZone.add(urlBean.imageUrl);
		share.appName = context.getString(R.string.app_name);
		share.shareType = SHARE_TYPE_URL;
        share.buildParams(urlBean);
        return share;
	}

}
