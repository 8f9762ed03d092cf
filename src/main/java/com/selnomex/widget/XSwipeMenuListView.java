/*
 * Wraps whatever adapter is set in an inner adapter whose rows are SwipeMenuLayouts holding the
 * caller's row views, and relays data-set changes from the caller's adapter to that wrapper. The
 * touch handler decides once per gesture whether a horizontal drag becomes a swipe. If it does,
 * the list's own handling is cancelled, the row under the finger follows the finger, and on
 * release the row settles open or closed. At most one row is tracked as open: a touch on another
 * row closes it, and a menu tap clears it. A creator set after rows exist reaches only rows
 * created later, since menus are built only for new row views.
 */
package com.selnomex.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.selnomex.widget.swipemenulistview.SwipeMenu;
import com.selnomex.widget.swipemenulistview.SwipeMenuCreator;
import com.selnomex.widget.swipemenulistview.SwipeMenuLayout;

/**
 * XListView whose rows open a menu of buttons when swiped left. The menu of a row is built by the
 * SwipeMenuCreator for the row's view type; a tap on a button goes to the OnMenuItemClickListener
 * with the row's adapter position.
 */
public class XSwipeMenuListView extends XListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    /**
     * Minimum horizontal travel in pixels, from the platform's scaled touch slop, before a drag
     * can start a swipe.
     */
    private final int touchSlop;
    private float downX, downY;
    /**
     * touchRow is the row under the current gesture's down point, or null when that point is on no
     * row; openRow is the row left open by the last swipe, if any.
     */
    private SwipeMenuLayout touchRow, openRow;
    private boolean swiping;
    private ListAdapter sourceAdapter;
    private DataSetObserver sourceObserver;

    public XSwipeMenuListView(Context context) {
        this(context, null);
    }

    public XSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        // Stops the previous source adapter's changes from reaching a wrapper that is about to be
        // replaced.
        if (sourceAdapter != null && sourceObserver != null) {
            sourceAdapter.unregisterDataSetObserver(sourceObserver);
        }
        sourceAdapter = null;
        sourceObserver = null;
        if (adapter == null) {
            super.setAdapter(null);
            return;
        }
        // Shared by every row of this wrapper; the tapped row closes itself after this call, so it
        // is dropped as the open row.
        final SwipeMenuLayout.OnItemClickListener itemClick = new SwipeMenuLayout.OnItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuLayout row, SwipeMenu menu, int index) {
                openRow = null;
                if (menuItemClickListener != null) {
                    menuItemClickListener.onMenuItemClick(row.position, menu, index);
                }
            }
        };
        final BaseAdapter rows = new BaseAdapter() {
            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public Object getItem(int position) {
                return adapter.getItem(position);
            }

            @Override
            public long getItemId(int position) {
                return adapter.getItemId(position);
            }

            @Override
            public int getViewTypeCount() {
                return adapter.getViewTypeCount();
            }

            @Override
            public int getItemViewType(int position) {
                return adapter.getItemViewType(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row keeps the menu it was first built with; the list recycles views
                // per view type, and the menu was built for that same type.
                SwipeMenuLayout row = (SwipeMenuLayout) convertView;
                if (row == null) {
                    SwipeMenu menu = new SwipeMenu(getContext(), adapter.getItemViewType(position));
                    if (menuCreator != null) {
                        menuCreator.create(menu);
                    }
                    row = new SwipeMenuLayout(menu, itemClick);
                }
                // Updated on each bind so a menu tap reports the position the row shows now, not
                // the one it was first built for.
                row.position = position;
                // The source adapter gets the row's old content view to reuse; setContentView also
                // closes the row, so a recycled row never shows up open.
                row.setContentView(adapter.getView(position, row.getContentView(), row));
                return row;
            }
        };
        // Without this relay the list, which observes only the wrapper, would miss the source
        // adapter's change notifications.
        sourceObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                rows.notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                rows.notifyDataSetInvalidated();
            }
        };
        sourceAdapter = adapter;
        adapter.registerDataSetObserver(sourceObserver);
        super.setAdapter(rows);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                // Subtracting the first visible position turns the adapter position into a child
                // index; a point on no row gives a negative index, getChildAt returns null, and
                // touchRow becomes null.
                View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
                touchRow = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
                // A touch on the open row leaves it open, so the next drag starts from its opened
                // place.
                if (openRow != null && openRow != touchRow) {
                    openRow.close();
                    openRow = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = downX - ev.getX();
                // Example: slop 16, down at (300,100), move to (270,110): dx 30 beats 16 and the
                // vertical 10, so a swipe starts; a move to (290,140) gives dx 10 and stays a list
                // scroll.
                if (!swiping && touchRow != null && touchRow.hasMenu() && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    // The list gets a cancel copy of this event so it drops its pending press,
                    // click and scroll for this gesture.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // dx is positive while the finger moves left; the row clamps the offset to its
                    // menu width, e.g. menu 200, open row, finger 50 px right: dx -50 gives offset
                    // 150.
                    touchRow.swipe(dx);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // Settles open past half the menu width, else closed; the event is consumed so
                    // no item click follows the swipe.
                    touchRow.settle();
                    openRow = touchRow.isOpen() ? touchRow : null;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
