package com.valvalix.loginplugin.bean;

/**
 * 登录结果: 推送弹窗
 */
public class PushPopWindow {

}
