package com.selnomex.widget.TopNavigationTabIndicator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The smaller tab row used inside a page (same behaviour as TabPageIndicator, smaller titles).
 */
public class LittleTabPageIndicator extends TabPageIndicator {

    public LittleTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float textSizeSp() {
        return 14;
    }
}
