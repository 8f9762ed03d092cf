package com.selnomex.widget.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * The frame of the video player; SVideoLayout sizes it to the window (full screen or the 16:9 top
 * of the page).
 */
public class VideoViewWrapper extends RelativeLayout {

    public VideoViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSize(int width, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = width;
        lp.height = height;
        setLayoutParams(lp);
    }
}
