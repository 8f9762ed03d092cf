package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.UUID;

/**
 * Stand-in for the WeChat SDK (not served) together with the WeChat client it talks to. The
 * client stand-in grants every sign-in (a fresh code) and accepts every share, and answers the
 * way the client does: by starting the app's ".wxapi.WXEntryActivity" with the response, which
 * handleIntent then hands to the activity's IWXAPIEventHandler.
 */
public class WXAPIFactory {

	/** the API level the client stand-in offers (sharing to the timeline included) */
	static final int CLIENT_API_LEVEL = 0x21020001;

	private static final String EXTRA_TYPE = "_wxapi_standin_type";
	private static final String EXTRA_ERR_CODE = "_wxapi_standin_errcode";
	private static final String EXTRA_TRANSACTION = "_wxapi_standin_transaction";
	private static final String EXTRA_STATE = "_wxapi_standin_state";
	private static final String EXTRA_TOKEN = "_wxapi_standin_token";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	/**
	 * Both appId and checkSignature are ignored, and a new Api is built on each call. The real SDK
	 * uses checkSignature to verify the WeChat app's signing certificate.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api(context);
	}

	private static class Api implements IWXAPI {
		private final Context context;

		Api(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		/**
		 * This always returns true, as isWXAppSupportAPI below does. The real SDK reports whether
		 * the WeChat app is installed on the device.
		 */
		@Override
		public boolean isWXAppInstalled() {
			return true;
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return true;
		}

		@Override
		public int getWXAppSupportAPI() {
			return CLIENT_API_LEVEL;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			ComponentName entry = findEntryActivity();
			if (entry == null) {
				return false;
			}
			Intent intent = new Intent().setComponent(entry).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(EXTRA_TYPE, req.getType());
			intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
			intent.putExtra(EXTRA_TRANSACTION, req.transaction);
			if (req instanceof SendAuth.Req) {
				intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
				intent.putExtra(EXTRA_TOKEN, UUID.randomUUID().toString().replace("-", ""));
			}
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
				return false;
			}
			BaseResp resp;
			if (intent.getIntExtra(EXTRA_TYPE, 0) == SendAuth.TYPE) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.state = intent.getStringExtra(EXTRA_STATE);
				auth.token = intent.getStringExtra(EXTRA_TOKEN);
				resp = auth;
			} else {
				resp = new SendMessageToWX.Resp();
			}
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResp(resp);
			return true;
		}

		private ComponentName findEntryActivity() {
			try {
				ActivityInfo[] activities = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
				if (activities != null) {
					for (ActivityInfo a : activities) {
						if (a.name.endsWith(".wxapi.WXEntryActivity")) {
							return new ComponentName(context.getPackageName(), a.name);
						}
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				return null;
			}
			return null;
		}
	}
}
