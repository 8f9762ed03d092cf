/*
 * Gives page JavaScript a finishFragment call that posts the same CLOSE IMEvent as
 * IMJSInterface.close, so one subscriber handles both.
 */
package com.selnomex.widget.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;

import org.greenrobot.eventbus.EventBus;

/**
 * JS调用的本地接口
 */
public class INPSInterface {

    private Context context;

    public INPSInterface(Context context) {
        this.context = context;
    }

    /**
     * 关闭当前的activity
     */
    @JavascriptInterface
    public void finishFragment(){
        EventBus.getDefault().post(new IMJSInterface.IMEvent(IMJSInterface.CLOSE));
    }
}
