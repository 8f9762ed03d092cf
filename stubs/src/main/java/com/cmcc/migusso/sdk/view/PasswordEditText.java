package com.cmcc.migusso.sdk.view;

/*
 * Stand-in for the SSO sign-in SDK's (com.cmcc.migusso) PasswordEditText: an EditText whose text is
 * hidden.
 */

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

public class PasswordEditText extends EditText {

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
}
