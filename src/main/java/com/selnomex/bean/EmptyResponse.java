package com.selnomex.bean;

/** 无 data 的响应 */
public class EmptyResponse extends BaseResponse {
}
