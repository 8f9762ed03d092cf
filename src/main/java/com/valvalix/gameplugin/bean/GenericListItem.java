/*
 * One group of a generic list, pairing a type string with the Unit entries of that group; both
 * fields have a plain getter and setter.
 */
package com.valvalix.gameplugin.bean;

import com.valvalix.loginplugin.bean.Unit;
import java.util.ArrayList;

/**
 * 通用列表中的一组, type 为 singleGame 时 units 为 SingleGame
 */
public class GenericListItem {

    private String type;
    private ArrayList<Unit> units;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<Unit> getUnits() {
        return units;
    }

    public void setUnits(ArrayList<Unit> units) {
        this.units = units;
    }
}
