package com.valvalix.loginplugin.bean;

/**
 * 登录结果: 导航节点
 */
public class Node {

}
