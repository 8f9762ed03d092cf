package com.cmcc.migupaysdk.bean;

/*
 * Stand-in for the payment SDK's PayRequest: the order the app hands to the pay screen (totalPrice in
 * hundredths of a yuan).
 */

public class PayRequest implements java.io.Serializable {
    public String idEXT, producatInfo, totalPrice, isPhonePayNeeded, transactionId, bizEXT, isMarketing;

    public String getIdEXT() { return idEXT; }
    public String getProducatInfo() { return producatInfo; }
    public String getTotalPrice() { return totalPrice; }
    public String getIsPhonePayNeeded() { return isPhonePayNeeded; }
    public String getTransactionId() { return transactionId; }
    public String getBizEXT() { return bizEXT; }
    public String getIsMarketing() { return isMarketing; }
}
