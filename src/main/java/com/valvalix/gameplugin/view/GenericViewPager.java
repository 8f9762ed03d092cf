package com.valvalix.gameplugin.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager inside a scrolling layout: while a finger is on it, the parents leave the touch to
 * it, so sideways swipes page instead of scrolling the layout.
 */
public class GenericViewPager extends ViewPager {

    public GenericViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(ev);
    }
}
