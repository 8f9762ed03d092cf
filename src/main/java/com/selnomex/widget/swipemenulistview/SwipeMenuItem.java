/*
 * Holds one menu button's look, filled through setters and read directly by SwipeMenuLayout in the
 * same package.
 */
package com.selnomex.widget.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One button of a SwipeMenu.
 */
public class SwipeMenuItem {

    final Context context;
    Drawable background;
    /**
     * Added into the menu's total width; a menu whose items all have width 0 counts as having no
     * menu, so its rows never swipe.
     */
    int width;
    /**
     * 0 means no text; SwipeMenuLayout sets the text only for a non-zero resource.
     */
    int title;
    int titleColor = Color.WHITE;
    int titleSize = 16;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /** Width in pixels. */
    public void setWidth(int width) {
        this.width = width;
    }

    /** Title string resource. */
    public void setTitle(int title) {
        this.title = title;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /** Title size in sp. */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }
}
