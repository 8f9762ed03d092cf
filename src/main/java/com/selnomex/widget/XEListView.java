/*
 * Adds pull-to-refresh and load-more to an ExpandableListView by giving an XListViewPull helper
 * its header, footer and touch events. The drag state lives in that helper; the list only inserts
 * the views and feeds it touches. The other public methods hand their work to the helper.
 */
package com.selnomex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView with pull-down to refresh and pull-up to load more (rules in XListViewPull). Its own
 * header is the first header view; the footer is added with the first adapter.
 */
public class XEListView extends ExpandableListView {

    /** Same callbacks as XListView's listener. */
    public interface IXListViewListener extends XListView.IXListViewListener {
    }

    private XListViewPull pull;
    /**
     * Keeps the footer from being added again when setAdapter is called more than once.
     */
    private boolean footerAdded;

    public XEListView(Context context) {
        this(context, null);
    }

    public XEListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pull = new XListViewPull(this);
        // Added in the constructor so it sits at position 0; the helper's top-of-list test relies
        // on that.
        addHeaderView(pull.header);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        if (!footerAdded) {
            footerAdded = true;
            // Added before the adapter is set, so the list includes the footer along with its
            // items.
            addFooterView(pull.footer);
        }
        super.setAdapter(adapter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The helper sees each touch first; the result still comes from the list's own handling.
        pull.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    public void setXListViewListener(IXListViewListener l) {
        // Stored as the helper's XListView listener type, which this interface extends.
        pull.listener = l;
    }

    public View getmHeaderView() {
        return pull.header;
    }

    public void setPullRefreshEnable(boolean enable) {
        pull.setPullRefreshEnable(enable);
    }

    public void setPullLoadEnable(boolean enable) {
        pull.setPullLoadEnable(enable);
    }

    public void stopRefresh() {
        pull.stopRefresh();
    }

    public void stopLoadMore() {
        pull.stopLoadMore();
    }

    public void toRefreshing() {
        pull.toRefreshing();
    }

    public void setLastRefreshTime(long time) {
        pull.setLastRefreshTime(time);
    }

    public void setNoLoadFooterView(String text, View.OnClickListener listener) {
        pull.setNoLoadFooterView(text, listener);
    }

    public void setFooterViewImage(boolean show) {
        pull.setFooterViewImage(show);
    }

    public void setFooterViewImage(int resId) {
        pull.setFooterViewImage(resId);
    }

    public void setFooterBackground(int colorResId) {
        pull.setFooterBackground(colorResId);
    }
}
