/*
 * The title comes once from the layout's android:text, and the back button does nothing until
 * setOnBackClickListener.
 */
package com.cmcc.migusso.sdk.view;

/*
 * Stand-in for the SSO sign-in SDK's (com.cmcc.migusso) TitleBar: a back button and the title given
 * by android:text.
 */

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleBar extends LinearLayout {

    private final TextView back;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        back = new TextView(context);
        back.setText("〈 返回");
        back.setPadding(24, 24, 24, 24);
        addView(back);
        TextView title = new TextView(context);
        title.setText(attrs == null ? null : attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text"));
        title.setPadding(24, 24, 24, 24);
        addView(title);
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        back.setOnClickListener(listener);
    }
}
