/*
 * Serializable wrapper around a single Action, set through setAction and not read back here.
 */
package com.valvalix.loginplugin.bean;

import java.io.Serializable;

/**
 * 游戏礼包入口
 */
public class Package implements Serializable {

    private static final long serialVersionUID = 1L;

    private Action action;

    public void setAction(Action action) {
        this.action = action;
    }
}
