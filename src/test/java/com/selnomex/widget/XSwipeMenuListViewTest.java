/*
 * Builds an XSwipeMenuListView of three 60 px text rows whose menu creator gives each row one 90
 * px delete item, and records the position and menu view type that the click listener reports. A
 * synthetic horizontal drag across the second row opens its menu. Tapping the item must then
 * report adapter position 1 and view type 0, and close the row again.
 */
package com.selnomex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnomex.adapter.BaseListAdapter;
import com.selnomex.widget.swipemenulistview.SwipeMenu;
import com.selnomex.widget.swipemenulistview.SwipeMenuCreator;
import com.selnomex.widget.swipemenulistview.SwipeMenuItem;
import com.selnomex.widget.swipemenulistview.SwipeMenuLayout;
import com.zendarel.yiyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The message center deletes a conversation by swiping its row left and tapping the delete button:
 * the button must report the row's adapter position and the menu built for its view type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XSwipeMenuListViewTest {

    /**
     * Both start at -1 so that a listener that is never called cannot pass the asserts.
     */
    private int clickedPosition = -1, clickedType = -1;

    @Test
    public void aRowSwipedOpenReportsItsPositionWhenItsButtonIsTapped() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XSwipeMenuListView list = new XSwipeMenuListView(activity);
        list.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem delete = new SwipeMenuItem(activity);
                delete.setBackground(new ColorDrawable(Color.RED));
                // The item width of 90 sets the open threshold: more than half of it, 45 px, must
                // be dragged.
                delete.setWidth(90);
                delete.setTitle(R.string.app_name);
                menu.addMenuItem(delete);
            }
        });
        list.setOnMenuItemClickListener(new XSwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                clickedPosition = position;
                clickedType = menu.getViewType();
            }
        });
        BaseListAdapter<String> adapter = new BaseListAdapter<String>(activity) {
            @Override
            protected View createConvertView(int position, ViewGroup parent) {
                TextView row = new TextView(ctx);
                row.setHeight(60);
                return row;
            }

            @Override
            protected void freshConvertView(int position, View convertView, ViewGroup parent) {
                ((TextView) convertView).setText(getItem(position));
            }
        };
        list.setAdapter(adapter);
        // The adapter has a single kind of row, and the test expects its menus to carry view type
        // 0.
        adapter.setDatas(Arrays.asList("a", "b", "c"));
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        // Past the header views, the second child is adapter position 1, the one the listener must
        // report.
        SwipeMenuLayout row = (SwipeMenuLayout) list.getChildAt(list.getHeaderViewsCount() + 1); // "b"
        float y = row.getTop() + 10;
        long t = SystemClock.uptimeMillis();
        // The finger goes down at x = 300 inside the row, then moves left 6 px per step for ten
        // steps, to x = 240.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 300 - i * 6, y, 0));
        }
        // Lifting at 240 leaves the row dragged 60 px left.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 240, y, 0));
        assertTrue(row.isOpen()); // 60 px of a 90 px menu: past half

        ((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
        // The tap on the first child's first item must reach the listener with the row's adapter
        // position.
        assertEquals(1, clickedPosition);
        assertEquals(0, clickedType);
        // Handling the tap also closes the menu.
        assertFalse(row.isOpen());
    }
}
