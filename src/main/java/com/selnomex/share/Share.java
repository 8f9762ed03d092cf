/*
 * Holds the state common to every share: the content type, the target platform and the analytics
 * params sent with it. Subclasses fill these through the buildParams overloads. Each overload
 * starts by creating a new params object from an id and then adds keys for its type. Static
 * helpers tag a share URL with its platform and build default video and game addresses from
 * configured prefixes.
 */
package com.selnomex.share;

import com.selnomex.bean.GameBean;
import com.selnomex.bean.VideoBean;
import com.selnomex.bean.event.ShareRespEvent;
import com.selnomex.constant.Configuration;
import com.selnomex.network.OkParams;
import com.selnomex.util.StringUtils;

public abstract class Share {
	public static final int SHARE_TYPE_VIDEO = 1;
	public static final int SHARE_TYPE_GAME = 2;
	public static final int SHARE_TYPE_URL = 3;
	public static final int SHARE_TYPE_LIVE = 4;
	/** 分享类型 */
	public int shareType = SHARE_TYPE_URL;

	public ShareRespEvent.SharePlatform platform;

    public OkParams params;

    /**
     * Maps shareType to an analytics event name; an unknown type keeps the default ShareUrl.
     */
    public String getShareEvent() {
        String event = "ShareUrl";
        switch (shareType) {
            case SHARE_TYPE_GAME:
                event = "ShareGame";
                break;
            case SHARE_TYPE_LIVE:
                event = "ShareLive";
                break;
            case SHARE_TYPE_URL:
                event = "ShareUrl";
                break;
            case SHARE_TYPE_VIDEO:
                event = "ShareVideo";
                break;
        }
        return event;
    }

    /**
     * The String overload runs first because it replaces params with a new object, so any key put
     * before it would be lost.
     */
    protected void buildParams(VideoBean videoBean) {
        buildParams(videoBean.video_id);
        // user_id is added only when the video has an author.
        if (videoBean.author != null)
            params.put("user_id", videoBean.author.user_id);
        params.put("traffic_type", "video_share");
        params.put("target_type", "video");
    }

    protected void buildParams(GameBean gameBean) {
        buildParams(gameBean.game_id);
        params.put("traffic_type", "game_share");
        params.put("target_type", "game");
    }

    /**
     * The live event id is written three times: as target_id, as target_value and as live_id.
     */
    protected void buildParams(LiveBean itemObject) {
        buildParams(itemObject.mgyy_live_eventid);
        params.put("traffic_type", "live_share");
        params.put("target_type", "live");
        params.put("live_id", itemObject.mgyy_live_eventid);
    }

    protected void buildParams(UrlBean urlBean) {
        buildParams(urlBean.url);
        params.put("traffic_type", "url_share");
        params.put("target_type", "url");
    }

    /**
     * Discards any earlier params; target_id and target_value receive the same id.
     */
    public void buildParams(String targetId) {
        params = new OkParams();
        params.put("target_id", targetId);
        params.put("target_value", targetId);
    }

    /**
     * Needs params to exist already, so it is called only after a factory has run buildParams.
     */
    public void addUtParams(String ut) {
        params.put("ut", ut);
    }

    /**
     * 分享URL组装
     * ?shareTo=qq
     * &shareTo=qzone
     * &shareTo=wechat
     * &shareTo=wechatGroup
     * @param sharedUrl
     * @param clickPlatform
     */
    public static String getShareUrl(String sharedUrl, ShareRespEvent.SharePlatform clickPlatform) {
        // An empty URL yields an empty string with no shareTo added.
        if (StringUtils.isEmpty(sharedUrl)) {
            return "";
        }
        String shareTo = "shareTo=";
        switch (clickPlatform) {
            case qq:
                shareTo = shareTo + "qq";
                break;
            case qzone:
                shareTo = shareTo + "qzone";
                break;
            case weixin:
                shareTo = shareTo + "wechat";
                break;
            case moments:
                shareTo = shareTo + "wechatGroup";
                break;
            default:
                // Platforms other than the four listed leave the URL unchanged.
                shareTo = "";
                break;
        }
        if (!StringUtils.isEmpty(shareTo)) {
            if (sharedUrl.indexOf("?") > 0) {
                shareTo = "&" + shareTo;
            } else {
                shareTo = "?" + shareTo;
            }
            sharedUrl += shareTo;
        }
        return sharedUrl;
    }

    /**
     * 分享视频的默认地址
     * @param videoId
     * @return
     */
    public static String getDefaultVideoShareUrl(String videoId) {
        // The id is appended to the configured prefix with no separator added between them.
        return Configuration.SHARINGURL + videoId;
    }


    /**
     * 分享游戏的默认地址
     * @param gameId
     * @return
     */
    public static String getDefaultGameShareUrl(String gameId) {
        return Configuration.SHARINGURL_GAME + gameId;
    }
}
