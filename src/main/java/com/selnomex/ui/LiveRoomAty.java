/*
 * Runs a live broadcast room. It reads an event id and an optional author from its intent, loads
 * the event through LiveEngine, then sets up a player, a three-page pager (chat, anchor, gift
 * ranking), comment sending and a gift countdown. The countdown is driven by `handler` and
 * `runnable`, which share `time`, `mTask`, `chance` and `isRemove`; a connectivity receiver pauses
 * it with message 2 and restarts it with message 3. Login results come back over EventBus as
 * LoginResultEvent, whose callback code (14 for a comment, 15 for a gift) decides what to resume.
 * The wake lock, receiver and EventBus registration are taken in onCreate and released in
 * onDestroy.
 */
package com.selnomex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidex.widget.asyncimage.AsyncImageView;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.colm.MgAgent;
import com.zendarel.yiyue.R;
import com.zendarel.yiyue.migu.MiGuLoginSDKHelper;
import com.zendarel.yiyue.migu.PostLoginResult;
import com.selnomex.adapter.MyFragmentPagerAdapter;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.LiveDanMu;
import com.selnomex.bean.LiveEvent;
import com.selnomex.bean.LiveEventResponse;
import com.selnomex.bean.LiveGiftItem;
import com.selnomex.bean.LiveGiftResponse;
import com.selnomex.bean.LiveTaskBean;
import com.selnomex.bean.Size;
import com.selnomex.bean.UserBean;
import com.selnomex.bean.event.LoginResultEvent;
import com.selnomex.bean.event.base.Event;
import com.selnomex.engine.LiveEngine;
import com.selnomex.network.OnRequestListener;
import com.selnomex.ui.base.BaseLoadingAty;
import com.selnomex.ui.fragment.GiftTopFragment;
import com.selnomex.ui.fragment.LiveAnchorFragment;
import com.selnomex.ui.fragment.LiveChatFragment;
import com.selnomex.util.AndroidUtils;
import com.selnomex.util.CommonUnity;
import com.selnomex.util.LogTools;
import com.selnomex.widget.ConfirmDialog;
import com.selnomex.widget.GiftSendView;
import com.selnomex.widget.MyEditText;
import com.selnomex.widget.TopNavigationTabIndicator.TabPageIndicator;
import com.selnomex.widget.VideoAuthorInfoView;
import com.selnomex.widget.video.MagicLivePlayer;
import com.selnomex.widget.video.SVideoLayout;
import com.velnerix.dynamicload.BasePluginFragmentActivity;
import com.velnerix.dynamicload.internal.WXIntent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the player's listener, so fullscreen changes, back and report presses, received
 * barrage messages and gift clicks inside the player all land in this activity.
 */
public class LiveRoomAty extends BaseLoadingAty implements MagicLivePlayer.MagicLivePlayerListener {
    public static final String TAG = "LiveRoomAty";

    /**
     * Upper bound on comment length, enforced both by the edit text and again in submitComment
     * before sending.
     */
    public static final int MAX_COUNT = 50;

    /**
     * Used as MaxRetryCount*25, so a failing event request is retried up to 50 times at 200 ms
     * intervals, roughly ten seconds, before the room is left.
     */
    private static final int MaxRetryCount=2;

    /**
     * Intent extra keys shared by start, initData, onNewIntent and goLeavingAty.
     */
    public static final String EventId="eventid";

    public static final String AUTHOR_KEY="author";

    /**
     * Event currently shown; onNewIntent replaces it when a different id arrives.
     */
    public String eventId;
    private UserBean userBean;
    /**
     * Failed event requests so far; shared by getLiveEvent and the login case 15 refetch, reset to
     * 0 on any response with data and on a new intent.
     */
    private int retryCount;
    /**
     * Remaining gift claims from the task; stays 0 until a task arrives, so onGiftClicked shows
     * the limit message before the event has loaded.
     */
    private int chance=0;
    private LiveEvent mEvent;
    /**
     * Task from the latest event response, replaced on every getLiveEvent success, even with null;
     * the countdown and gift icons read their image urls from it.
     */
    private LiveTaskBean mTask;

    private VideoAuthorInfoView layoutVideoAuthorInfo;
    private LinearLayout rlSend;
    private MyEditText etComment;
    private Button btnSubmitComment;
    private View docommentlayout;

    private LiveAnchorFragment anchorFragment;
    private LiveChatFragment chatFragment;

    private View viewInputMask;
    private View v_layer_4_reply;
    ConfirmDialog dialog;

    private ViewPager viewPager;
    private ArrayList<Fragment> fragmentsList;
    private TabPageIndicator indicator;

    private RelativeLayout rl_gift;
    private AsyncImageView iv_gift;
    private TextView timer;
    private AsyncImageView lay_gift;
    private TextView lay_timer;
    
    /**
     * Builds a plugin intent carrying the event id and author; author may be null, in which case
     * initData fetches the event to learn the user.
     */
    public static void start(BasePluginFragmentActivity baseActivity,String event_id,UserBean author) {
        WXIntent intent = new WXIntent(baseActivity.getPackageName(),LiveRoomAty.class);
        intent.putExtra(EventId,event_id);
        intent.putExtra(AUTHOR_KEY, author);
        baseActivity.startPluginActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT>=19) {
        }
        // Registration is needed for onEventMainThread to receive login results; it is undone in
        // onDestroy.
        EventBus.getDefault().register(that);
        lockScreen();

        // Watches connectivity changes so the gift countdown can be paused and restarted;
        // unregistered in onDestroy.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(myNetReceiver, mFilter);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // The player is released before the other teardown steps.
        if(playMGCLive!=null){
            playMGCLive.release();
        }

        EventBus.getDefault().unregister(that);
        unregisterReceiver(myNetReceiver);
        unlockScreen();
        // Removes any pending countdown tick so runnable cannot touch the views after destruction.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops playback while hidden and releases the wake lock so the screen may turn off;
        // onResume reverses both.
        if(playMGCLive!=null){
            playMGCLive.mgAgentWatchLiveDuration(false);
            playMGCLive.stop();
        }
        unlockScreen();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogTools.i(TAG,"onResume...");
        // On the first resume the lock is already held from onCreate; after an onStop it was set
        // to null, so it is taken again here.
        if (mWakeLock == null) {
            lockScreen();
        }
        // The first resume skips restarting because playback is started by getLiveEvent; later
        // resumes restart the stream stopped in onStop. onNewIntent sets the flag back to true so
        // a switched event is not restarted before it loads.
        if(isFirstResumed) {
            isFirstResumed = false;
        }else{
            playMGCLive.reStart();
        }
    }

    private boolean isFirstResumed=true;

    private MagicLivePlayer playMGCLive;
    /**
     * Does nothing; visibility changes on page switches are handled by mOnPageChangeListener.
     */
    private TabPageIndicator.OnTabSelectedListener onTabSelecteListener=new TabPageIndicator.OnTabSelectedListener() {
        @Override
        public void onTabSelected(int position) {

        }
    };

    private String[] tabTitles;
    private int mCurrentItem=0;

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener(){

        @Override
        public void onPageScrollStateChanged(int arg0) {


        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {


        }

        @Override
        public void onPageSelected(int position) {
            // The comment bar belongs to the chat page, which initViewForUserBean adds at index 0,
            // so it is shown only there.
            if(position==0){
                docommentlayout.setVisibility(View.VISIBLE);
            }else{
                docommentlayout.setVisibility(View.GONE);
            }
        }

    };

    private ConnectivityManager mConnectivityManager;
    private NetworkInfo netInfo;

    /**
     * Countdown remaining in milliseconds; a task with duration 5 gives 5*60*1000 = 300000,
     * lowered by 1000 on each tick.
     */
    private int time;
    /**
     * onGiftClicked refuses to act while this is false.
     */
    private boolean isNetConnect = true;

    private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                netInfo = mConnectivityManager.getActiveNetworkInfo();

                // With an active network, message 3 restarts a countdown paused by message 2; the
                // network type branches only hold notes and change nothing.
                if (netInfo != null && netInfo.isAvailable()) {
                    isNetConnect = true;
                    handler.sendEmptyMessage(3);
                    String name = netInfo.getTypeName();

                    if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        //WiFi网络
                    } else if (netInfo.getType() == ConnectivityManager.TYPE_WIMAX) {
                        //wimax网络
                    } else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                        //有线网络
                    } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        //移动数据
                    }
                } else {
                    // No active network: message 2 pauses the countdown and marks it as removed.
                    isNetConnect = false;
                    handler.sendEmptyMessage(2);
                    // 无网络
                }
            }
        }

    };

    /**
     * True only after message 2 paused the countdown; message 3 restarts only when set, so a
     * connectivity broadcast while already counting does not post a second runnable.
     */
    private boolean isRemove = false;

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Stops the countdown and, if it was still running, shows the break icon and
                // clears both timer labels.
                case 1:
                    handler.removeCallbacks(runnable);
                    if (time > 0) {
                        iv_gift.setAsyncCacheImage(mTask.icon_break, R.drawable.btn_live_finish_gift);
                        timer.setText("");
                        lay_timer.setText("");

                    }
                    break;
                case 2:
                    // Setting selected makes the next runnable tick switch both icons back to the
                    // running icon.
                    if (time > 0) {
                        iv_gift.setSelected(true);
                        lay_gift.setSelected(true);
                        iv_gift.setAsyncCacheImage(mTask.icon_break, R.drawable.btn_live_finish_gift);
                        timer.setText("");
                        lay_timer.setText("");
                    }
                    handler.removeCallbacks(runnable);
                    isRemove = true;
                    break;
                case 3:
                    // Restart is skipped when no task is loaded or the countdown was not paused by
                    // message 2.
                    if (mTask != null) {
                        if (isRemove) {
                            isRemove = false;
                            // The restart begins from the full duration, not from the time left;
                            // duration 3 gives 180000 ms.
                            time = mTask.duration * 60 * 1000;
                            handler.post(runnable);
                            LogTools.e("Time_handleMessage", "" + time);
                        }
                    }
                default:
            }
            super.handleMessage(msg);
        }
    };
    /**
     * One countdown tick per second: while time is positive it shows the formatted time and
     * reschedules itself; at zero it shows the reward icon and stops rescheduling.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            if (time > 0) {
                // Only the first tick after a start or a pause sees the icons selected; it clears
                // them and loads the task icon, and later ticks skip this branch.
                if (iv_gift.isSelected()) {
                    iv_gift.setSelected(false);
                    lay_gift.setSelected(false);
                    iv_gift.setAsyncCacheImage(mTask.icon, R.drawable.btn_live_gift_close);
                    lay_gift.setAsyncCacheImage(mTask.icon, R.drawable.btn_live_gift_close);
                }
                String sTime = SVideoLayout.time2String(time);
                LogTools.e("Time1", "" + time);
                timer.setText(sTime);
                lay_timer.setText(sTime);
                // The value is shown before it is lowered, so from 2000 the labels read 2000 then
                // 1000 ms, and the tick after that reaches the reward branch; a full duration
                // takes duration*60 ticks.
                time -= 1000;

                LogTools.e("Time2", "" + time);
                handler.postDelayed(this, 1 * 1000);
                LogTools.e("Time3", "" + time);
            } else {
                // Reward state: icons selected again and labels empty; onGiftClicked treats time
                // <= 0 as claimable.
                iv_gift.setSelected(true);
                lay_gift.setSelected(true);
                iv_gift.setAsyncCacheImage(mTask.icon_reward, R.drawable.btn_live_gift_open);
                lay_gift.setAsyncCacheImage(mTask.icon_reward, R.drawable.btn_live_gift_open);
                timer.setText("");
                lay_timer.setText("");
            }
        }
    };

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        // Inflated without a parent; the returned view is handed to the base class.
        View view=getLayoutInflater().inflate(R.layout.activity_liveroom, null);
        return view;
    }

    /**
     * Must run before any listener setup in initView, since those steps use the fields assigned
     * here.
     */
    private void assignViews(){
        viewInputMask=findViewById(R.id.viewInputMask);
        playMGCLive=(MagicLivePlayer)findViewById(R.id.playMGCLive);
        dragContentView=(RelativeLayout)findViewById(R.id.drag_content_view);
        indicator=(TabPageIndicator)findViewById(R.id.indicator);
        viewPager=(ViewPager)findViewById(R.id.view_pager);
        layoutVideoAuthorInfo=(VideoAuthorInfoView)findViewById(R.id.layout_video_author_info);
        rlSend=(LinearLayout)findViewById(R.id.rl_send);
        etComment = (MyEditText)findViewById(R.id.et_comment);
        btnSubmitComment = (Button)findViewById(R.id.btn_submit_comment);
        docommentlayout = findViewById(R.id.docommentlayout);
        v_layer_4_reply = findViewById(R.id.v_layer_4_reply);

        rl_gift = (RelativeLayout)findViewById(R.id.rl_gift);
        iv_gift = (AsyncImageView)findViewById(R.id.iv_gift);
        // These two views live inside the player layout (R.layout.player_live), so they also show
        // in fullscreen. Both icons start selected, which the first countdown tick treats as "not
        // yet running".
        lay_gift = (AsyncImageView) playMGCLive.findViewById(R.id.lay_gift);
        lay_gift.setSelected(true);
        iv_gift.setSelected(true);
        timer = (TextView)findViewById(R.id.timer);
        lay_timer = (TextView)playMGCLive.findViewById(R.id.lay_timer);
    }

    @Override
    public void initView() {
        super.initView();

        // Keeps the window on while shown, alongside the wake lock.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        assignViews();
        getNavigationBar().setVisibility(View.GONE);

        // The mask is raised above other views so that, while the keyboard is open, a tap on it
        // reaches onClick and hides the keyboard.
        if(viewInputMask!=null){
            viewInputMask.setClickable(true);
            viewInputMask.bringToFront();
        }

        btnSubmitComment.setOnClickListener(this);
        etComment.setOnClickListener(this);

        etComment.setMaxLength(MAX_COUNT);
        etComment.setLengthLimitEnableView(btnSubmitComment, 1);
        etComment.setHint(R.string._live_danmu_hint);

        if(viewInputMask!=null) {
            viewInputMask.setOnClickListener(this);
        }
        setOnSoftInputListener();
        // The touch layer is shown by setOnSoftInputListener when the keyboard opens; a down touch
        // hides the layer and the input method and consumes the event, other actions are not
        // consumed.
        v_layer_4_reply.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                List<Object> list = new ArrayList<>();
                list.add(view);
                list.add(motionEvent);
                // Passes the view and event to MobileDispatcher.monitorListener before the touch
                // is handled.
                MobileDispatcher.monitorListener(list, "com/selnomex/ui/LiveRoomAty$4", "onTouch",
                        "onTouch(Landroid/view/View;Landroid/view/MotionEvent;)Z");
                boolean handled = false;
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    v_layer_4_reply.setVisibility(View.GONE);
                    AndroidUtils.hideInputMethod(that);
                    handled = true;
                }
                return handled;
            }
        });


        // Gift sending panel, toggled by the ibn_gift button; its target and author are filled in
        // initViewForUserBean.
        gsv=(GiftSendView)findViewById(R.id.gsv);
        gsv.setGiftFrom(1);
        gsv.setOnDismissListener(new GiftSendView.OnDismissListener(){
            @Override
            public void onDismiss() {
            }
        });
        // Two gift entry points: ibn_gift toggles the send panel, rl_gift claims the countdown
        // gift.
        findViewById(R.id.ibn_gift).setOnClickListener(this);
        rl_gift.setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        // If the author extra is missing, the event is fetched first to learn its user before
        // building the pages; a failed fetch leaves the room through goLeavingAty.
        eventId=getIntent().getStringExtra(EventId);
        userBean=(UserBean)getIntent().getParcelableExtra(AUTHOR_KEY);
        if(userBean==null){
            LiveEngine.getLiveEvent(eventId, new OnRequestListener<LiveEventResponse>() {
                @Override
                public void loadDataSuccess(LiveEventResponse liveEventResponse) {
                    if(liveEventResponse!=null && liveEventResponse.data!=null){
                        LiveEvent event=liveEventResponse.data.live;
                        if(event!=null){
                            userBean=event.user;
                            initViewForUserBean();
                        }
                    }else{
                        // A null response or null data leaves the room; data without a live event
                        // leaves the screen unchanged.
                        onGetErrorResponse(-2,getString(R.string._live_get_none,eventId));
                    }
                }

                @Override
                public void loadDataError(Throwable t) {
                    onGetErrorResponse(-2,getString(R.string._live_get_none,eventId));
                }

                public void onGetErrorResponse(int errCode, String errMsg){
                    goLeavingAty();
                }
            });
        }else{
            initViewForUserBean();
        }
    }

    private void initViewForUserBean(){
        // Needs a non-null userBean, since it reads nickname and user_id.
        tabTitles=getResources().getStringArray(R.array._live_tab_title);

        fragmentsList = new ArrayList<Fragment>();
        chatFragment = new LiveChatFragment();
        // The first event load and playback are handed to the chat fragment as its init runnable
        // rather than started here.
        chatFragment.setInitDataRunanble(new Runnable() {
            @Override
            public void run() {
                getLiveEvent(eventId);
            }
        });

        // The anchor fragment is reused if it already exists; the chat fragment is always new.
        if(anchorFragment==null) {
            anchorFragment = new LiveAnchorFragment();
        }
        anchorFragment.update(userBean);
        if(chatFragment!=null){
            // Welcome line of type 2 with the author's nickname, or an empty string when it is
            // null.
            LiveDanMu liveDanMu=new LiveDanMu(2, getString(R.string._live_welcome_chat,userBean.nickname==null?"":userBean.nickname));
            liveDanMu.nickname=userBean.nickname;
            chatFragment.updateChatContent(liveDanMu);
        }

        fragmentsList.add(chatFragment);
        fragmentsList.add(anchorFragment);
        // Page order matters: index 0 is chat, which onPageSelected and onFullscreen use to decide
        // the comment bar's visibility.
        fragmentsList.add(GiftTopFragment.newInstance(userBean.user_id));

        viewPager.setAdapter(new MyFragmentPagerAdapter<Fragment>(getSupportFragmentManager(), fragmentsList));
        viewPager.setCurrentItem(0);
        // A limit of 3 with three pages keeps all of them alive while switching.
        viewPager.setOffscreenPageLimit(3);

        indicator.setViewPager(viewPager, tabTitles);
        indicator.setOnTabSelectedListener(onTabSelecteListener);
        indicator.setOnPageChangeListener(mOnPageChangeListener);

        playMGCLive.setParentActivity(that);
        playMGCLive.setListener(this);
        // Uses the current isLand, which stays false until an event response sets it, so the first
        // size is width by width*9/16.
        resizePlayer(false);
        playMGCLive.initBarrage(eventId);

        findViewById(R.id.ibn_gift).setVisibility(View.VISIBLE);
        // Points the gift panel at this event and its author.
        gsv.setTargetId(eventId);
        if(userBean!=null){
            gsv.setAuthorId(userBean.user_id);
        }
    }

    private GiftSendView gsv;
    /**
     * 选择是否显示GiftView
     * @return 是否显示
     */
    public boolean toggleGiftView() {
        // gsv.toggle() returns true when the panel is now shown; it then receives the fullscreen
        // state and the keyboard is closed, otherwise the panel is explicitly hidden. Returns
        // whether it is shown.
        boolean show = false;
        if (gsv.toggle()) {
            gsv.setScreenStateChange(playMGCLive.isFullScreen());
            AndroidUtils.hideInputMethod(that);
            show = true;
        } else {
            hideGiftView();
        }

        return show;
    }

    private void hideGiftView() {
        gsv.show(false);
    }

    /**
     *请求登录
     */
    public void toLogin(final int value){
        // The value is copied into the LoginResultEvent posted after login, and onEventMainThread
        // uses it to pick the action to resume: 14 resumes a comment, 15 reloads gift task state.
        MiGuLoginSDKHelper helper = new MiGuLoginSDKHelper(this, false, new PostLoginResult() {

            @Override
            public void postLoginResultType(boolean isSuccess) {
                LoginResultEvent loginResultEvent=new LoginResultEvent(isSuccess);
                loginResultEvent.login_result_callback=value;
                EventBus.getDefault().post(loginResultEvent);
            }
        });
    }

    private RelativeLayout dragContentView;

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard(EditText et) {
        // Also hides the input mask; any exception is ignored.
        try {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm != null) {
                imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                if(viewInputMask!=null) {
                    viewInputMask.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Set from the event orientation: empty or "portrait" gives false, "landscape" gives true, any
     * other value keeps the previous value.
     */
    private boolean isLand;

    public Size calcPlayerSize(boolean fullscreen){
        Size screenSize=AndroidUtils.getScreenSize(that);
        LogTools.e(TAG, "screenSize:w=" + screenSize.width + ",h=" + screenSize.height);
        // Fullscreen returns -1 by -1, which layout params read as MATCH_PARENT in both
        // directions.
        if(fullscreen){
            LogTools.e(TAG, "fullscreen:w=" + screenSize.width + ",h=" + screenSize.height);
            screenSize.width=screenSize.height=-1;
        }else if(isLand){
            LogTools.e(TAG, "island:w="+screenSize.width+",h="+screenSize.height);
            // For landscape events the 16:9 box is based on the shorter screen side: on 1080x1920
            // and on 1920x1080 both give 1080x607 (1080*9/16 = 607.5, truncated).
            if(screenSize.height>screenSize.width) {
                screenSize = new Size(screenSize.width, (int) (screenSize.width * 9.0f / 16.0f));
            }else{
                screenSize = new Size(screenSize.height, (int) (screenSize.height * 9.0f / 16.0f));
            }
        }else{
            // Portrait events use the full width: a 1080-wide screen gives 1080x607.
            screenSize=new Size(screenSize.width, (int)(screenSize.width*9.0f/16.0f));
        }
        return screenSize;
    }

    public void updateViewSize(View view,int width,int height){
        // Assumes the view sits in a RelativeLayout; when it has no params yet, new wrap-content
        // params are made and then overwritten.
        RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)view.getLayoutParams();
        if(lp==null){
            lp=new RelativeLayout.LayoutParams(-2,-2);
        }
        lp.width=width;
        lp.height=height;
        view.setLayoutParams(lp);
    }

    private void resizePlayer(boolean fullscreen){
        Size playerSize=calcPlayerSize(fullscreen);
        updateViewSize(playMGCLive, playerSize.width, playerSize.height);
        LogTools.i(TAG,"resizePlayer: fullscreen:"+fullscreen+", playerSize:"+playerSize.width+"x"+playerSize.height);
    }

    /**
     * Last seen height of dragContentView; 0 means no baseline yet.
     */
    private int dragHeight=0;

    /**
     * 点击发送评论按钮
     */
    private void submitComment() {
        // Checks run in order: blank text, text over MAX_COUNT, not logged in (login with code 14,
        // resumed in onEventMainThread), live already finished (input cleared, keyboard closed),
        // and only then sending.
        String content = etComment.getText().toString();
        if (content == null || content.trim().equals("")) {
            CommonUnity.showToast(that, R.string._Danmu_Must_Not_Empty);
        }else if(content.length() > MAX_COUNT){
            CommonUnity.showToast(that, R.string._Danmu_Length_Limit);
        } else {
            if(!UserCenter.isLogin()) {
                toLogin(14);
            }else if(playMGCLive!=null && playMGCLive.getIsFinished()){
                etComment.setText("");
                hideKeyboard(etComment);
                Toast.makeText(that, R.string._live_error_live_finish, Toast.LENGTH_SHORT).show();
            }else{
                submitComment(content);
            }
        }
    }

    private void submitComment(String content){
        // The loading view and disabled button are undone in sendResult; on failure the text is
        // kept so it can be sent again.
        setLoadingView();
        btnSubmitComment.setEnabled(false);

        if(playMGCLive!=null){
            // The nickname is null when no user is signed in.
            playMGCLive.sendBarrage(eventId, content, UserCenter.user() != null ? UserCenter.user().nickname : null, new MagicLivePlayer.SendDanmuCallback() {
                @Override
                public void sendResult(boolean result) {
                    hideLoadingView();
                    btnSubmitComment.setEnabled(true);
                    if(result){
                        etComment.setText("");
                        hideKeyboard(etComment);
                    }else{
                        showToast(R.string._live_danmu_send_fail);
                    }
                }
            });
        }
    }

    private void getLiveEvent(final String eventId){
        LiveEngine.getLiveEvent(eventId, new OnRequestListener<LiveEventResponse>() {
            @Override
            public void loadDataSuccess(LiveEventResponse liveEventResponse) {
                if(liveEventResponse!=null && liveEventResponse.data!=null){
                    // Any response with data resets the retry budget.
                    retryCount=0;
                    LiveEvent event=liveEventResponse.data.live;
                    // The task is replaced, possibly with null, and any running countdown is
                    // cancelled before the new state is applied.
                    mTask = liveEventResponse.data.task;//保存任务
                    handler.removeCallbacks(runnable);
                    if(event!=null){
                        mEvent = event;
                        userBean=event.user;

                        if(anchorFragment==null) {
                            anchorFragment = new LiveAnchorFragment();
                        }
                        anchorFragment.update(userBean);
                        chatFragment.update(userBean);

                        LogTools.i(TAG, "orientation:" + mEvent.orientation);
                        if(TextUtils.isEmpty(mEvent.orientation) || "portrait".equals(mEvent.orientation)){
                            isLand=false;
                        }else if("landscape".equals(mEvent.orientation)){
                            isLand=true;
                        }
                        LogTools.e(TAG, "isLand:" + isLand);

                        // A finished event marks the player finished, sends message 1 to the
                        // player's handler and leaves the room; an offline event only sends
                        // message 2.
                        if ("finish".equals(event.state)) {
                            playMGCLive.setIsFInished(true);
                            playMGCLive.getHandler().sendEmptyMessage(1);
                            goLeavingAty();
                        }else if("offline".equals(event.state)){
                            playMGCLive.getHandler().sendEmptyMessage(2);
                        }

                        // With a task, the timer and gift area are shown and the countdown is
                        // reset to full duration; it runs only for a logged-in user with chances
                        // left, otherwise a static icon is shown (out-of-chances or login) with
                        // empty labels.
                        if(liveEventResponse.data.task != null){
                            playMGCLive.setShowTimer(true);
                            rl_gift.setVisibility(View.VISIBLE);
                            time = liveEventResponse.data.task.duration * 60 * 1000;
                            chance = liveEventResponse.data.task.chance;
                            if(UserCenter.isLogin()) {
                                if (chance > 0) {
                                    handler.post(runnable);
                                    LogTools.e("Time_getEvent", "" + time);
                                } else {
                                    iv_gift.setAsyncCacheImage(mTask.icon_out, R.drawable.btn_live_finish_gift);
                                    lay_gift.setAsyncCacheImage(mTask.icon_out, R.drawable.btn_live_finish_gift);
                                    timer.setText("");
                                    lay_timer.setText("");
                                }
                            }else{
                                iv_gift.setAsyncCacheImage(mTask.icon_login, R.drawable.btn_live_finish_gift);
                                lay_gift.setAsyncCacheImage(mTask.icon_login, R.drawable.btn_live_finish_gift);
                                timer.setText("");
                                lay_timer.setText("");
                            }
                        }

                        // When setEvent returns false, playback starts from the event's rtmp url
                        // and LiveEngine.livePlay is called; otherwise nothing more happens here.
                        if(!playMGCLive.setEvent(event)){
                            playMGCLive.startPlay(event.rtmp_url);
                            LiveEngine.livePlay(eventId,null);
                            LogTools.i(TAG, "url:" + event.rtmp_url);
                        }
                        // Returning here skips the error path below, which is reached only when
                        // the response, its data or the live event is null.
                        return;
                    }
                }
                onGetErrorResponse(-2,getString(R.string._live_get_none,eventId));
            }

            @Override
            public void loadDataError(Throwable t) {
                LogTools.e(TAG, "t:" + t.getMessage());
                // The no-argument Handler binds to the looper of the thread running this callback
                // and reissues the whole request after 200 ms.
                if(retryCount<MaxRetryCount*25){
                    Handler handerRetry=new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            getLiveEvent(eventId);
                        }
                    };
                    handerRetry.sendEmptyMessageDelayed(0,200);
                    retryCount++;
                }else{
                    onGetErrorResponse(-2,getString(R.string._live_get_none,eventId));
                }
            }

            public void onGetErrorResponse(int errCode, String errMsg){
                goLeavingAty();
            }
        });
    }

    private void goLeavingAty(){
        // Guarded by isFinishing so a second call after finish does nothing.
        if(!isFinishing()) {
            // Opens the live list screen with the author from the original intent, logs the leave
            // event and finishes.
            LiveEngine.startLiveActivity(this,null, (UserBean) getIntent().getParcelableExtra(AUTHOR_KEY));
            MgAgent.onEvent(this, "live_back_clicked", mEvent == null ? "content is null" : mEvent.event_id+"/"+(mEvent.user == null ? "userInfoIsNull" : mEvent.user.user_id), 9);
            finish();
        }
    }

    private void doReport() {
        // One dialog instance is reused across reports; its text and listener are reset on each
        // call.
        if(dialog == null){
            dialog = new ConfirmDialog(that);
        }
        dialog.setMessage(getString(R.string._report_dialog)).setPositiveButton(R.string._report).setNegativeButton(android.R.string.cancel);
        dialog.setOnClickListener(new ConfirmDialog.OnClickListener() {
            @Override
            public void onClick(ConfirmDialog noticeDialog, int button) {
                switch (button) {
                    // Button 1 opens the report screen with this event id and a flag marking it as
                    // live.
                    case 1:
                        WXIntent intent = new WXIntent(getPackageName(), ReportAty.class);
                        intent.putExtra("vedio_id", eventId);
                        intent.putExtra("isLiving", true);//正在直播
                        startPluginActivity(intent);
                        break;

                    default:

                        break;
                }
            }

        });
        dialog.show();
        MgAgent.onEvent(this, "live_report_clicked", mEvent == null ? "content is null" : mEvent.event_id+"/"+(mEvent.user == null ? "userInfoIsNull" : mEvent.user.user_id), 1);
    }

    @Override
    public void onReportClicked() {
        doReport();
    }

    @Override
    public boolean wouldFullscreen(MagicLivePlayer player, boolean fullscreen) {
        return true;
    }

    @Override
    public void onFullscreen(MagicLivePlayer player, boolean fullscreen) {
        // Entering fullscreen forces landscape only for landscape events, hides the comment bar
        // and page content, closes the keyboard and sizes the player to match parent.
        if (fullscreen) {
            if(isLand) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
            }
            docommentlayout.setVisibility(View.GONE);
            dragContentView.setVisibility(View.GONE);
            hideKeyboard(etComment);
            resizePlayer(true);
        } else {
            // Leaving fullscreen always returns to portrait and restores the comment bar only if
            // the chat page is current.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
            if(viewPager.getCurrentItem()==0) {
                docommentlayout.setVisibility(View.VISIBLE);
            }else{
                docommentlayout.setVisibility(View.GONE);
            }
            dragContentView.setVisibility(View.VISIBLE);
            resizePlayer(false);
        }
    }

    @Override
    public void onPlayStart(MagicLivePlayer player) {
    }

    @Override
    public void onPlayStop(MagicLivePlayer player) {
    }

    @Override
    public void onBackClicked() {
        // A back press inside the player first leaves fullscreen; only in normal view does it log
        // and finish.
        if (playMGCLive.isFullScreen()) {
            playMGCLive.setFullScreen(false);
        } else {
            MgAgent.onEvent(this, "live_back_clicked", mEvent == null ? "content is null" : mEvent.event_id+"/"+(mEvent.user == null ? "userInfoIsNull" : mEvent.user.user_id), 9);
            finish();
        }
    }

    @Override
    public void onDanmuReceive(LiveDanMu danMu) {
        if(chatFragment!=null) {
            chatFragment.updateChatContent(danMu);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Tapping the input shows the mask so a tap outside can close the keyboard.
            case R.id.et_comment:
                MgAgent.onEvent(this, "danmu_input_clicked", mEvent == null ? "content is null" : mEvent.event_id + "/" + (mEvent.user == null ? "userInfoIsNull" : mEvent.user.user_id), 1);
                if (viewInputMask != null) {
                    viewInputMask.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.viewInputMask:
                hideKeyboard(etComment);
                break;

            case R.id.rl_gift:
                onGiftClicked();
                break;

            case R.id.ibn_gift:
                toggleGiftView();
                break;

            case R.id.btn_submit_comment:
                MgAgent.onEvent(this, "danmu_send_clicked", mEvent == null ? "content is null" : mEvent.event_id+"/"+(mEvent.user == null ? "userInfoIsNull" : mEvent.user.user_id), 1);
                // A user banned from commenting gets a message instead of sending; the same check
                // is repeated in login case 14.
                if(UserCenter.user() !=null && UserCenter.user().bans!=null && UserCenter.user().bans.comment){
                    CommonUnity.showToast(this,R.string.account_bans);
                }else {
                    submitComment();
                }
                break;
        }
    }

    @Override
    public void onGiftClicked() {
        // Checks run in order: no network, not logged in (login with code 15), no chances left,
        // still counting on a running live (shows the time left), countdown done (claim),
        // otherwise a live-finished message.
        if (isNetConnect) {
            if (UserCenter.isLogin()) {
                if(chance <= 0){
                    showToast("好桑心，今天领奖次数已达上限，明天再来吧~");
                }else if(time > 0 && !playMGCLive.getIsFinished()){
                    showToast("各单位注意，" + SVideoLayout.time2String(time) + "后礼物就要开启啦！");
                }else if(time <= 0){
                    LiveEngine.liveGift(eventId, mTask.id, new OnRequestListener<LiveGiftResponse>() {
                        @Override
                        public void loadDataSuccess(LiveGiftResponse liveGiftResponse) {
                            // Resets time and lowers chance first; with a complete response both
                            // are then set from the server, otherwise the lowered values stay and
                            // no dialog or restart follows.
                            time = mTask.duration*60*1000;
                            chance --;
                            if (liveGiftResponse != null && liveGiftResponse.data != null && liveGiftResponse.data.task != null && liveGiftResponse.data.item != null) {
                                LiveGiftItem liveGiftItem = liveGiftResponse.data.item;
                                chance = liveGiftResponse.data.task.chance;
                                time = mTask.duration*60*1000;

                                final ConfirmDialog confirmDialog = new ConfirmDialog(LiveRoomAty.this, true, true, liveGiftItem.description);
                                confirmDialog.setPositiveButton(getString(R.string.get_gift)).setMessage(liveGiftItem.title, true);
                                confirmDialog.setOnClickListener(new ConfirmDialog.OnClickListener() {
                                    @Override
                                    public void onClick(ConfirmDialog noticeDialog, int button) {
                                        switch (button) {
                                            case 1:
                                                confirmDialog.dismiss();
                                                break;

                                            default:
                                                break;
                                        }
                                    }
                                });
                                confirmDialog.setCanceledOnTouchOutside(false);
                                confirmDialog.show();

                                // A new countdown starts only while the event is not finished and
                                // chances remain; with none left the gift icon becomes unclickable
                                // and shows the out-of-chances image.
                                if(!mEvent.state.equals("finish") && chance > 0){
                                    handler.post(runnable);
                                }else if(chance <= 0) {
                                    iv_gift.setClickable(false);
                                    lay_gift.setSelected(false);
                                    iv_gift.setAsyncCacheImage(mTask.icon_out, R.drawable.btn_live_finish_gift);
                                    lay_gift.setAsyncCacheImage(mTask.icon_out, R.drawable.btn_live_finish_gift);
                                    timer.setText("");
                                    lay_timer.setText("");
                                }
                            }
                        }
                        @Override
                        public void loadDataError(Throwable t) {
                            showToast("领取失败，请稍后再试哦！");
                        }
                    });
                }else if(playMGCLive.getIsFinished()) {
                    showToast(R.string.live_finish);
                }
            }else{
                toLogin(15);
            }
        }else{
            showToast("网络中断，请确定连网后再试哦!");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in order: close the gift panel, then leave fullscreen, then default
        // behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            if (gsv.isShown()) {
                hideGiftView();
                return true;
            } else if (playMGCLive.isFullScreen()) {
                playMGCLive.setFullScreen(false);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     *登录结果回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN )
    public void onEventMainThread( Event event) {
        // Runs on the main thread; only successful LoginResultEvents are acted on: 13 sends the
        // player's comment, 14 resumes submitComment, 15 reloads the event to refresh task state
        // now that the user is logged in.
        if(event!=null && event instanceof LoginResultEvent){
            LoginResultEvent e=(LoginResultEvent)event;
            //判断登陆是否成功
            if(e.isSuccess){
                switch (e.login_result_callback){
                    case 13:
                        playMGCLive.doSubmitComment();
                        break;
                    case 14:
                        if(UserCenter.user().bans!=null && UserCenter.user().bans.comment){
                            CommonUnity.showToast(this, R.string.account_bans);
                        }else{
                            submitComment();
                        }
                        break;
                    case 15:
                        // Refreshes only the task, chance and countdown; the player and fragments
                        // are not touched.
                        LiveEngine.getLiveEvent(eventId, new OnRequestListener<LiveEventResponse>() {
                            @Override
                            public void loadDataSuccess(LiveEventResponse liveEventResponse) {
                                if (liveEventResponse != null && liveEventResponse.data != null) {
                                    mTask = liveEventResponse.data.task;
                                    handler.removeCallbacks(runnable);
                                    if(liveEventResponse.data.task != null){
                                        playMGCLive.setShowTimer(true);
                                        rl_gift.setVisibility(View.VISIBLE);
                                        time = liveEventResponse.data.task.duration * 60 * 1000;
                                        chance = liveEventResponse.data.task.chance;
                                        if(chance > 0) {
                                            handler.post(runnable);
                                        }else {
                                            iv_gift.setAsyncCacheImage(mTask.icon_out, R.drawable.btn_live_finish_gift);
                                            lay_gift.setAsyncCacheImage(mTask.icon_out, R.drawable.btn_live_finish_gift);
                                            timer.setText("");
                                            lay_timer.setText("");
                                        }
                                    }
                                }else{
                                    onGetErrorResponse(-2,getString(R.string._live_get_none,eventId));
                                }
                            }

                            @Override
                            public void loadDataError(Throwable t) {
                                LogTools.e(TAG, "t:" + t.getMessage());
                                // Failures retry through getLiveEvent, a full reload, sharing the
                                // same retryCount budget.
                                if(retryCount<MaxRetryCount*25){
                                    Handler handerRetry=new Handler(){
                                        @Override
                                        public void handleMessage(Message msg) {
                                            super.handleMessage(msg);
                                            getLiveEvent(eventId);
                                        }
                                    };
                                    handerRetry.sendEmptyMessageDelayed(0,200);
                                    retryCount++;
                                }else{
                                    onGetErrorResponse(-2,getString(R.string._live_get_none,eventId));
                                }
                            }

                            public void onGetErrorResponse(int errCode, String errMsg){
                                goLeavingAty();
                            }
                        });
                        break;
                }

            }
        }
    }

    private void setOnSoftInputListener(){
        // Detects the soft keyboard from height changes: a drop of more than 100 px shows the
        // touch layer, a rise of more than 100 px hides it; 1500 to 800 shows it, 800 to 1500
        // hides it.
        dragContentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // While hidden, as in fullscreen, the baseline is cleared so the next visible
                // layout takes a fresh height.
                if(dragContentView.getVisibility()!= View.VISIBLE){
                    dragHeight=0;
                    return;
                }
                int h=dragContentView.getHeight();
                if(h>0) {
                    if(dragHeight==0){
                        dragHeight=h;
                    }
                    if(dragHeight!=h){
                        if(dragHeight-h>100) {
                            v_layer_4_reply.setVisibility(View.VISIBLE);
                        }else if(h-dragHeight>100){
                            v_layer_4_reply.setVisibility(View.GONE);
                        }
                        dragHeight=h;
                    }
                }
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogTools.i(TAG, "onNewIntent...");
        LogTools.i(TAG, "eventId前:"+eventId+";eventId后:"+intent.getStringExtra(EventId));
        // Needs a non-null eventId; the same id is ignored, a different one switches the room
        // without recreating the activity.
        if (!eventId.equals(intent.getStringExtra(EventId))) {
            setIntent(intent);
            eventId = intent.getStringExtra(EventId);
            // Prevents the next onResume from restarting the previous stream before the new event
            // loads.
            isFirstResumed=true;
            playMGCLive.setEventId(eventId);
            if (chatFragment != null) {
                // The chat is emptied and shows a connecting line until the new event arrives.
                chatFragment.clear();
                LiveDanMu connectingDanmu=new LiveDanMu(1, getString(R.string._live_danmu_connecting));
                chatFragment.updateChatContent(connectingDanmu);
            }
            playMGCLive.resetPlayerLayout();
            retryCount=0;
            getLiveEvent(eventId);
        }
    }

    /**
     * Acquired in onCreate and again in onResume after onStop released it; released in onStop and
     * onDestroy. ON_AFTER_RELEASE keeps the screen on a little after release.
     */
    private PowerManager.WakeLock mWakeLock = null;
    //获取电源管理器对象
    private void lockScreen(){
        // The lock is created only when none exists, but acquire runs on every call; unlockScreen
        // releases it and drops the reference so the next call makes a new one.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_BRIGHT_WAKE_LOCK,TAG);
        }
        mWakeLock.acquire();
    }
    private void unlockScreen(){
        if(mWakeLock !=null) mWakeLock.release();
        mWakeLock=null;
    }
}
