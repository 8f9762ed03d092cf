/*
 * An item the user owns: the product fields plus how many of it are held.
 */
package com.selnomex.bean;

/** 用户拥有的道具 */
public class GiftBean extends BaseProductBean {

    public int num;//拥有数量
}
