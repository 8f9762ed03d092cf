/*
 * Serializable event record of an id, a name and a list of Action objects, all filled through
 * setters with no getters.
 */
package com.valvalix.loginplugin.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 游戏活动
 */
public class EventGameDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private ArrayList<Action> actions;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show here.
     */
    public void setActions(ArrayList<Action> actions) {
        this.actions = actions;
    }
}
