/*
 * Names a list of store orders and stamps it with the year and month current at construction.
 */
package com.selnomex.bean;

import java.util.Calendar;
import java.util.List;

/**
 * Umi柜柜兑换组
 */
public class UmiExchangeGroupBean {

    public String name;
    public int year;
    public int month;

    public List<StoresOrderBean> childList;

    public UmiExchangeGroupBean(String name, List<StoresOrderBean> childList) {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so a group built in March stores 2.
        month = calendar.get(Calendar.MONTH);
        this.name = name;
        this.childList = childList;
    }
}
