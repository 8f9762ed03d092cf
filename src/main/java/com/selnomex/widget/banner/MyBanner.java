/*
 * Each setData call rebuilds the page views and the dots together, one image and one dot per
 * banner, hands the new pages to the pager adapter and returns to page 0. A single Runnable
 * advances the pager and posts itself again while durationMillis is positive. schedule removes any
 * pending post first, so at most one is queued. Posting restarts when the view is attached and
 * stops when it is detached. Selecting a page marks as selected only the dot with the same index.
 */
package com.selnomex.widget.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidex.widget.asyncimage.AsyncImageView;
import com.selnomex.adapter.BannderAdapter;
import com.selnomex.bean.BannerBean;
import com.selnomex.util.CommandUtils;
import com.velnerix.dynamicload.BasePluginFragmentActivity;
import com.velnerix.dynamicload.internal.WXIntent;
import com.zendarel.yiyue.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner slideshow: one page per banner image, a dot per page, and a step to the next page every
 * setDurtion seconds. Tapping a page runs the banner's action command.
 */
public class MyBanner extends FrameLayout implements ViewPager.OnPageChangeListener {

    private final ViewPager vp;
    private final LinearLayout dots;
    private final List<View> pages = new ArrayList<View>();
    private final BannderAdapter adapter = new BannderAdapter(pages);
    private long durationMillis;

    /**
     * Wraps around after the last page, e.g. 3 pages and page 2 go to page 0; with fewer than 2
     * pages it does not move but still posts itself again.
     */
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (adapter.getCount() > 1) {
                vp.setCurrentItem((vp.getCurrentItem() + 1) % adapter.getCount());
            }
            schedule();
        }
    };

    public MyBanner(Context context) {
        this(context, null);
    }

    public MyBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.my_banner, this);
        vp = (ViewPager) findViewById(R.id.vp);
        dots = (LinearLayout) findViewById(R.id.ll_dots);
        vp.setAdapter(adapter);
        vp.addOnPageChangeListener(this);
    }

    public void setData(ArrayList<BannerBean> banners) {
        List<View> views = new ArrayList<View>();
        dots.removeAllViews();
        if (banners != null) {
            // Dots are 6 dp in pixels, e.g. density 2 gives 12 px dots with a 6 px margin on each
            // side.
            int size = (int) (6 * getResources().getDisplayMetrics().density);
            for (final BannerBean banner : banners) {
                AsyncImageView image = new AsyncImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setAsyncCacheImage(banner.image, R.drawable.ic_banner_default);
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WXIntent intent = CommandUtils.parseCommand(banner.action);
                        // The command is started only when it parses and the banner sits in a
                        // plugin fragment activity; otherwise a tap does nothing.
                        if (intent != null && getContext() instanceof BasePluginFragmentActivity) {
                            ((BasePluginFragmentActivity) getContext()).startPluginActivity(intent);
                        }
                    }
                });
                views.add(image);
                View dot = new View(getContext());
                dot.setBackgroundResource(R.drawable.banner_dot);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.setMargins(size / 2, 0, size / 2, 0);
                dots.addView(dot, lp);
            }
        }
        adapter.setmBannerBeans(views);
        adapter.notifyDataSetChanged();
        vp.setCurrentItem(0, false);
        // Called directly because the pager gives no page-selected callback when it already shows
        // page 0, which would leave the first dot unmarked.
        onPageSelected(0);
    }

    /** Seconds each page stays before the next one; 0 or less stops the slideshow. */
    public void setDurtion(double seconds) {
        // E.g. 2.5 s gives 2500 ms; fractions of a millisecond are cut off.
        durationMillis = (long) (seconds * 1000);
        schedule();
    }

    private void schedule() {
        removeCallbacks(next);
        if (durationMillis > 0) {
            postDelayed(next, durationMillis);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the slideshow with the current duration, since detaching removed the pending
        // step.
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(next);
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            dots.getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
