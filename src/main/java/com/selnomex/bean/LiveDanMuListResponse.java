package com.selnomex.bean;

/** 直播弹幕列表 */
public class LiveDanMuListResponse extends BaseResponse {
}
