/*
 * Response wrapper whose data holds a list of GiftBean entries.
 */
package com.selnomex.bean;

import java.util.List;

/** 道具列表请求 响应信息载体  */
public class GiftsListResponse extends BaseResponse {

    public GiftData data;

    public class GiftData extends BaseData{

        public List<GiftBean> gifts;

    }
}
