package com.selnomex.bean;

/** 兑换商品结果 */
public class ExchangeProResponse extends BaseResponse {
}
