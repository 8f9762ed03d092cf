package com.cmcc.migupaysdk.bean;

/*
 * Stand-in for the payment SDK's SmsRequestBean: a signed request for an SMS code to a phone number.
 */

public class SmsRequestBean {
    private String nonce, phoneNo, digestAlg, sign;

    public void setNonce(String v) { nonce = v; }
    public void setPhoneNo(String v) { phoneNo = v; }
    public void setDigestAlg(String v) { digestAlg = v; }
    public void setSign(String v) { sign = v; }
}
