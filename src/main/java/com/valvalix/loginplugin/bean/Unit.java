/*
 * Empty serializable base class that holds no state, only a serialVersionUID.
 */
package com.valvalix.loginplugin.bean;

import java.io.Serializable;

/**
 * 列表中的一个单元, SingleGame 等的基类
 */
public class Unit implements Serializable {

    private static final long serialVersionUID = 1L;

}
