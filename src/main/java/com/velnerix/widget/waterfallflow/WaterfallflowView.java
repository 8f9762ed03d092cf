/*
 * An XListView whose setAdapter wraps a BaseListAdapter in a row adapter. Each list row is a
 * horizontal LinearLayout of two equal-weight FrameLayout cells, and each cell holds one item's
 * view. An observer on the item adapter passes changes and invalidations on to the row adapter, so
 * rows redraw when items change.
 */
package com.velnerix.widget.waterfallflow;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.selnomex.adapter.BaseListAdapter;
import com.selnomex.widget.XListView;

/**
 * Two-column flow of the cells of a BaseListAdapter (cell n goes to row n / 2, column n % 2), with
 * XListView's pull-to-refresh and load-more.
 */
public class WaterfallflowView extends XListView {

    /**
     * Changing this also changes the row count and the cell index maths below.
     */
    private static final int COLUMNS = 2;

    public WaterfallflowView(Context context) {
        super(context);
    }

    public WaterfallflowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(final BaseListAdapter adapter) {
        final BaseAdapter rows = new BaseAdapter() {
            @Override
            public int getCount() {
                // Ceiling division: 5 items give (5 + 1) / 2 = 3 rows, with the last row half
                // empty; 0 items give 0 rows.
                return (adapter.getCount() + COLUMNS - 1) / COLUMNS;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int row, View convertView, ViewGroup parent) {
                // A recycled row is reused with its cells; only a new row builds them, each with
                // width 0 and weight 1 so the two share the width evenly.
                LinearLayout rowView = (LinearLayout) convertView;
                if (rowView == null) {
                    rowView = new LinearLayout(parent.getContext());
                    for (int c = 0; c < COLUMNS; c++) {
                        rowView.addView(new FrameLayout(parent.getContext()),
                                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    }
                }
                for (int c = 0; c < COLUMNS; c++) {
                    FrameLayout cell = (FrameLayout) rowView.getChildAt(c);
                    // The cell's current child is offered to the item adapter for reuse, or null
                    // if the cell is still empty.
                    View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
                    // For example, row 2, column 1 holds item 2 * 2 + 1 = 5.
                    int position = row * COLUMNS + c;
                    if (position < adapter.getCount()) {
                        View v = adapter.getView(position, old, cell);
                        // The cell's content is swapped only when the adapter returned a different
                        // view, so a reused view is not removed and added again.
                        if (v != old) {
                            cell.removeAllViews();
                            cell.addView(v);
                        }
                        cell.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE rather than GONE keeps the empty cell's half of the width, so
                        // a lone last item stays in the left column instead of stretching.
                        cell.setVisibility(View.INVISIBLE);
                    }
                }
                return rowView;
            }
        };
        // Without this observer, changes to the item adapter would not reach the row adapter the
        // list actually shows.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                rows.notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                rows.notifyDataSetInvalidated();
            }
        });
        super.setAdapter(rows);
    }
}
