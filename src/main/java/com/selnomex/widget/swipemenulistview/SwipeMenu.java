package com.selnomex.widget.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons revealed by swiping one row left; built by a SwipeMenuCreator for the row's view type.
 */
public class SwipeMenu {

    final Context context;
    final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();
    private final int viewType;

    public SwipeMenu(Context context, int viewType) {
        this.context = context;
        this.viewType = viewType;
    }

    /** View type of the rows this menu belongs to. */
    public int getViewType() {
        return viewType;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
