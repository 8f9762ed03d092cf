package com.cmcc.migupaysdk.bean;

/*
 * Stand-in for the payment SDK's PayAskResponse: the payment server's answer about the payer (encrypted
 * passId, password state, migu counts, order id, no-password limit).
 */

public class PayAskResponse implements java.io.Serializable {
    public String passid, isPasswdExsit, isPasswdRequired, canUseCount, toUseCount, totalCount, nickname, email,
            phoneNo, orderId, limitPayAmount = "";

    public String getPassid() { return passid; }
    public String getIsPasswdExsit() { return isPasswdExsit; }
    public String getIsPasswdRequired() { return isPasswdRequired; }
    public String getCanUseCount() { return canUseCount; }
    public String getToUseCount() { return toUseCount; }
    public String getTotalCount() { return totalCount; }
    public String getNickname() { return nickname; }
    public String getEmail() { return email; }
    public String getPhoneNo() { return phoneNo; }
    public String getOrderId() { return orderId; }
    public String getLimitPayAmount() { return limitPayAmount; }
}
