/*
 * Server reply with one page of users, paged through BaseData.
 */
package com.selnomex.bean;

import java.util.ArrayList;

/** 用户列表 */
public class UserListResponse extends BaseResponse {

    public UsersData data;

    public class UsersData extends BaseData {
        public ArrayList<UserBean> users;
    }
}
