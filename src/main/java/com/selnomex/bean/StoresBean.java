/*
 * One store, either an exchange shop or a lottery, with its items, its price in one of two
 * currencies, the lottery page and the share texts.
 */
package com.selnomex.bean;

import java.util.List;

/** 商城: 兑换商店或抽奖活动 */
public class StoresBean {
    public int store_id;
    public String title;
    public List<StoresItemBean> items;
    public int credit_type;//1 游票, 2 游米
    public long credit_value;
    public String action;//抽奖页面地址
    public String share_url;
    public String share_title;
    public String share_image;
}
