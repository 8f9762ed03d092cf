package com.valvalix.loginplugin.bean;

/**
 * 登录结果: QQ/微信入口
 */
public class Qqwx {

}
