/*
 * Header with three radio-button tabs for a game detail screen. The constructors inflate the tab
 * layout, find the buttons and attach one shared click listener. That listener translates the
 * clicked button id into a GameDetailTab and forwards it to the registered
 * PinnerHeadClickListener. Going the other way, setPinnerHeadState posts the wanted tab as a
 * message, and the Handler checks the matching button when it processes it. setData writes counts
 * from a GameBean onto the three buttons.
 */
package com.selnomex.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.selnomex.bean.GameBean;

import java.util.ArrayList;
import java.util.List;

public class PinnerGameDetailHeaderTabsView extends RelativeLayout {

    public interface PinnerHeadClickListener {
        void onChange(GameDetailTab state);
    }

    public PinnerGameDetailHeaderTabsView(Context context) {
        super(context);
        this.context = context;
        screenWidth = getScreenWidth(context);
        init();
    }

    public PinnerGameDetailHeaderTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        screenWidth = getScreenWidth(context);
        init();
    }

    public int getScreenWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    private Context context;
    private int screenWidth;
    private int mCurrIndex = 0;
    private PinnerHeadClickListener pinnerHeadClickListener;
    private RadioButton rb_video;
    private RadioButton rb_strategy;
    private RadioButton rb_follower;

    /**
     * Created without a Looper, so it runs on the looper of the thread that built the view.
     * Checking a button here happens on that thread, after any pending messages. A null state
     * would fail in the switch.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            GameDetailTab mState = (GameDetailTab) msg.obj;
            switch (mState) {
                case rb_video:
                    rb_video.setChecked(true);
                    break;
                case rb_strategy:
                    rb_strategy.setChecked(true);
                    break;
                case rb_follower:
                    rb_follower.setChecked(true);
                    break;
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            List<Object> list = new ArrayList<>();
            list.add(v);
            MobileDispatcher.monitorListener(list, "com/selnomex/widget/PinnerGameDetailHeaderTabsView$2", "onClick",
                    "onClick(Landroid/view/View;)V");
            // Requires setPinnerHeadClickListener to have been called before a tab is clicked,
            // since the listener is used without a null check.
            int id = v.getId();
            switch (id) {
                case R.id.rb_video:
                    pinnerHeadClickListener.onChange(GameDetailTab.rb_video);
                    break;
                case R.id.rb_strategy:
                    pinnerHeadClickListener.onChange(GameDetailTab.rb_strategy);
                    break;
                case R.id.rb_follower:
                    pinnerHeadClickListener.onChange(GameDetailTab.rb_follower);
                    break;
                default:
                    break;
            }
        }
    };

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent and then added with MATCH_PARENT width and WRAP_CONTENT height,
        // so the layout's own root params are replaced.
        View view = inflater.inflate(R.layout.header_game_detail_tab, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        rb_video = (RadioButton) this.findViewById(R.id.rb_video);
        rb_strategy = (RadioButton) this.findViewById(R.id.rb_strategy);
        rb_follower = (RadioButton) this.findViewById(R.id.rb_follower);

        rb_video.setOnClickListener(clickListener);
        rb_strategy.setOnClickListener(clickListener);
        rb_follower.setOnClickListener(clickListener);
    }

    /**
     * Checking goes through the handler rather than happening directly, so it happens
     * asynchronously even on the UI thread.
     */
    public void setPinnerHeadState(GameDetailTab state) {
        Message msg = handler.obtainMessage();
        msg.obj = state;
        handler.sendMessage(msg);
    }

    public void setPinnerHeadClickListener(PinnerHeadClickListener pinnerHeadClickListener) {
        this.pinnerHeadClickListener = pinnerHeadClickListener;
    }

    /**
     * 人气：popular_count
     * 关注：subscription_count
     * 全部视屏：video_count
     */
    public void setData(GameBean gameBean) {
        // Each button shows a count above a label. rb_video gets popular_count, rb_follower gets
        // subscription_count and rb_strategy gets video_count.
        rb_video.setText(gameBean.popular_count+"\n人气");
        rb_follower.setText(gameBean.subscription_count+"\n关注");
        rb_strategy.setText(gameBean.video_count+"\n全部");
    }

    /**
     * The constant names match the radio button ids one to one, and the click listener and handler
     * map between them in both directions.
     */
    public enum GameDetailTab {
        rb_video,
        rb_strategy,
        rb_follower
    }
}
