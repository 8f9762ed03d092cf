package com.selnomex.bean;

import com.selnomex.pojo.UserInfo;

/** 保存到 SD 卡的用户信息格式 */
public class UserInfoSDJsonFormat {
    public UserInfo userInfo;
}
