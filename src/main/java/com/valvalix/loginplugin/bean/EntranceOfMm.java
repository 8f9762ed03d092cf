package com.valvalix.loginplugin.bean;

/**
 * 登录结果: 商城入口
 */
public class EntranceOfMm {

}
