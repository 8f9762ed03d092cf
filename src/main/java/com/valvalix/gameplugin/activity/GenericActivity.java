/*
 * Hosts a single content fragment under a title bar. The launching Intent supplies a serializable
 * Action, which FragmentFactory turns into the fragment, plus extras that set the title and which
 * toolbar icons show. The fragment is added under the tag "CONTENT". onKeyDown finds it by that
 * tag so a BaseFragment can take the back key first. Storage-permission results with request code
 * 101 go to every attached fragment that implements OnRequestSDPermissionResult. Each lifecycle
 * method runs between MobileDispatcher enter and insert calls.
 */
package com.valvalix.gameplugin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.valvalix.gameplugin.R;
import com.valvalix.gameplugin.fragment.BaseFragment;
import com.valvalix.gameplugin.fragment.FragmentFactory;
import com.valvalix.loginplugin.bean.Action;
import com.valvalix.loginplugin.network.NetManager;
import com.zendarel.youplay.interfaces.OnRequestSDPermissionResult;
import com.zendarel.youplay.util.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class GenericActivity extends FragmentActivity {

	/**
	 * 显示标题的资源ID
	 */
	public static final String EXTRA_TITLE_RESID = "EXTRA_TITLE_RESID";
	/**
	 * 显示标题的字符串
	 */
	public static final String EXTRA_TITLE_NAME = "EXTRA_TITLE_NAME";
	/**
	 * 业务内容标识-objectType
	 */
	public static final String EXTRA_ACTION = "EXTRA_ACTION";
	/**
	 * 是否显示搜索按钮
	 */
	public static final String EXTRA_ACTION_SEARCH = "EXTRA_ACTION_SEARCH";
	/**
	 * 是否显示分享按钮
	 */
	public static final String EXTRA_ACTION_SHARE = "EXTRA_ACTION_SHARE";
	/**
	 * 是否显示下载按钮
	 */
	public static final String EXTRA_ACTION_DOWNLOAD = "EXTRA_ACTION_DOWNLOAD";
	public static final int BG_COLOR = 0;

	/**
	 * Assigned in onCreate. showTitleBar dereferences it, so calling that method before onCreate
	 * has run throws NullPointerException.
	 */
	private View mTitleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MobileDispatcher.enterActivityLifeCycleMethod(this);
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.generic);

		// NetManager is given this context and the default display before the content fragment is
		// created below.
		NetManager.init(this, getWindowManager().getDefaultDisplay());

		Intent intent = getIntent();
		// -1 means no resource ID was passed, which lets the title check further down fall back to
		// the string extra.
		int titleResId = intent.getIntExtra(EXTRA_TITLE_RESID, -1);
		String titleStr = intent.getStringExtra(EXTRA_TITLE_NAME);
		// The action can be null if the extra is missing, and it is passed to FragmentFactory
		// unchanged.
		Action action = (Action) intent.getSerializableExtra(EXTRA_ACTION);
		boolean isShowSearch = intent.getBooleanExtra(EXTRA_ACTION_SEARCH, false);
		boolean isShowShare = intent.getBooleanExtra(EXTRA_ACTION_SHARE, false);
		boolean isShowDownload = intent.getBooleanExtra(EXTRA_ACTION_DOWNLOAD, false);
		
		mTitleBar = findViewById(R.id.llgenericToolbar);
		View back = findViewById(R.id.back);
		TextView title = (TextView)findViewById(R.id.title);
		ImageView ivSearch = (ImageView)findViewById(R.id.search);
		ImageView ivShare = (ImageView)findViewById(R.id.share);
		ImageView ivDownload = (ImageView)findViewById(R.id.download);
		ivSearch.setVisibility(isShowSearch ? View.VISIBLE : View.GONE);
		// The search and download listeners only hand the clicked view to MobileDispatcher.monitorListener; back also closes the screen.
		ivSearch.setOnClickListener(new OnClickListener() {
			
			public void onClick(View view) {
				List<Object> list = new ArrayList<>();
				list.add(view);
				MobileDispatcher.monitorListener(list, "com/valvalix/gameplugin/activity/GenericActivity$1", "onClick",
						"onClick(Landroid/view/View;)V");
			}
		});
		ivShare.setVisibility(isShowShare ? View.VISIBLE : View.GONE);
		ivDownload.setVisibility(isShowDownload?View.VISIBLE:View.GONE);
		ivDownload.setOnClickListener(new OnClickListener() {
			
			public void onClick(View view) {
				List<Object> list = new ArrayList<>();
				list.add(view);
				MobileDispatcher.monitorListener(list, "com/valvalix/gameplugin/activity/GenericActivity$2", "onClick",
						"onClick(Landroid/view/View;)V");
			}
		});
		back.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				List<Object> list = new ArrayList<>();
				list.add(view);
				MobileDispatcher.monitorListener(list, "com/valvalix/gameplugin/activity/GenericActivity$3", "onClick",
						"onClick(Landroid/view/View;)V");
				finish();
			}
		});
		// A title resource ID takes priority over a title string. If neither extra is present, the
		// layout's own text stays.
		if (titleResId != -1) {
			title.setText(titleResId);
		} else if (titleStr != null) {
			title.setText(titleStr);
		}

		// When the activity is recreated from saved state, the FragmentManager restores the tagged
		// fragment, so this check stops a second copy from being stacked on top.
		if (getSupportFragmentManager().findFragmentByTag("CONTENT") == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content, FragmentFactory.createFragment(this, action), "CONTENT").commit();
		}
		MobileDispatcher.insertActivityLifeCycleMethod(this, false, "onCreate");
	}

	/**
	 * 是否显示标题栏
	 */
	public void showTitleBar(boolean isShow){
		mTitleBar.setVisibility(isShow?View.VISIBLE:View.GONE);
	}
	
	/**
	 * 设置标题栏文字
	 */
	public void setTitleBarText(String titleBarText){
		// The title view is looked up on each call rather than cached in a field.
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(titleBarText);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			Fragment homeFragment = getSupportFragmentManager().findFragmentByTag("CONTENT");
			// Only a BaseFragment that reports isNeedHandleKeyEvent gets the back key first. If
			// its onKeyDown returns true, the event is consumed. Otherwise control falls through
			// to the default handling.
			if (homeFragment != null && homeFragment instanceof BaseFragment && ((BaseFragment) homeFragment).isNeedHandleKeyEvent()) {
				// 由内容Fragment优先处理返回键
				if (((BaseFragment) homeFragment).onKeyDown(keyCode, event)) {
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions,  int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request code 101, the storage request, is acted on here; other codes only reach the
		// superclass.
		switch (requestCode) {
			// 存储权限请求
			case 101:
				// The boolean from PermissionUtils.verifyPermissions on grantResults is passed on
				// to every listening fragment.
				boolean b = PermissionUtils.verifyPermissions(grantResults);
				onStoragePermissionsResult(b);
				break;
		}
	}

	private boolean onStoragePermissionsResult(final boolean isGranted) {
		List<Fragment> allFragment=getSupportFragmentManager().getFragments();
		for(Fragment fragment:allFragment){
			// Only fragments that are added and not detached are notified.
			if(fragment.isAdded()&&!fragment.isDetached()&&fragment instanceof OnRequestSDPermissionResult){
				// Any Throwable from one fragment's callback is swallowed, so the remaining
				// fragments are still notified.
				try {
					((OnRequestSDPermissionResult)fragment).onResult(isGranted);
				} catch (Throwable e) {
					
				}
				
					
			}
		}
		
		// The result is always false, and onRequestPermissionsResult does not read it.
		return false;
	}

	@Override
	public void onStart() {
		// Bracketed by MobileDispatcher calls the same way as onCreate.
		MobileDispatcher.enterActivityLifeCycleMethod(this);
		super.onStart();
		MobileDispatcher.insertActivityLifeCycleMethod(this, false, "onStart");
	}

	@Override
	public void onStop() {
		MobileDispatcher.enterActivityLifeCycleMethod(this);
		super.onStop();
		MobileDispatcher.insertActivityLifeCycleMethod(this, false, "onStop");
	}

}
