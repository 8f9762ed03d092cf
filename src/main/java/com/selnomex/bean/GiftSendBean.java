/*
 * Sendable gift product that adds credit cost, sale state and credit type to the base product
 * fields; free gifts carry a remaining free count that starts at one.
 */
package com.selnomex.bean;

import java.io.Serializable;

/**
 * 发送礼物
 */
public class GiftSendBean extends BaseProductBean implements Serializable{

	public static final int CREDIT_TYPE_YOU_MI = 2;
	public static final int CREDIT_TYPE_YOU_PIAO = 1;
	public static final int CREDIT_TYPE_FREE = 3;



	public @interface CreditType {}

	public long credit_value;
	public boolean on_sale;
	public int product_type;

	public int free_num = 1;//免费次数 1是默认值
	public @CreditType int credit_type;
	public int gift_id;


	public boolean isFree(){
		return credit_type == CREDIT_TYPE_FREE;
	}

	/**
	 * True only for free gifts whose count has run out, for example free_num 0; a paid gift is
	 * never FreeNone.
	 */
	public boolean isFreeNone(){
		return isFree() && free_num<=0;
	}
}
