package cn.emagsoftware.telephony.receiver;

import android.content.Context;

/** Stand-in for the emagsoftware framework's SmsSendCallback (not served): the outcome of sending an SMS. */
public abstract class SmsSendCallback {

    private final Context mContext;

    public SmsSendCallback(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void onSendSuccess() {
    }

    public void onSendFailure() {
    }

    public void onTimeout() {
    }
}
