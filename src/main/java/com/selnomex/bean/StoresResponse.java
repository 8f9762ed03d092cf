/*
 * Server reply listing the stores.
 */
package com.selnomex.bean;

import java.util.List;

/** 商城列表 */
public class StoresResponse extends BaseResponse {

    public Data data;

    public class Data {
        public List<StoresBean> stores;
    }
}
