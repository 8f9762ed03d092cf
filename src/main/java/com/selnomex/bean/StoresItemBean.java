/*
 * An item that can be exchanged in a store: its price, currency type, stock left and product.
 */
package com.selnomex.bean;

/** 商城中可兑换的商品 */
public class StoresItemBean {
    public String item_id;
    public String title;
    public int credit_type;//1 游票, 2 游米
    public long credit_value;
    public int left_num;
    public BaseProductBean product;
}
