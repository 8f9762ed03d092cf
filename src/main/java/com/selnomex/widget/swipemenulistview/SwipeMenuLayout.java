package com.selnomex.widget.swipemenulistview;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of a swipe menu list: the adapter's row view over its menu buttons, which sit at the
 * right edge and show as the row is moved left.
 */
public class SwipeMenuLayout extends FrameLayout {

    public interface OnItemClickListener {
        void onItemClick(SwipeMenuLayout row, SwipeMenu menu, int index);
    }

    private final SwipeMenu menu;
    private final LinearLayout menuView;
    private View content;
    private int menuWidth;
    private boolean open;
    /** Adapter position of the row shown. */
    public int position;

    public SwipeMenuLayout(SwipeMenu menu, final OnItemClickListener listener) {
        super(menu.context);
        this.menu = menu;
        menuView = new LinearLayout(menu.context);
        for (int i = 0; i < menu.items.size(); i++) {
            final int index = i;
            SwipeMenuItem item = menu.items.get(i);
            TextView button = new TextView(menu.context);
            button.setGravity(Gravity.CENTER);
            button.setBackground(item.background);
            if (item.title != 0) {
                button.setText(item.title);
            }
            button.setTextColor(item.titleColor);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(SwipeMenuLayout.this, SwipeMenuLayout.this.menu, index);
                    }
                    close();
                }
            });
            menuView.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            menuWidth += item.width;
        }
        menuView.setVisibility(INVISIBLE);
        addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
    }

    public View getContentView() {
        return content;
    }

    public void setContentView(View view) {
        if (view != content) {
            if (content != null) {
                removeView(content);
            }
            content = view;
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        close();
    }

    public boolean hasMenu() {
        return menuWidth > 0;
    }

    public boolean isOpen() {
        return open;
    }

    /** Moves the row dx pixels left of its place (open rows start from the menu's width). */
    public void swipe(float dx) {
        float offset = Math.max(0, Math.min(menuWidth, dx + (open ? menuWidth : 0)));
        menuView.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        content.setTranslationX(-offset);
    }

    /** After a swipe: opens when the row moved past half the menu, else closes. */
    public void settle() {
        if (-content.getTranslationX() > menuWidth / 2f) {
            open = true;
            swipe(0);
        } else {
            close();
        }
    }

    public void close() {
        open = false;
        if (content != null) {
            swipe(0);
        }
    }
}
