package com.cmcc.migupaysdk.record;

/*
 * Stand-in for the payment SDK's RechargeRecordPage: the charge records tab (see RecordPage).
 */

import android.content.Context;

public class RechargeRecordPage extends RecordPage {
    public RechargeRecordPage(Context context, String passId) {
        super(context, passId);
    }
}
