/*
 * Serializable trial marker with icon, text and title strings, the same three fields as WhiteApp
 * but with setters and no getters here.
 */
package com.valvalix.loginplugin.bean;

import java.io.Serializable;

/**
 * 试玩标记
 */
public class TrialMark implements Serializable {

    private static final long serialVersionUID = 1L;

    private String icon;
    private String text;
    private String title;

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
