/*
 * Serializable charge note of a title, an icon string and the Action behind it, each held in a
 * setter-only field.
 */
package com.valvalix.loginplugin.bean;

import java.io.Serializable;

/**
 * 资费说明
 */
public class Expense implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String icon;
    private Action action;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setAction(Action action) {
        this.action = action;
    }
}
