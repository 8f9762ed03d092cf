package cn.emagsoftware.telephony;

import android.content.Context;
import android.telephony.SmsManager;

import cn.emagsoftware.telephony.receiver.SmsSendCallback;

/**
 * Stand-in for the emagsoftware framework's SmsUtils (not served; the device's SMS service): hands
 * the message to SmsManager and reports success, or failure when the device refuses it.
 */
public final class SmsUtils {

    private SmsUtils() {
    }

    public static void sendTextMessage(Context context, String number, String text, SmsSendCallback callback,
                                       long timeout, int cardIndex) throws ReflectHiddenFuncException {
        try {
            SmsManager.getDefault().sendTextMessage(number, null, text, null, null);
        } catch (RuntimeException e) {
            callback.onSendFailure();
            return;
        }
        callback.onSendSuccess();
    }

    public static void sendDataMessage(Context context, String number, short port, byte[] data,
                                       SmsSendCallback callback, long timeout, int cardIndex)
            throws ReflectHiddenFuncException {
        try {
            SmsManager.getDefault().sendDataMessage(number, null, port, data, null, null);
        } catch (RuntimeException e) {
            callback.onSendFailure();
            return;
        }
        callback.onSendSuccess();
    }
}
