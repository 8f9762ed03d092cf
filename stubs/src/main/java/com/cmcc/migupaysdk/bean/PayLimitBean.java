package com.cmcc.migupaysdk.bean;

/*
 * Stand-in for the payment SDK's PayLimitBean: the server's no-password limit reply (result, signed).
 */

public class PayLimitBean {
    public static final int LIMIT_OPEN = 1;
    public static final int LIMIT_NOT_OPEN = 0;

    public int result;
    public String sign;
}
