/*
 * Serializable editor review with an icon, a text content and a rank, each filled through a
 * setter.
 */
package com.valvalix.gameplugin.bean;

import java.io.Serializable;

/**
 * 小编点评
 */
public class GameDetailEditor implements Serializable {

    private static final long serialVersionUID = 1L;

    private String icon;
    private String content;
    /**
     * A long here, unlike the string rank of SingleGame.
     */
    private long rank;

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setRank(long rank) {
        this.rank = rank;
    }
}
