/*
 * Runs the launch splash: it starts the analytics engine, shows the splash art, then either shows
 * a mobile-data warning, activates the app, or goes straight to gotoHomeAty. gotoHomeAty sends
 * first-time users to the guide; for everyone else it waits for a gate of two pass calls before
 * initData opens HomeAty. One pass comes from the storage-permission path and the other from the
 * splash delay or the ad countdown in TimeRunnable. All timing goes through the single handler,
 * which the pause, resume and destroy callbacks cancel or re-post so that no step runs after the
 * screen is gone.
 */
package com.selnomex.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.melnevo.miguqingonglib.MiGuQinGong;
import com.melnevo.miguqingongsdk.network.http.task.OnActivateAppListener;
import com.zendarel.colm.MgAgent;
import com.zendarel.colm.SharedPrefUtil;
import com.zendarel.sdk.api.MiguSdk;
import com.zendarel.uem.comm.AgentEngine;
import com.zendarel.yiyue.R;
import com.selnomex.application.SelnomexApplication;
import com.selnomex.bean.LaunchAds;
import com.selnomex.engine.ConfigEngine;
import com.selnomex.ui.guide.GuideActivity;
import com.selnomex.util.AndroidUtils;
import com.selnomex.util.CommonUnity;
import com.selnomex.util.LogTools;
import com.selnomex.util.PermissionUtils;
import com.selnomex.util.PrefrenceUtil;
import com.selnomex.widget.webview.WarnDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.velnerix.dynamicload.BasePluginActivity;
import com.velnerix.dynamicload.internal.WXIntent;

import java.util.ArrayList;
import java.util.List;

public class SplashScreenAty extends BasePluginActivity {
	protected static final String TAG = "SplashScreenAty";
	/**
	 * When set, onCreate routes through MiGuQinGong activation instead of a plain 1500 ms delay.
	 */
	private static boolean isQinGongAPK = false;
	/**
	 * Two-step gate used by pass: the first call only sets it, the second opens the home screen.
	 */
	public boolean passOne = false;

	/**
	 * Every delayed step (splash delay, ad countdown) is posted here, so onDestroy can drop them
	 * all at once.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler();
	/**
	 * Lets gotoHomeAty open the guide on first use; when false, first use goes straight to the
	 * normal splash flow.
	 */
	private boolean isStartGuide = true;
	/**
	 * Only when this and the stored "getFlowWarn" preference are both true does onCreate show the
	 * warning dialog instead of continuing.
	 */
	private boolean getFlowWarn = false;
	
	
	private static final String SDK_KEY = "YOUR_AGENT_ENGINE_APP_KEY";
	/**
	 * Ad countdown; stays null unless an ad image loaded. The click handlers and lifecycle
	 * callbacks check or cancel it.
	 */
	private TimeRunnable runnable = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		AgentEngine.getInstance().start(this,SDK_KEY);
		ImageView sucai = (ImageView) findViewById(R.id.sucai);
		int width = AndroidUtils.getScreenWidth(this);
		sucai.setVisibility(View.VISIBLE);
		sucai.setMaxWidth(width);
		// Caps the splash art at screen width by twice that height.
		sucai.setMaxHeight(width * 2);
		sucai.setImageResource(R.drawable.ic_splash_sucai);
		// Turns both mobile-network toast flags on again at each launch.
		PrefrenceUtil.putNeedMobileNetworkToast(that, true);
		PrefrenceUtil.putNeedMobileNetworkToast_Live(that, true);
		prefUtil = new SharedPrefUtil(this);
		if (getFlowWarn && prefUtil.getValue("getFlowWarn", true)) {
			showFlowWarn();
		} else {
			if (isQinGongAPK) {
				// Activation picks the delay: 500 ms after a fresh activation and 1500 ms if
				// already activated. Cancelling closes the splash, and an error leaves it open
				// with nothing scheduled.
				MiGuQinGong.activateApp(SplashScreenAty.this, new OnActivateAppListener() {
					@Override
					public void onSuccess() {
						gotoHomeAty(500);
					}

					@Override
					public void onHasActivated() {
						gotoHomeAty(1500);
					}

					@Override
					public void onError(String errMsg) {
					}

					@Override
					public void onCancel() {
						SplashScreenAty.this.finish();
					}
				});
			} else {
				gotoHomeAty(1500);
			}
		}
	}
	/**
	 * Shows the mobile-data warning, and touching outside it does not dismiss it. Button 1
	 * continues at once; if the dialog's remain box is checked it also stores false under
	 * "getFlowWarn" so the dialog is skipped next launch. Button -1 closes the app screen.
	 */
	private void showFlowWarn() {
		WarnDialog dialog = new WarnDialog(this);
		dialog.setOnClickListener(new WarnDialog.OnClickListener() {
			@Override
			public void onClick(WarnDialog dialog, @WarnDialog.WarnDialogIndex int which) {
				switch (which) {
				case 1:
					if (dialog.warnIsRemain()) {
						prefUtil.setValue("getFlowWarn", false);
					}
					gotoHomeAty(0);
					break;
				case -1:
					finish();
					break;

				default:
					break;
				}

			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private SharedPrefUtil prefUtil;

	/**
	 * delayTime is the wait before the first gate pass on the timer side: with no usable ad,
	 * toPass(delayTime) fires it; with an ad, the countdown's first tick waits that long. For
	 * example, delay 1500 and ad duration 3 gives 1500 + 2×1000 ms before the countdown reaches
	 * zero and passes.
	 */
	private void gotoHomeAty(int delayTime) {
		ConfigEngine.getConfig();
		AnalyticsConfig.setChannel(AndroidUtils.getChannel(this));
		// Any error from the SDK init, including Errors, is caught so the splash flow always
		// continues.
		try {
			MiguSdk.initializeApp(this);
		} catch (Throwable e) {
		}
		// First use: marks the app as used so the guide opens only once, then leaves the splash
		// without touching the pass gate.
		if (AndroidUtils.isFirstUse(that) > 0 && isStartGuide) {
			AndroidUtils.setAPPUsed(that);
			Intent intent = new Intent(SplashScreenAty.this,GuideActivity.class);
			startActivity(intent);
			finish();
		} else {
			final LaunchAds launchAds = (LaunchAds) PrefrenceUtil.readObject(SelnomexApplication.getAppContext(), "ads_config",
					"ads");
			// Resets the gate for this run, so exactly two later pass calls are needed.
			passOne = false;
			// If storage permission is already held this is the first pass. Otherwise the
			// permission result callback supplies it later.
			if (PermissionUtils.checkAndRequestStoragePermission(that)) {	
				pass("");
			}
			if (launchAds != null) {
				// An ad is shown only when a local image path exists and the duration is positive;
				// otherwise the splash falls back to the plain delay.
				if (!TextUtils.isEmpty(launchAds.adsInLocalFullPath) && launchAds.duration > 0) {
					final ImageView ivAds = (ImageView) findViewById(R.id.ivAds);
					final View layoutDefault = findViewById(R.id.layoutDefault);
					final TextView tvTimer = (TextView) findViewById(R.id.tvTimes);
					final View splashLayout = findViewById(R.id.splashLayout);
					ImageLoader.getInstance().displayImage("file://" + launchAds.adsInLocalFullPath, ivAds,
							new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String paramString, View paramView) {
						}
						@Override
						public void onLoadingFailed(String paramString, View paramView, FailReason paramFailReason) {
							toPass(delayTime);
						}

				@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Tapping the ad ends the countdown at once and carries the ad's action to the
					// home screen. It does nothing if the ad has no action.
					ivAds.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									List<Object> list = new ArrayList<>();
									list.add(v);
									MobileDispatcher.monitorListener(list, "com/selnomex/ui/SplashScreenAty$3$1",
											"onClick", "onClick(Landroid/view/View;)V");
									String action = launchAds.action;
									if (!TextUtils.isEmpty(action) && runnable != null) {
										runnable.cancle(action);
									}
								}
							});
							splashLayout.setVisibility(View.VISIBLE);
							layoutDefault.setVisibility(View.GONE);
							// The timer text starts at the full duration; the first tick after
							// delayTime shows duration-1.
							tvTimer.setText(getString(R.string.splash_time_limit, launchAds.duration));
							// Tapping the timer skips the rest of the countdown with an empty
							// action.
							tvTimer.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									List<Object> list = new ArrayList<>();
									list.add(v);
									MobileDispatcher.monitorListener(list, "com/selnomex/ui/SplashScreenAty$3$2",
											"onClick", "onClick(Landroid/view/View;)V");
									if (runnable != null) {
										runnable.cancle("");
									}
								}
							});
							runnable = new TimeRunnable(launchAds.duration, tvTimer);
							handler.postDelayed(runnable, delayTime);
						}

						@Override
						public void onLoadingCancelled(String paramString, View paramView) {
							toPass(delayTime);
						}
					});
				} else {
					toPass(delayTime);
				}
			} else {
				toPass(delayTime);
			}
		}
	}

	/**
	 * Timer-side pass with an empty action, used when no ad countdown runs.
	 */
	private void toPass(int delayed) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pass("");
			}
		}, delayed);
	}

	/**
	 * The first call only arms the gate and the second starts the home screen. The action is
	 * applied only if it reaches that second call.
	 */
	private void pass(String action) {
		LogTools.d("pass:", "pass-" + passOne);
		if (passOne) {
			initData(action);
		} else {
			passOne = true;
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			// 101 is taken as the storage permission request code. pass is called whether or not
			// permission was granted, so a refusal does not stall the splash.
			case 101:
				if (PermissionUtils.verifyPermissions(grantResults)) {
					int msgId = R.string._permission_sdcard_granted;
					CommonUnity.showToast(that, msgId);
				}
				pass("");
				break;
			default:
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreenAty");
		MobclickAgent.onResume(that);
		MgAgent.onResume(that);
		// Restarts a paused countdown one second after returning. onPause removed it, so without
		// this the countdown would never finish.
		if (runnable != null) {
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, 1000);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacks(runnable);
		MobclickAgent.onPageEnd("SplashScreenAty");
		MobclickAgent.onPause(that);
		MgAgent.onPause(that);
	}

	@Override
	public void onDestroy() {
		// Removes every pending delay and tick so nothing calls pass or initData on a destroyed
		// screen.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}


	/**
	 * Opens HomeAty as a plugin activity and passes a non-empty ad action as "launch_action". It
	 * then finishes the splash so Back does not return to it.
	 */
	private void initData(String action) {
		WXIntent intent = new WXIntent(getPackageName(), HomeAty.class);
		if (!TextUtils.isEmpty(action)) {
			intent.putExtra("launch_action", action);
		}
		startPluginActivity(intent);
		finish();
	}

	/**
	 * Counts down once per second on the handler and calls pass once when the count is no longer
	 * positive; done blocks a second pass.
	 */
	class TimeRunnable implements Runnable {
		private int limit;
		private TextView tvTime;
		private String action;
		private boolean done = false;
		public TimeRunnable(int limit, TextView tvTime) {
			super();
			this.limit = limit;
			this.tvTime = tvTime;
		}

		@Override
		public void run() {
			// Decrements before checking, so a duration of N gives N-1 visible ticks after the
			// first run. A cancelled run goes from 0 to -1 and also falls through to pass.
			limit--;
			if (limit > 0) {
				tvTime.setText(getString(R.string.splash_time_limit, limit));
				handler.postDelayed(TimeRunnable.this, 1000);
			} else if (!done) {
				done = true;
				pass(action);
			}
		}
		
		/**
		 * Skips the countdown: it stores the action, forces the count to zero and replaces any
		 * pending tick with an immediate run that performs the single pass.
		 */
		public void cancle(String action){
			this.action = action;
			limit = 0;
			handler.removeCallbacks(this);
			handler.post(this);
		}

	}
}
