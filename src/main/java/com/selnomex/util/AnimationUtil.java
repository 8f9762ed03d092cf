/*
 * Shows a banner text that slides in, stays for a fixed time and slides out. It keeps, per view,
 * the token of the latest call so that only the newest scheduled hide runs.
 */
package com.selnomex.util;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

public class AnimationUtil {
    private static final long DURATION = 300;
    private static final long SHOW_TIME = 1500;
    /**
     * Weak keys keep the map from holding views once they are otherwise unreachable.
     */
    private static final Map<View, Object> HIDE_TOKENS = new WeakHashMap<View, Object>();

    /** shows text in the view: it slides down into place, stays a moment, then slides up and hides */
    public static void downAnimation(Activity activity, final TextView view, String text) {
        if (activity.isFinishing()) {
            return;
        }
        view.setText(text);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(slide(-1, 0));
        final Object token = new Object();
        // A newer call replaces the token, so an earlier pending hide finds a mismatch and
        // returns; repeated calls thus restart the display time.
        HIDE_TOKENS.put(view, token);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (HIDE_TOKENS.get(view) != token) {
                    return;
                }
                Animation up = slide(0, -1);
                up.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                view.startAnimation(up);
            }
        }, DURATION + SHOW_TIME);
    }

    private static Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(DURATION);
        return animation;
    }
}
