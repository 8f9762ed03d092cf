/*
 * Serializable game tag with an id, a name and the Action taken when it is chosen, each filled
 * through a setter.
 */
package com.valvalix.gameplugin.bean;

import com.valvalix.loginplugin.bean.Action;
import java.io.Serializable;

/**
 * 游戏标签
 */
public class GameTag implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private Action action;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAction(Action action) {
        this.action = action;
    }
}
