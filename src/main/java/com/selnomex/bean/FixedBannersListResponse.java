/*
 * Server reply listing the banners shown at fixed places on the home page.
 */
package com.selnomex.bean;

import java.util.List;

/** 首页固定位置的 banner */
public class FixedBannersListResponse extends BaseResponse {

    public Data data;

    public class Data {
        public List<FixedBannerBean> banners;
    }
}
