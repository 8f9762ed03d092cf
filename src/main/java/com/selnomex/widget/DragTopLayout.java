/*
 * Lays a top view above a content view and moves both together. ViewDragHelper clamps and settles
 * drags of the content, and every move goes through moveTo, which offsets the two views, derives
 * the slide ratio and panel state, and tells the listener. onLayout re-applies the stored content
 * top after each layout and, while expanded, follows the top view's height. The host switches
 * touch mode and scrolling to decide when a gesture belongs to the panel rather than to the inner
 * list.
 */
package com.selnomex.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A top view (first child) over a content view (second child). Dragging the content up slides the
 * top view away until collapseOffset pixels of it remain (collapsed); dragging down brings it back
 * (expanded). A drag down is taken only while touch mode is on (the inner list is at its first
 * row) and scrolling is allowed.
 */
public class DragTopLayout extends FrameLayout {

    public enum PanelState {
        COLLAPSED(0), EXPANDED(1), SLIDING(2);

        private final int value;

        PanelState(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }
    }

    public interface PanelListener {
        void onPanelStateChanged(PanelState panelState);

        void onSliding(float ratio);

        void onRefresh();
    }

    public static class SimplePanelListener implements PanelListener {
        @Override
        public void onPanelStateChanged(PanelState panelState) {
        }

        @Override
        public void onSliding(float ratio) {
        }

        @Override
        public void onRefresh() {
        }
    }

    private final ViewDragHelper dragHelper;
    private View topView, contentView;
    /**
     * -1 until the first layout; after that, the content's top edge in pixels, which the top view
     * hangs above.
     */
    private int contentTop = -1;
    private int collapseOffset;
    private boolean overDrag = true, touchMode = true, canScroll = true, followTopView;
    private PanelState panelState = PanelState.EXPANDED;
    private PanelListener listener;

    public DragTopLayout(Context context) {
        this(context, null);
    }

    public DragTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the content view is dragged, and nothing is dragged while scrolling is off.
                return child == contentView && canScroll;
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return topHeight();
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // Keeps the content between collapseOffset and the top view's height, or the
                // layout's height with overDrag. Example: with offset 100, top 400 and layout
                // 1200, a drag to 50 gives 100 and a drag to 900 gives 900, or 400 without
                // overDrag.
                return Math.max(collapseOffset, Math.min(top, overDrag ? getHeight() : topHeight()));
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                moveTo(top);
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // Letting go below the fully open position, which only overDrag allows, asks the
                // listener to refresh.
                if (contentTop > topHeight() && listener != null) {
                    listener.onRefresh();
                }
                // A downward fling opens and an upward one closes. With no velocity the midpoint
                // decides: with offset 100 and top 400, any release past 250 opens.
                boolean open = yvel > 0 || (yvel == 0 && contentTop > (collapseOffset + topHeight()) / 2);
                dragHelper.settleCapturedViewAt(releasedChild.getLeft(), open ? topHeight() : collapseOffset);
                // Starts the frames in which computeScroll keeps the settle going.
                ViewCompat.postInvalidateOnAnimation(DragTopLayout.this);
            }
        });
    }

    private int topHeight() {
        return topView == null ? 0 : topView.getHeight();
    }

    public DragTopLayout listener(PanelListener listener) {
        this.listener = listener;
        // Returns this so setup calls can be chained.
        return this;
    }

    public void setOverDrag(boolean overDrag) {
        this.overDrag = overDrag;
    }

    /** On when the content's inner list is at its first row, so a drag down may open the top view. */
    public void setTouchMode(boolean touchMode) {
        this.touchMode = touchMode;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public boolean isCanScroll() {
        return canScroll;
    }

    public void setCollapseOffset(int collapseOffset) {
        this.collapseOffset = collapseOffset;
        // Measurement depends on the offset, so the content is measured again.
        requestLayout();
    }

    /** On while an expandable text in the top view is changing size; an open panel follows the top view's height either way. */
    public void setExpandableTextViewGrigger(boolean follow) {
        followTopView = follow;
    }

    public boolean isTopViewClose() {
        return panelState == PanelState.COLLAPSED;
    }

    public void openTopView(boolean anim) {
        slideTo(topHeight(), anim);
    }

    public void closeTopView(boolean anim) {
        slideTo(collapseOffset, anim);
    }

    public void toggleTopView() {
        // SLIDING counts as not closed, so a toggle during a slide closes the panel.
        if (isTopViewClose()) {
            openTopView(true);
        } else {
            closeTopView(true);
        }
    }

    private void slideTo(int top, boolean anim) {
        if (contentView == null) {
            return;
        }
        // smoothSlideViewTo returns false when the content is already at top; moveTo then still
        // runs, so the state and listener are updated.
        if (anim && dragHelper.smoothSlideViewTo(contentView, contentView.getLeft(), top)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            moveTo(top);
            requestLayout();
        }
    }

    private void moveTo(int top) {
        contentTop = top;
        if (contentView != null) {
            contentView.offsetTopAndBottom(top - contentView.getTop());
            // The top view is placed so that its bottom touches the content's top edge.
            topView.offsetTopAndBottom(top - topHeight() - topView.getTop());
        }
        int range = topHeight() - collapseOffset;
        // Example: with offset 100, top 400 and the content at 250, the ratio is 0.5. An over-drag
        // to 550 gives 1.5, and a zero range gives 1.
        float ratio = range <= 0 ? 1 : (float) (top - collapseOffset) / range;
        PanelState state = top <= collapseOffset ? PanelState.COLLAPSED
                : top >= topHeight() ? PanelState.EXPANDED : PanelState.SLIDING;
        if (listener != null) {
            listener.onSliding(ratio);
            // onSliding fires on every move, the state callback only when the state changes.
            if (state != panelState) {
                listener.onPanelStateChanged(state);
            }
        }
        panelState = state;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With fewer than two children both views stay null, and the layout neither drags nor
        // intercepts.
        if (getChildCount() >= 2) {
            topView = getChildAt(0);
            contentView = getChildAt(1);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (contentView != null) {
            // The content fills the height below the collapsed part of the top view.
            contentView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredHeight() - collapseOffset), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (contentView == null) {
            return;
        }
        if (contentTop < 0 || panelState == PanelState.EXPANDED) {
            // On the first layout or while expanded, the top is re-read from the top view's
            // height, so an open panel follows it; collapsed and sliding panels keep their stored
            // top.
            contentTop = panelState == PanelState.COLLAPSED ? collapseOffset : topHeight();
        }
        topView.offsetTopAndBottom(contentTop - topHeight() - topView.getTop());
        // FrameLayout's own layout puts the children back at the top, so the offsets are applied
        // again after it.
        contentView.offsetTopAndBottom(contentTop - contentView.getTop());
    }

    @Override
    public void computeScroll() {
        // Each frame advances the settle and asks for another frame until it finishes.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (contentView == null || !canScroll) {
            return false;
        }
        // The inner list is not at its first row: it scrolls and the panel stays.
        if (!touchMode && panelState != PanelState.SLIDING) {
            return false;
        }
        // While SLIDING the helper still decides, so a drag already under way is not lost to the
        // inner list.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (contentView == null || !canScroll) {
            return super.onTouchEvent(ev);
        }
        dragHelper.processTouchEvent(ev);
        // Consuming every event keeps the rest of the gesture coming to the drag helper.
        return true;
    }
}
