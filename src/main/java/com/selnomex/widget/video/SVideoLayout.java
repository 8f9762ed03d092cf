/*
 * Builds a video player panel around an IjkVideoView. It inflates its layout in the constructor,
 * looks up and wires the child views in onFinishInflate, and then drives playback, a
 * bullet-comment overlay, a controller bar and a wimo control panel. Playback begins through
 * startPlay or the play buttons; the prepared listener then enables the controls and starts the
 * player, and the mHandler loop refreshes the seek bar every second while playing. Completion,
 * player errors and stop() all go through playComplete, which resets the UI. Touches on the video
 * pass through onTouchListener into a GestureDetector that seeks on horizontal drags and changes
 * the music-stream volume on vertical drags, sharing GESTURE_FLAG, newTime and isGesture with the
 * handler; most clicks land in the single onClick switch, and wimo actions go to the hosting
 * VideoDetailsAty's getWiMo() object.
 */
package com.selnomex.widget.video;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.androidex.imageloader.DensityUtil;
import com.androidex.widget.asyncimage.AsyncImageView;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.colm.MgAgent;
import com.zendarel.yiyue.R;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.VideoBean;
import com.selnomex.ui.VideoDetailsAty;
import com.selnomex.util.AndroidUtils;
import com.selnomex.util.LogTools;
import com.selnomex.util.PrefrenceUtil;
import com.selnomex.widget.ConfirmDialog;
import com.velnerix.dynamicload.BasePluginFragmentActivity;
import com.velnerix.wonxingplayer.IjkVideoView;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * socialvideo play control .
 */
public class SVideoLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Log tag, used by string2Time when it is given a null or empty string.
     */
    private final static String TAG = "SV";
    private LinearLayout ll_loading;
    private TextView tv_loading;
    private ImageView iv_svideo_changeorientation;
    private ImageView iv_svideo_playstate;
    private LinearLayout ll_svideo_changeorientation;
    private LinearLayout ll_svideo_playstate;
    private LinearLayout ll_svideo_collect, ll_svideo_share;
    private RelativeLayout rl_svideo_controller, rl_svideo_title;
    private TextView tv_svideo_current;
    private SeekBar sb_svideo;
    private TextView tv_svideo_max;
    private RelativeLayout rl_play;
    private RelativeLayout svl_root;
    private BulletScreenView vBullet;

    private ImageView iv_videodetail_title_back;
    private ImageView iv_videodetail_title_barrage;
    private ImageView iv_controller_playstate;
    private LinearLayout ll_videodetail_title_back;
    private LinearLayout ll_videodetail_title_barrage;
    private LinearLayout ll_videodetail_title_tv;
    private RelativeLayout ll_gift;
    private ImageButton ibn_gift;

    /**
     * Context from the constructor. Gift, share, orientation and every wimo action cast it to
     * VideoDetailsAty, and the orientation toggle falls back to BasePluginFragmentActivity, so
     * those paths rely on the hosting activity being one of these types.
     */
    private Context mContext;
    private VideoBean videoBean;
    private IjkVideoView vv_small;
    private VideoViewWrapper rl_vv;
    private AsyncImageView aiv_video_cover;

    private RelativeLayout marked_toast;
    private TextView tv_2;

    /**
     * Set by changeOrientationIcon and flipped by the orientation button; hideController and
     * showController hide or show the title bar together with the controller only while this is
     * true.
     */
    boolean isFullScreen = false;
    /**
     * What codes for mHandler: PROGRESS_CHANGED refreshes the seek bar, HIDE_CONTROLER auto-hides
     * the controller, TOAST_GONE hides the inline network toast.
     */
    private final static int PROGRESS_CHANGED = 0;
    private final static int HIDE_CONTROLER = 1;
    private final static int TOAST_GONE = 2;

    /**
     * Total length in milliseconds, taken as videoBean.duration (seconds) times 1000 in initView;
     * gesture seeking never moves newTime past this value.
     */
    private int videoTotalTime;
    /**
     * Becomes true only through setBulletEnabled(false). startPlay, start and showBullet check it
     * before they show or restart the bullet view.
     */
    private boolean isBulletDisabled = false;

    /**
     * Starts as true so that the first onPrepared shows the controller; hideController and
     * showController keep it in step with the controller's visibility.
     */
    private boolean isControllerShow = true;
    private MagicVideoPlayerListener listener;

    ConfirmDialog dialog;
    private SVideoOnclickListener mSvideoOnclickListener;
    private RelativeLayout wimo;
    private ImageView wimo_pause, wimo_change_device, wimo_volue_plus, wimo_volue_minus, wimo_quit, wimo_close
            , wimo_backward, wimo_forward;
    private SeekBar wimo_seekbar;
    /**
     * Minimum gap in milliseconds between accepted play clicks. rl_play and the play/pause button
     * share the lastTimemPlayListener timestamp, so a tap on either blocks the other for 800 ms.
     */
    private static long CLICK_INTERVAL = 800;
    private TextView wimo_svideo_current, wimo_svideo_max;
    /**
     * The wimo panel currently attached to the wimo container, kept so that initWimoView can
     * detach it before attaching a freshly inflated one.
     */
    private View mWimoPanel;

    public SVideoLayout(Context context) {
        super(context);
        init(context);
    }

    public SVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The layout is added as a child right in the constructor, so the findViewById calls in
     * onFinishInflate can reach its views.
     */
    private void init(Context context) {
        mContext = context;
        RelativeLayout inflate = (RelativeLayout) RelativeLayout.inflate(context, R.layout.videodetails_headvideo, null);
        this.addView(inflate);
    }

    /**
     * Android calls onFinishInflate only when this view is inflated from XML, so the view lookups,
     * gesture setup and every listener registration in this class depend on XML inflation.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 手势
        gestureDetector = new GestureDetector(mContext, onGestureListener);
        // 让gestuer支持长按
        gestureDetector.setIsLongpressEnabled(true);

        // 音量
        audiomanager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Read once here; changeVolume uses it as the upper bound and as the divisor of the
        // percentage.
        maxVolume = audiomanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 获取最大声音
        currentVolume = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);// 当前声音
        rl_vv = (VideoViewWrapper) findViewById(R.id.rl_vv);
        vv_small = (IjkVideoView) findViewById(R.id.vv_small);
        // Touches on the player go to onTouchListener, which resets the gesture state on release
        // and then feeds every event to gestureDetector.
        vv_small.setPlayerOnTouchListener(onTouchListener);
        vBullet = (BulletScreenView) findViewById(R.id.vvMGCSVideoBullet);
        // setZOrderOnTop is applied again in each path that later shows vBullet.
        vBullet.setZOrderOnTop(true);
        aiv_video_cover = (AsyncImageView) findViewById(R.id.aiv_video_cover);
        rl_play = (RelativeLayout) findViewById(R.id.rl_play);
        rl_svideo_controller = (RelativeLayout) findViewById(R.id.rl_svideo_controller);
        rl_svideo_title = (RelativeLayout) findViewById(R.id.rl_svideo_title);
        tv_svideo_current = (TextView) findViewById(R.id.tv_svideo_current);
        iv_svideo_changeorientation = (ImageView) findViewById(R.id.iv_svideo_changeorientation);
        iv_svideo_playstate = (ImageView) findViewById(R.id.iv_svideo_playstate);
        tv_svideo_max = (TextView) findViewById(R.id.tv_svideo_max);
        sb_svideo = (SeekBar) findViewById(R.id.sb_svideo);
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        tv_loading = (TextView) findViewById(R.id.tv_loading);
        svl_root = (RelativeLayout) findViewById(R.id.svl_root);
        iv_videodetail_title_back = (ImageView) findViewById(R.id.iv_videodetail_title_back);
        iv_videodetail_title_barrage = (ImageView) findViewById(R.id.iv_videodetail_title_barrage);
        iv_controller_playstate = (ImageView) findViewById(R.id.iv_controller_playstate);
        ll_videodetail_title_barrage = (LinearLayout) findViewById(R.id.ll_videodetail_title_barrage);
        ll_videodetail_title_tv = (LinearLayout) findViewById(R.id.ll_videodetail_title_tv);
        ll_videodetail_title_back = (LinearLayout) findViewById(R.id.ll_videodetail_title_back);
        ll_svideo_playstate = (LinearLayout) findViewById(R.id.ll_svideo_playstate);
        ll_svideo_changeorientation = (LinearLayout) findViewById(R.id.ll_svideo_changeorientation);
        ibn_gift = (ImageButton) findViewById(R.id.ibn_gift);
        ll_svideo_collect = (LinearLayout) findViewById(R.id.ll_svideo_collect);
        ll_svideo_share = (LinearLayout) findViewById(R.id.ll_svideo_share);
        marked_toast = (RelativeLayout) findViewById(R.id.marked_toast);
        tv_2 = (TextView) findViewById(R.id.tip);
        ll_gift = (RelativeLayout) findViewById(R.id.ll_gift);
        gesture_volume_layout = (RelativeLayout) findViewById(R.id.gesture_volume_layout);
        gesture_iv_player_volume = (ImageView) findViewById(R.id.gesture_iv_player_volume);
        geture_tv_volume_percentage = (TextView) findViewById(R.id.geture_tv_volume_percentage);
        gesture_progress_layout = (RelativeLayout) findViewById(R.id.gesture_progress_layout);
        gesture_iv_progress = (ImageView) findViewById(R.id.gesture_iv_progress);
        geture_tv_progress_time = (TextView) findViewById(R.id.geture_tv_progress_time);
        wimo = (RelativeLayout) findViewById(R.id.wimo);
        // Must run after the lookups above, because initEvent and initVideoView register listeners
        // on these fields.
        initEvent();
    }

    /**
     * 手势点击器.
     */
    GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener() {

        // True from onDown until the first onScroll of the same touch, so the drag direction is
        // decided only once per touch.
        private boolean firstScroll = false;


        @Override
        public boolean onDown(MotionEvent e) {
            // Snapshots the playback position at touch-down; newTime then changes step by step in
            // changeProcess, starting from this value.
            playingTime = vv_small.getCurrentPosition();
            newTime = playingTime;
            firstScroll = true;
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            float beginX = e1.getX();
            float beginY = e1.getY();
            int endX = (int) e2.getRawY();

            // Example: a first scroll with distanceX 12 and distanceY 5 locks the touch into
            // seeking, and later, mostly vertical moves in the same touch still go to
            // changeProcess rather than changeVolume.
            if (firstScroll) {// 以触摸屏幕后第一次滑动为标准，避免在屏幕上操作切换混乱
                if (Math.abs(distanceX) >= Math.abs(distanceY)) {//横向移动
                    gesture_progress_layout.setVisibility(View.VISIBLE);
                    gesture_volume_layout.setVisibility(View.GONE);
                    GESTURE_FLAG = GESTURE_MODIFY_PROGRESS;
                } else {
                    gesture_progress_layout.setVisibility(View.GONE);
                    gesture_volume_layout.setVisibility(View.VISIBLE);
                    GESTURE_FLAG = GESTURE_MODIFY_VOLUME;

                }
            }

            // GESTURE_FLAG keeps its mode until ACTION_UP in onTouchListener resets it to 0, so
            // every onScroll of the touch uses the same branch.
            if (GESTURE_FLAG == GESTURE_MODIFY_PROGRESS) {
                // 手势快进视频
                isGesture = true;
                // isGesture tells the next PROGRESS_CHANGED message to display newTime instead of
                // asking the player for its position.
                changeProcess(distanceX, distanceY);
            } else if (GESTURE_FLAG == GESTURE_MODIFY_VOLUME) {
                // 音量
                changeVolume(distanceX, distanceY);
            } else if (GESTURE_FLAG == GESTURE_MODIFY_BRIGHT) {
                // TODO 亮度
            }

            // Cleared after the first scroll so that later scrolls in the same touch skip the
            // direction test.
            firstScroll = false;
            return false;
        }
        @Override
        public void onLongPress(MotionEvent e) {
        }
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }


    };


    private boolean isGesture = false;
    private RelativeLayout gesture_volume_layout; // 音量手势
    private RelativeLayout gesture_progress_layout; // 滑动进度
    private TextView geture_tv_volume_percentage; // 音量百分比
    private ImageView gesture_iv_player_volume, gesture_iv_progress;
    private TextView geture_tv_progress_time;
    /**
     * Values stored in GESTURE_FLAG; 0 means no gesture is active. GESTURE_MODIFY_BRIGHT is chosen
     * by no branch of onScroll.
     */
    private static final int GESTURE_MODIFY_PROGRESS = 3;
    private static final int GESTURE_MODIFY_VOLUME = 4;
    private static final int GESTURE_MODIFY_BRIGHT = 5;
    private GestureDetector gestureDetector;
    private AudioManager audiomanager;
    private int maxVolume, currentVolume;
    private int playingTime;
    private int newTime;
    /**
     * Written by onScroll, reset to 0 by ACTION_UP in onTouchListener, and read by both of them.
     */
    private int GESTURE_FLAG = 0;// 3,调节进度，4，调节音量,5.调节亮度

    /**
     * 滑动改变进度.
     *
     * @param dx
     */
    private void changeProcess(float dx, float dy) {
        // A single scroll event counts only when it is more horizontal than vertical; mixed moves
        // inside a seeking touch are ignored here.
        if (Math.abs(dx) > Math.abs(dy)) {
            // GestureDetector reports distanceX as the previous x minus the new x, so a positive
            // value means the finger moved left, which rewinds. Each event beyond 1 dp moves by
            // exactly 1000 ms, whatever the drag speed.
            if (dx > DensityUtil.dip2px(mContext, 1)) {// 播放时间退后
                gesture_iv_progress.setImageResource(R.drawable.ic_gesture_rew);
                if (newTime > 1000) {
                    newTime -= 1000;
                } else {
                    newTime = 0;
                }
            } else if (dx < -DensityUtil.dip2px(mContext, 1)) {// 播放时间快进
                gesture_iv_progress.setImageResource(R.drawable.ic_gesture_ff);
                // Clamps at the end: with videoTotalTime 200000 and newTime 199500 the step lands
                // on 200000 instead of 200500.
                if (newTime < videoTotalTime - 1000) {
                    newTime += 1000;
                } else {
                    newTime = videoTotalTime;
                }
            }
            // Extra floor at zero for the case where newTime started out negative.
            if (newTime < 0) {
                newTime = 0;
            }
            // Each qualifying scroll event seeks the player immediately, not only once the finger
            // is lifted.
            vv_small.seekTo(newTime);
            String timeStr = time2String(newTime);
            String str = timeStr + "/" + time2String(videoTotalTime);
            SpannableStringBuilder spanString = new SpannableStringBuilder(str);
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#01bbff"));
            // The colour covers only the current-time part; for "01:05/03:20" the first five
            // characters are coloured.
            spanString.setSpan(span, 0, timeStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            geture_tv_progress_time.setText(spanString);
        }

    }

    /**
     * 滑动改变声音大小.
     *
     * @param dx
     */
    private void changeVolume(float dx, float dy) {
        // Re-reads the stream volume on every event, so changes made with the hardware keys during
        // the drag are picked up.
        currentVolume = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (Math.abs(dy) > Math.abs(dx)) {
            // A positive distanceY means the finger moved up, which raises the volume by one step
            // per event, capped at maxVolume.
            if (dy > DensityUtil.dip2px(mContext, 1)) {
                if (currentVolume < maxVolume)
                    currentVolume++;
                gesture_iv_player_volume.setImageResource(R.drawable.ic_gesture_voice);
            } else if (dy < -DensityUtil.dip2px(mContext, 1) && currentVolume > 0) {
                currentVolume--;
                if (currentVolume == 0) {
                    gesture_iv_player_volume.setImageResource(R.drawable.ic_gesture_no_voice);
                }
            }
            // Integer percentage of the stream maximum; with maxVolume 15 and currentVolume 9 the
            // label reads 60%.
            int percentage = (currentVolume * 100) / maxVolume;
            geture_tv_volume_percentage.setText(percentage + "%");
            // Flags 0 apply the new level without asking the system to show its volume UI.
            audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
        }
    }

    /**
     * 手势，左右快退的手势监听器.
     */
    OnTouchListener onTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            List<Object> list = new ArrayList<>();
            list.add(v);
            list.add(event);
            // Passes the view and event, together with a descriptor string, to
            // MobileDispatcher.monitorListener before any handling.
            MobileDispatcher.monitorListener(list, "com/selnomex/widget/video/SVideoLayout$2", "onTouch",
                    "onTouch(Landroid/view/View;Landroid/view/MotionEvent;)Z");
            // When the finger lifts after a seek gesture, an immediate PROGRESS_CHANGED puts
            // newTime on the seek bar; both gesture overlays are hidden on every release.
            if (event.getAction() == MotionEvent.ACTION_UP) {// 手势后设置
                if (GESTURE_FLAG == GESTURE_MODIFY_PROGRESS) {
                    mHandler.sendEmptyMessage(PROGRESS_CHANGED);
                }
                GESTURE_FLAG = 0;
                gesture_volume_layout.setVisibility(View.GONE);
                gesture_progress_layout.setVisibility(View.GONE);
            }
            // The gesture detector receives every event, including ACTION_UP, after the reset
            // above.
            return gestureDetector.onTouchEvent(event);

        }
    };

    /**
     * 发射弹幕.
     *
     * @param sendContent
     * @return true 发送成功，false发射失败
     */
    public boolean sendBullet(String sendContent) {
        // Returns false when there is no bullet view; otherwise the result of putText is passed
        // through.
        if (vBullet != null) {
            return vBullet.putText(sendContent);
        } else {
            return false;
        }
    }

    /**
     * 隐藏弹幕.
     */
    public void hideBullet() {
        // Hides the bullets regardless of isBulletDisabled; showBullet is the method that respects
        // the switch.
        if(vBullet.getVisibility() != View.GONE) {
            vBullet.setVisibility(View.GONE);
        }
    }

    /**
     * 显示弹幕.
     */
    public void showBullet() {
        // While the bullet switch is off this method does nothing, so the overlay stays hidden.
        if (true == isBulletDisabled) {// 先判断开关键是否打开
            return;
        }
        vBullet.setVisibility(View.VISIBLE);
        vBullet.setZOrderOnTop(true);
    }

    /**
     * 弹幕开关.
     *
     * @param enable false弹幕暂停，true弹幕开始
     */
    public void setBulletEnabled(boolean enable) {
        // Enabling resumes a paused bullet view or else starts it; disabling stops it only when it
        // is not already paused. The view is shown or hidden to match.
        if (vBullet != null) {
            if (true == enable) {
                if (vBullet.isPaused()) {// 先判断是否已经暂停
                    vBullet.resume();
                } else {
                    vBullet.start();
                }
                vBullet.setVisibility(View.VISIBLE);
                vBullet.setZOrderOnTop(true);
            } else {
                if (!vBullet.isPaused()) {
                    vBullet.stop();
                }
                vBullet.setVisibility(View.GONE);
            }
        }
        // The flag is updated even when vBullet is null, so later startPlay and start calls still
        // follow the switch.
        isBulletDisabled = enable ? false : true;
    }

    /**
     * 返回弹幕是否打开的状态.
     *
     * @return
     */
    public boolean isBulletDisabled() {
        return isBulletDisabled;
    }

    /**
     * 开始播放视频.
     */
    public void startPlay() {
        // Does nothing without a VideoBean; setVideoBean has to be called before playback can
        // begin.
        if(null != videoBean) {
            rl_play.setVisibility(View.GONE);
            vv_small.setVisibility(View.VISIBLE);
            ll_loading.setVisibility(View.VISIBLE);
            // 弹幕开始
            if (false == isBulletDisabled) {// 检测弹幕按钮开关状态

                vBullet.setVisibility(View.VISIBLE);
                vBullet.setZOrderOnTop(true);

                if (vBullet.isPaused()) {// 先判断是否已经暂停
                    vBullet.resume();
                } else {
                    vBullet.start();
                }
            }

            // startTime marks the start of a watch period; it is kept if one is already running
            // and cleared back to 0 by the pause and stop reporting methods.
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
            }
            MgAgent.onEvent(mContext, "startPlay", videoBean == null ? "content is null" : videoBean.video_id + "/"
                    + videoBean.author.user_id, 5);
            // 播放
            vv_small.setVideoPath(videoBean.url + "?ut=" + (UserCenter.user() == null? null: UserCenter.user().ut));

            // onPlayStart fires as soon as the path is set, before the prepared callback runs.
            if(listener != null) {
                listener.onPlayStart(SVideoLayout.this);
            }
        }
    }

    /**
     * 获取videoview当前播放位置
     *
     * @return
     */
    public int getCurrentPlayPosition() {
        // Returns 0 while the player view is missing.
        return vv_small != null ? vv_small.getCurrentPosition() : 0;
    }


    /**
     * 开始播放.
     */
    public void start() {
        // Resumes a paused player, in contrast to startPlay, which sets the video path.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        MgAgent.onEvent(mContext, "ResumePlay", videoBean == null ? "content is null" : videoBean.video_id + "/"
                + videoBean.author.user_id, 5);

        if (false == isBulletDisabled) {// 检测弹幕按钮开关状态
            vBullet.setVisibility(View.VISIBLE);
            vBullet.setZOrderOnTop(true);
            if (vBullet.isPaused()) {// 先判断是否已经暂停
                vBullet.resume();
            } else {
                vBullet.start();
            }
        }
        vv_small.start();
        // Removing pending PROGRESS_CHANGED messages before sending a new one keeps a single
        // one-second refresh loop alive instead of two.
        mHandler.removeMessages(PROGRESS_CHANGED);
        mHandler.sendEmptyMessage(PROGRESS_CHANGED);
        iv_svideo_playstate.setImageDrawable(getResources().getDrawable(R.drawable.btn_player_pause_small));

        if (null != listener) {
            listener.onPlayStart(SVideoLayout.this);
        }
    }

    /**
     * 开始播放前，更新视频信息.
     *
     * @param vb
     */
    public void setVideoBean(VideoBean vb) {
        // Stores the bean and at once fills in the cover and the duration label through initView.
        videoBean = vb;
        initView();
    }

    /**
     * 初始化wimo相关控制按钮
     */
    private void initWimoView() {
        View mWimo;
        // Chooses the horizontal layout when the panel is wider than it is tall, which tracks the
        // current orientation of this view.
        if (getWidth() > getHeight()) {
            mWimo = View.inflate(mContext, R.layout.view_wimo_horizontal, null);
        } else {
            mWimo = View.inflate(mContext, R.layout.view_wimo_vertical, null);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The wimo container is stretched to fill its parent before the panel is added.
        wimo.setLayoutParams(layoutParams);
        wimo_close = (ImageView) mWimo.findViewById(R.id.wimo_close);
        wimo_quit = (ImageView) mWimo.findViewById(R.id.wimo_quit);
        wimo_change_device = (ImageView) mWimo.findViewById(R.id.wimo_change_device);
        wimo_volue_plus = (ImageView) mWimo.findViewById(R.id.wimo_volue_plus);
        wimo_volue_minus = (ImageView) mWimo.findViewById(R.id.wimo_volue_minus);
        wimo_pause = (ImageView) mWimo.findViewById(R.id.wimo_pause);
        wimo_pause.setSelected(false);
        wimo_backward = (ImageView) mWimo.findViewById(R.id.wimo_backward);//快退
        wimo_forward = (ImageView) mWimo.findViewById(R.id.wimo_forward);//快进
        wimo_seekbar = (SeekBar) mWimo.findViewById(R.id.wimo_svideo);
        wimo_svideo_current = (TextView) mWimo.findViewById(R.id.wimo_svideo_current);
        wimo_svideo_max = (TextView) mWimo.findViewById(R.id.wimo_svideo_max);
        // The duration text is copied as it stands from the wimo object's mDurationPosition
        // string.
        wimo_svideo_max.setText(((VideoDetailsAty)mContext).getWiMo().mDurationPosition);
        // Detaching the previous panel keeps a single wimo panel attached when this method runs
        // again.
        if (mWimoPanel != null) {
            wimo.removeView(mWimoPanel);
        }
        mWimoPanel = mWimo;
        wimo.addView(mWimo);
        wimo_close.setOnClickListener(this);
        wimo_quit.setOnClickListener(this);
        wimo_change_device.setOnClickListener(this);
        wimo_volue_plus.setOnClickListener(this);
        wimo_volue_minus.setOnClickListener(this);
        wimo_pause.setOnClickListener(this);
        wimo_backward.setOnClickListener(this);//快退
        wimo_forward.setOnClickListener(this);//快进
        wimo_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Turns the 0–100 bar position into a time; with progress 25 and a duration of
                // "10:00" (600000 ms) the target is 150000 ms, sent as "02:30".
                int progress = seekBar.getProgress();
                int indicator = string2Time(((VideoDetailsAty)mContext).getWiMo().mDurationPosition);
                int selectedIndicatorTime = progress * indicator / 100;

                ((VideoDetailsAty)mContext).getWiMo().mSeekTarget = time2String(selectedIndicatorTime);

                ((VideoDetailsAty)mContext).getWiMo().sendMyMessage(4, ((VideoDetailsAty)mContext).getWiMo().mSeekTarget, 0);

                wimo_svideo_current.setText(((VideoDetailsAty)mContext).getWiMo().mSeekTarget);
            }
        });
        wimo_seekbar.setProgress(0);
    }

    /**
     * wimo 将时间转化成时间
     *
     * @param time
     * @return
     */
    public static int string2Time(String time) {
        // Parses "HH:MM:SS" or "MM:SS" into milliseconds, for example "01:02:03" gives 3723000 and
        // "02:30" gives 150000. Null, empty or non-numeric input gives 0.
        int result = 0;
        if (time == null || time.isEmpty()) {
            LogTools.e(TAG, "string2Time time must not be null or empty!");
            return result;
        }

        // Drops a fractional part first, so "00:01:05.500" is parsed as "00:01:05".
        int dotIndex = time.indexOf(".");
        if (dotIndex >= 0) {
            time = time.substring(0, dotIndex);
        }

        String[] digitArray = time.split(":");
        int digitLen = digitArray.length;

        result = 0;
        int[] timeInfo = new int[]{0, 0, 0};
        // Fills timeInfo from the end of the array. For a two-part string only timeInfo[0] and
        // timeInfo[1] are set, and these are read as minutes and seconds below.
        for (int index = digitLen - 1; index >= digitLen - 3 && index >= 0; index--) {
            try {
                timeInfo[index] = Integer.parseInt(digitArray[index]);
            } catch (Exception e) {
                // Any field that fails to parse makes the whole result 0.
                return result;
            }

        }
        // Three or more fields are read as hours, minutes and seconds; fewer as minutes and
        // seconds, so a lone "45" becomes 45 minutes.
        if (digitLen > 2) {
            result = (timeInfo[0] * 3600 + timeInfo[1] * 60 + timeInfo[2]) * 1000;
        } else {
            result = (timeInfo[0] * 60 + timeInfo[1]) * 1000;
        }
        return result;
    }

    /**
     * wimo 将时间转化成字符串
     *
     * @param time
     * @return
     */
    public static String time2String(int time) {
        // Formats milliseconds as "MM:SS", or as "HH:MM:SS" once there is at least one hour;
        // negative input returns null.
        String ret = null;
        if (time < 0) {
            return ret;
        }

        // Sub-second parts are dropped: 3723999 ms becomes 3723 s and prints as "01:02:03", while
        // 150000 ms prints as "02:30".
        time /= 1000;
        int hour = time / 3600;
        int rest = time % 3600;
        if (hour > 0) {
            ret = String.format("%02d:%02d:%02d", hour, rest / 60, rest % 60);
        } else {
            ret = String.format("%02d:%02d", rest / 60, rest % 60);
        }
        return ret;
    }


    /**
     * 初始化视频封面和时长.
     */
    private void initView() {

        // 显示视屏的封面
        aiv_video_cover.setAsyncCacheImage(videoBean.cover, R.drawable.thumbnail_video);

        // Shows the duration from the bean at once, before the player has prepared; onPrepared
        // later overwrites it with the duration the player reports.
        if (videoBean != null) {
            initDrationView(videoBean.duration);
            videoTotalTime = videoBean.duration * 1000;
        }
    }

    /**
     * The video listeners are registered first, then the click targets, which all land in onClick.
     */
    private void initEvent() {
        initVideoView();
        ll_videodetail_title_back.setOnClickListener(this);
        ll_videodetail_title_barrage.setOnClickListener(this);
        ll_videodetail_title_tv.setOnClickListener(this);
        ll_svideo_changeorientation.setOnClickListener(this);
        // 全屏模式下送礼物
        ibn_gift.setOnClickListener(this);
        ll_svideo_collect.setOnClickListener(this);
        // 显示控制界面
        if (vv_small != null) {
            // Tapping the player toggles the controller according to its current visibility, as
            // the rl_vv case in onClick does.
            vv_small.setPlayerOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    List<Object> list = new ArrayList<>();
                    list.add(v);
                    MobileDispatcher.monitorListener(list, "com/selnomex/widget/video/SVideoLayout$4", "onClick",
                            "onClick(Landroid/view/View;)V");
                    if (rl_svideo_controller.getVisibility() == View.GONE) {
                        showController();
                    } else {
                        hideController();
                    }
                }
            });
        }
        if (rl_vv != null) {
            rl_vv.setOnClickListener(this);
        }
        rl_play.setOnClickListener(this);

        ll_svideo_playstate.setOnClickListener(this);
        // The seek bar and the play/pause button stay disabled until onPrepared; playComplete
        // disables them again.
        sb_svideo.setEnabled(false);
        ll_svideo_playstate.setEnabled(false);
        sb_svideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // The last position the user dragged to, in milliseconds, because the seek bar's max
            // is set to the duration in ms.
            int mProgress;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // The seek happens only when the drag ends, and the auto-hide timer is then
                // restarted.
                vv_small.seekTo(mProgress);
                mHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Cancels the pending auto-hide so the controller stays up while the user is
                // dragging.
                mHandler.removeMessages(HIDE_CONTROLER);
            }

            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                // Only user drags are recorded here; the handler's once-a-second setProgress calls
                // do not change mProgress.
                if (fromUser) {
                    mProgress = progress;
                    tv_svideo_current.setText(time2String(mProgress));
                }
            }
        });


    }

    // 视屏的监听
    private void initVideoView() {
        // The loading indicator follows buffering start and end events.
        vv_small.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {

                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        ll_loading.setVisibility(View.VISIBLE);
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        ll_loading.setVisibility(View.GONE);
                        break;
                }
                return true;
            }
        });
        // A playback error resets the UI exactly like normal completion.
        vv_small.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                playComplete();
                return true;
            }
        });
        vv_small.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // The player is ready, so the controls disabled in initEvent and in playComplete
                // become usable again and the cover is hidden.
                sb_svideo.setEnabled(true);
                ll_svideo_playstate.setEnabled(true);
                aiv_video_cover.setVisibility(View.GONE);
                if (true == isBulletDisabled) {
                    vBullet.setZOrderOnTop(true);
                }
                ll_loading.setVisibility(View.GONE);
                iv_svideo_playstate.setImageDrawable(getResources().getDrawable(R.drawable.btn_player_pause_small));
                if (isControllerShow == true) {
                    showController();
                }
                // The seek bar range is the duration in milliseconds, while initDrationView
                // expects seconds, hence the division below.
                int duration = vv_small.getDuration();
                sb_svideo.setMax(duration);
                duration /= 1000;
                initDrationView(duration);
                // Starts playback, schedules the controller auto-hide and begins the one-second
                // progress loop.
                vv_small.start();
                hideControllerDelay();
                mHandler.sendEmptyMessage(PROGRESS_CHANGED);
            }
        });

        vv_small.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                playComplete();
            }
        });

        // Loads the ijk native libraries through IjkVideoView.PluginedIjkLibLoader before any
        // playback is set up.
        IjkMediaPlayer.loadLibrariesOnce(new IjkVideoView.PluginedIjkLibLoader(mContext, false));
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
    }

    /**
     * 持续时间View的初始化.
     *
     * @param duration
     */
    private void initDrationView(int duration) {
        // Duration in seconds split into hours, minutes and seconds; 3725 shows as "01:02:05" and
        // 150 as "02:30".
        int time = duration / 60;
        int hour = time / 60;
        int second = duration % 60;
        int minutes = time % 60;
        if (hour > 0) {
            tv_svideo_max.setText(String.format("%02d:%02d:%02d", hour, minutes, second));
        } else {
            tv_svideo_max.setText(String.format("%02d:%02d", minutes, second));
        }
    }

    private void setVideoScale(int videoScale) {
    }

    /**
     * Common end path for completion, errors and stop(): reports the watch time, stops and hides
     * the player and bullets, restores the cover and the play overlay, and disables the controls.
     */
    private void playComplete() {
        mMgAgentStopVideo();
        if (vv_small != null) {
            vv_small.stopPlayback();
            vv_small.setVisibility(View.GONE);
            vBullet.setVisibility(View.GONE);
        }
        aiv_video_cover.setVisibility(View.VISIBLE);
        iv_svideo_playstate.setImageDrawable(getResources().getDrawable(R.drawable.btn_play_small));
        // Shows the controller without scheduling the auto-hide, so the controls stay visible
        // after playback ends.
        showController(false);
        rl_play.setVisibility(View.VISIBLE);
        sb_svideo.setEnabled(false);
        ll_svideo_playstate.setEnabled(false);

        if (null != listener) {
            listener.onPlayStop(SVideoLayout.this);
        }
        // Stops the progress loop; the handler would also end it once isPlaying turns false.
        mHandler.removeMessages(PROGRESS_CHANGED); // 去掉进度变化更新消息
    }

    /**
     * Timestamp of the last accepted play click, shared by the rl_play and play/pause cases in
     * onClick.
     */
    long lastTimemPlayListener;
    /**
     * Wall-clock start of the current watch period in milliseconds; 0 means no period is open.
     */
    private long startTime = 0;

    /**
     * Replaces any pending auto-hide with a fresh one TIME milliseconds away, so each call
     * restarts the countdown.
     */
    private void hideControllerDelay() {
        mHandler.removeMessages(HIDE_CONTROLER);
        mHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
    }

    /**
     * Also called by the HIDE_CONTROLER message and when the gift view opens. The barrage switch
     * hides along with the controller.
     */
    private void hideController() {
        MgAgent.onEvent(mContext, "hideController", videoBean == null ? "content is null" : videoBean.video_id + "/"
                + videoBean.author.user_id, 8);
        if (null != mHandler) {
            mHandler.removeMessages(HIDE_CONTROLER);
        }
        rl_svideo_controller.setVisibility(View.GONE);
        ll_videodetail_title_barrage.setVisibility(View.GONE);
        // 当全屏时，隐藏控制条的时候，同时要顶部的隐藏
        if (isFullScreen) {
            // In portrait the title bar stays visible and only the controller hides.
            rl_svideo_title.setVisibility(View.GONE);
        }
        isControllerShow = false;
    }

    /**
     * Showing always restarts the auto-hide countdown through hideControllerDelay.
     */
    private void showController() {
        rl_svideo_controller.setVisibility(View.VISIBLE);
        ll_videodetail_title_barrage.setVisibility(View.VISIBLE);
        if (isFullScreen) {
            rl_svideo_title.setVisibility(View.VISIBLE);
        }
        isControllerShow = true;
        hideControllerDelay();

        MgAgent.onEvent(mContext, "showController", videoBean == null ? "content is null" : videoBean.video_id + "/"
                + videoBean.author.user_id, 9);
    }

    /**
     * 是否显示影院控制面板.
     *
     * @param isNeedHide
     */
    private void showController(boolean isNeedHide) {
        // true behaves like showController(); false shows the same views but cancels the auto-hide
        // so they stay on screen.
        if (isNeedHide) {
            showController();
        } else {
            if (null != mHandler) {
                mHandler.removeMessages(HIDE_CONTROLER);
            }
            rl_svideo_controller.setVisibility(View.VISIBLE);
            ll_videodetail_title_barrage.setVisibility(View.VISIBLE);
            if (isFullScreen) {
                rl_svideo_title.setVisibility(View.VISIBLE);
            }
            isControllerShow = true;
        }
    }

    /**
     * Auto-hide delay in milliseconds for the controller.
     */
    final private static int TIME = 6868;

    /**
     * Runs on the thread that creates this view. PROGRESS_CHANGED reschedules itself every 1000 ms
     * only while the player is playing, so the loop stops by itself after a pause or stop.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PROGRESS_CHANGED:
                    int position;
                    // Right after a seek gesture, the target time newTime is shown once instead of
                    // the position the player reports.
                    if (isGesture) {
                        position = newTime;
                    } else {
                        position = vv_small.getCurrentPosition();
                    }
                    if (vv_small.isPlaying()) {
                        sb_svideo.setProgress(position);
                        int percent = vv_small.getBufferPercentage();
                        // Buffered part in seek-bar units; with max 200000 and 40% buffered the
                        // secondary progress is 80000.
                        int secondProgress = sb_svideo.getMax() * percent / 100;
                        sb_svideo.setSecondaryProgress(secondProgress);
                        tv_svideo_current.setText(time2String(position));
                        sendEmptyMessageDelayed(PROGRESS_CHANGED, 1000);
                    }
                    // Cleared whether or not the player is playing, so the gesture time is used
                    // for a single refresh only.
                    isGesture = false;
                    break;
                case HIDE_CONTROLER:
                    hideController();
                    break;
                case TOAST_GONE:
                    // The delayed TOAST_GONE from makeToast hides the toast only if it is still
                    // visible.
                    if (marked_toast.getVisibility() == View.VISIBLE) {
                        marked_toast.setVisibility(View.GONE);
                    }
                    break;

            }
        }
    };

    /**
     * Updates the icons and the extra controls for the given orientation and stores it as
     * isFullScreen.
     */
    public void changeOrientationIcon(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
        // 横屏导航
        if (isFullScreen) {
            ibn_gift.setVisibility(View.VISIBLE);
            iv_svideo_changeorientation.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_changescreen_tovertical));
            ((VideoDetailsAty) mContext).initShareBtn(ll_svideo_share);
            iv_videodetail_title_barrage.setImageDrawable(getResources().getDrawable(
					R.drawable.bt_f_switch_barrage_selector));
            iv_videodetail_title_back.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_f_videodetail_title_back));
            ll_videodetail_title_tv.setVisibility(View.VISIBLE);
            ll_svideo_collect.setVisibility(View.VISIBLE);
            // The collect button is shown as selected only when is_favored holds the exact string
            // "true".
            ll_svideo_collect.setSelected(videoBean != null && "true".equals(videoBean.is_favored));
            rl_svideo_title.setBackgroundResource(R.drawable.bg_videoplayer_top_controller);
        } else {
            ibn_gift.setVisibility(View.GONE);
            iv_svideo_changeorientation.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_changescreen_tolandscape));
            ll_svideo_share.setVisibility(View.GONE);
            ll_svideo_collect.setVisibility(View.GONE);
            ll_videodetail_title_tv.setVisibility(View.GONE);
            // In portrait the title bar is always made visible with a transparent background, even
            // if a full-screen hide had removed it.
            rl_svideo_title.setVisibility(View.VISIBLE);
            rl_svideo_title.setBackgroundColor(getResources().getColor(R.color.cl_b_transparent));
            iv_videodetail_title_barrage.setImageDrawable(getResources().getDrawable(
                    R.drawable.bt_switch_barrage_selector));
            iv_videodetail_title_back.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_videodetail_title_back));
        }

    }

    @Override
    public void onClick(View v) {
        // Passes the clicked view and a descriptor string to MobileDispatcher.monitorListener
        // before the switch on the view id.
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "com/selnomex/widget/video/SVideoLayout", "onClick",
                "onClick(Landroid/view/View;)V");
        switch (v.getId()) {
            case R.id.ibn_gift:
                if (videoBean != null) {
                    if (mContext instanceof VideoDetailsAty) {
                        // The controller is hidden only when toggleGiftView returns true.
                        if (((VideoDetailsAty) mContext).toggleGiftView()) {
                            hideController();
                        }
                    }
                }
                break;
            // The close button of the inline network toast; makeToast registers it.
            case R.id.close_btn:
                marked_toast.setVisibility(View.GONE);
                break;
            case R.id.rl_vv:
                if (rl_svideo_controller.getVisibility() == View.GONE) {
                    showController();
                } else {
                    hideController();
                }
                break;
            case R.id.vv_small:
                if (rl_svideo_controller.getVisibility() == View.GONE) {
                    showController();
                } else {
                    hideController();
                }

                break;
            case R.id.rl_play:
                long timemPlayListener = System.currentTimeMillis();
                // Clicks arriving within CLICK_INTERVAL of the last accepted one are dropped,
                // which stops double taps from starting playback twice.
                if (timemPlayListener - lastTimemPlayListener >= CLICK_INTERVAL) {
                    lastTimemPlayListener = timemPlayListener;
                    // On a 2G network with the preference set, the confirm dialog is shown and
                    // playback waits for its continue button; without the preference a toast is
                    // shown and playback starts at once.
                    if (AndroidUtils.is2GMobileNetwork(mContext)) {
                        if (PrefrenceUtil.getNeedMobileNetworkToast(mContext)) {
                            showDialog();
                            return;
                        }
                        makeToast(mContext.getResources().getString(R.string._text_network_toast));
                    }
                    startPlay();
                }
                break;

            case R.id.ll_svideo_playstate:
                // Pausing is never debounced; only the resume and start branch checks
                // CLICK_INTERVAL.
                if (vv_small.isPlaying()) {
                    pause();
                    iv_svideo_playstate
                            .setImageDrawable(getResources().getDrawable(R.drawable.btn_play_small));
                } else {
                    long timemPlayState = System.currentTimeMillis();
                    if (timemPlayState - lastTimemPlayListener >= CLICK_INTERVAL) {
                        lastTimemPlayListener = timemPlayState;
                        // A paused player resumes through start(); otherwise the video is loaded
                        // from scratch through startPlay, after the same 2G check as rl_play.
                        if (vv_small.isPaused()) {
                            start();
                        } else {
                            // 2G 网络提示
                            if (AndroidUtils.is2GMobileNetwork(mContext)) {
                                if (PrefrenceUtil.getNeedMobileNetworkToast(mContext)) {
                                    showDialog();
                                    return;
                                }
                                makeToast(mContext.getResources().getString(R.string._text_network_toast));
                            }
                            startPlay();
                        }
                        iv_svideo_playstate.setImageDrawable(getResources().getDrawable(
                                R.drawable.btn_player_pause_small));
                    }
                }
                break;

            case R.id.ll_svideo_changeorientation:
                // The orientation button does nothing until a VideoBean has been set.
                if (videoBean != null) {
                    if (isFullScreen) {
                        if (mContext instanceof VideoDetailsAty) {
                            ((VideoDetailsAty) mContext).changeScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        } else {
                            //插件特殊处理
                            ((BasePluginFragmentActivity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                        MgAgent.onEvent(mContext, "orientation_portrait", videoBean == null ? "content is null" : videoBean.video_id + "/" + videoBean.author.user_id, 9);
                        // isFullScreen is flipped here straight away; changeOrientationIcon sets
                        // it as well when it is called.
                        isFullScreen = false;
                        ll_svideo_share.setVisibility(View.GONE);
                    } else {
                        if (mContext instanceof VideoDetailsAty) {
                            ((VideoDetailsAty) mContext).changeScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else {
                            ((BasePluginFragmentActivity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                        MgAgent.onEvent(mContext, "orientation_landspace", videoBean == null ? "content is null" : videoBean.video_id + "/" + videoBean.author.user_id, 9);
                        isFullScreen = true;
                        if (mContext instanceof VideoDetailsAty) {
                            ((VideoDetailsAty) mContext).initShareBtn(ll_svideo_share);
                        }
                    }
                }
                break;
            case R.id.ll_videodetail_title_back:
                if(null!= mSvideoOnclickListener) {
                    mSvideoOnclickListener.onVideoBackClick();
                }
                break;
            case R.id.ll_videodetail_title_barrage:
                if(null != mSvideoOnclickListener) {
                    mSvideoOnclickListener.onVideoBarrageSwitchChange();
                }
                break;
            case R.id.ll_svideo_collect:
                if(null != mSvideoOnclickListener) {
                    mSvideoOnclickListener.onVideoCollect();
                }
                break;

            // Builds the wimo panel for the current shape of the view, then opens the wimo
            // object's dialog.
            case R.id.ll_videodetail_title_tv:
                initWimoView();
                ((VideoDetailsAty) mContext).getWiMo().showDialog();
                break;


            // Both close and quit stop wimo and hide the container.
            case R.id.wimo_close://退出Wimo
            case R.id.wimo_quit://断开wimo连接
                ((VideoDetailsAty) mContext).getWiMo().wimoStop();
                wimo.setVisibility(View.GONE);
                break;

            case R.id.wimo_change_device://重新连接设备
                ((VideoDetailsAty) mContext).getWiMo().showDialog();
                break;

            // The volume buttons pass steps of +5 and -5 to the wimo object's volumeChange.
            case R.id.wimo_volue_plus://音量键 +5
                ((VideoDetailsAty) mContext).getWiMo().volumeChange(5);
                break;
            case R.id.wimo_volue_minus://音量键 -5
                ((VideoDetailsAty) mContext).getWiMo().volumeChange(-5);
                break;

            case R.id.wimo_backward://快退
                // Rewind and fast-forward move by 5000 ms through WardBackOrFor.
                WardBackOrFor(-5000);
                break;

            case R.id.wimo_pause:
                // Selected means wimo is paused: a press while selected resumes it and clears the
                // state, otherwise it pauses and sets the state.
                if(wimo_pause.isSelected()){

                    wimo_pause.setSelected(false);
                    ((VideoDetailsAty) mContext).getWiMo().wimoPlay();
                }else{
                    wimo_pause.setSelected(true);
                    ((VideoDetailsAty) mContext).getWiMo().wimoPause();
                }
                break;
            case R.id.wimo_forward://快进
                WardBackOrFor(5000);
                break;
        }
    }

    /**
     * wimo前进或者后退
     * @param progress = 5000 前进
     * <br> progress = -5000 后退
     *
     */
    public void WardBackOrFor(int progress){
        // Both the current position and the duration are parsed from the wimo object's time
        // strings into milliseconds.
        int indicator = string2Time(((VideoDetailsAty)mContext).getWiMo().mCurrentPosition);

        int duration = string2Time(((VideoDetailsAty)mContext).getWiMo().mDurationPosition);

        int selectedIndicatorTime = 0;

        // Clamps the jump to the ends: at 598000 of 600000 a +5000 jump lands on 600000, and at
        // 3000 a -5000 jump lands on 0.
        if (progress > 0 && indicator > (duration - progress)) {
            selectedIndicatorTime = duration;
        } else if (progress < 0 && indicator < -progress) {
            selectedIndicatorTime = 0;
        } else {
            selectedIndicatorTime = indicator + progress;
        }
        // With a zero or unparseable duration nothing is sent, which also avoids dividing by zero.
        if (duration != 0) {
            wimo_seekbar.setProgress(selectedIndicatorTime * 100 / duration);

            // A five-character "MM:SS" result is widened to "00:MM:SS", so the seek target sent
            // from here always carries an hour field.
            if (time2String(selectedIndicatorTime).length() < 6) {
                ((VideoDetailsAty)mContext).getWiMo().mSeekTarget = "00:"
                        + time2String(selectedIndicatorTime);
            } else {
                ((VideoDetailsAty)mContext).getWiMo().mSeekTarget = time2String(selectedIndicatorTime);
            }

            ((VideoDetailsAty)mContext).getWiMo().sendMyMessage(4, ((VideoDetailsAty)mContext).getWiMo().mSeekTarget, 0);

            wimo_svideo_current.setText(((VideoDetailsAty)mContext).getWiMo().mSeekTarget);
        }

    }

    /**
     * Reuses one dialog instance but replaces its message, button and listener on every call.
     */
    private void showDialog() {
        if (dialog == null) {
            dialog = new ConfirmDialog(mContext);
        }
        dialog.setMessage(mContext.getString(R.string._text_network_dialog)).setPositiveButton(
                mContext.getString(R.string._network_dialog_continue));
        dialog.setOnClickListener(new ConfirmDialog.OnClickListener() {

            @Override
            public void onClick(ConfirmDialog noticeDialog, int button) {
                // Button 1 clears the network preference so later 2G plays only show the toast,
                // starts playback and dismisses the dialog; other buttons do nothing here.
                switch (button) {
                    case 1:
                        PrefrenceUtil.putNeedMobileNetworkToast(mContext, false);
                        startPlay();
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * Shows the inline toast and hides it after 3000 ms through TOAST_GONE, unless the close
     * button hides it first.
     */
    private void makeToast(String content) {
        tv_2.setText(content);
        ImageView close = (ImageView) findViewById(R.id.close_btn);
        close.setOnClickListener(SVideoLayout.this);
        marked_toast.setVisibility(View.VISIBLE);
        mHandler.sendEmptyMessageDelayed(TOAST_GONE, 3000);
    }

    public void setmSvideoOnclickListener(SVideoOnclickListener mSvideoOnclickListener) {
        this.mSvideoOnclickListener = mSvideoOnclickListener;
    }

    /**
     * Pauses the bullets and the player, and closes the open watch period through
     * mMgAgentPauseVideo.
     */
    public void pause() {
        vBullet.pause();
        mMgAgentPauseVideo();
        vv_small.pause();
        iv_svideo_playstate.setImageDrawable(getResources().getDrawable(R.drawable.btn_play_small));

    }

    /**
     * Reports the open watch period in whole seconds and closes it; a period that began 12500 ms
     * before the pause is reported as 12. With no open period 0 is reported.
     */
    private void mMgAgentPauseVideo() {
        // 用于magic
        if (startTime != 0) {
            // Wall-clock time, so a device clock change during playback shifts the reported
            // length.
            long endTime = System.currentTimeMillis();
            long duration = (endTime - startTime);
            MgAgent.onEvent(mContext, "pauseVideo",
                    videoBean == null ? "content is null" : videoBean.video_id + ":" + videoBean.author.user_id + ":" + (duration / 1000), 9);// 观看时长
            startTime = 0;
        } else {
            MgAgent.onEvent(mContext, "pauseVideo",
                    videoBean == null ? "content is null" : videoBean.video_id + ":" + videoBean.author.user_id + ":0", 9);// 观看时长
        }
    }

    /**
     * Same timing logic as mMgAgentPauseVideo, reported under the StopPlay event name;
     * playComplete calls it.
     */
    private void mMgAgentStopVideo() {
        // 用于magic
        if (startTime != 0) {
            long endTime = System.currentTimeMillis();
            long duration = (endTime - startTime);
            MgAgent.onEvent(mContext, "StopPlay",
                    videoBean == null ? "content is null" : videoBean.video_id + ":" + videoBean.author.user_id + ":"
                    + (duration / 1000), 9);// 观看时长
            startTime = 0;
        } else {
            MgAgent.onEvent(mContext, "StopPlay", videoBean == null ? "content is null" : videoBean.video_id + ":"
                    + videoBean.author.user_id + ":0", 9);// 观看时长
        }
    }

    /**
     * Same timing logic under the PlayComplete event name, with videoBean.author joined into the
     * text as an object instead of its user_id.
     */
    private void mMgAgentCompleteVideo() {
        // 用于magic
        if (startTime != 0) {
            long endTime = System.currentTimeMillis();
            long duration = (endTime - startTime);
            MgAgent.onEvent(mContext, "PlayComplete",
                    videoBean == null ? "content is null" : videoBean.video_id + ":" + videoBean.author + ":"
                    + (duration / 1000), 9);// 观看时长
            startTime = 0;
        } else {
            MgAgent.onEvent(mContext, "PlayComplete", videoBean == null ? "content is null" : videoBean.video_id + ":"
                    + videoBean.author + ":0", 9);// 观看时长
        }
    }

    /**
     * The three state queries return false while the player view is missing.
     */
    public boolean isPlaying() {
        return vv_small != null ? vv_small.isPlaying() : false;
    }

    public boolean isPaused() {
        return vv_small != null ? vv_small.isPaused() : false;
    }

    public boolean isPreparing() {
        return vv_small != null ? vv_small.isPreparing() : false;
    }

    /**
     * Stopping runs the full playComplete path, including the onPlayStop callback.
     */
    public void stop() {
        playComplete();
    }

    public LinearLayout getLl_svideo_collect() {
        return ll_svideo_collect;
    }

    public LinearLayout getLl_svideo_share() {
        return ll_svideo_share;
    }


    /**
     * Shows the wimo container; the close and quit clicks hide it again.
     */
    public void showWimo() {
        wimo.setVisibility(View.VISIBLE);
    }

    /**
     * Passes the size on to the VideoViewWrapper that holds the player.
     */
    public void setSize(int windowWidth, int height) {
        rl_vv.setSize(windowWidth, height);
    }

    /**
     * 获取那个弹幕开关的按钮.
     * @return
     */
    public ImageView getIv_videodetail_title_barrage() {
        return iv_videodetail_title_barrage;
    }

    /**
     * 得到礼物栏，好决定是否隐藏.
     * @return
     */
    public RelativeLayout getll_videodetail_gift(){
        return ll_gift;
    }

    /**
     * These getters return the wimo views from the most recent initWimoView call; they are null
     * until that method has run.
     */
    public RelativeLayout get_wimo(){
        return wimo;
    }
    public ImageView get_wimo_play(){return wimo_pause;}
    public TextView get_wimo_current(){return wimo_svideo_current;}
    public TextView get_wimo_duration(){return wimo_svideo_max;}
    public SeekBar get_wimo_seekbar(){return wimo_seekbar;}

    public void setListener(MagicVideoPlayerListener listener) {
        this.listener = listener;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    /**
     * onPlayStart is called from startPlay and start, and onPlayStop from playComplete, so it also
     * fires on errors and on stop().
     */
    public interface MagicVideoPlayerListener {
        public void onPlayStart(SVideoLayout svideoLayout);
        public void onPlayStop(SVideoLayout svideoLayout);
    }
    /**
     * Receives the back, barrage switch and collect clicks from onClick; when no listener is set
     * those clicks do nothing.
     */
    public interface SVideoOnclickListener{
        void onVideoBackClick();
        void onVideoBarrageSwitchChange();
        void onVideoCollect();
    }
}
