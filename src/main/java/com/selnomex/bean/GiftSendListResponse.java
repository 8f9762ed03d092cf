/*
 * Server reply listing the gifts that can be sent and the send counts offered, given as strings.
 */
package com.selnomex.bean;

import java.util.ArrayList;

/** 可赠送的礼物列表 */
public class GiftSendListResponse extends BaseResponse {

    public Data data;

    public class Data {
        public ArrayList<GiftSendBean> gifts;
        //可选的赠送数量
        public String[] available_num;
    }
}
