/*
 * Routes a share request for a video, game, live event or link to WeChat, QQ or Qzone. For QQ and
 * Qzone it picks the matching QQShare factory by the object's runtime type, adds the ut parameter
 * and hands the bundle to the Tencent SDK with an OnQQShareListener. That listener posts a
 * ShareRespEvent on success and logs the result. When the calling activity is the CommonShareAty
 * transit page, the WeChat paths finish it right away, while the QQ paths finish it on the result
 * and bring the stored game task back to the front. Analytics events go through MgAgent.
 */
package com.selnomex.share;

import android.app.Activity;

import com.zendarel.colm.MgAgent;
import com.zendarel.yiyue.R;
import com.selnomex.application.SelnomexApplication;
import com.selnomex.bean.GameBean;
import com.selnomex.bean.VideoBean;
import com.selnomex.bean.event.ShareRespEvent;
import com.selnomex.network.OkParams;
import com.selnomex.ui.CommonShareAty;
import com.selnomex.util.CommonUnity;
import com.selnomex.util.LogTools;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.SoftReference;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 分享
 */
public class ShareUtils {
    private static final String TAG = "ShareUtils";

    /**
     * 是否为直播分享
     */
    public static boolean isLive = false;

    // 微信 --------------------------------------------------------
	/**
	 * 分享-微信朋友
	 */
	public static void shareToWxFriend(Activity activity, Object object, final IWXAPI api, String ut) {
        // When the installed WeChat does not support the API, a version toast and an error event
        // take the place of the share; the transit page is finished in both branches.
        if (api.isWXAppSupportAPI()) {
            // The third argument is 0 here and 1 in shareToWxGroup, which is the only difference
            // between the two calls.
            WeiXinTools.startWxPage(activity, object, 0, api, ut);
            if (activity.getClass() == CommonShareAty.class) {
                activity.finish();
            }
        } else {
            CommonUnity.showToast(activity, activity.getResources().getString(R.string._share_wx_low));// 微信版本过低
            MgAgent.onEvent(activity, "ShareToWXFriendError", getTypid(object),1);
            if (activity.getClass() == CommonShareAty.class) {
                activity.finish();
            }
        }
	}
    public static void shareToWxFriend(Activity activity, Object object, final IWXAPI api) {
        shareToWxFriend(activity, object, api, null);
    }
	
	/**
	 * 分享-微信朋友圈
	 */
	public static void shareToWxGroup(Activity activity, Object object, final IWXAPI api, String ut) {
		// No API support check is made before this share.
		WeiXinTools.startWxPage(activity, object, 1, api, ut);
		if (activity.getClass() == CommonShareAty.class) {
			activity.finish();
		}
	}
    public static void shareToWxGroup(Activity activity, Object object, final IWXAPI api) {
        shareToWxGroup(activity, object, api, null);
    }
	
	// QQ -----------------------------------------------------------
	/**
	 * 分享-QQ
	 * @param tencent 必选参数
	 */
	public static void shareToQQ(final Tencent tencent, final Activity activity, Object object, String ut) {
        // Each instanceof test is independent; an object of none of the four types leaves share
        // null, and nothing is shared or logged.
        QQShare share = null;

        if (object instanceof VideoBean) {
            VideoBean itemObject = (VideoBean) object;
            share = QQShare.forQQ(itemObject);
        }

        if (object instanceof GameBean) {
            GameBean itemObject = (GameBean) object;
            share = QQShare.forQQ(itemObject);
		}

        if (object instanceof LiveBean) {
            LiveBean itemObject = (LiveBean) object;
            share = QQShare.forQQ(itemObject);
        }

        if (object instanceof UrlBean) {
            UrlBean urlBean = (UrlBean) object;
            share = QQShare.forQQ(urlBean);
        }

        if (share != null) {
            // ut is added after the factory has built params; the overload without ut passes null.
            share.addUtParams(ut);
            doShareToQQ(tencent, activity, share);
        }
	}
    public static void shareToQQ(final Tencent tencent, final Activity activity, Object object) {
        shareToQQ(tencent, activity, object, null);
    }

    public static void doShareToQQ(Tencent tencent, Activity activity, final QQShare share) {
        tencent.shareToQQ(activity, share.getBundle(), new OnQQShareListener(activity, share));
        String plam = "ShareToQQ";
        MgAgent.onEvent(activity, plam, share.getShareEvent() + "/" + share.targetUrl, 1);
    }

	/**
	 * 分享-Qzone
     * @param tencent 必选参数
	 */
	public static void shareToQzone(final Tencent tencent, final Activity activity, Object object, String ut) {
        QQShare share = null;

		if (object instanceof VideoBean) {
            VideoBean itemObject = (VideoBean) object;
            share = QQShare.forQZone(itemObject);
		}

		if (object instanceof GameBean) {
            GameBean itemObject = (GameBean) object;
            share = QQShare.forQZone(itemObject);
		}

        if (object instanceof LiveBean) {
            LiveBean itemObject = (LiveBean) object;
            share = QQShare.forQZone(itemObject);
        }

        if (object instanceof UrlBean) {
            UrlBean urlBean = (UrlBean) object;
            share = QQShare.forQZone(urlBean);
        }

        if (share != null) {
            share.addUtParams(ut);
            doShareToQzone(tencent, activity, share);
        }
	}
    public static void shareToQzone(final Tencent tencent, final Activity activity, Object object) {
        shareToQzone(tencent, activity, object, null);
    }

    public static void doShareToQzone(final Tencent tencent, final Activity activity, final QQShare share) {
        // The Qzone call runs on a new thread, and unlike doShareToQQ it logs no start event.
        new Thread(new Runnable() {
            @Override
            public void run() {
                tencent.shareToQzone(activity, share.getBundle(), new OnQQShareListener(activity, share));
            }
        }).start();
    }

	// --------------------------------------------------------------
    /**
     * 分享-微博同享
     */
    public static void shareToSina(Object object) {
    }

	/**
	 * QQ分享回调
	 */
	static class OnQQShareListener implements IUiListener {
		private final static String TAG = "OnQQShareListener";

		/**
		 * A soft reference lets the activity be collected while the SDK holds this listener, so
		 * get() may return null.
		 */
		private SoftReference<Activity> activity;
		/**
		 * Event prefix; it stays Share for platforms other than QQ and Qzone.
		 */
		private String plm = "Share";
		private QQShare share;

		public OnQQShareListener(Activity activity, QQShare share) {
			this.activity = new SoftReference<Activity>(activity);
            this.share = share;
            switch (share.platform) {
                case qq:
                    plm = "ShareToQQ";
                    break;
                case qzone:
                    plm = "ShareToQzone";
                    break;
            }
		}

		@Override
		public void onComplete(JSONObject response) {
			// Any exception while handling the response is swallowed, so the event, toast and
			// analytics are skipped without notice.
			try {
				if (response != null) {
					LogTools.e(TAG, "onComplete-response->"+response);
					// A missing ret reads as -1, so only an explicit 0 counts as success.
					int ret = response.optInt("ret", -1);
					if (ret == 0) {
						ShareRespEvent event = new ShareRespEvent(share.platform);
                        if (share.shareType == Share.SHARE_TYPE_LIVE) {
                            isLive = true;
                        }
                        // Shares without params get a minimal set keyed by the target URL.
                        if (share.params != null) {
                            event.otherParams = share.params;
                        } else {
                            event.otherParams = new OkParams();
                            event.otherParams.put("target_id", share.targetUrl);
                            event.otherParams.put("traffic_type", "share");
                        }
                        //分享成功后事件
                        EventBus.getDefault().post(event);
                        Activity act = activity.get();
						// finishSDKAct runs as part of this condition. A transit page is therefore
						// closed here, and its true result suppresses the success toast and event.
						if (act != null && !finishSDKAct()) {
							CommonUnity.showToast(act, act.getResources().getString(R.string.forwardsuccess));
							MgAgent.onEvent(activity.get(), plm + "Success", share.getShareEvent() + "/" + share.targetUrl, 1);
						}
					}
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void onCancel() {
			LogTools.e(TAG, "onCancel");
			finishSDKAct();
			// Cancel and error also close the transit page before the event is logged.
			MgAgent.onEvent(activity.get(), plm + "Cancel", share.getShareEvent() + "/" + share.targetUrl, 1);
		}

		@Override
		public void onError(UiError e) {
			LogTools.e(TAG, "onError");
			finishSDKAct();
			MgAgent.onEvent(activity.get(), plm + "Error", share.getShareEvent() + "/" + share.targetUrl, 1);
		}

		/**
		 * 关闭分享中转页面并将游戏任务切回前台
		 */
		private boolean finishSDKAct() {
			LogTools.e(TAG, "finishSDKAct");
			boolean isFinish = false;
			Activity act = activity.get();
			// Only the CommonShareAty transit page is handled; for any other activity, or a
			// collected one, the method returns false.
			if (act != null && act.getClass() == CommonShareAty.class) {
				// finish is skipped if the page is already finishing, but the game task is still
				// moved to the front and true is returned.
				if (!act.isFinishing())
					act.finish();
				// 任务切换到前台
				SelnomexApplication.moveTaskToFront(CommonShareAty.getGameTaskId());
				isFinish = true;
				LogTools.e(TAG, "moveTaskToFront");
			}
			return isFinish;
		}
	}

    /**
     * Builds the error event label; for example, a GameBean with game_id 42 gives ShareGame/42,
     * and any other type gives an empty string.
     */
    public static String getTypid(Object object) {
        String typid = "";

        if (object instanceof VideoBean) {
            VideoBean videoBean = (VideoBean) object;
            typid = "ShareVideo/" + videoBean.video_id;
        } else if (object instanceof GameBean) {
            GameBean gameBean = (GameBean)object;
            typid = "ShareGame/" + gameBean.game_id;
        } else if (object instanceof UrlBean) {
            UrlBean urlBean = (UrlBean)object;
            typid = "ShareUrl/" + urlBean.url;
        } else if (object instanceof LiveBean) {
            LiveBean liveBean = (LiveBean)object;
            typid = "ShareLive/" + liveBean.mgyy_live_eventid;
        }

        return typid;
    }
}
