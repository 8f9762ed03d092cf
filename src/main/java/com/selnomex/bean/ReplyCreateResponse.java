package com.selnomex.bean;

/** 发表回复结果 */
public class ReplyCreateResponse extends BaseResponse {
}
