/*
 * Reply to a request for an SMS code, carrying the session id.
 */
package com.selnomex.bean;

/** 短信验证码请求结果 */
public class RegisterInfoResponse extends BaseResponse {

    public Data data;

    public class Data {
        public String sessionid;
    }
}
