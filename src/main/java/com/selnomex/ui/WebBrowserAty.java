/*
 * Shows one web page inside an activity. initData reads the URL, the titles and the optional share
 * fields from the launch intent, writes cookies and loads the page. initView wires the progress
 * and finish callbacks that drive the progress bar, the spin of the refresh icon, the title and an
 * error view. Navigation-bar items are added and removed through mHander's message codes, and
 * every item uses titleClickListener. EventBus events from the page's script bridge start an album
 * or camera pick; onActivityResult either answers a pending file-upload callback or has zipAndSend
 * turn the picked image into a data URI for the stored script callback.
 */
package com.selnomex.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.zendarel.youplay.download.util.FileUtils;
import com.selnomex.application.SelnomexApplication;
import com.selnomex.bean.event.LoginStateEvent;
import com.selnomex.bean.event.base.Event;
import com.selnomex.constant.Globals;
import com.selnomex.network.Url;
import com.selnomex.share.UrlBean;
import com.selnomex.ui.base.BaseLoadingAty;
import com.selnomex.util.AndroidUtils;
import com.selnomex.util.CommandUtils;
import com.selnomex.util.CommonUnity;
import com.selnomex.util.DeviceId;
import com.selnomex.util.LogTools;
import com.selnomex.util.StringUtils;
import com.selnomex.util.Utility;
import com.selnomex.widget.WebNavigationBar;
import com.selnomex.widget.util.ListenerEx;
import com.selnomex.widget.webview.BaseWebView;
import com.selnomex.widget.webview.DefaultWebChromeClient;
import com.selnomex.widget.webview.DefaultWebViewClient;
import com.selnomex.widget.webview.IMJSInterface;
import com.selnomex.widget.webview.ITitleInterface;
import com.selnomex.widget.webview.JSHelper;
import com.selnomex.widget.webview.UtilsJSInterface;
import com.umeng.analytics.MobclickAgent;
import com.velnerix.dynamicload.internal.WXIntent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Extends BaseLoadingAty. Its setLoadingView and hideLoadingView bracket both page loads and image
 * encoding here, and the web view returned from onCreateView is the content placed into that base
 * layout.
 */
public class WebBrowserAty extends BaseLoadingAty {
    private static final String TAG = "WebBrowserAty";
    private static final String SHARE_IMAGE_NAME = "shareImage.jpg";
    /**
     * Intent extra keys read in initData. EXTRA_URL is required: an empty value finishes the
     * activity before cookies are set or anything loads.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_USE_WEB_TITLE = "useWebTitle";
    /**
     * HIDE_TITLE defaults to false. When true, initData adds no share button, and the navigation
     * bar is hidden after each successful load and shown again after a failed one.
     */
    public static final String HIDE_TITLE = "hideTitle";

    /**
     * These share extras are read only when EXTRA_SHARE_URL is non-empty, the title is not hidden,
     * and at least one of the two checked messaging apps is installed.
     */
    public static final String EXTRA_SHARE_URL = "shareUrl";
    public static final String EXTRA_SHARE_TITLE = "shareTitle";
    public static final String EXTRA_SHARE_IMAGE = "shareImage";
    public static final String EXTRA_SHARE_SUMMARY = "shareSummary";

    private String mUrl;
    /**
     * Holds the ut value that setCookies last wrote. A LoginStateEvent rewrites cookies and
     * reloads only when the current ut differs from it.
     */
    private String mUt;
    private String mTitle;
    /**
     * Defaults used when the intent omits these flags. The page's own title replaces the intent
     * title after each successful load unless the bar is hidden.
     */
    private boolean mUseWebTitle = true;
    private boolean mHideWebTitle = false;
    private BaseWebView mWebView;
    private View mErrorView;
    private ProgressBar pBar;
    /**
     * Names of the page's script functions, taken from the latest IMEvent. zipAndSend calls one of
     * them when encoding ends, so a newer pick request overwrites the pair before an older result
     * arrives.
     */
    private String success;
    private String failure;

    /**
     * Loaded on the first startAnim call and then reused for every later spin of the refresh icon.
     */
    private Animation anim;

    /**
     * Applies navigation-bar changes on the main thread. The add branches read msg.obj as a
     * WebTitleEvent and use its menuAction, so senders of those codes must fill both in.
     */
    private Handler mHander = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            ITitleInterface.WebTitleEvent event = (ITitleInterface.WebTitleEvent) msg.obj;
            WebNavigationBar bar = (WebNavigationBar) getNavigationBar();

            switch (msg.what) {
                // Removes both the right text label and the share icon in one step.
                case 16390:
                    bar.remove(R.id.webRightLabel);
                    bar.remove(R.id.webShareIcon);
                    break;
                // Shows or hides the whole bar using the event's visible value.
                case 262145:
                    bar.setVisibility(event.visible);
                    break;
                case 262147:
                    bar.remove(R.id.webRightLabel);
                    break;
                case 262146: {
                    // Adds a text item in slot 2 with the menu title. The MenuAction is stored as
                    // the view's tag so titleClickListener can read its command when the item is
                    // clicked.
                    View right = bar.add(2, event.menuAction.title, R.id.webRightLabel);
                    right.setTag(event.menuAction);
                    right.setOnClickListener(titleClickListener);
                }
                break;
                case 262148: {
                    // Adds a share icon that carries its MenuAction. On click, the action's
                    // command and shareType are passed to UtilsJSInterface.share.
                    View right = bar.add(2, 10, R.id.webShareIcon,
                            R.drawable.ic_game_share);
                    right.setTag(event.menuAction);
                    right.setOnClickListener(titleClickListener);
                }
                break;
                case 262149:
                    bar.remove(R.id.webShareIcon);
                    break;
                case 262151:
                    // Sent once from initView, so the refresh icon exists before the first
                    // progress callback tries to spin it.
                    View refreshView = bar.add(2, 10, R.id.webRefreshIcon,
                            R.drawable.icon_refresh);
                    if (refreshView != null) {
                        refreshView.setOnClickListener(titleClickListener);
                    }
                    break;

                case 262152:
                    bar.remove(R.id.webRefreshIcon);
                    break;
            }
        }
    };

    /**
     * One listener serves every navigation-bar item and chooses its action by view id. Each click
     * is first passed to MobileDispatcher along with the view.
     */
    private View.OnClickListener titleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            List<Object> list = new ArrayList<>();
            list.add(v);
            MobileDispatcher.monitorListener(list, "com/selnomex/ui/WebBrowserAty$8", "onClick",
                    "onClick(Landroid/view/View;)V");
            switch (v.getId()) {
                // Back steps through the web history first. It closes the activity only when there
                // is no earlier page, or no web view at all.
                case R.id.backIcon:
                    if (mWebView == null) {
                        finish();
                    } else if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        finish();
                    }
                    break;
                // The close icon exists only while the page has history. It leaves at once instead
                // of stepping back through each page.
                case R.id.webExistIcon:
                    finish();
                    break;
                case R.id.webRefreshIcon:
                    if (mWebView != null) {
                        mWebView.reload();
                    }
                    break;
                case R.id.webRightLabel: {
                    ITitleInterface.WebTitleEvent.MenuAction menu = (ITitleInterface.WebTitleEvent.MenuAction) v
                            .getTag();
                    if (menu != null && mWebView != null) {
                        String command = menu.command;
                        if (command.toLowerCase().startsWith("http://") || command.toLowerCase().startsWith("https://")) {
                            mWebView.loadUrl(menu.command);
                        } else {
                            WXIntent intent = CommandUtils.parseCommand(menu.command);
                            if (intent != null) {
                                try {
                                    startActivity(intent);
                                } catch (Throwable t) {
                                }
                            }
                        }
                    }
                }
                break;
                case R.id.webShareIcon: {
                    ITitleInterface.WebTitleEvent.MenuAction menu = (ITitleInterface.WebTitleEvent.MenuAction) v
                            .getTag();
                    if (menu != null && mWebView != null) {
                        // A new script bridge is built for each click to run the share with the
                        // menu's command and share type.
                        UtilsJSInterface js = new UtilsJSInterface(mWebView);
                        js.share(menu.command, menu.shareType);
                    }
                }
                break;
            }
        }
    };

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        // mWebView is assigned here, and initView and initData both use it later.
        mWebView = new BaseWebView(that);
        return mWebView;
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_web_browser;
    }

    /**
     * Wires the back icon, keeps the progress bar hidden until loading starts, asks mHander to add
     * the refresh icon, and attaches the loading and finish listeners that drive the rest of the
     * page state.
     */
    @Override
    public void initView() {
        View backIcon = getNavigationBar().findViewById(R.id.backIcon);
        if (backIcon != null) {
            backIcon.setOnClickListener(titleClickListener);
        }
        pBar = (ProgressBar) findViewById(R.id.pBar);
        pBar.setVisibility(View.GONE);

        // show the refresh icon in the navigation bar
        Message msg = mHander.obtainMessage(262151);
        // The message is posted, not handled inline, so the icon appears on a later pass of the
        // main loop.
        ITitleInterface.WebTitleEvent event = new ITitleInterface.WebTitleEvent(262151);
        msg.obj = event;
        mHander.sendMessage(msg);

        mWebView.setOnWebLoadingListener(new DefaultWebChromeClient.OnWebLoadingListener() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The first progress callback of each load shows the bar and starts the refresh
                // spin. onFinish hides the bar again, so this repeats on every load, including
                // reloads.
                if (pBar.getVisibility() == View.GONE) {
                    pBar.setVisibility(View.VISIBLE);
                    startAnim(R.id.webRefreshIcon);
                }
                pBar.setProgress(progress);
                // At 100 the base loading view is removed, even if the finish callback has not yet
                // arrived.
                if (progress == 100) {
                    hideLoadingView();
                }
            }

        });

        mWebView.setOnWebFinishListener(new DefaultWebViewClient.OnWebFinishListener() {

            @Override
            public void onFinish(boolean success, int errCode) {
                // The progress bar and the spin stop whether the load succeeded or failed.
                pBar.setVisibility(View.GONE);
                stopAnim(R.id.webRefreshIcon);
                if (success) {
                    // The page title replaces the intent title only when the bar is not hidden and
                    // mUseWebTitle is set. hideErrorView(true) also shows the web view again after
                    // an earlier error.
                    if (!mHideWebTitle) {
                        if (mUseWebTitle) {
                            setTitle(mWebView.getTitle());
                        }
                    }
                    hideErrorView(true);
                    if (mHideWebTitle) {
                        getNavigationBar().setVisibility(View.GONE);
                    }
                    // The close icon is added at most once, checked by its id, while history
                    // exists. It is removed when the page returns to the start of its history.
                    if (mWebView.canGoBack()) {
                        View exist = getNavigationBar().findViewById(R.id.webExistIcon);
                        if (exist == null) {
                            View view = ((WebNavigationBar) getNavigationBar()).add(1, 10,
                                    R.id.webExistIcon, R.drawable.icon_close);
                            view.setOnClickListener(titleClickListener);
                        }
                    } else {
                        ((WebNavigationBar) getNavigationBar()).remove(R.id.webExistIcon);
                    }
                } else {
                    // showErrorView treats errCode 0 as no error. In hide-title mode the bar is
                    // shown again on failure, so its back and refresh icons can be used.
                    showErrorView(errCode);
                    if (mHideWebTitle) {
                        getNavigationBar().setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void initData() {
        mUrl = getIntent().getStringExtra(EXTRA_URL);
        // Nothing else runs without a URL: no title, cookies or share button.
        if (StringUtils.isEmpty(mUrl)) {
            finish();
            return;
        }
        mTitle = getIntent().getStringExtra(EXTRA_TITLE);
        if (StringUtils.isEmpty(mTitle)) {
            // An empty title falls back to the app name, so the bar never starts blank.
            mTitle = getString(R.string.app_name);
        }
        setTitle(mTitle);
        mHideWebTitle = getIntent().getBooleanExtra(HIDE_TITLE, false);
        mUseWebTitle = getIntent().getBooleanExtra(EXTRA_USE_WEB_TITLE, true);

        // Cookies are written before loadUrl, so the first request already carries the ut, device,
        // version and channel values.
        setCookies(this, Url.HOSTNAME);

        loadUrl(mUrl);

        if (!mHideWebTitle) {
            String url = getIntent().getStringExtra(EXTRA_SHARE_URL);
            if (!StringUtils.isEmpty(url)) {
                // The share button is added only when one of these two packages is installed. Both
                // flags go to ListenerEx, which builds the sharing listener from the bean.
                boolean qq = Utility.isApkInstalled(this, "com.tencent.mobileqq");
                boolean wx = Utility.isApkInstalled(this, "com.tencent.mm");
                if (qq || wx) {
                    String shareTitle = getIntent().getStringExtra(EXTRA_SHARE_TITLE);
                    String shareImage = getIntent().getStringExtra(EXTRA_SHARE_IMAGE);
                    String shareSummary = getIntent().getStringExtra(EXTRA_SHARE_SUMMARY);
                    bean = new UrlBean();
                    bean.url = url;
                    // The share title falls back to mTitle. With no share image, the click handler
                    // captures a picture of the web view at click time instead.
                    if (StringUtils.isEmpty(shareTitle)) {
                        shareTitle = mTitle;
                    }
                    if (!StringUtils.isEmpty(shareTitle)) {
                        bean.title = shareTitle;
                    }
                    if (!StringUtils.isEmpty(shareSummary)) {
                        bean.summary = shareSummary;
                    }
                    if (!StringUtils.isEmpty(shareImage)) {
                        bean.imageUrl = shareImage;
                        needCreateShareImage = false;
                    } else {
                        needCreateShareImage = true;
                    }
                    ListenerEx listener = new ListenerEx(that, qq, wx, false);
                    sharingButtonListener = listener.createSharingButtonListener(bean);
                    View view = ((WebNavigationBar) getNavigationBar()).add(2,
                            10, R.id.webShareIcon, R.drawable.ic_game_share);
                    if (view != null) {
                        view.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                List<Object> list = new ArrayList<>();
                                list.add(v);
                                MobileDispatcher.monitorListener(list, "com/selnomex/ui/WebBrowserAty$3", "onClick",
                                        "onClick(Landroid/view/View;)V");
                                // Takes a capture: the drawing cache is turned on, its bitmap is
                                // saved to a fixed file under Globals.CACHED_PATH, and the bean's
                                // imageUrl points to that file only if the save worked. Caching is
                                // then turned off and the bitmap recycled. Every click overwrites
                                // the same file.
                                if (needCreateShareImage) {
                                    mWebView.setDrawingCacheEnabled(true);
                                    mWebView.setDrawingCacheQuality(524288);
                                    Bitmap bitmap = mWebView.getDrawingCache();
                                    if (bitmap != null) {
                                        String name = SHARE_IMAGE_NAME;
                                        String path = Globals.CACHED_PATH + name;
                                        boolean success = FileUtils.saveBitmapFile(bitmap, new File(path));
                                        if (success) {
                                            bean.imageUrl = path;
                                            sharingButtonListener.setShareData(bean);
                                        }
                                        mWebView.setDrawingCacheEnabled(false);
                                        if (!bitmap.isRecycled()) {
                                            bitmap.recycle();
                                        }
                                    }
                                }
                                // Runs after any image update, so the share uses the newest bean
                                // data.
                                sharingButtonListener.onClick(v);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Share state filled in initData and read by the share click. It stays null or false when no
     * share button was added.
     */
    private UrlBean bean;
    private boolean needCreateShareImage;
    private ListenerEx.ShareButtonListener sharingButtonListener;

    /**
     * Shows the base loading view, which the progress callback removes at 100. It also drops any
     * error view without showing the web view yet; onFinish shows it only after a successful load.
     */
    private void loadUrl(String url) {
        if (mWebView != null) {
            setLoadingView();
            LogTools.e(TAG, "loadUrl -> " + url);
            mWebView.loadUrl(url);
            hideErrorView(false);
        }
    }

    /**
     * A nonzero errCode hides the web view and adds a single error view, inflated once and reused,
     * to the web view's own parent. INVISIBLE keeps the web view's space in the layout.
     */
    private void showErrorView(int errCode) {
        if (errCode == 0) {
            hideErrorView(true);
        } else if (mWebView != null) {
            ViewParent parent = mWebView.getParent();
            if (parent instanceof ViewGroup) {
                mWebView.setVisibility(View.INVISIBLE);

                if (mErrorView == null) {
                    mErrorView = View.inflate(that, R.layout.view_web_fail, null);
                }

                // Codes -13 and -14 show the 404 tip. Every other nonzero code shows the general
                // failure tip.
                int msg = R.string._tip_web_fail;
                switch (errCode) {
                    case -13:
                    case -14:
                        msg = R.string._tip_web_fail_404;
                        break;

                    default:
                        break;
                }

                TextView tv_tip = (TextView) mErrorView.findViewById(R.id.tv_tip);
                tv_tip.setText(msg);

                // Only the general failure tip gets a tap-to-retry listener, which reloads the web
                // view's current URL. The listener stays on the reused view after it is set.
                if (msg == R.string._tip_web_fail) {
                    mErrorView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            List<Object> list = new ArrayList<>();
                            list.add(v);
                            MobileDispatcher.monitorListener(list, "com/selnomex/ui/WebBrowserAty$4", "onClick",
                                    "onClick(Landroid/view/View;)V");
                            loadUrl(mWebView.getUrl());
                        }

                    });
                }
                // The parent check keeps the error view from being added a second time when errors
                // repeat.
                if (mErrorView.getParent() == null) {
                    ((ViewGroup) parent).addView(mErrorView);
                }
            }
        }
    }

    /**
     * The flag only decides whether the web view is shown again. loadUrl passes false so the page
     * stays hidden until onFinish reports success.
     */
    private void hideErrorView(boolean show) {
        if (mErrorView != null) {
            ViewParent parent = mErrorView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mErrorView);
            }
        }
        if (show && mWebView != null) {
            mWebView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pauses and resumes the web view and its timers together with the activity.
        if (Build.VERSION.SDK_INT >= 11 && mWebView != null) {
            mWebView.onResume();
            mWebView.resumeTimers();
        }
        // The analytics page start here pairs with the page end in onPause, under the same page
        // name.
        MobclickAgent.onPageStart("WebBrowserAty");
        MobclickAgent.onResume(that);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= 11 && mWebView != null) {
            mWebView.onPause();
            mWebView.pauseTimers();
        }
        MobclickAgent.onPageEnd("WebBrowserAty");
        MobclickAgent.onPause(that);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole activity lifetime so login and script-bridge events arrive.
        // onDestroy unregisters before destroying the web view.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        if (event == null) {
            return;
        }

        if (event instanceof LoginStateEvent) {
            // 同步登录状态
            if (!Utility.getUt().equals(mUt)) {
                setCookies(that, Utility.getHost(Url.HOSTNAME));
                if (mWebView != null) {
                    mWebView.reload();
                }
            }
        } else if (event instanceof IMJSInterface.IMEvent) {
            IMJSInterface.IMEvent e = (IMJSInterface.IMEvent) event;
            switch (e.command) {
                // 4097 and 4098 start an album or camera pick and keep the script callback names
                // for the result. 4099 closes the page. Other command values are ignored.
                case 4097:
                    this.selectPictureFromAlbum();
                    this.success = e.success;
                    this.failure = e.failure;
                    break;

                case 4098:
                    this.selectPictureFromCamera();
                    this.success = e.success;
                    this.failure = e.failure;
                    break;

                case 4099:
                    this.finish();
                    break;
            }
        }
    }

    // 保存cookies信息到webview，实现同步登录状态
    private void setCookies(Context context, String url) {
        // Clears all cookies first, then writes ut (only when non-empty), device id, version code
        // and channel for the host derived from url. It then flushes and syncs so the web view
        // sends them. Because everything is removed first, cookies from other sites are cleared
        // too.
        final String host = Utility.getHost(url);
        // The older sync manager is created before use, and both it and flush are called, so the
        // cookies are written on both old and new platform versions.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and above, removal is asynchronous and its result is ignored. The
            // synchronous removeAllCookie call that follows runs on every version.
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {

                @Override
                public void onReceiveValue(Boolean value) {

                }
            });
        }
        cookieManager.removeAllCookie();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and above, also accepts third-party cookies for this web view.
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        }
        // 发送ut到cookie
        mUt = Utility.getUt();
        // The mUt stored just above is the value onEventMainThread compares against.
        if (!StringUtils.isEmpty(mUt)) {
            cookieManager.setCookie(host, "ut=" + mUt);
        }
        // 发送device到cookie
        cookieManager.setCookie(host, "device=" + DeviceId.getDeviceID(context));
        // 发送版本号到cookie
        cookieManager
                .setCookie(host, "version_code=" + String.valueOf(AndroidUtils.getVersionCode(SelnomexApplication.getAppContext())));
        // 发送渠道号到cookie
        cookieManager.setCookie(host, "channels=" + AndroidUtils.getChannel(context));

        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.flush();
        }
        CookieSyncManager.getInstance().sync();
    }

    /**
     * 获取启动web浏览器页面的WXIntent, 需要配置以下项设置页面标题栏：
     * <ul>
     * <li>EXTRA_TITLE,       网页title
     * <li>EXTRA_URL,         网页url
     * <li>EXTRA_USE_WEB_TITLE,       是否显示网页自带的title
     * </ul>
     *
     * @param title       网页title
     * @param url         网页地址
     * @param useWebTitle 是否需要显示网页自带的title, 否则标题为在title中传入的title
     */
    public static WXIntent getLaunchIntent(@Nullable String title, @NonNull String url, boolean useWebTitle) {
        // Sets only the title, URL and web-title flag. Callers that want hide-title or share
        // behaviour must add those extras themselves.
        WXIntent intent = new WXIntent(SelnomexApplication.getLocaPackageName(), WebBrowserAty.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_USE_WEB_TITLE, useWebTitle);
        return intent;
    }

    /**
     * 从相册选择图片
     */
    private void selectPictureFromAlbum() {
        try {
            // Any failure to start the picker, such as no gallery app, shows a toast instead.
            Intent localIntent = new Intent("android.intent.action.PICK");
            localIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            that.startActivityForResult(localIntent, Globals.REQUEST_CODE_SELECT_PICTURE_BY_ALBUM);
        } catch (Exception localActivityNotFoundException) {
            CommonUnity.getToast(this, getString(R.string._account_no_available_album), -1).show();
        }
    }

    /**
     * 从相机拍摄图片
     */
    private void selectPictureFromCamera() {
        // Camera capture writes to the fixed path Globals.IM_IMAGE_FROM_CAMERA_PAHT, which
        // onActivityResult reads back. Without mounted external storage, only a toast is shown and
        // no result will arrive.
        if (!Environment.getExternalStorageState().equals("mounted")) {
            CommonUnity.getToast(this, getString(R.string._account_no_sdcard), -1).show();
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File out = new File(Globals.IM_IMAGE_FROM_CAMERA_PAHT);
            Uri uri = Uri.fromFile(out);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            try {
                that.startActivityForResult(intent, Globals.REQUEST_CODE_SELECT_PICTURE_BY_CAMERA);
            } catch (Exception localActivityNotFoundException) {
                CommonUnity.getToast(this, getString(R.string._account_no_camera), -1).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // 文件上传
        if (requestCode == 51426) {
            // This request code belongs to the web view's file chooser. A result goes to whichever
            // of the chrome client's two callbacks is pending: the first takes one Uri, the second
            // an array. The callback is then cleared so it fires only once.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && mWebView != null && mWebView.mWebChromeClient != null) {
                    if (mWebView.mWebChromeClient.mFileUploadCallbackFirst != null) {
                        mWebView.mWebChromeClient.mFileUploadCallbackFirst.onReceiveValue(data.getData());
                        mWebView.mWebChromeClient.mFileUploadCallbackFirst = null;
                    } else if (mWebView.mWebChromeClient.mFileUploadCallbackSecond != null) {
                        Uri[] results = null;
                        try {
                            // If parsing fails, results stays null and the page receives it as a
                            // cancel.
                            results = new Uri[]{Uri.parse(data.getDataString())};
                        } catch (Exception ignored) {
                        }
                        mWebView.mWebChromeClient.mFileUploadCallbackSecond.onReceiveValue(results);
                        mWebView.mWebChromeClient.mFileUploadCallbackSecond = null;
                    }
                }    // end of if
            }    // end of if
            else {
                // Cancelled or failed picks still answer the pending callback with null, so the
                // page's chooser is not left waiting.
                if (mWebView != null && mWebView.mWebChromeClient != null) {
                    if (mWebView.mWebChromeClient.mFileUploadCallbackFirst != null) {
                        mWebView.mWebChromeClient.mFileUploadCallbackFirst.onReceiveValue(null);
                        mWebView.mWebChromeClient.mFileUploadCallbackFirst = null;
                    } else if (mWebView.mWebChromeClient.mFileUploadCallbackSecond != null) {
                        mWebView.mWebChromeClient.mFileUploadCallbackSecond.onReceiveValue(null);
                        mWebView.mWebChromeClient.mFileUploadCallbackSecond = null;
                    }
                }

            }    // end of else
        } else // 图片选择
        {
            // Other request codes are the image picks started by IM events. Only RESULT_OK is
            // handled, so a cancelled pick calls neither script function.
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == Globals.REQUEST_CODE_SELECT_PICTURE_BY_CAMERA) {
                    String filepath = Globals.IM_IMAGE_FROM_CAMERA_PAHT;
                    zipAndSend(filepath);
                } else if (requestCode == Globals.REQUEST_CODE_SELECT_PICTURE_BY_ALBUM) {
                    if (data != null) {
                        Uri uri = data.getData();
                        // A file Uri gives the path directly. A content Uri is resolved through
                        // the media store DATA column; a missing column or empty cursor passes
                        // null, and zipAndSend then does nothing.
                        if (uri.toString().startsWith("file")) {
                            String filepath = uri.getPath();
                            zipAndSend(filepath);
                        } else {
                            String[] img_proj = {MediaStore.Images.Media.DATA};

                            ContentResolver conRe = that.getContentResolver();
                            Cursor cursor = conRe.query(uri, img_proj, null, null, null);
                            if (cursor != null) {
                                String filepath = null;
                                try {
                                    int index = cursor.getColumnIndex(img_proj[0]);
                                    if (index >= 0 && cursor.moveToFirst()) {
                                        filepath = cursor.getString(index);
                                    }
                                } finally {
                                    cursor.close();
                                }
                                zipAndSend(filepath);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Re-encodes an image file into a data URI on a background thread, then calls the stored
     * success function with it, or the failure function with no argument. An empty path returns at
     * once, so neither function is called and no loading view appears.
     */
    private void zipAndSend(String filepath) {
        if (!TextUtils.isEmpty(filepath)) {
            new AsyncTask<Void, Void, String>() {

                @Override
                protected void onPreExecute() {
                    setLoadingView();
                }

                @Override
                protected String doInBackground(Void[] params) {
                    String result = null;
                    InputStream localInputStream = null;
                    ByteArrayOutputStream bao = null;
                    try {
                        localInputStream = new FileInputStream(filepath);
                        Bitmap bitmap = BitmapFactory.decodeStream(localInputStream);

                        bao = new ByteArrayOutputStream();

                        String type = null;
                        // Only paths ending in .png or .jpg get a type. For example, /x/a.jpg
                        // yields "data:image/jpg;base64,..." at quality 100, while /x/a.jpeg
                        // leaves result null, so the failure function is called.
                        if (filepath.endsWith(".png")) {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
                            type = "png";
                        } else if (filepath.endsWith(".jpg")) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
                            type = "jpg";
                        }
                        byte[] bb = bao.toByteArray();
                        // The whole re-encoded image is held in memory twice: once as bytes and
                        // once as base64 text.
                        String base64 = Base64.encodeToString(bb, 0);

                        if (!TextUtils.isEmpty(type)) {
                            result = String.format("data:image/%s;base64,%s", type, base64);
                        }
                    } catch (Exception e) {
                    } finally {
                        // Any exception while decoding or compressing is dropped with result still
                        // null, which leads to the failure call. Both streams are closed either
                        // way.
                        Utility.closeSafely(bao);
                        Utility.closeSafely(localInputStream);
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(String result) {
                    hideLoadingView();
                    // The data URI is placed inside single quotes as the argument of a javascript:
                    // call to the stored function name. The failure function is called only when
                    // no result was produced.
                    if (!TextUtils.isEmpty(success) && !TextUtils.isEmpty(result)) {
                        JSHelper.callJavaScript(mWebView, "javascript:" + success + "('" + result + "')");
                    } else if (!TextUtils.isEmpty(failure) && TextUtils.isEmpty(result)) {
                        JSHelper.callJavaScript(mWebView, "javascript:" + failure + "()");
                    }
                }
            }.execute();
        }
    }

    /**
     * Looks the view up in the activity's hierarchy and does nothing if it is absent. The single
     * shared Animation runs at a constant rate because of the linear interpolator.
     */
    private void startAnim(@IdRes int target) {
        ImageView view = (ImageView) findViewById(target);
        if (view != null) {
            if (anim == null) {
                anim = AnimationUtils.loadAnimation(this, R.anim.web_refresh);
                LinearInterpolator interpolator = new LinearInterpolator();
                anim.setInterpolator(interpolator);
            }
            view.startAnimation(anim);
        }
    }

    private void stopAnim(@IdRes int target) {
        // Stops any running spin on the target. A missing view is ignored, so this may be called
        // before the icon exists.
        ImageView view = (ImageView) findViewById(target);
        if (view != null) {
            view.clearAnimation();
        }
    }
}
