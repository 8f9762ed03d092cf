package com.cmcc.migupaysdk.widget;

/*
 * Stand-in for the payment SDK's SlideSwitch: an on/off switch whose state the screen sets.
 */

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class SlideSwitch extends Switch {
    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStatus(boolean on) {
        setChecked(on);
    }
}
