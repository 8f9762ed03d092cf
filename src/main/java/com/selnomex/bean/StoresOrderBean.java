/*
 * An exchange record: the item title and the creation time in seconds.
 */
package com.selnomex.bean;

/** 兑换记录 */
public class StoresOrderBean {
    public double create_at;//秒
    public String title;
}
