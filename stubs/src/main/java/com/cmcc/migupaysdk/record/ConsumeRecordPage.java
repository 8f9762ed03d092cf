package com.cmcc.migupaysdk.record;

/*
 * Stand-in for the payment SDK's ConsumeRecordPage: the consumption records tab (see RecordPage).
 */

import android.content.Context;

public class ConsumeRecordPage extends RecordPage {
    public ConsumeRecordPage(Context context, String passId) {
        super(context, passId);
    }
}
