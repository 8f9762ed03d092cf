/*
 * Signs a user in with QQ, or binds a QQ account to the current user, and hands the QQ openid and
 * access token to UserCenter.partnerLogin or BindingEngine. login and binding share one flow: an
 * optional check of the token saved in SharedPreferences, then either reuse of that token or the
 * Tencent SDK's login screen. On that screen's path, QQLogin_UiListener saves the new token and
 * finishes the work. The single instance keeps state between calls: the application context, the
 * Tencent instance and the isBinding flag, which decides whether login or binding events are
 * posted.
 */
package com.zendarel.yiyue.qqapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import com.selnomex.base.UserCenter;
import com.selnomex.bean.event.BindingLoadingEvent;
import com.selnomex.bean.event.LoginLoadingEvent;
import com.selnomex.bean.event.base.Event;
import com.selnomex.engine.BindingEngine;
import com.selnomex.enums.AuthPlatform;
import com.selnomex.util.LogTools;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class QQLoginHelper {

	private static final String TAG = "QQLoginHelper";
	private static QQLoginHelper sharedInstance = null;
	private static String ShareTo_QQ_Package = "com.tencent.mobileqq";

	/**
	 * Lazily creates the one shared instance on first use; every caller then shares its context,
	 * Tencent instance and isBinding flag.
	 */
	public static QQLoginHelper getInstance() {
		if(sharedInstance == null) {
			sharedInstance = new QQLoginHelper();
		}

		return sharedInstance;
	}

	// check if support QQ
	public boolean isSupported(Context context){

		// Support is judged by whether any activity accepting an image ACTION_SEND belongs to a
		// package whose lower-cased name contains com.tencent.mobileqq; an empty match list gives
		// false.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
		if (!resInfo.isEmpty()) {
			for (Iterator<ResolveInfo> iterator = resInfo.iterator(); iterator.hasNext();) {
				ResolveInfo info = iterator.next();
				String strPackageName = info.activityInfo.packageName.toLowerCase();
				if (strPackageName.contains(ShareTo_QQ_Package)) {
					LogTools.i(TAG, "qq system share is exist");
					return true;
				}
			}
		}
		LogTools.i(TAG, "qq system share is not exist");
		return false;
	}

	//------------------------------------------------------------------------

	public static final boolean WithSupport_Expire = true; // QQ令牌是否支持过期的问题

	private static final String SharedRefProfileName = "playsdk.selnomex.qq";

	private static final String SharedRefKey_OpenId 		= "openid";			// 对应当前QQ用户的openid
	private static final String SharedRefKey_AccessToken 	= "access_token";	// QQ用户令牌
	private static final String SharedRefKey_ExpiresIn 		= "expires_in";		// 有效期，秒数
	private static final String SharedRefKey_ExpiresTime 	= "expires_time";	// 过期时刻，毫秒数

	private Handler uiHandler = new Handler(Looper.getMainLooper());
	/**
	 * Application context taken from the first non-null activity passed to login or binding and
	 * never replaced; while it is null the SharedPreferences methods and the partner calls do
	 * nothing.
	 */
	private Context context = null;
	private static String gStr_QQLoginScope = "get_user_info";

	/**
	 * Set by login and binding and read later by QQLogin_UiListener and notifyDismissLoading, so
	 * the most recent of those two calls decides whether a finished SDK login is treated as a
	 * login or a binding.
	 */
	private boolean isBinding = false;

	public static class QQAccessTokenBean implements Event{
		public String openid = null;
		public String access_token = null;
		public long expires_in = 0;
		public long expires_time = 0;

		public QQAccessTokenBean() {
		}

		@Override
		public String toString() {
			// Prints *** in place of a non-null access_token so the log lines that include the
			// bean do not show the token itself.
			return "QQAccessToken(openid=" + openid
					+ ", access_token=" + (access_token != null ? "***" : null)
					+ ", expires_in=" + expires_in
					+ ", expires_time=" + expires_time
					+ ")";
		}
	}


	//-------------------------------------------------------


	private QQLoginHelper() {

	}

	private Tencent mTencentQQ = null;


	private class QQLogin_UiListener implements IUiListener {

		@Override
		public void onComplete(JSONObject json) {
			try {
				LogTools.i(TAG, "onComplete");

				QQAccessTokenBean accessToken = new QQAccessTokenBean();
				// A missing key gives null for the strings and 0 for expires_in; expires_time is
				// left for updateAccessToken to compute.
				accessToken.openid = json.optString(SharedRefKey_OpenId, null);
				accessToken.access_token = json.optString(SharedRefKey_AccessToken, null);
				accessToken.expires_in = json.optLong(SharedRefKey_ExpiresIn, 0);

				// 保存令牌
				updateAccessToken(accessToken);

				// By this point updateAccessToken has filled expires_time in the bean, provided
				// context was set; otherwise it is still 0.
				LogTools.i(TAG, "onComplete, token=" + accessToken);

				if(isBinding){
					partnerBinding(accessToken.openid, accessToken.access_token);
				}else {
					partnerLogin(accessToken.openid, accessToken.access_token);
				}

			} catch (Exception e) {
				// Any exception while saving or handing on the token hides the loading indicator
				// through notifyDismissLoading.
				notifyDismissLoading();
				LogTools.e(TAG, "onComplete", e);
			}
		}

		@Override
		public void onError(UiError uiError) {
			notifyDismissLoading();
			try {
				LogTools.e(TAG, "QQ login error: " + uiError);
			} catch (Exception e) {
				LogTools.e(TAG, "onError", e);
			}
		}

		@Override
		public void onCancel() {
			notifyDismissLoading();
			try {
				LogTools.e(TAG, "QQ login cancel");
			} catch (Exception e) {
				LogTools.e(TAG, "onCancel", e);
			}
		}
	}

	//---------------------------------------------------------

	public boolean binding(Activity activity, boolean bCheckExpire) {
		// Recorded first so the SDK listener later routes its token to partnerBinding.
		isBinding = true;
		QQAccessTokenBean accessToken = new QQAccessTokenBean();
		try {
			if (context == null && activity != null) {
				context = activity.getApplicationContext();
			}

			// 检查是否仍有效
			if (bCheckExpire && WithSupport_Expire) {
				// Only this branch fills accessToken from storage; when bCheckExpire is false the
				// bean stays empty, so the session shortcut below cannot apply and nothing is
				// pushed into the Tencent instance.
				long expires_time = readLocalAccessToken(accessToken);
				// The stored token is reused only if it expires more than 15 minutes (900,000 ms)
				// from now: with now at 1,000,000 ms an expires_time of 1,900,001 passes and
				// 1,900,000 does not.
				long cur_millis = new Date().getTime();
				// 至少仍能持续15分钟
				if ((expires_time > (cur_millis + 15 * 60 * 1000))
						&& accessToken.openid != null
						&& accessToken.access_token != null
						) {
					LogTools.i(TAG, "last access_token still valid, token=" + accessToken);
					partnerBinding(accessToken.openid, accessToken.access_token);
					return true;
				}
			}
		} catch(Exception e) {
			LogTools.e(TAG, "create TencentQQ instance", e);
		}

		boolean result;
		try {
			if(mTencentQQ == null){
				mTencentQQ = Tencent.createInstance("YOUR_QQ_APP_ID", this.context);
			}

			if (mTencentQQ == null) {
				return false;
			}

			// The session state is read before the stored openid and token are pushed into the
			// instance, so it reflects what the SDK held beforehand.
			boolean bSessionValid = mTencentQQ.isSessionValid();
			if (accessToken.openid != null) {
				mTencentQQ.setOpenId(accessToken.openid);
			}
			if (accessToken.access_token != null) {
				mTencentQQ.setAccessToken(accessToken.access_token, Long.toString(accessToken.expires_in));
			}

			LogTools.i(TAG, "QQ login(valid=" + bSessionValid + ", token=" + accessToken + ") ...");
			// The shortcut needs a valid SDK session and a locally stored, unexpired openid and token.
			if(bSessionValid
					&& accessToken.openid != null
					&& accessToken.access_token != null
					&& accessToken.expires_time > new Date().getTime()
					){
				// 直接使用行缓存，这样可以加快速度
				partnerBinding(accessToken.openid, accessToken.access_token);
				result = true;
			}else{
				int res = mTencentQQ.login(activity, gStr_QQLoginScope, new QQLogin_UiListener());
				LogTools.i(TAG, "mTencentQQ.login, res:" + res);
				// true means only that the SDK login was started; the outcome arrives later
				// through QQLogin_UiListener.
				result = true;
			}
		}catch(Exception e){
			LogTools.e(TAG, "QQ Login", e);
			result = false;
		}

		return result;
	}

	private void partnerBinding(String openid, String accessToken) {
		if (context == null) {
			LogTools.e(TAG, "partnerLogin failed, context is null");
			return;
		}
		// BindingLoadingEvent(true) goes out before the request so the UI can show progress;
		// notifyDismissLoading posts the false counterpart when the SDK flow fails or is
		// cancelled.
		EventBus.getDefault().post(new BindingLoadingEvent(true));
		BindingEngine engine = new BindingEngine();
		engine.binding(context, AuthPlatform.qq, openid, accessToken);
	}
	//---------------------------------------------------------

	public boolean login(Activity activity, boolean bCheckExpire) {
		// Mirrors binding step for step, but clears isBinding so every token path ends in
		// partnerLogin instead of partnerBinding.
		isBinding = false;
		QQAccessTokenBean accessToken = new QQAccessTokenBean();
		try {
			if (context == null && activity != null) {
				context = activity.getApplicationContext();
			}

			// 检查是否仍有效
			if (bCheckExpire && WithSupport_Expire) {
				long expires_time = readLocalAccessToken(accessToken);
				long cur_millis = new Date().getTime();
				// 至少仍能持续15分钟
				if ((expires_time > (cur_millis + 15 * 60 * 1000))
						&& accessToken.openid != null
						&& accessToken.access_token != null
						) {
					LogTools.i(TAG, "last access_token still valid, token=" + accessToken);
					partnerLogin(accessToken.openid, accessToken.access_token);
					return true;
				}
			}
		} catch(Exception e) {
			LogTools.e(TAG, "create TencentQQ instance", e);
		}

		boolean result;
		try {
			if(mTencentQQ == null){
				mTencentQQ = Tencent.createInstance("YOUR_QQ_APP_ID", this.context);
			}

			if (mTencentQQ == null) {
				return false;
			}

			boolean bSessionValid = mTencentQQ.isSessionValid();
			if (accessToken.openid != null) {
				mTencentQQ.setOpenId(accessToken.openid);
			}
			if (accessToken.access_token != null) {
				mTencentQQ.setAccessToken(accessToken.access_token, Long.toString(accessToken.expires_in));
			}

			LogTools.i(TAG, "QQ login(valid=" + bSessionValid + ", token=" + accessToken + ") ...");
			// Unlike the 15-minute check above, this shortcut only needs the stored expiry to lie
			// in the future, plus a session the SDK itself reports as valid.
			if(bSessionValid
					&& accessToken.openid != null
					&& accessToken.access_token != null
					&& accessToken.expires_time > new Date().getTime()
					){
				// 直接使用行缓存，这样可以加快速度
				partnerLogin(accessToken.openid, accessToken.access_token);
				result = true;
			}else{
				int res = mTencentQQ.login(activity, gStr_QQLoginScope, new QQLogin_UiListener());
				LogTools.i(TAG, "mTencentQQ.login, res:" + res);
				result = true;
			}
		}catch(Exception e){
			LogTools.e(TAG, "QQ Login", e);
			result = false;
		}

		return result;
	}

	public void logout(Context activity) {
		try {
			// Nothing to do if no login or binding has created the Tencent instance; the token
			// kept in SharedPreferences is left for clearAccessToken to remove.
			if (mTencentQQ==null){
				return;
			}
			boolean bSessionValid = mTencentQQ.isSessionValid();
			LogTools.e(TAG, "QQ logout(valid=" + bSessionValid + ") ...");
			if(bSessionValid) {
				mTencentQQ.logout(activity);
			}
		}catch(Exception e){
			LogTools.e(TAG, "QQ Logout", e);
		}
	}

	private void partnerLogin(String openid, String accessToken) {
		if (context == null) {
			LogTools.e(TAG, "partnerLogin failed, context is null");
			return;
		}

		// LoginLoadingEvent(true) goes out before UserCenter.partnerLogin, which receives the
		// openid and access token as the partner credentials.
		EventBus.getDefault().post(new LoginLoadingEvent(true));
		UserCenter.partnerLogin(context, AuthPlatform.qq, openid, accessToken);
	}

	// 清除QQ令牌
	public void clearAccessToken() {
		// Locks on the helper like updateAccessToken and readLocalAccessToken, so a clear cannot
		// interleave with a save or a read; commit writes synchronously, and with no context
		// nothing is removed.
		synchronized(this) {
			try {
				if (context != null) {
					SharedPreferences sp = context.getSharedPreferences(SharedRefProfileName, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.remove(SharedRefKey_OpenId);
					editor.remove(SharedRefKey_AccessToken);
					editor.remove(SharedRefKey_ExpiresIn);
					editor.remove(SharedRefKey_ExpiresTime);
					editor.commit();	// 同步完成
				}
			} catch (Exception e) {
				LogTools.e(TAG, "updateAccessToken", e);
			}
		}
	}

	private void updateAccessToken(QQAccessTokenBean accessToken) {
		synchronized(this) {
			try {
				if (context != null) {
					SharedPreferences sp = context.getSharedPreferences(SharedRefProfileName, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(SharedRefKey_OpenId, accessToken.openid);
					editor.putString(SharedRefKey_AccessToken, accessToken.access_token);
					editor.putLong(SharedRefKey_ExpiresIn, accessToken.expires_in);
					// expires_in is in seconds and expires_time in milliseconds: expires_in 3600
					// saved at 1,000,000 ms gives an expires_time of 4,600,000. The bean itself is
					// updated too, so the caller sees the new expiry.
					accessToken.expires_time = new Date().getTime() + (accessToken.expires_in * 1000);
					editor.putLong(SharedRefKey_ExpiresTime, accessToken.expires_time);
					editor.commit();	// 同步完成
				}
			} catch (Exception e) {
				LogTools.e(TAG, "updateAccessToken", e);
			}
		}
	}

	/**
	 * 读取Access Token
	 * @param accessToken	[输入&输出]
	 * @return 返回过期时间, 毫秒
	 */
	private long readLocalAccessToken(QQAccessTokenBean accessToken) {
		synchronized(this) {
			long expires_time = 0;
			try {
				// With a null context this line throws; the catch logs it and 0 is returned, which
				// fails every expiry check. Missing keys read as null or 0.
				SharedPreferences sp = context.getSharedPreferences(SharedRefProfileName, Context.MODE_PRIVATE);
				accessToken.openid = sp.getString(SharedRefKey_OpenId, null);
				accessToken.access_token = sp.getString(SharedRefKey_AccessToken, null);
				accessToken.expires_in = sp.getLong(SharedRefKey_ExpiresIn, 0);
				accessToken.expires_time = sp.getLong(SharedRefKey_ExpiresTime, 0);
				expires_time = accessToken.expires_time;
			} catch (Exception e) {
				LogTools.e(TAG, "readLocalAccessToken", e);
			}
			return expires_time;
		}
	}


	private void notifyDismissLoading() {
		// Picks the event type from the last call's isBinding so the matching loading indicator is
		// hidden.
		if(isBinding){
			EventBus.getDefault().post(new BindingLoadingEvent(false));
		}else {
			EventBus.getDefault().post(new LoginLoadingEvent(false));
		}
	}
}
