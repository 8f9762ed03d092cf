/*
 * Share-success event; the constructor sets only platform, so otherParams stays null unless the
 * sender assigns it before posting.
 */
package com.selnomex.bean.event;

import com.selnomex.bean.event.base.BaseEvent;
import com.selnomex.network.OkParams;

/**
 * 分享成功, otherParams 为上报分享时附带的参数
 */
public class ShareRespEvent extends BaseEvent {

    public enum SharePlatform {
        qq, qzone, weixin, moments
    }

    public SharePlatform platform;
    public OkParams otherParams;

    public ShareRespEvent(SharePlatform platform) {
        this.platform = platform;
    }
}
