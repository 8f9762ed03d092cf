/*
 * Tracks one finger's vertical drag on the list and turns it into a taller header at the top, or
 * into bottom padding under the footer content at the end. On release it either starts a refresh
 * or load or snaps the view back. A started refresh or load sets a flag that blocks further pulls
 * until stopRefresh or stopLoadMore. The wrapping lists insert the header and footer, pass in
 * touches and set listener, which the start methods notify.
 */
package com.selnomex.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendarel.yiyue.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The pull-to-refresh header, the load-more footer and the drag rules shared by XListView and
 * XEListView. Dragging down at the top opens the header; let go past its full height and the list
 * refreshes. Dragging up at the bottom lifts the footer; let go past PULL_LOAD_MORE_DELTA (or tap
 * the footer) and the next page loads.
 */
class XListViewPull {
    /** Drag distance is divided by this, so the header follows the finger at about half speed. */
    private static final float OFFSET_RADIO = 1.8f;
    /**
     * Both distances are in dp and are turned into pixels once, in the constructor.
     */
    private static final int PULL_LOAD_MORE_DELTA_DP = 50;
    private static final int HEADER_HEIGHT_DP = 60;

    private final AbsListView list;
    final View header;
    final View footer;
    private final View headerBox, headerContent, headerArrow, headerProgress, headerTimeLayout, footerContent, footerProgress;
    private final TextView headerHint, headerTime, footerHint;
    private final ImageView footerImage;
    private final int headerHeight, loadMoreDelta;

    /**
     * Set directly by XListView and XEListView; it may stay null, in which case starting a refresh
     * or load only changes the views.
     */
    XListView.IXListViewListener listener;
    /**
     * -1 means there is no previous point, so the next event only records its position.
     */
    private float lastY = -1;
    /**
     * headerVisible is the header's current height in pixels; footerLift is the extra bottom
     * padding under the footer content.
     */
    private int headerVisible, footerLift;
    /**
     * Pull-to-refresh starts on and load-more starts off. refreshing and loading stay true from a
     * start until the matching stop call.
     */
    private boolean pullRefresh = true, pullLoad, refreshing, loading;
    private int hintNormal = R.string.xlistview_header_hint_normal, hintReady = R.string.xlistview_header_hint_ready;

    XListViewPull(AbsListView list) {
        this.list = list;
        Context ctx = list.getContext();
        float density = ctx.getResources().getDisplayMetrics().density;
        // For example, at density 3 the header is 180px and the load threshold is 150px.
        headerHeight = (int) (HEADER_HEIGHT_DP * density);
        loadMoreDelta = (int) (PULL_LOAD_MORE_DELTA_DP * density);
        // A list row of height 0 is measured as wrap_content, so the header is a frame whose one
        // child (the inflated header) takes the pulled height exactly.
        header = new LinearLayout(ctx);
        // Starts at height 0, so the header takes no room until it is pulled.
        headerBox = View.inflate(ctx, R.layout.xlistview_header, null);
        ((LinearLayout) header).addView(headerBox, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        headerContent = header.findViewById(R.id.xlistview_header_content);
        headerArrow = header.findViewById(R.id.xlistview_header_arrow);
        headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
        headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
        headerTimeLayout = header.findViewById(R.id.xlistview_header_time_text);
        headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
        footer = View.inflate(ctx, R.layout.xlistview_footer, null);
        footerContent = footer.findViewById(R.id.xlistview_footer_content);
        footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
        footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
        footerImage = (ImageView) footer.findViewById(R.id.xlistview_footer_hint_imageview);
        // A tap on the footer loads just like a long enough pull, but not while a load is already
        // running.
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pullLoad && !loading) {
                    startLoadMore();
                }
            }
        });
        setPullLoadEnable(false);
        setHeaderState();
    }

    /** Called first by the list's onTouchEvent; the list then handles the event as usual. */
    void onTouchEvent(MotionEvent ev) {
        // Also covers a move that arrives without a down seen here, so its first dy is 0 rather
        // than a jump.
        if (lastY == -1 || ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = ev.getRawY();
        }
        // Counts header and footer rows too, so count - 1 is the last row, which is the footer
        // once it has been added.
        int count = list.getCount();
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getRawY() - lastY;
            lastY = ev.getRawY();
            // Once open, the header follows moves both ways. For example, 36px down adds 20px,
            // 36px up removes 20px, and a 1px move adds 0 after truncation.
            if (pullRefresh && !refreshing && list.getFirstVisiblePosition() == 0 && (headerVisible > 0 || dy > 0)) {
                setHeaderHeight(headerVisible + (int) (dy / OFFSET_RADIO));
                setHeaderState();
            } else if (pullLoad && !loading && list.getLastVisiblePosition() == count - 1 && (footerLift > 0 || dy < 0)) {
                // Upward moves give a negative dy, so the lift grows: dy=-90 adds 50px. The lift
                // never goes below 0.
                footerLift = Math.max(0, footerLift - (int) (dy / OFFSET_RADIO));
                footerContent.setPadding(0, 0, 0, footerLift);
                // The hint turns to ready only past the threshold, matching what a release will
                // do.
                footerHint.setText(footerLift > loadMoreDelta ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            lastY = -1;
            if (list.getFirstVisiblePosition() == 0 && headerVisible > 0) {
                // Past full height, a release starts the refresh. Shorter pulls snap shut, while a
                // refresh already running keeps its header.
                if (pullRefresh && !refreshing && headerVisible > headerHeight) {
                    startRefresh();
                } else if (!refreshing) {
                    setHeaderHeight(0);
                }
            }
            // The footer always snaps back on release; only a lift past the threshold starts a
            // load.
            if (footerLift > 0) {
                boolean load = footerLift > loadMoreDelta;
                footerLift = 0;
                footerContent.setPadding(0, 0, 0, 0);
                if (load && pullLoad && !loading) {
                    startLoadMore();
                }
            }
        }
    }

    private void setHeaderHeight(int height) {
        // Negative heights clamp to 0, so an upward drag ends with a closed header.
        headerVisible = Math.max(0, height);
        ViewGroup.LayoutParams lp = headerBox.getLayoutParams();
        lp.height = headerVisible;
        headerBox.setLayoutParams(lp);
    }

    private void setHeaderState() {
        // The arrow shows while idle and the progress bar while refreshing. The hint shows
        // loading, ready past full height, or normal otherwise.
        headerArrow.setVisibility(refreshing ? View.GONE : View.VISIBLE);
        headerProgress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        headerHint.setText(refreshing ? R.string.xlistview_header_hint_loading
                : headerVisible > headerHeight ? hintReady : hintNormal);
    }

    private void startRefresh() {
        refreshing = true;
        // Holds the header open at full height while refreshing; with pulling off, it stays at 0.
        setHeaderHeight(pullRefresh ? headerHeight : 0);
        setHeaderState();
        if (listener != null) {
            listener.onRefresh();
        }
    }

    void startLoadMore() {
        // Set before notifying, so no second load starts until stopLoadMore is called.
        loading = true;
        footerProgress.setVisibility(View.VISIBLE);
        footerHint.setVisibility(View.GONE);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    /** Refreshes as a full pull would (also while pulling is off, for reloads the screen starts). */
    void toRefreshing() {
        if (!refreshing) {
            // Jumps to the first row so the header is in view.
            list.setSelection(0);
            startRefresh();
        }
    }

    void stopRefresh() {
        // Does nothing unless a refresh is running, so repeated calls change nothing.
        if (refreshing) {
            refreshing = false;
            setHeaderHeight(0);
            setHeaderState();
        }
    }

    void stopLoadMore() {
        if (loading) {
            loading = false;
            footerProgress.setVisibility(View.GONE);
            footerHint.setVisibility(View.VISIBLE);
            footerHint.setText(R.string.xlistview_footer_hint_normal);
        }
    }

    void setPullRefreshEnable(boolean enable) {
        pullRefresh = enable;
        // INVISIBLE rather than GONE: the header content keeps its layout and is only hidden.
        headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    void setPullLoadEnable(boolean enable) {
        pullLoad = enable;
        // Resets the footer to its idle look and drops any click set by setNoLoadFooterView.
        footer.setClickable(enable);
        footerImage.setVisibility(View.GONE);
        footerProgress.setVisibility(View.GONE);
        footerHint.setText(R.string.xlistview_footer_hint_normal);
        footerHint.setVisibility(View.VISIBLE);
        footerContent.setOnClickListener(null);
        footerContent.setClickable(false);
        footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /** Shows text in the footer while loading more is off; a tap then goes to listener. */
    void setNoLoadFooterView(String text, View.OnClickListener listener) {
        footerContent.setVisibility(View.VISIBLE);
        footerProgress.setVisibility(View.GONE);
        footerHint.setVisibility(View.VISIBLE);
        footerHint.setText(text);
        footerContent.setOnClickListener(listener);
        footerContent.setClickable(listener != null);
    }

    void setFooterViewImage(boolean show) {
        footerImage.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    void setFooterViewImage(int resId) {
        footerImage.setImageResource(resId);
        footerImage.setVisibility(View.VISIBLE);
    }

    void setFooterBackground(int colorResId) {
        footer.setBackgroundColor(list.getResources().getColor(colorResId));
    }

    void setLastRefreshTime(long time) {
        // Zero or a negative value clears the time; otherwise it shows month-day hour:minute in
        // the default time zone.
        headerTime.setText(time <= 0 ? "" : new SimpleDateFormat("MM-dd HH:mm").format(new Date(time)));
    }

    void setRefreshTimeHide(boolean hide) {
        headerTimeLayout.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    void setRefreshText(int normal, int ready) {
        hintNormal = normal;
        hintReady = ready;
        // Updates the hint at once, so a header that is already open shows the new text.
        setHeaderState();
    }
}
