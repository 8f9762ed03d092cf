package com.cmcc.migupaysdk.bean;

/*
 * Stand-in for the payment SDK's PayResult: what a payment ended in (orderResult "1" paid, "2" not paid).
 */

public class PayResult implements java.io.Serializable {
    private String orderId, transactionID, orderResult, code, message, otherType, bizEXT, totalPrice, otherPrice;

    public void setOrderId(String v) { orderId = v; }
    public void setTransactionID(String v) { transactionID = v; }
    public void setOrderResult(String v) { orderResult = v; }
    public void setCode(String v) { code = v; }
    public void setMessage(String v) { message = v; }
    public void setOtherType(String v) { otherType = v; }
    public void setBizEXT(String v) { bizEXT = v; }
    public void setTotalPrice(String v) { totalPrice = v; }
    public void setOtherPrice(String v) { otherPrice = v; }

    public String getOrderResult() { return orderResult; }
}
