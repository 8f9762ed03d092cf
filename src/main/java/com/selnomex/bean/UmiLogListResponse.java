/*
 * Server reply with one page of coin log entries, paged through BaseData.
 */
package com.selnomex.bean;

import java.util.List;

/** 游米交易记录列表 */
public class UmiLogListResponse extends BaseResponse {

    public Data data;

    public class Data extends BaseData {
        public List<UmiLogBean> logs;
    }
}
