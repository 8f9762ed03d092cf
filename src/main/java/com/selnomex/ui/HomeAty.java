/*
 * Keeps one fragment per tab, tagged "home_tab_" plus the tab index; newTab creates it the first
 * time the tab is chosen, and after that it is only hidden or shown, with currentIndex naming the
 * visible one (-1 for none). onCreate registers for EventBus events, hides fragments restored
 * after a recreation, shows the home tab and then applies the intent's extras, which onNewIntent
 * repeats for later intents. Choosing the own page while logged out starts a login instead, and a
 * LoginStateEvent drops that page so it is rebuilt for the new account. onCreate also starts the
 * launch-ad and pop-up requests and binds two services, and onDestroy releases both bindings and
 * the EventBus registration.
 */
package com.selnomex.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.zendarel.yiyue.migu.MiGuLoginSDKHelper;
import com.zendarel.yiyue.migu.PostLoginResult;
import com.selnomex.application.SelnomexApplication;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.BaseResponse;
import com.selnomex.bean.LaunchAds;
import com.selnomex.bean.PopUpBean;
import com.selnomex.bean.event.LoginStateEvent;
import com.selnomex.bean.event.ShareRespEvent;
import com.selnomex.engine.ShareEngine;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.service.DownloadSplashImageService;
import com.selnomex.service.MessageService;
import com.selnomex.service.util.NotificationUtil;
import com.selnomex.share.ShareUtils;
import com.selnomex.ui.fragment.ChannelFragment2;
import com.selnomex.ui.fragment.DynamicFragment;
import com.selnomex.ui.fragment.HomePageFragment;
import com.selnomex.ui.fragment.LiveTabFragment;
import com.selnomex.ui.fragment.PersonalSelfHomepage2Fragment;
import com.selnomex.ui.interfaces.IRefreshable;
import com.selnomex.util.CommandUtils;
import com.selnomex.util.CommonUnity;
import com.selnomex.util.PrefrenceUtil;
import com.umeng.analytics.MobclickAgent;
import com.velnerix.dynamicload.BasePluginFragmentActivity;
import com.velnerix.dynamicload.internal.WXIntent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main screen: a bottom bar of five tabs (home, games, follow feed, live, mine) whose pages are
 * shown and hidden in real_tab_content. Tapping the current tab again refreshes its page.
 * Extras: "launch_action" (a command from the splash ad) and "home_index" (the tab to show).
 */
public class HomeAty extends BasePluginFragmentActivity implements View.OnClickListener {

	/**
	 * Starts from R's package and is replaced in onCreate by getPackageName(); other classes read
	 * it to build the WXIntents that start plugin activities and services.
	 */
	public static String PACKAGE_NAME = R.class.getPackage().getName();
	/** Set once the home feed has bound any data. */
	public static boolean HASDATA = false;
	/**
	 * onCreate moves it to READY after the first tab and the intent extras are handled; this class
	 * never sets it back to INIT.
	 */
	public static State state = State.INIT;

	public enum State {
		INIT, READY
	}

	/**
	 * Each bottom-bar radio button carries its index as a String tag ("1" to "5"), which onClick
	 * parses and checkTab looks up; the fragment tag is TAB_TAG plus the index, e.g. "home_tab_4"
	 * for live.
	 */
	public static final int INDEX_HOME = 1;
	public static final int INDEX_CHANNEL = 2;
	public static final int INDEX_DYNAMIC = 3;
	public static final int INDEX_LIVE = 4;
	/** The user's own page; "webToLogin" commands land here once the login is done. */
	public static final int INDEX_MINE = 5;
	private static final String TAB_TAG = "home_tab_";

	private RadioGroup mTabs;
	/**
	 * While it is -1, selectTab looks up "home_tab_-1", finds nothing and so hides nothing, and
	 * checkTab(-1) leaves the radio check unchanged.
	 */
	private int currentIndex = -1;
	/**
	 * Set by handleIntent when "home_index" asks for the own page before a login; the next
	 * successful LoginStateEvent clears it and opens that page.
	 */
	private boolean toMineAfterLogin = false;
	/** Keeps the game download service (resumes tasks, reports finished downloads) running with home. */
	private final ServiceConnection downloadConn = new ServiceConnection() {
		// Nothing is done with the binder; the connection only holds the binding until onDestroy
		// unbinds it.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};
	/** Keeps the message service's long poll running with home: it sets the own page's new-item tips. */
	private final ServiceConnection messageConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Paired with insertActivityLifeCycleMethod at the end of the method; onStart and onStop
		// are bracketed the same way.
		MobileDispatcher.enterActivityLifeCycleMethod(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		// Replaces the value derived from R so that later WXIntents use the installed package
		// name.
		PACKAGE_NAME = getPackageName();
		// Registered before any tab or intent is handled so that login and share events are
		// received; the subscribers run on the main thread.
		EventBus.getDefault().register(this);
		mTabs = (RadioGroup) findViewById(R.id.home_radio);
		// Plain click listeners are used so that tapping the already checked tab still reaches
		// selectTab and refreshes that page. Every child needs a tag that parses as an int, or
		// onClick throws.
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			mTabs.getChildAt(i).setOnClickListener(this);
		}
		// After a recreation the FragmentManager brings back the old tab fragments; with
		// currentIndex at -1, selectTab would hide none of them, so all are hidden here first.
		if (savedInstanceState != null) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction t = fm.beginTransaction();
			for (int i = INDEX_HOME; i <= INDEX_MINE; i++) {
				Fragment restored = fm.findFragmentByTag(TAB_TAG + i);
				if (restored != null) {
					t.hide(restored);
				}
			}
			// Run synchronously so that the lookups in selectTab below already see the hidden
			// state.
			t.commitNowAllowingStateLoss();
		}
		selectTab(INDEX_HOME);
		// Runs after the home tab is shown, so a "home_index" extra replaces that tab.
		handleIntent(getIntent());
		state = State.READY;
		loadLaunchAds();
		loadPopup();
		NotificationUtil.notificationForDLAPK(that, downloadConn);
		bindPluginService(new WXIntent(PACKAGE_NAME, MessageService.class), messageConn, BIND_AUTO_CREATE);
		MobileDispatcher.insertActivityLifeCycleMethod(this, false, "onCreate");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// The Intent is stored first so that getIntent() returns the newest one, whose extras
		// handleIntent then consumes.
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		String action = intent.getStringExtra("launch_action");
		if (!TextUtils.isEmpty(action)) {
			// The extra is removed before the command runs, so handling the same Intent object
			// again does not start it a second time; a command that parseCommand cannot read
			// returns null and is dropped.
			intent.removeExtra("launch_action");
			WXIntent command = CommandUtils.parseCommand(action);
			if (command != null) {
				startPluginActivity(command);
			}
		}
		// A missing extra gives -1, and any value outside 1..5 (e.g. 0 or 6) selects nothing; the
		// extra is removed in every case.
		int index = intent.getIntExtra("home_index", -1);
		intent.removeExtra("home_index");
		// selectTab is not called on this path, because doing so would open a second login page.
		if (index == INDEX_MINE && !UserCenter.isLogin()) {
			// The command that asked for this tab has already started the login.
			toMineAfterLogin = true;
		} else if (index >= INDEX_HOME && index <= INDEX_MINE) {
			selectTab(index);
		}
	}

	@Override
	public void onClick(View v) {
		List<Object> list = new ArrayList<>();
		list.add(v);
		MobileDispatcher.monitorListener(list, "com/selnomex/ui/HomeAty", "onClick",
				"onClick(Landroid/view/View;)V");
		// The tag is cast to String and parsed, e.g. tag "3" selects INDEX_DYNAMIC.
		selectTab(Integer.parseInt((String) v.getTag()));
	}

	private Fragment newTab(int index) {
		switch (index) {
		case INDEX_CHANNEL:
			return new ChannelFragment2();
		case INDEX_DYNAMIC:
			return new DynamicFragment();
		case INDEX_LIVE:
			return new LiveTabFragment();
		case INDEX_MINE:
			return new PersonalSelfHomepage2Fragment();
		default:
			// INDEX_HOME and any unknown index both get the home page.
			return new HomePageFragment();
		}
	}

	private void selectTab(int index) {
		// The radio button has already become checked by the tap, so checkTab(currentIndex) moves
		// the check back to the tab that is still shown. The login callback reselects the own
		// page, but only on success.
		if (index == INDEX_MINE && !UserCenter.isLogin()) {
			// Only a login made on the page opened here goes on to the own page.
			new MiGuLoginSDKHelper(that, false, new PostLoginResult() {
				@Override
				public void postLoginResultType(boolean isSuccess) {
					if (isSuccess) {
						selectTab(INDEX_MINE);
					}
				}
			});
			checkTab(currentIndex);
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		Fragment target = fm.findFragmentByTag(TAB_TAG + index);
		// Tapping the shown tab again is a refresh, and only pages that implement IRefreshable
		// react to it; the target != null test makes a missing fragment fall through to creation.
		if (index == currentIndex && target != null) {
			if (target instanceof IRefreshable) {
				((IRefreshable) target).refresh();
			}
			return;
		}
		FragmentTransaction t = fm.beginTransaction();
		Fragment current = fm.findFragmentByTag(TAB_TAG + currentIndex);
		if (current != null) {
			t.hide(current);
		}
		// The fragment is created only once per index; later selections just show it, so each page
		// keeps its own state between tab switches.
		if (target == null) {
			t.add(R.id.real_tab_content, newTab(index), TAB_TAG + index);
		} else {
			t.show(target);
		}
		// Synchronous, so the next selectTab call finds the fragment by its tag; AllowingStateLoss
		// lets it run after the state is saved, e.g. from the login callback, without throwing.
		t.commitNowAllowingStateLoss();
		// Updated only after the commit, so the hide lookup above always uses the tab that was
		// visible before this call.
		currentIndex = index;
		checkTab(index);
	}

	private void checkTab(int index) {
		// No match (for instance index -1) or a view that is not a RadioButton leaves the group
		// unchanged.
		View tab = mTabs.findViewWithTag(String.valueOf(index));
		if (tab instanceof RadioButton) {
			mTabs.check(tab.getId());
		}
	}

	/**
	 * The own page belongs to the account that opened it: a login or logout drops it.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(LoginStateEvent event) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment mine = fm.findFragmentByTag(TAB_TAG + INDEX_MINE);
		if (mine != null) {
			// The page is removed, not hidden, so the next selection of INDEX_MINE builds a new
			// one for the current account.
			fm.beginTransaction().remove(mine).commitNowAllowingStateLoss();
			if (currentIndex == INDEX_MINE) {
				// Reset so that selectTab neither hides the removed fragment nor treats the choice
				// as a repeat tap; a login shows a new own page, and a logout returns to home.
				currentIndex = -1;
				selectTab(event.isSuccess ? INDEX_MINE : INDEX_HOME);
			}
		}
		// The flag is cleared before selectTab, so a later login event does not open the own page
		// again.
		if (event.isSuccess && toMineAfterLogin) {
			toMineAfterLogin = false;
			selectTab(INDEX_MINE);
		}
	}

	/**
	 * A share that went through (QQ or WeChat) is reported to the server.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ShareRespEvent event) {
		// ShareUtils.isLive is a static flag shared with the share code; it is reset after each
		// report so that the next share is not counted as live.
		ShareEngine.shareFinish(that, event.otherParams, ShareUtils.isLive);
		ShareUtils.isLive = false;
	}

	/**
	 * Fetches the current launch ad. A new one is downloaded for the next start's splash; when there
	 * is none, the cached one is dropped.
	 */
	private void loadLaunchAds() {
		HttpManager.loadData("get", Url.HOSTNAME + Url.ADS, HttpManager.getEmptyParams(),
				new OnRequestListener<LaunchAdsResponse>() {
					@Override
					public void loadDataSuccess(LaunchAdsResponse response) {
						// The ad cached in preferences ("ads_config"/"ads"); it is null when none
						// has been stored yet.
						LaunchAds local = (LaunchAds) PrefrenceUtil.readObject(SelnomexApplication.getAppContext(),
								"ads_config", "ads");
						LaunchAds ads = null;
						// Takes the first ad in server order for which isEffect() is true; e.g.
						// for [A not in effect, B, C both in effect] B is chosen, and a failed or
						// empty response leaves ads null.
						if (response != null && response.isSuccess() && response.data != null && response.data.ads != null) {
							for (LaunchAds ad : response.data.ads) {
								if (ad.isEffect()) {
									ads = ad;
									break;
								}
							}
						}
						if (ads != null) {
							// A download is started when the ad differs from the cached one, or
							// when the cached copy has no local image path yet. With no cache,
							// equals(null) is false by contract, so the path is never read.
							if (!ads.equals(local) || TextUtils.isEmpty(local.adsInLocalFullPath)) {
								DownloadSplashImageService.startDownloadSplashImageService(that, ads);
							}
						} else if (local != null && response != null && response.isSuccess()) {
							local.clearLoaclAds();
						}
					}

					@Override
					public void loadDataError(Throwable throwable) {
					}
				}, LaunchAdsResponse.class);
	}

	private void loadPopup() {
		// The user's ut is sent when someone is logged in, and null otherwise.
		HttpManager.loadData("get", Url.HOSTNAME + Url.POP,
				HttpManager.getEmptyParams(UserCenter.user() == null ? null : UserCenter.user().ut),
				new OnRequestListener<PopUpBean>() {
					@Override
					public void loadDataSuccess(PopUpBean pop) {
						// The dialog needs an image and an activity that is not finishing, so it
						// is never shown on a closing screen.
						if (pop != null && pop.isSuccess() && !TextUtils.isEmpty(pop.image) && !isFinishing()) {
							CommonUnity.showDialog(that, pop.image, pop.image_link, pop.image_link_type);
						}
					}

					@Override
					public void loadDataError(Throwable throwable) {
					}
				}, PopUpBean.class);
	}

	/**
	 * Response shape for the ads request: the ad list sits under data.ads, and either level may be
	 * missing.
	 */
	public static class LaunchAdsResponse extends BaseResponse {
		public Data data;

		public static class Data {
			public ArrayList<LaunchAds> ads;
		}
	}

	@Override
	public void onStart() {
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

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session statistics, paired with the onPause call below.
		MobclickAgent.onResume(that);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(that);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases, in order, the EventBus registration, the download-service binding and the
		// message-service binding that onCreate acquired.
		EventBus.getDefault().unregister(this);
		NotificationUtil.unBindDownloadService(that, downloadConn);
		unbindService(messageConn);
	}
}
