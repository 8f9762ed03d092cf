/*
 * Base fragment that wraps a subclass's content view in a layout that includes a navigation bar.
 * onActivityCreated measures the screen, finds the bar and then calls initView and initData, the
 * two hooks subclasses fill in. The title and icon setters do nothing when the layout has no
 * navigation_bar. loadData builds a request from the getMethod, getUrl, getParams and getClazz
 * hooks and passes this fragment as the listener. The loading indicator is handled one way inside
 * HomeAty and is handed to the activity inside BaseLoadingAty.
 */
package com.selnomex.ui.base;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.selnomex.application.SelnomexApplication;
import com.selnomex.bean.BaseResponse;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OkParams;
import com.selnomex.network.OnRequestListener;
import com.selnomex.ui.HomeAty;
import com.selnomex.util.CommonUnity;
import com.selnomex.widget.NavigationBar;

import java.util.ArrayList;
import java.util.List;

public class BaseTitleFragment<T extends BaseResponse> extends Fragment implements View.OnClickListener, OnRequestListener<T> {
	public static final String TAG = "BaseTitleFragment";
	private NavigationBar mNavigationBar;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Set in onAttach to the activity the fragment is attached to.
	 */
	public Activity activity;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Registered after the base onDestroy has finished.
		SelnomexApplication.addFragment2RefWatcher(this);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	public NavigationBar getNavigationBar() {
        return mNavigationBar;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The subclass's view from onCreateFragmentView goes into fragment_content; if it is null,
		// only the title layout is returned.
		View rootView = inflater.inflate(R.layout.base_fragment_title_layout,
				container, false);
		View content = onCreateFragmentView(inflater, container,
				savedInstanceState);
		if (content != null) {
			ViewGroup parent = (ViewGroup) rootView
					.findViewById(R.id.fragment_content);
			parent.addView(content);
		}
		return rootView;
	}

	/**
	 * The default adds no content.
	 */
	protected View onCreateFragmentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return null;
	}
	
	public int getScreenWidth(){
		return screenWidth;
	}
	
	public int getScreenHeight(){
		return screenHeight;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Screen size in pixels, measured once each time the activity is created.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// The navigation bar is found first so that initView and initData can use the title
		// setters, and initView runs before initData.
		setupNavigationBar();
		initView();
		initData();
	}
	
	public void initData(){
		
	}
	
	public void initView(){
		
	}
	
	/**
	 * Skipped when the fragment is detached or its activity is finishing.
	 */
	protected void showToast(int resId) {
		FragmentActivity activity = getActivity();
		if(activity != null && !activity.isFinishing()) {
			CommonUnity.showToast(activity, resId);
		}
	}
	
	protected void showToast(String msg) {
		FragmentActivity activity = getActivity();
		if(activity != null && !activity.isFinishing()) {
			CommonUnity.showToast(activity, msg);
		}
	}
	
	protected void setupNavigationBar() {
		mNavigationBar = (NavigationBar) getView().findViewById(
				R.id.navigation_bar);
		if (mNavigationBar == null) {
		}
	}
	
	/**
	 * Does nothing when setupNavigationBar found no bar.
	 */
	protected void setTitle(int titleId) {
        if (mNavigationBar != null) {
            mNavigationBar.setTitle(titleId);
        }
    }
	
	protected void setTitle(Drawable icon) {
		if (mNavigationBar != null) {
			mNavigationBar.setTitle(icon);
		}
	}
	
	protected void setTitle(CharSequence title) {
		if (mNavigationBar != null) {
			mNavigationBar.setTitle(title);
		}
	}
	
	protected void setLeftDrawable(int resid, View.OnClickListener l) {
		if (mNavigationBar != null) {
			mNavigationBar.setLeftIcon(resid, l);
		}
	}
	
	protected void setRightDrawable(int resid, View.OnClickListener l) {
		if (mNavigationBar != null) {
			mNavigationBar.setRightIcon(resid, l);
		}
	}
	
	protected void setRightTitle(int resid, View.OnClickListener l) {
		setRightTitle(getText(resid), l);
	}
	
	protected void setRightTitle(CharSequence title, View.OnClickListener l) {
		if (mNavigationBar != null) {
			mNavigationBar.setRightTitle(title, l);
		}
	}
	
	/**
	 * Inside HomeAty, this hides the first child of loadableListHolder. It returns quietly when
	 * the root view is gone and throws RuntimeException when the holder is missing. Inside
	 * BaseLoadingAty it calls the activity's hideLoadingView, and in any other host it does
	 * nothing.
	 */
	public void hideLoadingView() {
		if (getActivity() instanceof HomeAty) {
			View rootView = getView();
			if(rootView == null) {
				return;
			}
			LinearLayout parent = (LinearLayout) rootView.findViewById(R.id.loadableListHolder);
			if(parent == null) {
				throw new RuntimeException("R.id.loadableListHolder resouce not found!!");
			}
			parent.getChildAt(0).setVisibility(View.GONE);
		}else if(getActivity() instanceof BaseLoadingAty){
			BaseLoadingAty aty = (BaseLoadingAty) getActivity();
			aty.hideLoadingView();
		}
	}
	
	public void setLoadingView(){
		if (getActivity() instanceof HomeAty) {
			View rootView = getView();
			if(rootView == null) {
				return;
			}
			LinearLayout parent = (LinearLayout) rootView.findViewById(R.id.loadableListHolder);
			if(parent == null) {
				throw new RuntimeException("R.id.loadableListHolder resouce not found!!");
			}
			// remove loading
			if(parent.getChildCount() > 1) {
				parent.removeViewAt(1);
			}
			parent.getChildAt(0).setVisibility(View.VISIBLE);
		}else if(getActivity() instanceof BaseLoadingAty){
			BaseLoadingAty aty = (BaseLoadingAty) getActivity();
			aty.setLoadingView();
		}
	}
	
	/** 
	 * 左边view显示隐藏
	 * @param isHide
	 */
	protected void hideLeftView(boolean isHide){
		if (mNavigationBar != null) {
			if(isHide){
				mNavigationBar.setLeftVisibility(View.GONE);
			}else{
				mNavigationBar.setLeftVisibility(View.VISIBLE);
			}
		}
	}
	/** 
	 * 右边view显示隐藏
	 * @param isHide
	 */
	protected void hideRightView(boolean isHide){
		if (mNavigationBar != null) {
			if(isHide){
				mNavigationBar.setRightVisibility(View.GONE);
			}else{
				mNavigationBar.setRightVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only passes the view and this method's signature strings to
		// MobileDispatcher.monitorListener.
		List<Object> list = new ArrayList<>();
		list.add(v);
		MobileDispatcher.monitorListener(list, "com/selnomex/ui/base/BaseTitleFragment", "onClick",
				"onClick(Landroid/view/View;)V");
	}
	
	//**********************  Net  ********************************
		public void loadData() {
        	// Passes this fragment as the listener, so loadDataSuccess or loadDataError receive
        	// the outcome; both are empty here.
        	HttpManager.loadData(getMethod(), getUrl(), getParams(), this, getClazz());
	    }

		@Override
		public void loadDataSuccess(T t) {
			
		}

		@Override
		public void loadDataError(Throwable t) {
			
		}
	    
	    @HttpManager.HttpMethod
	    public String getMethod() {
	    	return "get";
	    }
	    
	    /**
	     * Returns null here, as do getUrl and getParams below; subclasses that call loadData
	     * supply the real values.
	     */
	    public Class getClazz() {
		    return null;
	    }

	    public String getUrl(){
	        return null;
	    }

	    public OkParams getParams() {
	       return null;
	    }
	    //**********************  End Net  ******************************** 
}
