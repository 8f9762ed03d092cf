package com.valvalix.loginplugin.bean;

/**
 * 登录结果: 分享应用的文案
 */
public class ShareAppMessage {

}
