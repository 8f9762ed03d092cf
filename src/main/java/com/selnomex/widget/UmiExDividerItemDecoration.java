package com.selnomex.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gaps of 1dp right of and below each cell of the goods grid; the list's background shows
 * through them as divider lines.
 */
public class UmiExDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int size;

    public UmiExDividerItemDecoration(Context context) {
        size = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, size, size);
    }
}
