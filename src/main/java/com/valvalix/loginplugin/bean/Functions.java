package com.valvalix.loginplugin.bean;

/**
 * 登录结果: 开放的功能
 */
public class Functions {

}
