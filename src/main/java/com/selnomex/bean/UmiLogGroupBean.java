/*
 * Names a list of log entries and records the year and month current when the group is built.
 */
package com.selnomex.bean;

import java.util.Calendar;
import java.util.List;

/**
 * Umi日志组
 */
public class UmiLogGroupBean {

    public String name;
    public int year;
    public int month;

    public List<UmiLogBean> childList;

    public UmiLogGroupBean(String name, List<UmiLogBean> childList) {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar gives a zero-based month: January is 0 and December is 11.
        month = calendar.get(Calendar.MONTH);
        this.name = name;
        this.childList = childList;
    }
}
