package com.cmcc.migupaysdk.record;

/*
 * Stand-in for the payment SDK's GiftRecordPage: the gift records tab (see RecordPage).
 */

import android.content.Context;

public class GiftRecordPage extends RecordPage {
    public GiftRecordPage(Context context, String passId) {
        super(context, passId);
    }
}
