/*
 * Serializable marker with icon, text and title strings. Icon and title can be read back through
 * getters, while text can only be set.
 */
package com.valvalix.loginplugin.bean;

import java.io.Serializable;

/**
 * 白名单标记(白签)
 */
public class WhiteApp implements Serializable {

    private static final long serialVersionUID = 1L;

    private String icon;
    private String text;
    private String title;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
