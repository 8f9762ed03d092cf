package com.cmcc.migupaysdk.bean;

/*
 * Stand-in for the payment SDK's QueryRequest: a signed query with the encrypted passId.
 */

public class QueryRequest {
    private String digestAlg, nonce, sign;
    private byte[] IDValue;

    public void setDigestAlg(String v) { digestAlg = v; }
    public void setNonce(String v) { nonce = v; }
    public void setIDValue(byte[] v) { IDValue = v; }
    public void setSign(String v) { sign = v; }
}
