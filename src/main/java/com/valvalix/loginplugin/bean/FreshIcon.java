package com.valvalix.loginplugin.bean;

/**
 * 登录结果: 新内容图标
 */
public class FreshIcon {

}
