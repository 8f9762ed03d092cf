/*
 * One page of a generic list: its groups of items, a count and a nextUrl string; the groups can be
 * read and set, count only set, nextUrl only read.
 */
package com.valvalix.gameplugin.bean;

import java.util.ArrayList;

/**
 * 通用列表: 分组项与总数
 */
public class GenericList {

    private ArrayList<GenericListItem> genericListItems;
    private int count;
    private String nextUrl;

    public ArrayList<GenericListItem> getGenericListItems() {
        return genericListItems;
    }

    public void setGenericListItems(ArrayList<GenericListItem> genericListItems) {
        this.genericListItems = genericListItems;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getNextUrl() {
        return nextUrl;
    }
}
