package cn.emagsoftware.ui.imageloader;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Stand-in for the emagsoftware framework's TransitionRoundedBitmapDisplayer (not served): shows
 * the bitmap with rounded corners, fading it in for the chosen sources.
 */
public class TransitionRoundedBitmapDisplayer extends RoundedBitmapDisplayer {

    private final int mDuration;
    private final boolean[] mAnimate;

    public TransitionRoundedBitmapDisplayer(int defaultRes, int durationMillis, boolean animateFromNetwork,
                                            boolean animateFromDisk, boolean animateFromMemory,
                                            int cornerRadiusPixels, int marginPixels) {
        super(cornerRadiusPixels, marginPixels);
        mDuration = durationMillis;
        mAnimate = new boolean[]{animateFromNetwork, animateFromDisk, animateFromMemory};
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        super.display(bitmap, imageAware, loadedFrom);
        if (mAnimate[loadedFrom.ordinal()]) FadeInBitmapDisplayer.animate(imageAware.getWrappedView(), mDuration);
    }
}
