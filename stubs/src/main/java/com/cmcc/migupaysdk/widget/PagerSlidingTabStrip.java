/*
 * expandTabs must follow setViewPager, which rebuilds one wrap-content tab per adapter page and
 * then restyles them. The setters store values that updateTabStyles applies, except
 * setTabBackground, which waits for the next restyle. onDraw paints the indicator under the tab at
 * the pager's current item, and skips it when no pager is set or that tab is missing.
 */
package com.cmcc.migupaysdk.widget;

/*
 * Stand-in for the payment SDK's PagerSlidingTabStrip: a row of tabs named by a ViewPager's page titles;
 * a tap selects the page, the selected tab takes the selected colour over an indicator line, and page
 * changes are passed on to pageChangeListener.
 */

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerSlidingTabStrip extends LinearLayout {

    public ViewPager.OnPageChangeListener pageChangeListener;
    private ViewPager pager;
    private int tabBackground, textSize = 15, textColor, selectedTextColor, indicatorHeight = 2;
    private final Paint indicator = new Paint();

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (pageChangeListener != null) pageChangeListener.onPageScrolled(position, offset, offsetPixels);
            }

            public void onPageSelected(int position) {
                updateTabStyles();
                if (pageChangeListener != null) pageChangeListener.onPageSelected(position);
            }

            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) pageChangeListener.onPageScrollStateChanged(state);
            }
        });
        updateTabStyles();
    }

    public void expandTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void updateTabStyles() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            if (tabBackground != 0) tab.setBackgroundResource(tabBackground);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setTextColor(pager != null && pager.getCurrentItem() == i ? selectedTextColor : textColor);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pager == null || pager.getCurrentItem() >= getChildCount()) return;
        View tab = getChildAt(pager.getCurrentItem());
        canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicator);
    }

    public void setTabBackground(int resId) { tabBackground = resId; }
    public void setTextSize(int px) { textSize = px; updateTabStyles(); }
    public void setTextColor(int color) { textColor = color; updateTabStyles(); }
    public void setSelectedTextColor(int color) { selectedTextColor = color; updateTabStyles(); }
    public void setIndicatorColor(int color) { indicator.setColor(color); invalidate(); }
    public void setIndicatorHeight(int px) { indicatorHeight = px; invalidate(); }
    public void setUnderlineHeight(int px) { }
    public void hideDivider() { }
}
