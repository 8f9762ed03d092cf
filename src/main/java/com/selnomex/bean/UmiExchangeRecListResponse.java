/*
 * Server reply with one page of exchange records; the paging fields come from BaseData.
 */
package com.selnomex.bean;

import java.util.List;

/** 兑换记录列表 */
public class UmiExchangeRecListResponse extends BaseResponse {

    public Data data;

    public class Data extends BaseData {
        public List<StoresOrderBean> orders;
    }
}
