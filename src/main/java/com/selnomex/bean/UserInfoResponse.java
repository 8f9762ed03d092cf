/*
 * Response whose data section carries a user's detailed info and a ut string.
 */
package com.selnomex.bean;

import com.selnomex.pojo.UserInfo;

/**
 * 帐号详细信息
 */
public class UserInfoResponse extends BaseResponse {

    public Data data;

    public class Data {
        public UserInfo user;
        public String ut;
    }
}
