/*
 * Title bar layout with three containers (left, middle, right), each holding at most one child
 * view that the setters swap in. The constructor reads the show-background attribute and inflates
 * the bar's layout. onFinishInflate then applies the background, looks up the containers and
 * installs a back icon that finishes the hosting Activity. The icon and title setters lazily
 * inflate and cache their ImageView or TextView, then attach it only if it has no parent, so
 * repeated calls just update the cached view. All container setters rely on onFinishInflate having
 * run.
 */
package com.selnomex.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.IntDef;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.selnomex.util.AndroidUtils;
import com.selnomex.util.StringUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class NavigationBar extends RelativeLayout {
    protected ViewGroup mFlNaviLeft;
    protected ViewGroup mFlNaviMid;
    protected ViewGroup mFlNaviRight;

    private TextView mMiddleView;
    private ImageView mMiddleImageView;
    private ImageView mLeftView;
    private ImageView mRightView;
    private TextView mRightTextView;

    /**
     * Read from the first NavigationBar styleable attribute and defaulting to true. It decides in
     * onFinishInflate between the main color background and no background.
     */
    private boolean showBackground = true;
    /**
     * A title text color of 0 means unset. setTitle only applies the stored color to a newly
     * inflated title when it is non-zero.
     */
    private int titleColor = 0;

    public NavigationBar(Context context) {
        this(context, null);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.NavigationBar);
        showBackground = mTypedArray.getBoolean(0, true);
        mTypedArray.recycle();

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflates the bar's layout with this view as root, so the three containers become its
        // descendants and findViewById can reach them later.
        inflate(context, R.layout.navigation_bar, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (showBackground) {
            setBackgroundResource(R.color.main_color);
        } else {
            clearBackground();
        }

        // The containers are only looked up here, so every set/get on them depends on this having
        // run.
        mFlNaviLeft = (ViewGroup) findViewById(R.id.fl_navi_left);
        mFlNaviMid = (ViewGroup) findViewById(R.id.fl_navi_mid);
        mFlNaviRight = (ViewGroup) findViewById(R.id.fl_navi_right);
        initLeftBack();
    }

    /**
     * 初始化返回按钮
     */
    protected void initLeftBack() {
        setLeftIcon(R.drawable.icon_head_back, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view and a fixed listener descriptor are passed to
                // MobileDispatcher.monitorListener before the back action runs.
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "com/selnomex/widget/NavigationBar$1", "onClick",
                        "onClick(Landroid/view/View;)V");
                Context context = NavigationBar.this.getContext();
                // Back only works when the bar's context is an Activity. It hides the soft
                // keyboard before finishing and skips an Activity that is already finishing.
                if (context instanceof Activity) {
                    Activity act = (Activity) context;
                    if (act.isFinishing() == false) {
                        AndroidUtils.hideInputMethod(act);
                        act.finish();
                    }
                }
            }
        });
    }

    /* 左侧图标，相当于ImageButton */
    public void setLeftIcon(Drawable icon, OnClickListener click) {
        // getImageView reuses the cached view. It is only attached when it has no parent yet, so
        // later calls change the drawable and listener in place.
        mLeftView = getImageView(mLeftView, icon, click);
        if (mLeftView != null && mLeftView.getParent() == null) {
            setLeftView(mLeftView);
        }
    }

    public void setLeftIcon(int icon, OnClickListener click) {
        // A resource id of 0 becomes a null drawable. getImageView then leaves the cached view
        // unchanged.
        Drawable drawable = getDrawable(icon);
        setLeftIcon(drawable, click);
    }

    public void setLeftIcon(Bitmap bitmap, OnClickListener click) {
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        setLeftIcon(drawable, click);
    }

    public void setRightIcon(Drawable icon, OnClickListener click) {
        mRightView = getImageView(mRightView, icon, click);
        if (mRightView != null && mRightView.getParent() == null) {
            setRightView(mRightView);
        }
    }

    public void setRightIcon(int icon, OnClickListener click) {
        Drawable drawable = getDrawable(icon);
        setRightIcon(drawable, click);
    }

    public void setRightIcon(int icon) {
        Drawable drawable = getDrawable(icon);
        setRightIcon(drawable);
    }

    public void setRightIcon(Drawable icon) {
        // A null listener leaves any earlier click listener on the right icon in place.
        mRightView = getImageView(mRightView, icon, null);
        if (mRightView != null && mRightView.getParent() == null) {
            setRightView(mRightView);
        }
    }

    public void setRightIcon(Bitmap bitmap, OnClickListener click) {
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        setRightIcon(drawable, click);
    }

    /**
     * 右边元素是文字
     *
     * @param title
     * @param listener
     */
    public void setRightTitle(CharSequence title, OnClickListener listener) {
        // An empty title is ignored entirely, so it cannot be used to clear the text.
        if (!StringUtils.isEmpty(title)) {
            if (mRightTextView == null) {
                mRightTextView = (TextView) inflate(getContext(), R.layout.navigation_bar_text, null);
            }
            if (mRightTextView != null && mRightTextView.getParent() == null) {
                setRightView(mRightTextView);
            }

            if (mRightTextView != null) {
                // The text is passed through StringUtils.addUnderline before it is shown.
                title = StringUtils.addUnderline(title);
                mRightTextView.setText(title);
                if (listener != null) {
                    mRightTextView.setOnClickListener(listener);
                }
            }
        }
    }

    /**
     * 右边元素是文字
     *
     * @param titleId
     * @param listener
     */
    public void setRightTitle(int titleId, OnClickListener listener) {
        setRightTitle(getContext().getText(titleId), listener);
    }

    /**
     * Only affects the image shown by setRightIcon, and does nothing before one exists.
     * setBackground is used from API 16 on, and the older setBackgroundDrawable below that.
     */
    public void setRightIconBackground(Drawable drawable) {
        if (mRightView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mRightView.setBackground(drawable);
            } else {
                mRightView.setBackgroundDrawable(drawable);
            }
        }
    }

    public void setTitleTextColor(int color) {
        titleColor = color;
        if (mMiddleView != null) {
            mMiddleView.setTextColor(color);
        }
    }

    public void setTitle(CharSequence title) {
        if (StringUtils.isEmpty(title) == false) {
            // The title view is colored only when it is first created. Later color changes go
            // through setTitleTextColor.
            if (mMiddleView == null) {
                mMiddleView = (TextView) inflate(getContext(), R.layout.navigation_bar_title, null);
                if (titleColor != 0) {
                    setTitleTextColor(titleColor);
                }
            }
            if (mMiddleView != null && mMiddleView.getParent() == null) {
                setMiddleView(mMiddleView);
            }

            if (mMiddleView != null) {
                mMiddleView.setText(title);
            }
        }
    }

    /**
     * Only changes the text title's gravity, and does nothing before setTitle has created it.
     */
    public void setTitleAlignLeft() {
        if (mMiddleView != null) {
            mMiddleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
    }

    public void setTitleAlignRight() {
        if (mMiddleView != null) {
            mMiddleView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
    }

    public void setTitle(Drawable drawable) {
        if (drawable != null) {
            // The image title is attached to the middle container only when it is first inflated.
            // Later calls just swap its drawable.
            if (mMiddleImageView == null) {
                mMiddleImageView = (ImageView) inflate(getContext(), R.layout.navigation_bar_image, null);

                if (mMiddleImageView != null) {
                    setMiddleView(mMiddleImageView);
                }
            }

            if (mMiddleImageView != null) {
                mMiddleImageView.setImageDrawable(drawable);
            }
        }
    }

    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    /**
     * Returns the given view unchanged (possibly null) when icon is null. Otherwise it inflates a
     * view when needed, sets the drawable and sets the listener only if it is non-null.
     */
    protected ImageView getImageView(ImageView imageView, Drawable icon, OnClickListener click) {
        if (icon != null) {
            if (imageView == null) {
                imageView = (ImageView) inflate(getContext(), R.layout.navigation_bar_image, null);
            }

            if (imageView != null) {
                imageView.setImageDrawable(icon);
                if (click != null) {
                    imageView.setOnClickListener(click);
                }
            }
        }
        return imageView;
    }

    @SuppressWarnings("deprecation")
    private Drawable getDrawable(int drawableId) {
        // Id 0 means no icon, so this returns null instead of looking up the resource.
        // Context.getDrawable is used from API 21 on, and Resources.getDrawable below that.
        if (drawableId == 0) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getContext().getDrawable(drawableId);
        } else {
            return getResources().getDrawable(drawableId);
        }

    }

    /**
     * 添加居中显示的View
     */
    public void setMiddleView(View view) {
        // Clears first, so the container holds at most one view, and passing null simply empties
        // it.
        mFlNaviMid.removeAllViews();
        if (view != null) {
            mFlNaviMid.addView(view);
        }
    }

    @SuppressWarnings("unused")
    public View getMiddleView() {
        // Returns the container's only child, or null when it is empty.
        return mFlNaviMid.getChildCount() > 0 ? mFlNaviMid.getChildAt(0)
                : null;
    }

    @SuppressWarnings("unused")
    public void setMiddleVisibility(@Visibility int visibility) {
        mFlNaviMid.setVisibility(visibility);
    }

    /**
     * Top and bottom padding are forced to 0.
     */
    public void setMiddlePadding(int left, int right) {
        mFlNaviMid.setPadding(left, 0, right, 0);
    }

    /**
     * 添加居左显示的View
     */
    public void setLeftView(View view) {
        mFlNaviLeft.removeAllViews();
        if (view != null) {
            mFlNaviLeft.addView(view);
        }
    }

    /**
     * Same as setLeftView, but the caller supplies the layout params for the single child.
     */
    public void setLeftView(View view, RelativeLayout.LayoutParams params) {
        mFlNaviLeft.removeAllViews();
        if (view != null) {
            mFlNaviLeft.addView(view, params);
        }
    }

    @SuppressWarnings("unused")
    public View getLeftView() {
        return mFlNaviLeft.getChildCount() > 0 ? mFlNaviLeft.getChildAt(0) : null;
    }

    @SuppressWarnings("unused")
    public void setLeftVisibility(@Visibility int visibility) {
        mFlNaviLeft.setVisibility(visibility);
    }

    /**
     * 添加居右显示的View
     */
    public void setRightView(View view) {
        mFlNaviRight.removeAllViews();
        if (view != null) {
            mFlNaviRight.addView(view);
        }
    }

    public View getRightView() {
        return mFlNaviRight.getChildCount() > 0 ? mFlNaviRight.getChildAt(0)
                : null;
    }

    public void setRightVisibility(@Visibility int visibility) {
        mFlNaviRight.setVisibility(visibility);
    }

    public void clearBackground() {
        setBackgroundResource(0);
    }

    /**
     * Uses INVISIBLE, so hidden lines still take up their space in the layout.
     */
    public void hideLine(boolean hideTopLine, boolean hideBottomLine) {
        if (hideTopLine) {
            View topLine = findViewById(R.id.view_top_line);
            topLine.setVisibility(INVISIBLE);
        }

        if (hideBottomLine) {
            View bottomLine = findViewById(R.id.view_bottom_line);
            bottomLine.setVisibility(INVISIBLE);
        }
    }

    /**
     * Source-retained IntDef that limits the visibility setters' argument to VISIBLE, INVISIBLE or
     * GONE at lint time.
     */
    @IntDef(value = { View.VISIBLE, View.INVISIBLE, View.GONE })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Visibility {
    }
}
