/*
 * Shows and drives the lifecycle of one game download. updateByState maps a download status code
 * to one of the ACTION_ modes, and updateByAction stores that mode and posts the matching text,
 * color, background and visibility. The click handler then does whatever the current mode calls
 * for. The id comes from setDownloadId or setGame, and the listener from setDownloadListener is
 * registered against that id while the button is attached to a window. startDownload first asks
 * GameEngine for the real URL and only then hands a Request to DownloadManager, so callers refresh
 * the look through update() after setting the id or game.
 */
package com.selnomex.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.zendarel.youplay.download.DownloadManager;
import com.zendarel.youplay.download.Request;
import com.zendarel.youplay.download.bean.DownloadTaskInfo;
import com.zendarel.youplay.download.network.MyDownloadListener;
import com.selnomex.bean.GameBean;
import com.selnomex.bean.GameDownUrlResponse;
import com.selnomex.engine.GameEngine;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.ui.HomeAty;
import com.selnomex.ui.WebBrowserAty;
import com.selnomex.ui.base.BaseLoadingAty;
import com.selnomex.util.AndroidUtils;
import com.selnomex.util.DownloadUtils;
import com.selnomex.util.LogTools;
import com.selnomex.util.PermissionUtils;
import com.selnomex.util.StringUtils;
import com.selnomex.util.Utility;
import com.velnerix.dynamicload.internal.WXIntent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadButton extends Button {

    /**
     * Optional hook. shouldStart returning true stops the continue branch and startDownload from
     * starting anything. It is also told about installs and about a refused storage permission.
     */
    private OnDownloadStateListener downloadStateListener;

    /**
     * updateByState never produces ACTION_INIT, so the button stays in this mode only until the
     * first recognized status arrives. In INIT and WAITING a click starts nothing and only fires
     * the click-up listener.
     */
    private static final int ACTION_INIT                    = 0;
    private static final int ACTION_DOWNLOAD                = 1;
    private static final int ACTION_PAUSE                   = 2;
    private static final int ACTION_CONTINUE                = 3;
    private static final int ACTION_INSTALL                 = 4;
    private static final int ACTION_UPDATE                  = 5;
    private static final int ACTION_OPEN                    = 6;
    private static final int ACTION_WAITING                 = 7;

    private int action = ACTION_INIT;
    /**
     * Resolved once in init from resources; updateByAction picks one per mode.
     */
    private int textColorDownload;
    private int textColorUpdate;
    private int textColorOpen;
    private int textColorDisable;

    /**
     * Key for every DownloadManager lookup, for listener registration and for the local APK file;
     * setGame overwrites it with game.game_id.
     */
    private String downloadId;
    private GameBean game;

    /**
     * Gets progress for downloadId from DownloadManager and is the error sink startDownload uses
     * when the URL request fails. Without it, failures go straight to updateByState.
     */
    private MyDownloadListener downloadListener;

    /**
     * mClickListener can take over a click by returning true; mClickupListener runs once the click
     * has been handled.
     */
    private OnButtonClickListener mClickListener;
    private OnButtonClickListener mClickupListener;


    public DownloadButton(Context context) {
        this(context, null);
    }

    public DownloadButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, so the styling and click handler from init are set up
     * once whichever constructor is used.
     */
    public DownloadButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Converts dp to px for padding and minimum width, caches the mode colors and installs the
     * click handler. updateByAction later replaces the text color and background, so the values
     * set here show only until the first state update.
     */
    private void init() {
        final int dip6 = AndroidUtils.dip2px(getContext(), 6);
        final int dip10 = AndroidUtils.dip2px(getContext(), 10);
        final int dip56 = AndroidUtils.dip2px(getContext(), 56);
        textColorDownload = getContext().getResources().getColor(R.color.cl_home_title_font_selected);
        textColorUpdate = getContext().getResources().getColor(R.color.main_color_download_update);
        textColorOpen = getContext().getResources().getColor(R.color.main_color_download_open);
        textColorDisable = getContext().getResources().getColor(R.color.main_color_download_disable);
        setBackgroundResource(R.drawable.bt_corner_blue_selected_sharp);
        setGravity(Gravity.CENTER);
        setMinimumWidth(dip56);
        setPadding(dip10, dip6, dip10, dip6);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setOnButtonClickListener();
    }

    private void setOnButtonClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the view and the onClick signature to MobileDispatcher.monitorListener
                // before any button logic runs.
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "com/selnomex/widget/DownloadButton$1", "onClick",
                        "onClick(Landroid/view/View;)V");
                // If a registered mClickListener returns true, handling stops here and the
                // click-up listener is not called either.
                if(mClickListener == null || !mClickListener.onClick(v)) {
                    // Starts true for the two modes whose click-up comes from startDownload's
                    // callbacks. The continue branch sets it later, and only when it also goes
                    // through startDownload.
                    boolean clickupByRequest = ACTION_DOWNLOAD == action || ACTION_UPDATE == action;
                    try {
                        final Context context = v.getContext();
                        final DownloadManager dm = DownloadManager.Default(context);
                        switch (action) {
                            case ACTION_DOWNLOAD:
                                // When hasPermission returns false, nothing starts for this click
                                // and the user has to click again.
                                if(hasPermission()) {
                                    startDownload();
                                }
                                break;
                            case ACTION_PAUSE:
                                // The mode is not changed here; it changes only when a later
                                // status reaches update or updateByState.
                                dm.stop(downloadId);
                                break;
                            case ACTION_CONTINUE:
                                if(hasPermission()) {
                                    // If shouldStart(true) returns true, the listener handles the
                                    // resume itself. Otherwise a stored task is restarted from its
                                    // own saved Request, and a fresh URL is fetched through
                                    // startDownload only when the manager has no task for the id.
                                    if(downloadStateListener == null || !downloadStateListener.shouldStart(true)) {
                                        DownloadTaskInfo downloadTaskInfo = dm.queryDownloadTaskByDownloadId(downloadId);
                                        if(downloadTaskInfo == null) {
                                            clickupByRequest = true;
                                            startDownload();
                                        } else {
                                            dm.start(DownloadUtils.getRequest(downloadTaskInfo), downloadListener);
                                        }
                                    }
                                }
                                break;
                            case ACTION_INSTALL:
                                // The version comes from the game when one is set, otherwise from
                                // the stored task, and is passed with downloadId to
                                // installGameApp.
                                String installVersion;
                                if(game != null) {
                                    installVersion = game.package_version;
                                } else {
                                    DownloadTaskInfo downloadTaskInfo = dm.queryDownloadTaskByDownloadId(downloadId);
                                    installVersion = downloadTaskInfo.dlVersion;
                                }
                                AndroidUtils.installGameApp(context, downloadId, installVersion);
                                if(downloadStateListener != null) {
                                    downloadStateListener.onInstall(downloadId);
                                }

                                break;
                            case ACTION_UPDATE:
                                // The stored task for downloadId is removed before the permission
                                // check, so it is gone even when permission is then refused.
                                dm.removeDownloadTaskByDownloadId(downloadId);
                                if(hasPermission()) {
                                    startDownload();
                                }
                                break;
                            case ACTION_OPEN:
                                // packageName is the field filled by the last updateByState call
                                // for status -100 or 200, the only path that yields ACTION_OPEN.
                                // Packages passing isAppContainsSDK are launched directly.
                                // Otherwise a deep link is opened when the assistant package is
                                // installed, and failing that a web tool page is shown.
                                if (game != null && Utility.isAppContainsSDK(getContext(), game.package_id)) {
                                    AndroidUtils.openApp(context, packageName);
                                } else {
                                    if (AndroidUtils.checkApkExist(getContext(), "com.zendarel.youplay.assistant")) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("yplaya://0/" + packageName));
                                        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an
                                        // Activity start the activity.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        getContext().startActivity(intent);
                                    } else {
                                        WXIntent intent = new WXIntent(HomeAty.PACKAGE_NAME, WebBrowserAty.class);
                                        intent.putExtra("title", getResources().getString(R.string._download_tool_aty_title));
                                        intent.putExtra("url", Url.LIVE_TOOL);
                                        // The web page is started only from a BaseLoadingAty host;
                                        // in any other context this branch does nothing.
                                        if (getContext() instanceof BaseLoadingAty) {
                                            ((BaseLoadingAty) getContext()).startPluginActivity(intent);
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }

                    } catch (Throwable e) {
                        // An exception thrown by any action is logged and not rethrown, so the
                        // click-up check below still runs.
                        LogTools.e(DownloadButton.class.getSimpleName(), e);
                    }

                    // For ACTION_DOWNLOAD and ACTION_UPDATE, and for a continue without a stored
                    // task, the click-up callback fires from startDownload's request callbacks
                    // instead, once the URL request ends. If permission is refused or
                    // startDownload returns early, it does not fire.
                    if(!clickupByRequest) {
                        if(mClickupListener != null) {
                            mClickupListener.onClick(v);
                        }
                    }
                }
            }
        });
    }


    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mClickListener = listener;
    }

    public void setOnButtonClickupListener(OnButtonClickListener listener) {
        mClickupListener = listener;
    }

    /**
     * Only an Activity context is checked; for any other context this returns true without asking.
     * When permission is refused, the state listener is told through onRequestStoragePermission.
     */
    private boolean hasPermission() {
        final Context context = getContext();
        boolean result = true;
        if(context instanceof Activity) {
            if(!PermissionUtils.checkAndRequestStoragePermission((Activity) context, R.string._permission_sdcard_tip_game)) {
                result = false;
                if(downloadStateListener != null) {
                    downloadStateListener.onRequestStoragePermission();
                }
            }
        }
        return result;
    }

    /**
     * Returns without a request when shouldStart(false) returns true or the game or its url is
     * missing, and then no click-up fires. Otherwise the real URL is fetched asynchronously by
     * downloadId, and the click-up listener fires from whichever callback ends the request.
     */
    private void startDownload() {

        if(downloadStateListener != null && downloadStateListener.shouldStart(false))
            return;

        if(game == null || StringUtils.isEmpty(game.url)) {
            return;
        }

        GameEngine.getDownloadUrl(downloadId, new OnRequestListener() {
            @Override
            public void loadDataError(Throwable error) {
                // Without a download listener this goes straight to updateByState(491), which maps
                // to ACTION_CONTINUE. If no stored task exists, a later click there calls
                // startDownload again.
                if(downloadListener != null) {
                    downloadListener.onError(491);
                } else {
                    updateByState(491);
                }
                if(mClickupListener != null) {
                    mClickupListener.onClick(DownloadButton.this);
                }
                LogTools.e(DownloadButton.class.getSimpleName(), error);
            }

            @Override
            public void loadDataSuccess(Object obj) {

                // Succeeds only for a GameDownUrlResponse whose data has a non-empty url. Every
                // other result, null included, falls through to loadDataError(null).
                if(obj instanceof GameDownUrlResponse) {
                    GameDownUrlResponse.GameDownUrlData data = ((GameDownUrlResponse) obj).data;
                    if(data != null) {
                        String downloadUrl = data.url;
                        if(!StringUtils.isEmpty(downloadUrl)) {
                            // The Request is built from the game, then its URL is replaced by the
                            // fetched one and rqExtralValue3 gets the returned download_id.
                            Request request = DownloadUtils.getRequest(game);
                            request.rqUrl = downloadUrl;
                            request.rqExtralValue3 = data.download_id;
                            DownloadManager.Default(getContext()).start(request, downloadListener);
                            if(mClickupListener != null) {
                                mClickupListener.onClick(DownloadButton.this);
                            }
                            return;
                        }
                    }
                }

                loadDataError(null);
            }
        });

    }

    /**
     * A null task becomes status -100, which updateByState treats like 200, deciding by installed
     * app and local file alone. dlStatus must parse as an integer, or parseInt throws
     * NumberFormatException to the caller.
     */
    public void update(DownloadTaskInfo downloadTaskInfo) {
        int state;
        if(downloadTaskInfo == null) {
            state = -100;
        } else {
            state = Integer.parseInt(downloadTaskInfo.dlStatus);
        }
        updateByState(state);
    }

    /**
     * Written only by updateByState for statuses -100 and 200, and read by the open branch of the
     * click handler.
     */
    private String packageName;
    /**
     * Does nothing while no download id is set. A missing task is still passed on, so the button
     * refreshes as status -100.
     */
    public void update() {
        if(!StringUtils.isEmpty(downloadId)) {
            DownloadTaskInfo downloadTaskInfo = DownloadManager.Default(getContext()).queryDownloadTaskByDownloadId(downloadId);
            update(downloadTaskInfo);
        }
    }
    /**
     * 更新按钮状态
     */
    public void updateByState(int state) {
        // Statuses not listed hit default and return, leaving both the mode and the look
        // unchanged.
        int newAction = ACTION_INIT;
        switch (state) {
            case 190://等待
                newAction = ACTION_WAITING;
                break;
            case 192:
                newAction = ACTION_PAUSE;
                break;
            case -100:
            case 200:
                // Package and version come from the game when one is set, otherwise from the
                // stored task, and stay null if neither exists. packageName is reset first so a
                // value from an earlier call cannot carry into this decision.
                String versionName = null;
                packageName = null;
                if(game != null) {
                    packageName = game.package_id;
                    versionName = game.package_version;
                } else {
                    DownloadTaskInfo downloadTaskInfo = DownloadManager.Default(getContext()).queryDownloadTaskByDownloadId(downloadId);
                    if(downloadTaskInfo != null) {
                        packageName = downloadTaskInfo.dlObligate_2;
                        versionName = downloadTaskInfo.dlVersion;
                    }
                }

                if(!StringUtils.isEmpty(packageName)
                        && AndroidUtils.checkApkExist(getContext(), packageName)) {

                    //app存在时
                    if (!StringUtils.isEmpty(versionName) && AndroidUtils.needUpdate(getContext(), packageName, versionName)) {
                        File gameAppFile = DownloadUtils.getGameAppFile(getContext(), downloadId, versionName);
                        if(gameAppFile.exists()) {
                            newAction = ACTION_INSTALL;
                        } else {
                            newAction = ACTION_UPDATE;
                        }

                    } else {
                        newAction = ACTION_OPEN;
                    }

                } else {
                    // Not installed, or no package known: a local APK file for downloadId and
                    // version means install, otherwise download. versionName may be null here and
                    // is passed on as it is.
                    File gameAppFile = DownloadUtils.getGameAppFile(getContext(), downloadId, versionName);
                    if(gameAppFile.exists()) {
                        newAction = ACTION_INSTALL;
                    } else {
                        newAction = ACTION_DOWNLOAD;
                    }
                }
                break;
            case 193://暂停
                newAction = ACTION_CONTINUE;
                break;
            // Like 193, each of these statuses gives the continue mode.
            case 491:
            case 496:
            case 497:
            case 498:
            case 499:
                newAction = ACTION_CONTINUE;
                break;
            default:
                return;
        }
        updateByAction(newAction);
    }

    private void updateByAction(final int newAction) {
        // The field changes at once while the label changes later through post, so a click in
        // between acts on the new mode under the old label.
        action = newAction;
        int newText;
        int newTextColor;
        int newBg;
        // Marks continue, update and download, the modes that can lead to startDownload.
        boolean isSetClickupListener = false;
        switch (newAction) {
            case ACTION_WAITING:
                newText = R.string._download_waiting;
                newTextColor = textColorDisable;
                newBg = R.drawable.bg_gray_frame_sharp;
                break;
            case ACTION_PAUSE:
                newText = R.string._download_pause;
                newTextColor = textColorDownload;
                newBg = R.drawable.bg_download_download_selector;
                break;
            case ACTION_CONTINUE:
                isSetClickupListener = true;
                newText = R.string._download_continue;
                newTextColor = textColorDownload;
                newBg = R.drawable.bg_download_download_selector;
                break;
            case ACTION_INSTALL:
                newText = R.string._download_install;
                newTextColor = textColorDownload;
                newBg = R.drawable.bg_download_download_selector;
                break;
            case ACTION_UPDATE:
                isSetClickupListener = true;
                newText = R.string._download_update;
                newTextColor = textColorUpdate;
                newBg = R.drawable.bg_download_update_selector;
                break;
            case ACTION_OPEN:
                // The open label shows only when the click handler can launch the app or hand it
                // to the assistant package. Otherwise the button reads as a download, and a click
                // opens the web tool page.
                if((game != null && Utility.isAppContainsSDK(getContext(), game.package_id))
                        || AndroidUtils.checkApkExist(getContext(), "com.zendarel.youplay.assistant")) {
                    newText = R.string._download_open;
                } else {
                    newText = R.string._btn_download;
                }
                newTextColor = textColorOpen;
                newBg = R.drawable.bg_download_open_selector;
                break;
            case ACTION_DOWNLOAD:
                isSetClickupListener = true;
                newText = R.string._download_download;
                newTextColor = textColorDownload;
                newBg = R.drawable.bg_download_download_selector;
                break;
            default:
                return;
        }

        final int finalNewText = newText;
        final int finalNewTextColor = newTextColor;
        final int finalNewBg = newBg;
        // INVISIBLE keeps the button's space in the layout. Example: a game with is_download false
        // in ACTION_DOWNLOAD is hidden, while the same game in ACTION_OPEN stays visible.
        int visibility = Button.VISIBLE;
        if(game != null) {
            if((!game.is_download || StringUtils.isEmpty(game.url)) && isSetClickupListener) {
                visibility = Button.INVISIBLE;
            }
        }
        final int finalVisibility = visibility;
        // The changes are posted to the view's queue, so callers off the main thread, such as
        // download callbacks, can drive updateByState.
        post(new Runnable() {
            @Override
            public void run() {
                setText(finalNewText);
                setTextColor(finalNewTextColor);
                setBackgroundResource(finalNewBg);
                setVisibility(finalVisibility);
            }
        });
    }

    public void setDownloadId(String id) {
        this.downloadId = id;
    }

    /**
     * When attached, the listener is removed under the old id before downloadId changes and is
     * then added under game.game_id. A null game clears the field but keeps the old downloadId and
     * registration.
     */
    public void setGame(GameBean game) {
        this.game = game;
        if(game != null) {
            boolean attached = getWindowToken() != null;
            if(attached) {
                removeListener();
            }
            downloadId = game.game_id;
            if(attached) {
                addListener();
            }
        }
    }

    /**
     * Only stored here; it is registered with DownloadManager on the next attach, or on setGame
     * while attached.
     */
    public void setDownloadListener(MyDownloadListener l) {
        this.downloadListener = l;
    }

    public void setDownloadStateListener(OnDownloadStateListener l) {
        this.downloadStateListener = l;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        addListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeListener();
    }

    /**
     * Needs both an id and a listener; with either missing, nothing is registered.
     */
    private void addListener() {
        if(downloadId != null) {
            if(downloadListener != null) {
                DownloadManager.Default(getContext()).addListener(downloadId, downloadListener);
            }
        }
    }

    private void removeListener() {
        // Errors while unregistering are logged and swallowed so that onDetachedFromWindow
        // completes.
        try{
            if(!TextUtils.isEmpty(downloadId)) {
                if(downloadListener != null) {
                    DownloadManager.Default(getContext()).removeListener(downloadId, downloadListener);
                }
            }
        }catch(Throwable e){
            LogTools.e("DownloadButton",e);
        }
    }

    /**
     * shouldStart gets true from the continue click and false from startDownload; returning true
     * stops the button from starting anything itself.
     */
    public interface OnDownloadStateListener {
        boolean shouldStart(boolean forceStart);
        void onInstall(String downloadId);
        void onRequestStoragePermission();
    }

    /**
     * Serves as the pre-click hook, where true means the caller handles the click, and as the
     * click-up hook, whose return value is ignored.
     */
    public interface OnButtonClickListener {
        /** @return true-自己处理后续逻辑 false */
        boolean onClick(View view);
    }
}
