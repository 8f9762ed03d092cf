/*
 * Server reply holding the user's coin balance in a single long field.
 */
package com.selnomex.bean;

/** 用户Umi币余额 */
public class CreditUserResponse extends BaseResponse {

    public Data data;

    public class Data {
        public long gold;
    }
}
