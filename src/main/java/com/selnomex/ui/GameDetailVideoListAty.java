/*
 * Shows one game's detail screen: a draggable header with cover, icon, description, subscribe
 * toggle and download button, above a tab pager of video, live and fan fragments. onCreateView
 * starts the video category request, whose result is stored in the static videoCategory field and
 * broadcast as a VideoCategoryEvent. initData starts the game request, whose success fills the
 * header, the share button and the download state. Download callbacks on the button are mirrored
 * into downloadStatus, downloadProgress and the paused flag, and are shown through
 * updateDownloadUI. initDownloadOrOpenGame rebuilds that state from the download manager and the
 * installed packages on load and on each resume, and initView must run before initData because
 * initData uses the pager and indicator that initView finds.
 */
package com.selnomex.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidex.widget.asyncimage.AsyncImageView;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.makeramen.RoundedImageView;
import com.zendarel.colm.MgAgent;
import com.zendarel.yiyue.R;
import com.zendarel.yiyue.migu.MiGuLoginSDKHelper;
import com.zendarel.yiyue.migu.PostLoginResult;
import com.zendarel.youplay.download.DownloadManager;
import com.zendarel.youplay.download.bean.DownloadTaskInfo;
import com.zendarel.youplay.download.network.MyDownloadListener;
import com.selnomex.adapter.MyFragmentPagerAdapter;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.BaseResponse;
import com.selnomex.bean.GameBean;
import com.selnomex.bean.GameBeanResponse;
import com.selnomex.bean.VideoCategory;
import com.selnomex.bean.VideoCategoryResponse;
import com.selnomex.bean.event.DoSubscribeEvent;
import com.selnomex.bean.event.LoginResultEvent;
import com.selnomex.bean.event.VideoCategoryEvent;
import com.selnomex.bean.event.base.DownloadStartEvent;
import com.selnomex.bean.event.base.Event;
import com.selnomex.enums.DownloadState;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.ui.base.BaseLoadingAty;
import com.selnomex.ui.fragment.DresserOfGameFansFragment;
import com.selnomex.ui.fragment.LiveAndReplayListFragment;
import com.selnomex.ui.fragment.VideoFragment;
import com.selnomex.ui.interfaces.IRefreshable;
import com.selnomex.util.AndroidUtils;
import com.selnomex.util.CommonUnity;
import com.selnomex.util.DownloadUtils;
import com.selnomex.util.ImageUitls;
import com.selnomex.util.StringUtils;
import com.selnomex.util.Utility;
import com.selnomex.widget.DownloadButton;
import com.selnomex.widget.DragTopLayout;
import com.selnomex.widget.ExpandableTextView;
import com.selnomex.widget.NavigationBar;
import com.selnomex.widget.TopNavigationTabIndicator.TabPageIndicator;
import com.selnomex.widget.util.ListenerEx;
import com.umeng.analytics.MobclickAgent;
import com.velnerix.dynamicload.BasePluginFragmentActivity;
import com.velnerix.dynamicload.internal.WXIntent;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GameDetailVideoListAty extends BaseLoadingAty {

    /**
     * Page name passed to MgAgent.onPageStart and onPageEnd in onResume and onPause.
     */
    private final String TAG = GameDetailVideoListAty.class.getSimpleName();

    public static final String VideoItemId = "videoItemID";
    public static final String IsHideHeader = "isHideHeader";
    public static final String GameAutoAction = "gameAutoAction";
    private static final String AUTO_ACTION_DOWNLOAD = "download";
    public static final  String KEY_GAME_TAG = "game_tag";

    /**
     * Static flag recording that the user has interacted, by swiping tabs, tapping the
     * description, or tapping subscribe or cancel. The runnable checks it before toggling the
     * header. onCreateView resets it, and being static it is shared by every instance of this
     * screen.
     */
    public static boolean hasAction = false;
    /**
     * Read from a boolean resource in onCreateView. When false, setHeadViewData never shows the
     * download button, and the auto-download click and the permission retry are both skipped.
     */
    private boolean isDownLoadable = false;
    /**
     * Holds the GameAutoAction extra. Only the value "download" has any effect, in
     * setHeadViewData.
     */
    private String gameAutoAction = "";

    private ViewPager mPager;
    private TabPageIndicator indicator;
    private MyFragmentPagerAdapter myFragmentPagerAdapter;
    private String[] tabTitles ;

    private View header;
    private DragTopLayout drag_layout;
    private LinearLayout top_view;

    private AsyncImageView aiv_game_cover;
    private RoundedImageView riv_icon;
    private TextView tv_name;
    private TextView tv_apk_size;
    private ImageView ic_offline;
    private ExpandableTextView expand_text_view;
    private ImageView iv_attention;
    private DownloadButton btn_download;
    private LinearLayout ll_progress;
    private TextView tv_progress;
    private ProgressBar pb_progress;
    private ImageView iv_download_cancel;

    private GameBean gameBean;
    private Fragment dresserFragment;
    private Fragment videoFragment;
    private Fragment liveFragment;
    private Fragment replayFragment;
    private ArrayList<Fragment> fragmentsList;
    /**
     * Static so that other code can read the latest list. It is nulled in onCreateView and set
     * only when a response carries a non-empty list.
     */
    public static  ArrayList<VideoCategory> videoCategory;//视频赛事列表
    private String gameId;
    /**
     * Mirrors the download lifecycle: WAITING in onPending, START in onRunning, DOWNLOADING in
     * onProgress, PAUSING in onStop, FINISH on completion or when a package file is found, an
     * error state in onError, and back to PREPARING on cancel. onProgress and onStop branch on it.
     */
    private DownloadState downloadStatus = DownloadState.PREPARING;
    private boolean downloadSts;//true:暂停了；false:没有暂停
    /**
     * Written by updateDownloadUI before its post and by initDownloadOrOpenGame. onError treats 0
     * as nothing downloaded yet and shows the size line instead of the progress row.
     */
    private int downloadProgress;//下载进度

    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, so
     * updateDownloadUI posts run on the UI thread even when download callbacks arrive elsewhere.
     */
    private Handler handler = new Handler();
    /**
     * Toggles the header only while no user action has been recorded. Exceptions from the drag
     * layout are printed and swallowed.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                if(!hasAction)
                    drag_layout.toggleTopView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Opens the screen for a game id without a tag by delegating with a null tag. The context must
     * be a BasePluginFragmentActivity, or the cast throws ClassCastException.
     */
    public static void startGameDetailVideoListAty(Context context, String game_id){
        startGameDetailVideoListAty(context, game_id, null);
    }

    /**
     * Puts the tag extra only when it is non-empty, so setHeadViewData sees null and falls back to
     * showing the package size.
     */
    public static void startGameDetailVideoListAty(Context context, String game_id, String gameTag){
        WXIntent intent = new WXIntent(HomeAty.PACKAGE_NAME, GameDetailVideoListAty.class);
        intent.putExtra(VideoItemId, game_id);
        if(!StringUtils.isEmpty(gameTag))
            intent.putExtra(KEY_GAME_TAG, gameTag);
        ((BasePluginFragmentActivity)context).startPluginActivity(intent);
    }

    /**
     * Same as the tagged starter, but it also sets GameAutoAction to "download". setHeadViewData
     * turns that into a programmatic click on the download button once the game record has loaded.
     */
    public static void startGameDetailVideoListAtyAutoStart(Context context, String gameId, String gameTag){
        WXIntent intent = new WXIntent(HomeAty.PACKAGE_NAME, GameDetailVideoListAty.class);
        intent.putExtra(VideoItemId, gameId);
        if(!StringUtils.isEmpty(gameTag))
            intent.putExtra(KEY_GAME_TAG, gameTag);
        intent.putExtra(GameAutoAction, AUTO_ACTION_DOWNLOAD);
        ((BasePluginFragmentActivity)context).startPluginActivity(intent);
    }

    /**
     * Carries IsHideHeader instead of a tag. When it is true, initView toggles the top view once
     * during setup.
     */
    public static void startGameDetailVideoListAty(Context context, String game_id,boolean isHideHeader){
        WXIntent intent = new WXIntent(HomeAty.PACKAGE_NAME, GameDetailVideoListAty.class);
        intent.putExtra(VideoItemId, game_id);
        intent.putExtra(IsHideHeader, isHideHeader);
        ((BasePluginFragmentActivity)context).startPluginActivity(intent);
    }

    /**
     * Registers on the default EventBus before delegating to super. Together with the unregister
     * in onDestroy, this keeps both subscriber methods live for the activity's lifetime.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);

    }

    /**
     * Returns the screen layout, inflated without a parent. It also starts the category request,
     * passing the user token when someone is logged in and null otherwise.
     */
    @Override
    protected View onCreateView(Bundle savedInstanceState) {

        isDownLoadable = getResources().getBoolean(R.bool.isDownLoadable);
        hideEmptyView();

        // These statics outlive any single activity, so they are reset here; otherwise values left
        // by an earlier instance would remain.
        videoCategory = null;
        hasAction = false;
        gameId = getIntent().getStringExtra(VideoItemId);
        //请求视频分类列表
        HttpManager.loadData("get", Url.HOSTNAME + "videos/categories", HttpManager.getGameAttentionParams(UserCenter.user() == null ? null : UserCenter.user().ut, gameId, null), new OnRequestListener() {
            @Override
            public void loadDataSuccess(Object response) {
                // The cast holds because VideoCategoryResponse.class is passed as the response
                // type. A missing or empty list leaves videoCategory null and posts no event, and
                // a request error is ignored.
                VideoCategoryResponse videoCategoryResponse = (VideoCategoryResponse) response;
                if(videoCategoryResponse.data != null && videoCategoryResponse.data.categories != null && !videoCategoryResponse.data.categories.isEmpty()){
                    videoCategory = videoCategoryResponse.data.categories;
                    EventBus.getDefault().post(new VideoCategoryEvent(videoCategoryResponse.data.categories));
                }
            }
            @Override
            public void loadDataError(Throwable errorMsg) {

            }
        }, VideoCategoryResponse.class);

        return that.getLayoutInflater().inflate(R.layout.activity_gamedetailvideolist, null);
    }

    /**
     * Runs on the main thread. It acts only on a LoginResultEvent whose callback code is 4, the
     * code set by the subscribe click's login path. It then retries the subscribe toggle, choosing
     * the unsubscribe URL when the game is already subscribed. Nothing happens unless a user is
     * logged in and gameBean has loaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        if (event instanceof LoginResultEvent ) {
            int result_call_back = ((LoginResultEvent)event).login_result_callback;
            switch (result_call_back){

                case 4:
                    if (UserCenter.user() != null && gameBean != null)
                        doGameAttention(UserCenter.user().ut, gameBean, gameBean.subscribed ? Url.HOSTNAME + "user/opt/unsubscribe-game" : Url.HOSTNAME + "user/opt/subscribe-game");
                    break;
            }
        }
    }

    /**
     * Stores the percentage at once, then posts the view changes. For example, DownUIInfo(45,
     * GONE, VISIBLE) sets the bar to 45, the text to "45%", hides the size line and shows the
     * progress row.
     */
    private void updateDownloadUI(final DownUIInfo info) {
        downloadProgress = info.progress;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The bar and text change only when the progress row will be visible, so a hidden
                // row keeps its old values. The runnable reads the field rather than
                // info.progress, so queued posts all show the latest stored value.
                if (info.progressVisibility == View.VISIBLE) {
                    pb_progress.setProgress(downloadProgress);
                    tv_progress.setText(downloadProgress + "%");
                }
                tv_apk_size.setVisibility(info.apkSizeVisibility);
                ll_progress.setVisibility(info.progressVisibility);
            }
        });
    }

    /**
     * Builds the tabs in the order video, live, fans, and tabTitles must list its titles in that
     * same order. mPager and indicator must already be set by initView.
     */
    @Override
    public void initData() {
        tabTitles = getResources().getStringArray(R.array._game_detail_tab_title);
        fragmentsList = new ArrayList<>();
        dresserFragment = new DresserOfGameFansFragment();
        videoFragment = new VideoFragment();
        // The live fragment is built with gameId, which onCreateView and initView read from the
        // intent before this runs.
        liveFragment = LiveAndReplayListFragment.newInstance(gameId);
        fragmentsList.add(videoFragment);
        fragmentsList.add(liveFragment);
        fragmentsList.add(dresserFragment);
        myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),fragmentsList);
        mPager.setAdapter(myFragmentPagerAdapter);
        mPager.setCurrentItem(0);
        indicator.setViewPager(mPager, tabTitles);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any scroll state change counts as user action and stops the automatic header
                // toggle.
                hasAction = true;//页面滑动响应完毕
            }
        });
        indicator.setOnTabSelectedListener(new TabPageIndicator.OnTabSelectedListener() {

            @Override
            public void onTabSelected(int position) {
                // Selecting a tab asks the fragment at that index to refresh, through the
                // bounds-checked refresh helper.
                refresh(position);
            }
        });

        //请求网络
        setLoadingView();
        // Requests the game record. The token is null for a guest, and the result is handled by
        // loadGameBeanRequestListener.
        HttpManager.loadData("get", Url.HOSTNAME + "games/" + gameId,
                HttpManager.getEmptyParams(UserCenter.user() == null ? null : UserCenter.user().ut),
                loadGameBeanRequestListener, GameBeanResponse.class);
    }

    /**
     * Returning from the stopped state refreshes whichever tab is visible.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        refresh(mPager.getCurrentItem());
    }

    /**
     * Ignores a null list, an out-of-range index and fragments that do not implement IRefreshable.
     * For example, position 3 with three fragments does nothing.
     */
    private void refresh(int position) {
        if (null != fragmentsList && position >= 0 && position < fragmentsList.size()) {
            Fragment fragment = fragmentsList.get(position);
            if (null != fragment && fragment instanceof IRefreshable) {
                ((IRefreshable)fragment).refresh();
            }
        }
    }

    /**
     * Hides the base navigation bar and adopts the one in this layout, then builds the header and
     * sets up the drag layout. The header needs top_view, so top_view is found before initHead
     * runs.
     */
    @Override
    public void initView() {
        getNavigationBar().setVisibility(View.GONE);
        NavigationBar navigationBar = (NavigationBar)findViewById(R.id.navigation_bar_new);
        navigationBar.setVisibility(View.VISIBLE);
        setNavigationBar(navigationBar);
        setTitle(R.string._game_detail_default_title);
        gameId = getIntent().getStringExtra(VideoItemId);
        gameAutoAction = getIntent().getStringExtra(GameAutoAction);
        drag_layout = (DragTopLayout) findViewById(R.id.drag_layout);
        top_view = (LinearLayout) findViewById(R.id.top_view);
        initHead();

        indicator = (TabPageIndicator)findViewById(R.id.indicator);
        mPager = (ViewPager) findViewById(R.id.view_pager);

        //盖上滑动渐变
        drag_layout.setOverDrag(false);
        // The bar starts with the open colours. onSliding blends from this collapsed background
        // toward the open one as the header is dragged.
        titleBgColor4Close = getResources().getColor(R.color.main_color);
        getNavigationBar().setBackgroundColor(TITLE_BG_COLOR_4_OPEN);
        getNavigationBar().setTitleTextColor(TITLE_TEXT_COLOR_4_OPEN);
        // The header collapses only down to the title bar height, so the navigation bar keeps its
        // space.
        drag_layout.setCollapseOffset(getResources().getDimensionPixelOffset(R.dimen.title_height));
        drag_layout.listener(new DragTopLayout.SimplePanelListener() {

            @Override
            public void onSliding(float ratio) {
                // blendARGB returns the first colour at ratio 0 and the second at 1. At ratio 0.5,
                // each ARGB channel is the midpoint of the collapsed and open values.
                int currentBgColor = ColorUtils.blendARGB(titleBgColor4Close, TITLE_BG_COLOR_4_OPEN, ratio);
                int currentTitleColor = ColorUtils.blendARGB(TITLE_TEXT_COLOR_4_CLOSE, TITLE_TEXT_COLOR_4_OPEN, ratio);
                getNavigationBar().setBackgroundColor(currentBgColor);
                getNavigationBar().setTitleTextColor(currentTitleColor);
            }
        });
        // Applied last, after the drag layout is configured, so the toggle uses the collapse
        // offset and listener set above.
        if (getIntent().getBooleanExtra(IsHideHeader, false)) {
            drag_layout.toggleTopView();
        }

    }


        /**
         * Inflates the header, wires its widgets and listeners, and adds it to top_view at full
         * width.
         */
        private void initHead() {
            header = View.inflate(that, R.layout.item_game_detail_header, null);
            aiv_game_cover = (AsyncImageView) header.findViewById(R.id.aiv_game_cover);
            riv_icon = (RoundedImageView) header.findViewById(R.id.riv_icon);

            // One listener serves both the cover and the icon, so both are greyed when the game is
            // offline.
            AsyncImageView.ImageListener imageListener = getImageListener();
            aiv_game_cover.setImageListener(imageListener);
            riv_icon.setImageListener(imageListener);
            tv_name = (TextView) header.findViewById(R.id.tv_name);
            tv_apk_size = (TextView) header.findViewById(R.id.tv_apk_size);
            ic_offline = (ImageView) header.findViewById(R.id.ic_offline);
            expand_text_view = (ExpandableTextView) header.findViewById(R.id.expand_text_view);
            // Before the description expands or collapses, a user action is recorded and the drag
            // layout is flagged. After the change, the flag is cleared.
            expand_text_view.setmExpandTVTnterceptor(new ExpandableTextView.ExpandTVTnterceptorListener() {
                @Override
                public void before() {
                    hasAction = true;//停止自动上滑操作
                    drag_layout.setExpandableTextViewGrigger(true);
                }

                @Override
                public void after() {
                    drag_layout.setExpandableTextViewGrigger(false);
                }
            });
            iv_attention = (ImageView) header.findViewById(R.id.iv_attention);
            ll_progress = (LinearLayout) header.findViewById(R.id.ll_progress);
            tv_progress = (TextView) header.findViewById(R.id.tv_progress);
            pb_progress = (ProgressBar) header.findViewById(R.id.pb_progress);
            btn_download = (DownloadButton) header.findViewById(R.id.btn_download);
            iv_download_cancel = (ImageView) header.findViewById(R.id.iv_download_cancel);

        /* Button Click Listener */
            btn_download.setDownloadStateListener(new DownloadButton.OnDownloadStateListener() {
                // shouldStart always answers false and onInstall does nothing. A storage
                // permission request sets isRequestPermission, so onStoragePermissionsResult can
                // replay the click once permission arrives.
                @Override
                public boolean shouldStart(boolean shouldStart) {
                    return false;
                }

                @Override
                public void onInstall(String gameId) {

                }

                @Override
                public void onRequestStoragePermission() {
                    isRequestPermission = true;
                }
            });

            // Returns false only when gameBean says the game is downloadable. A null gameBean and
            // every non-downloadable path return true.
            btn_download.setOnButtonClickListener(new DownloadButton.OnButtonClickListener() {
                @Override
                public boolean onClick(View v) {
                    // Cleared on each click, so only a permission request raised by this click is
                    // replayed.
                    isRequestPermission = false;
                    /* WHEN USER CLICK THE DOWNLOAD BUTTON */
                    //判断是否接入游游的SDK。如果是，直接打开，不走底层逻辑
                    if (gameBean != null) {
                        if (!gameBean.is_download) {
                            // A non-downloadable game is opened directly when its package has the
                            // SDK. Otherwise it goes to a helper package through a deep link, or,
                            // when the helper is missing, to a web page in WebBrowserAty.
                            if (Utility.isAppContainsSDK(GameDetailVideoListAty.this, gameBean.package_id)) {
                                AndroidUtils.openApp(GameDetailVideoListAty.this, gameBean.package_id);
                            }else {
                                if (AndroidUtils.checkApkExist(GameDetailVideoListAty.this, "com.zendarel.youplay.assistant")) {
                                    Intent yplay = new Intent("android.intent.action.VIEW", Uri.parse("yplaya://0/" + gameBean.package_id));
                                    yplay.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(yplay);
                                } else {
                                    WXIntent intent = new WXIntent(HomeAty.PACKAGE_NAME, WebBrowserAty.class);
                                    intent.putExtra("title", getResources().getString(R.string._download_tool_aty_title));
                                    intent.putExtra("url", Url.LIVE_TOOL);
                                    startPluginActivity(intent);
                                }
                            }
                        } else {
                            return false;
                        }
                    }
                    return true;
                }
            });

            // Each callback updates the button, the analytics, the header UI and downloadStatus in
            // step, so the later callbacks can tell a first start from a resume.
            btn_download.setDownloadListener(new MyDownloadListener(that.getClass().getName()) {

                @Override
                public void onPending() {
                    btn_download.updateByState(190);

                    // A pending download starts the bar at 0, hides the size line and shows the
                    // progress row.
                    updateDownloadUI(new DownUIInfo(0, View.GONE, View.VISIBLE));

                    // STATE
                    downloadStatus = DownloadState.WAITING;
                }

                @Override
                public void onRunning() {
                    //暂停->继续的情况
                    if (downloadSts) {
                        MgAgent.onEvent(that, "DownLoadGameResume", gameId, 8);
                        downloadSts = false;
                    } else {
                        MgAgent.onEvent(that, "DownLoadGame", gameId, 1);
                    }

                    btn_download.updateByState(192);
                    // Reuses the stored percentage, so a resumed download shows where it stopped
                    // until the next onProgress.
                    updateDownloadUI(new DownUIInfo(downloadProgress, View.GONE, View.VISIBLE));

                    //STATE
                    downloadStatus = DownloadState.START;
                    //EVENT
                    EventBus.getDefault().post(new DownloadStartEvent(gameId));
                }

                @Override
                public void onProgress(long currentBytes, long totalBytes) {
                    // Progress is ignored while PAUSING or PREPARING, so late progress after a
                    // stop or cancel does not reshow the row.
                    if (downloadStatus != DownloadState.PAUSING && downloadStatus != DownloadState.PREPARING) {
                        //暂停->继续的情况
                        if (downloadSts) {
                            MgAgent.onEvent(that, "DownLoadGameResume", gameId, 8);
                            downloadSts = false;
                        } else if (downloadStatus != DownloadState.START && downloadStatus != DownloadState.DOWNLOADING) {
                            MgAgent.onEvent(that, "DownLoadGame", gameId, 1);
                        }

                        // Utility.getProgress turns the byte counts into the percentage shown, and
                        // the state then becomes DOWNLOADING.
                        updateDownloadUI(new DownUIInfo(Utility.getProgress(currentBytes, totalBytes), View.GONE, View.VISIBLE));

                        //STATE
                        downloadStatus = DownloadState.DOWNLOADING;
                    }
                }

                @Override
                public void onStop() {
                    btn_download.updateByState(193);
                    // In PREPARING only the button state changes, and no pause is logged or
                    // recorded.
                    if (downloadStatus == DownloadState.PREPARING) {
                        //可能在onPending方法中进行了网络请求用于获取下载地址，而该请求异步回调之前，用户停止了当前下载。
                    } else {
                        MgAgent.onEvent(that, "DownLoadGamePause", gameId, 1);
                        // Marks the download as paused, so the next onRunning or onProgress logs a
                        // resume.
                        downloadSts = true;
                        updateDownloadUI(new DownUIInfo(downloadProgress, View.GONE, View.VISIBLE));

                        //STATE
                        downloadStatus = DownloadState.PAUSING;
                    }
                }

                @Override
                public void onError(int errorType) {
                    String toast = "";
                    String statisToast = "";
                    // default is written first, but Java still matches 496 to 499 to their own
                    // cases. Any other code falls to default, giving the unknown-exception state
                    // and message.
                    switch (errorType) {
                        default:
                            downloadStatus = DownloadState.ERROR_UNKNOWN_EXCEPTION;

                            toast = getString(R.string._download_error_unknown_exception);
                            statisToast = getString(R.string._download_error_unknown_exception);
                            MgAgent.onEvent(that, "DownLoadGameError", "Error" + gameId + "/" + statisToast, 8);
                            break;
                        case 496:
                            downloadStatus = DownloadState.ERROR_NETWORK_FAILED;

                            toast = getString(R.string._download_error_network_failed);
                            statisToast = getString(R.string._download_error_network_failed);
                            MgAgent.onEvent(that, "DownLoadGameError", "Error" + gameId + "/" + statisToast, 8);
                            break;
                        case 498:
                            downloadStatus = DownloadState.ERROR_INSUFFICIENT_SPACE;

                            toast = getString(R.string._download_error_insufficient_space);
                            statisToast = getString(R.string._download_error_insufficient_space);
                            MgAgent.onEvent(that, "DownLoadGameError", "Error" + gameId + "/" + statisToast, 8);
                            break;
                        case 499:
                            downloadStatus = DownloadState.ERROR_NO_NETWORK;

                            toast = getString(R.string._download_error_no_network);
                            statisToast = getString(R.string._download_error_no_network);
                            MgAgent.onEvent(that, "DownLoadGameError", "Error" + gameId + "/" + statisToast, 8);
                            break;
                        case 497:
                            downloadStatus = DownloadState.ERROR_SDCARD_UNAVAILABLE;

                            toast = getString(R.string._download_error_sdcard_unavailable);
                            statisToast = getString(R.string._download_error_sdcard_unavailable);
                            MgAgent.onEvent(that, "DownLoadGameError", "Error" + gameId + "/" + statisToast, 8);
                            break;
                    }

                    // The raw error code is passed through to the button.
                    btn_download.updateByState(errorType);
                    showToast(toast);
                    // With nothing downloaded, the size line returns. Otherwise the progress row
                    // stays at the last percentage, for example 37%.
                    if (downloadProgress == 0) {
                        updateDownloadUI(new DownUIInfo(0, View.VISIBLE, View.GONE));
                    } else {
                        updateDownloadUI(new DownUIInfo(downloadProgress, View.GONE, View.VISIBLE));
                    }
                }

                // A cancel resets the header to the size line at 0 and returns the state to
                // PREPARING, so the next run starts from scratch.
                @Override
                public void onCancel(String downloadId) {
                    btn_download.updateByState(-100);

                    MgAgent.onEvent(that, "DownLoadGameCancle", gameId, 1);
                    updateDownloadUI(new DownUIInfo(0, View.VISIBLE, View.GONE));
                    //STATE
                    downloadStatus = DownloadState.PREPARING;
                }

                @Override
                public void onFinish(String dlDestination) {
                    btn_download.updateByState(200);
                    MgAgent.onEvent(that, "DownLoadGame_end", gameId, 5);

                    // Installs the package for the version in gameBean, then shows 100 with the
                    // size line visible and the progress row hidden.
                    AndroidUtils.installGameApp(that, gameId, gameBean.package_version);
                    updateDownloadUI(new DownUIInfo(100, View.VISIBLE, View.GONE));

                    //STATE
                    downloadStatus = DownloadState.FINISH;
                }
            });

            // One shared listener handles both the cancel and the subscribe taps.
            iv_download_cancel.setOnClickListener(clickListener);
            iv_attention.setOnClickListener(clickListener);
            header.setOnClickListener(this);
            top_view.addView(header, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

    /**
     * Needs a non-null gameBean; its only caller invokes it right after assigning the loaded
     * record.
     */
    private void setHeadViewData() {
            expand_text_view.setText(getString(R.string._game_detail_game_info, gameBean.description, gameBean.package_size, gameBean.developer, gameBean.package_version));

        aiv_game_cover.setAsyncCacheImage(gameBean.cover, R.drawable.ic_banner_default);
        riv_icon.setAsyncCacheImage(gameBean.icon, R.drawable.ic_game_default);
        tv_name.setText(gameBean.name);

        //不可下载且带有游戏标签时，显示标签，否则显示大小
        String gameTag = getIntent().getStringExtra(KEY_GAME_TAG);
        // A downloadable game always shows its size. A non-downloadable game shows the launch tag
        // when there is one, for example "Beta", and otherwise the size.
        if (gameBean.is_download || TextUtils.isEmpty(gameTag)) {
            tv_apk_size.setText(getString(R.string._game_detail_game_size, gameBean.package_size));
        } else {
            tv_apk_size.setText(gameTag);
        }

        //是否在线
        if (!gameBean.is_online) {
            ic_offline.setVisibility(View.VISIBLE);
        } else {
            ic_offline.setVisibility(View.GONE);
        }
        //是否能下载
        if (gameBean.is_download) {
            // When isDownLoadable is false, the button's visibility is left as the layout set it.
            if (isDownLoadable) {
                btn_download.setVisibility(View.VISIBLE);
                btn_download.setGame(gameBean);
                btn_download.update();
            }
        } else {
            // For non-downloadable games, API 21 and above get the plain download caption, and
            // older versions hide the button. initDownloadOrOpenGame repeats this rule.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (isDownLoadable) {
                    btn_download.setVisibility(View.VISIBLE);
                    btn_download.setText(getResources().getString(R.string._btn_download));
                }
            } else {
                btn_download.setVisibility(View.GONE);
            }
        }

        //是否能订阅
        if (gameBean.is_subscribe) {
            iv_attention.setVisibility(View.VISIBLE);
            if (gameBean.subscribed) {
                iv_attention.setSelected(true);
            } else {
                iv_attention.setSelected(false);
            }
        } else {
            iv_attention.setVisibility(View.GONE);
        }

        //运行时刷新游戏状态
        initDownloadOrOpenGame();

        // The auto download clicks only for the "download" extra, with the button visible and
        // downloads enabled.
        if (AUTO_ACTION_DOWNLOAD.equals(gameAutoAction) && btn_download.getVisibility() == View.VISIBLE && isDownLoadable) {
            btn_download.performClick();
        }
    }

    @NonNull
    private AsyncImageView.ImageListener getImageListener() {
        return new AsyncImageView.ImageListener() {
            @Override
            public void onImageRemotePre(String uri, int flag) {

            }

            @Override
            public void onImageRemoteProgressUpdate(String uri, int percent) {

            }

            @Override
            public void onImageRemoteCompleted(String uri, boolean success) {

            }

            @Override
            public void onImageLocalPre(String uri) {

            }

            @Override
            public Bitmap onImageLocalBitmap(String uri, Bitmap bitmap) {
                // Reads gameBean when a local bitmap is decoded. Offline games get a grey copy,
                // matching the offline badge.
                if (!gameBean.is_online) {
                    return ImageUitls.getGrayBitmap(bitmap);
                }
                return bitmap;
            }

            @Override
            public void onImageLocalCompleted(String uri, boolean success) {

            }
        };
    }

    /* LISTENER FROM THE HTTPMANAGER */
    OnRequestListener loadGameBeanRequestListener = new OnRequestListener() {
        @Override
        public void loadDataSuccess(Object response) {
            // Only status 0 fills the screen. Other statuses and request errors leave the default
            // title and an empty header.
            GameBeanResponse data = (GameBeanResponse) response;
            if (data.status == 0) {
                gameBean = data.data;
                setTitle(gameBean.name);
                setHeadViewData();

                // Built after gameBean is set, because the share listener is created from it.
                onInitShareBtn();
            }
        }

        @Override
        public void loadDataError(Throwable errorMsg) {

        }
    };

    /**
     * The caller picks the URL from the current subscribed flag, and the request carries
     * UserCenter.user().user_id, so a logged-in user is required. Local state changes only in the
     * response handler.
     */
    public void doGameAttention(String ut, final GameBean item, String gameAttentionUrl) {
        HttpManager.loadData("post", gameAttentionUrl, HttpManager.getGameAttentionParams(ut, gameId, UserCenter.user().user_id), new OnRequestListener() {
            @Override
            public void loadDataSuccess(Object response) {
                // On status 0 the local flag and the icon selection flip, a toast is shown, both
                // analytics agents log the change, and DoSubscribeEvent is posted.
                if (((BaseResponse) response).status == 0) {
                    if (item.subscribed) {
                        item.subscribed = false;
                        iv_attention.setSelected(false);
                        CommonUnity.showToast(that, R.string._game_detail_cancel_subscribe);
                        MgAgent.onEvent(GameDetailVideoListAty.this, "unSubscribe", item.game_id, 1);

                        MobclickAgent.onEvent(that, "unSubscribe", gameBean.package_id);
                    } else {
                        item.subscribed = true;
                        iv_attention.setSelected(true);
                        CommonUnity.showToast(that, R.string._game_detail_subscribe_success);
                        MgAgent.onEvent(GameDetailVideoListAty.this, "Subscribe", item.game_id, 1);

                        MobclickAgent.onEvent(that, "Subscribe", gameBean.package_id);
                    }
                    EventBus.getDefault().post(new DoSubscribeEvent());
                } else if (getString(R.string._game_detail_error_subscribed).equals(((BaseResponse) response).errmsg)) {
                    // A server message equal to the _game_detail_error_subscribed string forces
                    // the local state to subscribed, so the icon matches the server.
                    item.subscribed = true;
                    iv_attention.setSelected(true);
                    showToast(((BaseResponse)response).errmsg);
                } else {
                    showToast(((BaseResponse)response).errmsg);
                }
            }

            @Override
            public void loadDataError(Throwable ex) {
                if (that != null) {
                    // The flag is unchanged after a failure, so not subscribed means a subscribe
                    // attempt failed and subscribed means an unsubscribe failed.
                    if (!item.subscribed) {
                        showToast(R.string._game_detail_subscribe_failure);
                    } else {
                        showToast(R.string._game_detail_cancel_subscribe_failure);
                    }
                    MgAgent.onEvent(GameDetailVideoListAty.this, !item.subscribed ? "SubscribeError" : "unSubscribeError", "Error" + item.game_id + "/" + ex.getMessage(), 1);
                }
            }
        }, BaseResponse.class);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Receives any Boolean posted on the default bus, on the posting thread, and passes it to the
     * drag layout's touch mode.
     */
    @Subscribe
    public void onEvent(Boolean enable){
        drag_layout.setTouchMode(enable);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(that);
        MgAgent.onPageStart(TAG);
        //更新UI， 包括按钮文本和进度条的显示，防止网络请求下拉，本地状态已更新问题
        if (gameBean != null ) {
            // Re-reads the download and install state on each resume, because it may have changed
            // while the screen was hidden.
            initDownloadOrOpenGame();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(that);
        MgAgent.onPageEnd(TAG);
    }


    @Override
    public void onDestroy() {
        // Pending image loads are cancelled before the views go away. The null checks cover a
        // destroy before initHead ran.
        if (aiv_game_cover != null) {
            aiv_game_cover.cancelLoadImage();
        }
        if (riv_icon != null) {
            riv_icon.cancelLoadImage();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /* SHARE LISTENER  激活显示分享按钮*/
    private void onInitShareBtn() {
        // Checks two share-target packages. The share icon appears only when at least one is
        // installed, and both flags are passed to ListenerEx.
        boolean isQQInstall = Utility.isApkInstalled(GameDetailVideoListAty.this, "com.tencent.mobileqq");
        boolean isWXInstall = Utility.isApkInstalled(GameDetailVideoListAty.this, "com.tencent.mm");

        if (!isQQInstall && !isWXInstall) {
            hideRightView(true);
        } else {
            getNavigationBar().setRightIcon(R.drawable.ic_game_share, new ListenerEx(that, isQQInstall, isWXInstall, false).createSharingButtonListener(gameBean));
            hideRightView(false);
        }
    }

    /* IF LOCATION FILE EXITS, OPEN, OTHERWISE, DOWNLOAD   更新显示上次游戏暂停时的进度*/
    private void initDownloadOrOpenGame() {
        // Sets the button and header from local facts only. These are the task the download
        // manager holds for gameId, whether the package is installed, whether it needs an update,
        // and whether a package file exists for the listed version.
        if (gameBean != null) {
            if (!gameBean.is_download) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    //按钮内容
                    btn_download.setText(getResources().getString(R.string._btn_download));
                } else {
                    btn_download.setVisibility(View.GONE);
                }
            } else {
                // 可下载
                DownloadTaskInfo gameDownloadTaskInfo = DownloadManager.Default(that).queryDownloadTaskByDownloadId(gameId);
                //游戏可下载，按钮可监听点击，更新按钮内容
                if (btn_download != null && isDownLoadable) {
                    // The button is refreshed before the checks below, so its caption follows the
                    // manager's task.
                    btn_download.update();
                }
                // 检查应用是否已安装
                if ((gameDownloadTaskInfo == null || gameDownloadTaskInfo.isSuccess()) && AndroidUtils.checkApkExist(that, gameBean.package_id)) {

                    // For an installed package, FINISH is set only when an update is needed and
                    // the package file for the listed version exists. In every other case
                    // downloadStatus is left unchanged.
                    if (AndroidUtils.needUpdate(that, gameBean.package_id, gameBean.package_version)) {
                        //检查是否存在安装包
                        File appFile = DownloadUtils.getGameAppFile(that, gameId, gameBean.package_version);
                        if (appFile.exists()) {
                            downloadStatus = DownloadState.FINISH;
                        }
                    }
                } else {
                    //检查是否存在安装包
                    File appFile = DownloadUtils.getGameAppFile(that, gameId, gameBean.package_version);
                    // Outside the installed case, an existing package file, or a successful task
                    // whose total equals the file length, counts as finished.
                    if (appFile.exists() || (gameDownloadTaskInfo != null && gameDownloadTaskInfo.isSuccess() && gameDownloadTaskInfo.dlTotalBytes == appFile.length())) {
                        downloadStatus = DownloadState.FINISH;
                    } else {
                        //应用安装有问题，重置初状态。
                        downloadProgress = 0;

                        // 检查应用是否被删除/卸载
                        if (gameDownloadTaskInfo != null) {
                            // 完成下载却没有安装包
                            if (!appFile.exists() && gameDownloadTaskInfo.isSuccess()) {
                                // A finished task with no package file returns to PREPARING with
                                // the size line visible.
                                downloadStatus = DownloadState.PREPARING;
                                //获取下载管理器实例
                                DownloadManager.Default(that);
                                updateDownloadUI(new DownUIInfo(downloadProgress, View.VISIBLE, View.GONE));
                            } else {
                                //区分是下载中还是暂停// update the game download progress
                                if (gameDownloadTaskInfo.dlTotalBytes > 0) {
                                    // For example, 31457280 of 125829120 bytes gives 25. A total
                                    // of 0 skips the division and leaves progress at 0.
                                    downloadProgress = (int) (gameDownloadTaskInfo.dlCurrentBytes * 100.0 / gameDownloadTaskInfo.dlTotalBytes);
                                }
                                //如果不是下载中
                                if (!gameDownloadTaskInfo.isRunning()) {

                                    //尚未下载任何数据
                                    if (gameDownloadTaskInfo.dlCurrentBytes == 0) {
                                        // A stopped task with no bytes looks like a fresh
                                        // download. With some bytes, it shows the paused
                                        // percentage.
                                        updateDownloadUI(new DownUIInfo(downloadProgress, View.VISIBLE, View.GONE));
                                    } else {
                                        //已暂停，显示进度
                                        updateDownloadUI(new DownUIInfo(downloadProgress, View.GONE, View.VISIBLE));
                                    }
                                } else {
                                    // A running task shows its progress and is marked DOWNLOADING,
                                    // so onProgress does not log a new start.
                                    updateDownloadUI(new DownUIInfo(downloadProgress, View.GONE, View.VISIBLE));
                                    downloadStatus = DownloadState.DOWNLOADING;
                                }
                            }
                        } else {
                            // With no task at all, the header shows the size line and progress 0.
                            updateDownloadUI(new DownUIInfo(downloadProgress, View.VISIBLE, View.GONE));
                        }
                    }
                }
            }
        }
    }

    // 订阅游戏和取消下载的点击处理
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes the clicked view to MobileDispatcher.monitorListener, together with fixed
            // class and method descriptor strings, before handling the click.
            MobileDispatcher.monitorListener(new ArrayList<Object>() {{
                add(v);
            }}, "com/selnomex/ui/GameDetailVideoListAty$13", "onClick", "onClick(Landroid/view/View;)V");

            // Every tap through this listener stops the automatic header toggle.
            hasAction = true;//停止自动上滑操作
            switch (v.getId()) {

                case R.id.iv_attention:
                    //点击游戏关注

                    if (gameBean != null) {
                        //判断用户是否绑定手机号
                        if (UserCenter.isLogin()) {

                            // A logged-in user without a binding is sent to binding, and a bound
                            // user toggles the subscription.
                            if (!UserCenter.isBinding()) {
                                UserCenter.toBinding(GameDetailVideoListAty.this);
                            } else {
                                GameDetailVideoListAty.this.doGameAttention(UserCenter.user().ut, gameBean, gameBean.subscribed ? Url.HOSTNAME + "user/opt/unsubscribe-game" : Url.HOSTNAME + "user/opt/subscribe-game");
                            }
                        } else {
                            // For a guest, the login helper's result is posted as a
                            // LoginResultEvent with code 4, which onEventMainThread turns into the
                            // subscribe toggle.
                            MiGuLoginSDKHelper miGuLoginSDKHelper = new MiGuLoginSDKHelper(GameDetailVideoListAty.this, false,new PostLoginResult() {

                                @Override
                                public void postLoginResultType(boolean isLogin) {
                                    LoginResultEvent event = new LoginResultEvent(isLogin);
                                    event.login_result_callback = 4;
                                    EventBus.getDefault().post(event);
                                }
                            });
                        }
                    }

                    break;
                case R.id.iv_download_cancel:
                    //删除该游戏
                    if (gameBean.url != null) {
                        // Cancel acts only when the game has a download URL. It resets the button,
                        // the header and the state, then cancels the manager's task for gameId.
                        btn_download.updateByState(-100);
                        MgAgent.onEvent(that, "DownLoadGameCancle", gameId, 1);

                        updateDownloadUI(new DownUIInfo(0, View.VISIBLE, View.GONE));

                        //STATE
                        downloadStatus = DownloadState.PREPARING;

                        DownloadManager.Default(that).cancel(gameId);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Acts only when the download button itself asked for storage access. Granted access replays
     * the click, and denied access shows a toast. The flag is cleared either way, and the result
     * is always true.
     */
    @Override protected boolean onStoragePermissionsResult(boolean granted) {
        if (isRequestPermission) {
            if (granted) {
                if (btn_download != null && isDownLoadable) {
                    btn_download.performClick();
                }
            } else {
                showToast(R.string._permission_sdcard_denied_download_game);
            }
            isRequestPermission = false;
        }
        return true;
    }

    /**
     * Set by onRequestStoragePermission and cleared on each click and after each permission
     * result.
     */
    private boolean isRequestPermission = false;
    private int TITLE_TEXT_COLOR_4_OPEN = 0xffffff;
    private int TITLE_TEXT_COLOR_4_CLOSE = 0xffffffff;
    /**
     * Background colour of the navigation bar at the fully open drag position, a translucent
     * black.
     */
    private int TITLE_BG_COLOR_4_OPEN = 0x4c000000;
    /**
     * Set in initView from the main_color resource and used as the collapsed end of the blend.
     */
    private int titleBgColor4Close;
    public static final int DOGAMEATTENTION = 100;
    /**
     * Value holder passed to updateDownloadUI. The visibilities take the View constants, as the
     * NavigationBar.Visibility annotation marks.
     */
    private static final class DownUIInfo {
        /** 进度 */
        public int progress;

        /** 显示[大小]的控件。{@link View#VISIBLE}、{@link View#INVISIBLE}、{@link View#GONE} */
        @NavigationBar.Visibility
        public int apkSizeVisibility;
        /** 显示[进度]的控件。{@link View#VISIBLE}、{@link View#INVISIBLE}、{@link View#GONE} */
        @NavigationBar.Visibility
        public int progressVisibility;

        /**
         * Leaves every field 0, which for the two visibility fields equals View.VISIBLE.
         */
        public DownUIInfo() {
        }

        public DownUIInfo(int progress, @NavigationBar.Visibility int apkSizeVisibility, @NavigationBar.Visibility int progressVisibility) {
            this.progress = progress;
            this.apkSizeVisibility = apkSizeVisibility;
            this.progressVisibility = progressVisibility;
        }
    }

}
