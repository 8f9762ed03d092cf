package cn.emagsoftware.ui.imageloader;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * Stand-in for the emagsoftware framework's TransitionBitmapDisplayer (not served): shows the
 * loaded bitmap with a fade-in of the given length for the chosen sources.
 */
public class TransitionBitmapDisplayer extends FadeInBitmapDisplayer {

    public TransitionBitmapDisplayer(int defaultRes, int durationMillis, boolean animateFromNetwork,
                                     boolean animateFromDisk, boolean animateFromMemory) {
        super(durationMillis, animateFromNetwork, animateFromDisk, animateFromMemory);
    }
}
