/*
 * Builds a common screen around every subclass: a title layout with a navigation bar, an optional
 * body view from onCreateView, an empty-state view and a modal loading dialog. onCreate sets the
 * window format, volume stream and bar tint, binds views and inserts the body, then calls
 * initView, hides the empty view and calls initData, in that order. loadData passes the
 * subclass-supplied method, URL, parameters and result class to HttpManager with this activity as
 * listener, and the success and error callbacks dismiss the loading dialog. Page analytics are
 * recorded in onResume and onPause, storage permission results are routed to a hook, and the UPnP
 * listener callbacks are empty for subclasses to override.
 */
package com.selnomex.ui.base;

import android.app.Dialog;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OkParams;
import com.selnomex.network.OnRequestListener;
import com.selnomex.util.AndroidUtils;
import com.selnomex.util.CommonUnity;
import com.selnomex.util.PermissionUtils;
import com.selnomex.widget.NavigationBar;
import com.selnomex.widget.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.velnerix.dynamicload.BasePluginFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import wimo.tx.upnp.util.affair.UpnpActionResponse;
import wimo.tx.upnp.util.affair.UpnpEventReceived;
import wimo.tx.upnp.util.dao.TransformAction;
import wimo.tx.upnp.util.datamodel.UpnpDevice;
import wimo.tx.upnp.util.datamodel.UpnpEventEx;

public class BaseLoadingAty extends BasePluginFragmentActivity
        implements OnClickListener, OnRequestListener, TransformAction.onResponseActionListener,
        TransformAction.onNewDeviceListener,
        TransformAction.onDelDeviceListener,
        TransformAction.onReceiveEventListener,
        TransformAction.onUpnpEventExListener  {
    private static final String TAG = "BaseLoadingActivity";

    /// 加载对话框的id
    public static final int PRASSAGE_DIALOG = 12345;
    /**
     * Created in onCreateDialog on the first showDialog(PRASSAGE_DIALOG); hideLoadingView checks
     * it before dismissing.
     */
    private Dialog mLoadDialog;
    private SystemBarTintManager mTintManager;

    public void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR sets only the translucent-status bit and AND with its complement clears only that
            // bit, so the other window flags are kept.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    protected int getContentViewLayout() {
		return R.layout.base_fragment_title_layout;
	} 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The layout must contain navigation_bar, rl_empty and fragment_content:
        // setupNavigationBar throws without the bar, and hideEmptyView uses empty with no null
        // check.
        setContentView(getContentViewLayout());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }

        mTintManager = new SystemBarTintManager(that);
        mTintManager.setStatusBarTintEnabled(true);
        mTintManager.setNavigationBarTintEnabled(true);
        mTintManager.setTintColor(this.getResources().getColor(R.color.main_color_tint));

        empty = findViewById(R.id.rl_empty);
        tv_empty = (TextView) findViewById(R.id.tv_empty);

        setupNavigationBar();

        // The body is added after the navigation bar is bound and before initView, so initView can
        // find views inside it.
        View content = onCreateView(savedInstanceState);
        if (content != null) {
            ViewGroup bodyContainer = (ViewGroup)findViewById(R.id.fragment_content);
            bodyContainer.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Pixel size of the default display, taken once at creation and not updated afterwards.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

		// The empty view is hidden after initView and before initData, so initData can show it
		// again.
		initView();
        hideEmptyView();
		initData();
	}

    public void initSystemBar(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (mTintManager == null){
                mTintManager = new SystemBarTintManager(that);
            }

            View view = getWindow().getDecorView();
            // This is an exact comparison: only when the decor flags equal
            // SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN alone does the bar go back to stable layout with
            // the main color; any other flag combination switches to fullscreen with a transparent
            // tint.
            boolean isFull = view.getSystemUiVisibility() == View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if(isFull){
                showSystemUI(view);
                mTintManager.setStatusBarTintColor(getResources().getColor(R.color.main_color));
            }else{
                hideSystemUI(view);
                mTintManager.setStatusBarTintColor(getResources().getColor(R.color.transparent));
            }
        }
    }

    public void hideSystemUI(View view){
        // API level 11 is the first with View.setSystemUiVisibility.
        if (Build.VERSION.SDK_INT >= 11){
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    public void showSystemUI(View view){
        if (Build.VERSION.SDK_INT >= 11){
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    private View empty;
    private TextView tv_empty;

    protected void hideEmptyView() {
        empty.setVisibility(View.GONE);
    }

    protected void showEmptyView() {
        empty.setVisibility(View.VISIBLE);
    }

    protected void showEmptyView(int id) {
        empty.setVisibility(View.VISIBLE);
        ((ImageView) empty.findViewById(R.id.iv_empty)).setImageResource(id);
    }

    protected void setEmptyText(int resId) {
        if (tv_empty != null)
            tv_empty.setText(resId);
    }

    protected void setEmptyText(CharSequence emptyText) {
        if (tv_empty != null)
            tv_empty.setText(emptyText);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case PRASSAGE_DIALOG:
                // The framework caches the dialog returned for this id, so it is built once and
                // reused by later showDialog calls; being cancelable, the back key closes it.
                mLoadDialog = new Dialog(that, R.style.dialogTheme);
                mLoadDialog.setContentView(R.layout.base_loading_dialog);
                mLoadDialog.setCancelable(true);
                return mLoadDialog;

            default:
                return super.onCreateDialog(id);
        }
    }

    //////////////////// titleBar  ////////////////////
    private NavigationBar mNavigationBar;

    /**
     * Looks up the navigation bar used by {@link #setTitle}, {@link #setRightTitle} etc.
     */
    protected void setupNavigationBar() {
        // Throws if the layout lacks navigation_bar, so every layout returned by
        // getContentViewLayout must include it.
        mNavigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        if (mNavigationBar == null) {
            throw new RuntimeException("R.id.navigation_bar_ex resouce not found!!");
        }
    }

    protected void setNavigationBar(NavigationBar navigationBar) {
        this.mNavigationBar = navigationBar;
    }

    protected NavigationBar getNavigationBar() {
        if (mNavigationBar == null) {
            throw new RuntimeException("you may have forgotten to call setupNavigationBar!!");
        }
        return mNavigationBar;
    }

    @Override
    public void setTitle(int titleId) {
        // The title setters do nothing when no bar is set, whereas getNavigationBar throws in that
        // case.
        if (mNavigationBar != null) {
            mNavigationBar.setTitle(titleId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (mNavigationBar != null) {
            mNavigationBar.setTitle(title);
        }
    }

    protected void setRightTitle(int resid, OnClickListener listener) {
        setRightTitle(getText(resid), listener);
    }

    protected void setRightTitle(CharSequence title, OnClickListener listener) {
        if (mNavigationBar != null) {
            mNavigationBar.setRightTitle(title, listener);
        }
    }
    ///////////////////////////////////////////////////////////////

    public void hideLoadingView() {
        // Dismisses only a dialog that exists and is showing, because dismissDialog throws for an
        // id that was never shown.
        if (mLoadDialog != null && mLoadDialog.isShowing()) {
            dismissDialog(PRASSAGE_DIALOG);
        }
    }

    public void setLoadingView() {
        // Without a window there is nothing to attach the dialog to, so the request is skipped.
        if (this.getWindow() == null) {
            return;
        }
        showDialog(PRASSAGE_DIALOG);
    }

    protected void showToast(int resid) {
        showToast(getString(resid));
    }

    protected void showToast(String msg) {
        if (that != null && !that.isFinishing()) {
            Toast mToast = CommonUnity.getToast(that, msg, -1);
            mToast.show();
        }
    }

    /**
     * Method used for initialize datas at the end of method onCreate().
     */
    public void initData() {
    }

    /**
     * Method used for initialize views at the end of method onCreate().
     */
    public void initView() {
    }

    /**
     * Additional method while view created.
     *
     * @param savedInstanceState
     * @return Add view to content.
     */
    protected View onCreateView(Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // ========================================OnClickListener=========

    @Override
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        // Forwards the clicked view, this class path and the method descriptor to
        // MobileDispatcher.monitorListener.
        MobileDispatcher.monitorListener(list, "com/selnomex/ui/base/BaseLoadingAty", "onClick",
                "onClick(Landroid/view/View;)V");
    }

    protected void hideLeftView(boolean ishide) {
        if (mNavigationBar != null) {
            if (ishide) {
                mNavigationBar.setLeftVisibility(View.GONE);
            } else {
                mNavigationBar.setLeftVisibility(View.VISIBLE);
            }
        }
    }


    protected void hideRightView(boolean ishide) {
        if (mNavigationBar != null) {
            if (ishide) {
                mNavigationBar.setRightVisibility(View.GONE);
            } else {
                mNavigationBar.setRightVisibility(View.VISIBLE);
            }
        }
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    private int screenWidth = 0;
    private int screenHeight = 0;

    public void loadData() {
        // Subclasses override the hooks below; by default the method is "post" and the URL,
        // parameters and result class are null.
        HttpManager.loadData(getMethod(), getUrl(), getParams_2(), this, getClazz());
    }

    @HttpManager.HttpMethod
    public String getMethod() {
        return "post";
    }

    public Class getClazz() {
        return null;
    }

    public String getUrl() {
        return null;
    }

    public OkParams getParams_2() {
        return null;
    }

    @Override
    public void loadDataSuccess(Object t) {
        hideLoadingView();
    }

    @Override
    public void loadDataError(Throwable t) {
        hideLoadingView();
    }

    public boolean checkNetWorkStatusAndShowToast() {
        // Returns only the result of isNetworkAvailable.
        if (AndroidUtils.isNetworkAvailable(that)) {
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name is the runtime class name, so each subclass is reported separately; it
        // pairs with onPageEnd in onPause.
        MobclickAgent.onPageStart(this.getClass().getName());
        MobclickAgent.onResume(that);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
        MobclickAgent.onPause(that);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // The storage request code is routed to onStoragePermissionsResult. The default toast appears
            // only when the subclass returns false and the results verify as granted.
            case PermissionUtils.PERMISSION_STORAGE_CODE: {
                // The default granted toast appears only when onStoragePermissionsResult returns
                // false and the results verify as granted; other request codes are ignored.
                final boolean granted = PermissionUtils.verifyPermissions(grantResults);
                if (!onStoragePermissionsResult(granted)) {
                    if (PermissionUtils.verifyPermissions(grantResults)) {
                        CommonUnity.showToast(that, R.string._permission_sdcard_granted);
                    }
                }

                break;
            }
        }
    }
    
    /**
     * Return true to mark the result as handled and suppress the default toast.
     */
    protected boolean onStoragePermissionsResult(boolean granted) {
    	return false;
    }
    
	/**
	 * The UPnP callbacks below are empty so that subclasses override only the events they need.
	 */
	@Override
	public void onEvent(String e) {
	}

	@Override
	public void onEvent(UpnpDevice device) {
	}

	@Override
	public void onEvent(UpnpEventReceived r) {
	}

	@Override
	public void onEvent(UpnpEventEx r) {
	}

	@Override
	public void onEvent(UpnpActionResponse response) {
	}
    
}
