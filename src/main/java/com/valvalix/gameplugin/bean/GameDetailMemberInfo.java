/*
 * Serializable member or non-member benefit: a line of text and the Action it leads to, each
 * filled through a setter.
 */
package com.valvalix.gameplugin.bean;

import com.valvalix.loginplugin.bean.Action;
import java.io.Serializable;

/**
 * 会员/非会员权益
 */
public class GameDetailMemberInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String text;
    private Action action;

    public void setText(String text) {
        this.text = text;
    }

    public void setAction(Action action) {
        this.action = action;
    }
}
