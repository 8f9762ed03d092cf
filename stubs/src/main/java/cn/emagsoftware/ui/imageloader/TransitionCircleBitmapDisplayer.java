package cn.emagsoftware.ui.imageloader;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Stand-in for the emagsoftware framework's TransitionCircleBitmapDisplayer (not served): shows
 * the bitmap cut to a circle, fading it in for the chosen sources.
 */
public class TransitionCircleBitmapDisplayer extends CircleBitmapDisplayer {

    private final int mDuration;
    private final boolean[] mAnimate;

    public TransitionCircleBitmapDisplayer(int defaultRes, int durationMillis, boolean animateFromNetwork,
                                           boolean animateFromDisk, boolean animateFromMemory) {
        mDuration = durationMillis;
        mAnimate = new boolean[]{animateFromNetwork, animateFromDisk, animateFromMemory};
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        super.display(bitmap, imageAware, loadedFrom);
        if (mAnimate[loadedFrom.ordinal()]) FadeInBitmapDisplayer.animate(imageAware.getWrappedView(), mDuration);
    }
}
