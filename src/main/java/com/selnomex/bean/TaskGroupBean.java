/*
 * Groups a list of task entries under a name and one of the four type constants.
 */
package com.selnomex.bean;

import java.util.List;

/**
 * Umi任务组
 */
public class TaskGroupBean {

    /**
     * Values for type; the constructor accepts any int, so these values are not enforced.
     */
    public final static int Daily = 1;
    public final static int Game = 2;
    public final static int News = 3;
    public final static int Activity = 4;

    public String name;
    public boolean enable;
    public int type;
    public String action;
    public List childList;

    public TaskGroupBean(String name, List childList, int type) {
        this.name = name;
        this.childList = childList;
        this.type = type;
    }

    public TaskGroupBean() {
    }

}
