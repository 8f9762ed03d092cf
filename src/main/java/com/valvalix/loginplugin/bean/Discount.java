/*
 * Serializable pair of an icon string and the Action it leads to. Both fields are set through
 * setters and have no getters.
 */
package com.valvalix.loginplugin.bean;

import java.io.Serializable;

/**
 * 游戏优惠
 */
public class Discount implements Serializable {

    private static final long serialVersionUID = 1L;

    private String icon;
    private Action action;

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setAction(Action action) {
        this.action = action;
    }
}
