package com.valvalix.gameplugin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scrolling layout of the game detail page. It does not scroll above startOffset, and tells the
 * OnScrollListener each new scroll position so the page can fade its title bar in.
 */
public class IndexLayout extends ScrollView {

    public interface OnScrollListener {
        void onScroll(int scrollY);
    }

    private int startOffset;
    private OnScrollListener listener;

    public IndexLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Height of the title bar drawn over the top of this layout; it takes no room from the scrolling. */
    public void setTopBarHeight(int topBarHeight) {
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    /** Largest scroll position: the content's height less this layout's height. */
    public int getMaxScrollY() {
        return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getHeight() - getHeight());
    }

    public void scrollToPosition(final int y) {
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, y);
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (t < startOffset) {
            scrollTo(l, startOffset);
            return;
        }
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScroll(t);
        }
    }
}
