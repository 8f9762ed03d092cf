/*
 * Shows a text in a vertical layout with a toggle button below it. onMeasure decides from the real
 * line count whether the button appears and whether the text is cut to MAX_COLLAPSED_LINES. Each
 * click flips mCollapsed, swaps the arrow and requests a new layout, with the listener, when set,
 * called before and after the change.
 */
package com.selnomex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendarel.yiyue.R;

/**
 * A text shown in at most MAX_COLLAPSED_LINES lines, with a button under it to show all of it and
 * to fold it again. The ExpandTVTnterceptorListener hears before() and after() each change.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    public interface ExpandTVTnterceptorListener {
        void before();

        void after();
    }

    private static final int MAX_COLLAPSED_LINES = 3;

    private final TextView mTv;
    private final ImageButton mButton;
    /**
     * Starts folded, and only onClick changes it.
     */
    private boolean mCollapsed = true;
    private ExpandTVTnterceptorListener mExpandTVTnterceptor;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTv = new TextView(context);
        addView(mTv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mButton = new ImageButton(context);
        // Colour 0 is fully transparent, so only the arrow image shows.
        mButton.setBackgroundColor(0);
        mButton.setImageResource(R.drawable.arrow_down_normal);
        mButton.setOnClickListener(this);
        addView(mButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setmExpandTVTnterceptor(ExpandTVTnterceptorListener listener) {
        mExpandTVTnterceptor = listener;
    }

    public void setText(CharSequence text) {
        mTv.setText(text);
        // A new text may need a different number of lines, so onMeasure decides the button and the
        // line limit again.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured in full first; the button shows only when the text needs more lines.
        mButton.setVisibility(GONE);
        mTv.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: a text of five lines at full height exceeds 3, so a folded view is cut to 3
        // lines and measured again with the button. A text of two lines keeps the first measure
        // and shows no button.
        if (mTv.getLineCount() <= MAX_COLLAPSED_LINES) {
            return;
        }
        if (mCollapsed) {
            mTv.setMaxLines(MAX_COLLAPSED_LINES);
        }
        mButton.setVisibility(VISIBLE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onClick(View v) {
        if (mExpandTVTnterceptor != null) {
            // before() runs while the old size is still in place.
            mExpandTVTnterceptor.before();
        }
        mCollapsed = !mCollapsed;
        mButton.setImageResource(mCollapsed ? R.drawable.arrow_down_normal : R.drawable.arrow_up_normal);
        requestLayout();
        // after() is posted, so it runs once this click has returned and the new layout has been
        // requested.
        post(new Runnable() {
            @Override
            public void run() {
                if (mExpandTVTnterceptor != null) {
                    mExpandTVTnterceptor.after();
                }
            }
        });
    }
}
