package com.valvalix.loginplugin.bean;

/**
 * 登录结果: 用户
 */
public class LoginUser {

}
