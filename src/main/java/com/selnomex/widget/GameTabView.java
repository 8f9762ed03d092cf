/*
 * A horizontal radio group of equal-width tabs whose button ids are their indices, so a checked id
 * is also a page index. setTabs rebuilds the buttons and restores the last checked index. The
 * group's change handler records that index, passes it to the added listeners and moves an
 * attached ViewPager. setViewPager adds the reverse link so page swipes check the matching tab.
 * Each side changes the other only when the positions differ, which keeps the two from calling
 * each other in a loop.
 */
package com.selnomex.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.selnomex.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class GameTabView extends RadioGroup {

    private ViewPager mViewPager;
    /**
     * Last checked id, kept across setTabs calls and clamped there to the new tab count.
     */
    private int checkIndex;
    private int dip22;
    /**
     * Extra listeners called after the group's own handler records the index; the list is created
     * on the first add.
     */
    private List<OnCheckedChangeListener> listeners;


    public GameTabView(Context context) {
        this(context, null);
    }

    public GameTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        final int dip10 = AndroidUtils.dip2px(getContext(), 10);
        dip22 = AndroidUtils.dip2px(getContext(), 22);
        setPadding(dip10, dip10, dip10, 0);
        setOrientation(HORIZONTAL);
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                List<Object> list = new ArrayList<>();
                list.add(radioGroup);
                list.add(Integer.valueOf(i));
                MobileDispatcher.monitorListener(list, "com/selnomex/widget/GameTabView$1", "onCheckedChanged",
                        "onCheckedChanged(Landroid/widget/RadioGroup;I)V");
                checkIndex = i;
                if(listeners != null) {
                    for(OnCheckedChangeListener l : listeners) {
                        l.onCheckedChanged(radioGroup, i);
                    }
                }
                if(mViewPager != null) {
                    int currentItem = mViewPager.getCurrentItem();
                    if(currentItem != i) {
                        mViewPager.setCurrentItem(i);
                    }
                }
            }
        });
    }

    /**
     * Null or empty input leaves the current tabs in place. Example: with checkIndex 3 and two new
     * tabs, no button is pre-checked, checkIndex becomes 1, and check(1) selects the second tab
     * and moves the pager.
     */
    public void setTabs(String... tabs) {
        if(tabs == null || tabs.length <= 0)
            return;
        removeAllViews();
        RadioButton r;
        LayoutParams params;
        for (int i = 0, len = tabs.length; i < len; i++) {
            String tabName = tabs[i];
            params = new LayoutParams(0, dip22);
            params.weight = 1;
            if(i > 0) {
                // The 10 here is a raw pixel value, unlike the dp-converted height.
                params.leftMargin = 10;
            }
            r = getRadioButton(i, tabName);
            // The group still holds the old checked id, so check() below skips the same index;
            // the new button for it is checked as it is added.
            r.setChecked(i == checkIndex);
            addView(r, params);
        }
        if(checkIndex >= tabs.length) {
            checkIndex = tabs.length - 1;
        }
        check(checkIndex);
        if(mViewPager != null) {
            mViewPager.setCurrentItem(checkIndex);
        }
    }

    @NonNull
    private RadioButton getRadioButton(int id, String name) {
        RadioButton r = new RadioButton(getContext());
        r.setId(id);
        r.setText(name);
        r.setCompoundDrawablePadding(0);
        r.setPadding(0, 0, 0, 0);
        r.setBackgroundResource(R.drawable.btn_game_tab_selector);
        r.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
        r.setGravity(Gravity.CENTER);
        r.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        r.setTextColor(getContext().getResources().getColorStateList(R.color.text_color_game_tab_selector));
        return r;
    }

    public void setViewPager(ViewPager pager) {
        // Setting the same pager again is ignored, so the page listener is added once per pager.
        if(pager != null && mViewPager != pager) {
            mViewPager = pager;
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Compares the checked id with the page position, which relies on ids being
                    // equal to indices.
                    if(getCheckedRadioButtonId() != position) {
                        check(position);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * Adding a listener that is already present moves it to the end of the call order instead of
     * adding it twice.
     */
    public void addOnCheckedChangeListener(OnCheckedChangeListener l) {
        if(listeners == null) {
            listeners = new ArrayList<>();
        }
        if(listeners.contains(l)) {
            listeners.remove(l);
        }
        listeners.add(l);
    }

    /**
     * Does nothing for an unknown listener, or before any listener has been added.
     */
    public void removeOnCheckedChangeListener(OnCheckedChangeListener l) {
        if(listeners != null && listeners.contains(l)) {
            listeners.remove(l);
        }
    }
}
