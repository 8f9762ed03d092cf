/*
 * Keeps a horizontal LinearLayout of TextView tabs inside a scroll view and keeps it in step with
 * a ViewPager in both directions. setViewPager registers this view as a page listener and rebuilds
 * the tabs. Tab taps move the pager, and the pager's onPageSelected calls setCurrentItem, which
 * recolours the tabs, stores selected for onDraw's underline and scrolls the chosen tab toward the
 * centre. Page events are also passed on to an optional second listener, and the colours switch to
 * a light scheme when an ancestor has a dark solid background.
 */
package com.selnomex.widget.TopNavigationTabIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tab titles over a ViewPager: tapping a tab shows its page and tells the
 * OnTabSelectedListener; the selected tab is marked with its colour and a line below it, and
 * follows the pager when it is swiped.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }

    private static final int COLOR_SELECTED = Color.parseColor("#2F9BF4");
    private static final int COLOR_NORMAL = Color.parseColor("#666666");

    /**
     * The current colours; they start as the defaults and may be replaced in onAttachedToWindow.
     */
    private int colorSelected = COLOR_SELECTED, colorNormal = COLOR_NORMAL;

    private final LinearLayout tabLayout;
    private final Paint linePaint = new Paint();
    private ViewPager viewPager;
    private String[] titles;
    /**
     * Index of the highlighted tab, also used by onDraw to place the underline.
     */
    private int selected;
    private boolean warpContent;
    private float textSize;
    private OnTabSelectedListener tabSelectedListener;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets the tab row stretch to the full width when the tabs are narrower than the view.
        setFillViewport(true);
        // ViewGroups skip onDraw by default; the underline is drawn there, so drawing is turned
        // on.
        setWillNotDraw(false);
        // Runs after super, so a subclass override must not depend on the subclass's own fields,
        // which are not yet set at this point.
        textSize = textSizeSp();
        tabLayout = new LinearLayout(context);
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        linePaint.setColor(COLOR_SELECTED);
    }

    /** Text size of the tabs in sp. */
    protected float textSizeSp() {
        return 16;
    }

    public void setViewPager(ViewPager pager, String[] titles) {
        if (viewPager != null) {
            // Detaches from a previous pager so that pager no longer drives these tabs.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        this.titles = titles;
        pager.addOnPageChangeListener(this);
        // The pager should already have its adapter; without one, no tabs are built.
        notifyDataSetChanged();
    }

    public boolean hasViewPager() {
        return viewPager != null;
    }

    public void setTabTitles(String[] titles) {
        this.titles = titles;
        notifyDataSetChanged();
    }

    /** Tabs wrap their titles and scroll, instead of sharing the width. */
    public void setWarpContent(boolean warpContent) {
        this.warpContent = warpContent;
        notifyDataSetChanged();
    }

    public void setTextSize(int sp) {
        textSize = sp;
        notifyDataSetChanged();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        tabSelectedListener = listener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /** Rebuilds one tab per page of the pager's adapter, titled from the titles given. */
    public void notifyDataSetChanged() {
        tabLayout.removeAllViews();
        // The tab count comes from the adapter, not from titles. Extra tabs get empty text, and
        // extra titles are unused.
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            // 12dp on the sides and 6dp top and bottom; for example, 24px and 12px at density 2.
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(pad, pad / 2, pad, pad / 2);
            tab.setText(titles != null && i < titles.length ? titles[i] : "");
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                    if (tabSelectedListener != null) {
                        tabSelectedListener.onTabSelected(position);
                    }
                }
            });
            // With warpContent each tab is as wide as its title and the row can scroll. Otherwise
            // width 0 and weight 1 share the width equally.
            tabLayout.addView(tab, warpContent ? new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
                    : new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setCurrentItem(viewPager == null ? 0 : viewPager.getCurrentItem());
    }

    public void setCurrentItem(int item) {
        // Only asks the pager to move when it shows another page; the pager's onPageSelected then
        // calls back here with the same item.
        if (viewPager != null && viewPager.getCurrentItem() != item) {
            viewPager.setCurrentItem(item);
        }
        selected = item;
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            TextView tab = (TextView) tabLayout.getChildAt(i);
            tab.setSelected(i == item);
            tab.setTextColor(i == item ? colorSelected : colorNormal);
        }
        // An item with no tab, such as -1 or an index past the end, leaves all tabs unselected and
        // skips the scroll.
        final View tab = tabLayout.getChildAt(item);
        if (tab != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Centres the tab: left 300 and width 100 in a 400px view scroll to
                    // 300-150=150. The scroll view keeps the target within its scroll range.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
        invalidate();
    }

    /** On a dark bar (the blue title bar of 直播 and 动态) the selected tab is white, the others dark. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The nearest ancestor with a non-transparent colour background decides; if none has one,
        // the colours stay as they are.
        for (ViewParent p = getParent(); p instanceof View; p = p.getParent()) {
            Drawable bg = ((View) p).getBackground();
            if (bg instanceof ColorDrawable && Color.alpha(((ColorDrawable) bg).getColor()) > 0) {
                boolean dark = ColorUtils.calculateLuminance(((ColorDrawable) bg).getColor()) < 0.5;
                colorSelected = dark ? Color.WHITE : COLOR_SELECTED;
                colorNormal = dark ? Color.parseColor("#333333") : COLOR_NORMAL;
                linePaint.setColor(colorSelected);
                // Repaints the tabs and the underline in the new colours.
                setCurrentItem(selected);
                return;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabLayout.getChildAt(selected);
        if (tab != null) {
            // A 2dp line across the bottom edge, spanning the selected tab. Tab coordinates match
            // because the tab row fills the scroll content from its left.
            float h = 2 * getResources().getDisplayMetrics().density;
            canvas.drawRect(tab.getLeft(), getHeight() - h, tab.getRight(), getHeight(), linePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // A swipe or a tab tap ends here, keeping the tabs in step with the pager.
        setCurrentItem(position);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
