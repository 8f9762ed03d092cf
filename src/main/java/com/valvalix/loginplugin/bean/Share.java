package com.valvalix.loginplugin.bean;

/**
 * 登录结果: 分享配置
 */
public class Share {

}
