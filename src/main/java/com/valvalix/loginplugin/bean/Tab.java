/*
 * Serializable tab entry that pairs a display name with the Action it triggers, both written by
 * setters only.
 */
package com.valvalix.loginplugin.bean;

import java.io.Serializable;

/**
 * 游戏详情的标签页
 */
public class Tab implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private Action action;

    public void setName(String name) {
        this.name = name;
    }

    public void setAction(Action action) {
        this.action = action;
    }
}
