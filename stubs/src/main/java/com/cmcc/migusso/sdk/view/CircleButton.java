package com.cmcc.migusso.sdk.view;

/*
 * Stand-in for the SSO sign-in SDK's (com.cmcc.migusso) CircleButton: a plain Button.
 */

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class CircleButton extends Button {

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
