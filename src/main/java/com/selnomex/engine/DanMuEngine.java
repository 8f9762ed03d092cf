/*
 * Sends and lists live danmu messages for an event and animates danmu and gift views across a
 * container. send and list fill the event id into URL templates from LiveConstants and call the
 * HTTP layer. Each slideview overload adds a view to the given ViewGroup and slides it vertically
 * through the parent. An animation listener then hides the view and removes it from the parent, so
 * views added for each message do not pile up in the container. The gift overloads inflate
 * item_gift_damu and fill in name, image and count before starting the animation.
 */
package com.selnomex.engine;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.androidex.widget.asyncimage.AsyncImageView;
import com.zendarel.yiyue.R;
import com.selnomex.bean.CommentBean;
import com.selnomex.bean.EmptyResponse;
import com.selnomex.bean.LiveDanMu;
import com.selnomex.bean.LiveDanMuListResponse;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OkParams;
import com.selnomex.network.OnRequestListener;
import com.selnomex.util.LiveConstants;

public class DanMuEngine {

    public static void send(String event_id,String text,String nickname,OnRequestListener<EmptyResponse> listener){
        // The SEND_DANMU template takes event_id as its first format argument.
        String url = String.format(LiveConstants.SEND_DANMU, event_id);
        OkParams params = new OkParams();
        params.put("text",text);
        if(!TextUtils.isEmpty(nickname)){
            params.put("nickname", nickname);
        }
        // Sent as JSON; nickname is left out entirely when it is null or empty.
        HttpManager.loadData("post_json", url, params, listener, EmptyResponse.class);
    }

    public static void list(String event_id,OnRequestListener<LiveDanMuListResponse> listener){
        String url = String.format(LiveConstants.LIST_DANMU, event_id);
        // A GET with no parameters; the event id travels only in the URL.
        HttpManager.loadData("get_json", url, null, listener, LiveDanMuListResponse.class);
    }

    public static void slideview(final View animationview, final ViewGroup view){
        // X stays at 0, and Y runs from one parent height below the view's place to one parent
        // height above it. Example: a 600 px parent gives a 1200 px trip in 5000 ms.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.ABSOLUTE,0.0f,Animation.ABSOLUTE,0.0f,
                Animation.RELATIVE_TO_PARENT,1.0f,Animation.RELATIVE_TO_PARENT,-1.0f);
        // The overshoot interpolator pushes slightly past the end value before settling on it.
        animation.setInterpolator(new OvershootInterpolator());
        animation.setDuration(5000);
        animation.setStartOffset(500);
        if(view.getChildCount() >= 2){
            animation.setStartOffset(500);
        }

        // Only onAnimationEnd acts; it removes the view so the container holds views only while
        // they move.
        animation.setAnimationListener(new Animation.AnimationListener() {
                                           @Override
                                           public void onAnimationStart(Animation animation) {
                                           }

                                           @Override
                                           public void onAnimationRepeat(Animation animation) {

                                           }

                                           @Override
                                           public void onAnimationEnd(Animation animation) {
                                               animationview.clearAnimation();
                                               animationview.setVisibility(View.GONE);
                                               view.removeView(animationview);
                                           }
                                       }

        );
        // The animation is set before the view is attached and starts running once the view is
        // added and drawn.
        animationview.startAnimation(animation);
        view.addView(animationview);
    }

    /**
     * 送礼物逻辑
     * @param view
     * @param c
     */
    public static void slideview(final ViewGroup view, final CommentBean c){
        // Inflated without a root, so attributes on the layout's root are not applied and addView
        // uses default layout params.
        final View gi = View.inflate(view.getContext(),R.layout.item_gift_damu,null);
        TextView txt = (TextView)gi.findViewById(R.id.txt_gift);
        AsyncImageView img = (AsyncImageView)gi.findViewById(R.id.img_gift);
        TextView num = (TextView)gi.findViewById(R.id.txt_gift_num);
        // Reads c.from_user and c.product without null checks, so both must be set on the
        // CommentBean.
        txt.setText(c.from_user.nickname+":"+"送给主播");
        img.setAsyncCacheImage(c.product.product_image);
        num.setText("x"+c.num);

        // Same bottom-to-top path as the first overload, but with accelerate-decelerate easing,
        // 5000 ms and no start delay.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.ABSOLUTE,0.0f,Animation.ABSOLUTE,0.0f,
                Animation.RELATIVE_TO_PARENT,1.0f,Animation.RELATIVE_TO_PARENT,-1.0f);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        //动画过程的时间
        animation.setDuration(5000);
        animation.setAnimationListener(new Animation.AnimationListener() {
                                           @Override
                                           public void onAnimationStart(Animation animation) {
                                           }

                                           @Override
                                           public void onAnimationRepeat(Animation animation) {

                                           }

                                           @Override
                                           public void onAnimationEnd(Animation animation) {
                                               // Clears, hides and removes the gift view once it
                                               // has moved, so the ViewGroup drops it after each
                                               // gift.
                                               gi.clearAnimation();
                                               gi.setVisibility(View.GONE);
                                               view.removeView(gi);
                                           }
                                       }

        );
        gi.startAnimation(animation);
        view.addView(gi);
    }

    /**
     * 送礼物逻辑
     * @param view
     * @param c
     */
    public static void slideview(final ViewGroup view, final LiveDanMu c){
        // Uses the same layout as the CommentBean overload but fills it from a LiveDanMu.
        final View gi = View.inflate(view.getContext(),R.layout.item_gift_damu,null);
        TextView txt = (TextView)gi.findViewById(R.id.txt_gift);
        AsyncImageView img = (AsyncImageView)gi.findViewById(R.id.img_gift);
        TextView num = (TextView)gi.findViewById(R.id.txt_gift_num);
        // Unlike the CommentBean overload, the danmu text itself is appended after the fixed
        // phrase.
        txt.setText(c.nickname+":"+"送给主播"+c.text);
        img.setAsyncCacheImage(c.imguri);
        num.setText("x"+c.num);

        TranslateAnimation animation = new TranslateAnimation(
                Animation.ABSOLUTE,0.0f,Animation.ABSOLUTE,0.0f,
                Animation.RELATIVE_TO_PARENT,1.0f,Animation.RELATIVE_TO_PARENT,-1.0f);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        //动画过程的时间
        animation.setDuration(8000);
        // The view is added right away but starts moving only after 500 ms; the move itself takes
        // 8000 ms.
        animation.setStartOffset(500);
        if(view.getChildCount() >= 2){

            animation.setStartOffset(500);
        }
        // Removal on end works as in the other overloads, so each LiveDanMu view stays only for
        // its own animation.
        animation.setAnimationListener(new Animation.AnimationListener() {
                                           @Override
                                           public void onAnimationStart(Animation animation) {
                                           }

                                           @Override
                                           public void onAnimationRepeat(Animation animation) {

                                           }

                                           @Override
                                           public void onAnimationEnd(Animation animation) {
                                               gi.clearAnimation();
                                               gi.setVisibility(View.GONE);
                                               view.removeView(gi);
                                           }
                                       }

        );
        gi.startAnimation(animation);
        view.addView(gi);
    }

}
