/*
 * Server reply whose data is one user's profile.
 */
package com.selnomex.bean;

/** 用户信息 */
public class UserBeanResponse extends BaseResponse {

    public UserBean data;
}
