/*
 * Picks a login route and reports it once through a CheckCallback: SMS token, cached name and
 * password, or anonymous. checkLoginType first runs checkLoginTypeDirectly, which resolves cached
 * tokens, cached users, auto-login and roaming synchronously. Only when it returns the two
 * subscriber IDs does the asynchronous path run: a direct token query on a background Timer, then
 * SMS sending through sendMessage. sendMessage walks the ID array by index, so each failed or
 * skipped card hands over to the next. Background results are posted through a Handler created on
 * the calling thread, so callbacks arrive on that thread's Looper.
 */
package com.valvalix.loginplugin.network;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cn.emagsoftware.telephony.ReflectHiddenFuncException;
import cn.emagsoftware.telephony.SmsUtils;
import cn.emagsoftware.telephony.TelephonyMgr;
import cn.emagsoftware.telephony.receiver.SmsSendCallback;
import cn.emagsoftware.util.CodeException;
import cn.emagsoftware.util.CryptoUtilities;
import cn.emagsoftware.util.LogManager;
import cn.emagsoftware.util.StringUtilities;

import java.security.SecureRandom;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public final class LoginManager {

	public final static int LOGIN_TYPE_SMS = 0;
	public final static int LOGIN_TYPE_NAME_PASSWORD = 1;
	public final static int LOGIN_TYPE_ANONYMOUS = 2;
	public final static int LOGIN_TYPE_NAME_PASSWORD_IMPLICIT = 3;
	public final static int LOGIN_TYPE_QUICK = 4;

	/**
	 * Hex-encoded SMS destination, turned into the number string in sendMessage by
	 * hexStringToBytes.
	 */
	private final static String SMSNUMBER = "3130363538343232";

	private LoginManager() {
	}

	public static abstract class CheckCallback {

		/**
		 * loginInfo holds two entries for SMS ({subscriber ID MD5 hex, token}) and name/password
		 * ({user, password}), and is null for anonymous.
		 */
		protected abstract void onResult(Context context, int loginType,
				String[] loginInfo);

	}

	public static void checkLoginType(Context context, final boolean isAutoLogin,
                                      final CheckCallback callback) {
		final Context appContext = context.getApplicationContext();
		// A null result means the callback has already been called, so nothing more may run here.
		final String[] subscriberIds = checkLoginTypeDirectly(appContext,isAutoLogin,callback);
		if (subscriberIds == null) {
			return;
		}
		String curNetType = cn.emagsoftware.net.NetManager.getCurNetworkDetailType(appContext);
		// On Wi-Fi the direct token query is skipped and the SMS route starts at index 0.
		if ("WIFI".equals(curNetType)) {
			sendMessage(appContext, subscriberIds, 0, callback);
			return;
		}

		String temp_subscriberId = null;
		// Keeps a card only if exactly one ID is a China Mobile card; a second match resets it to
		// null. For example {mobileA, mobileB} gives null, and {mobileA, other} gives mobileA.
		for (String subscriberId : subscriberIds) {
			if (TelephonyMgr.isChinaMobileCard(subscriberId)) {
				if (temp_subscriberId != null) {
					temp_subscriberId = null;
					break;
				}
				temp_subscriberId = subscriberId;
			}
		}

		if (temp_subscriberId == null) {
			sendMessage(appContext, subscriberIds, 0, callback);
			return;
		}

		String tempSubscriberIdMD5 = null;
		try {
			tempSubscriberIdMD5 = StringUtilities
					.bytesToHexString(CryptoUtilities
							.encryptByMD5(temp_subscriberId.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		final String subscriberIdMD5Point = tempSubscriberIdMD5;
		// new Handler() binds to the calling thread's Looper, so the caller must run on a thread
		// that has one.
		final Handler handler = new Handler();

		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Cancelling inside the one-shot task ends the Timer thread once this run returns.
				timer.cancel();
				try {
					LogManager.logW(LoginManager.class,
							"may be converged gateway,query token directly...");
					// A null second argument queries a token without a sent SMS; success skips the
					// SMS step entirely.
					final String token = NetManager.queryToken(subscriberIdMD5Point, null);
					LogManager.logW(LoginManager.class,
							"it is converged gateway,get token successfully.");
					handler.post(new Runnable() {

						@Override
						public void run() {
							SPManager.setSmsToken(appContext,
									subscriberIdMD5Point, token);
							callback.onResult(appContext, LOGIN_TYPE_SMS,
									new String[] { subscriberIdMD5Point, token });
						}
					});
				} catch (final CodeException e) {
					final String code = e.getCode();
					// Only the "1019" code falls back to sending SMS; every other CodeException
					// ends as anonymous login.
					if ("1019".equals(code)) {
						LogManager.logW(LoginManager.class,
								"not converged gateway,then try to send message...");
						handler.post(new Runnable() {

							@Override
							public void run() {
								sendMessage(appContext, subscriberIds, 0,
										callback);
							}
						});
					} else {
						LogManager.logW(LoginManager.class,
								"query token failed.", e);
						handler.post(new Runnable() {

							@Override
							public void run() {
								callback.onResult(appContext,
										LOGIN_TYPE_ANONYMOUS, null);
							}
						});
					}
				}
			}
		}, 0);
	}

	/**
	 * Every path that returns null has already called the callback; the only non-null return is
	 * {subscriberId0, subscriberId1}, when a manual login finds a China Mobile card and no cached
	 * token or user applies.
	 */
	public static String[] checkLoginTypeDirectly(Context context,final boolean isAutoLogin,
			final CheckCallback callback) {
		String subscriberId0;
		String subscriberId1;
		try {
			subscriberId0 = TelephonyMgr.getSubscriberId(context, 0);
			subscriberId1 = TelephonyMgr.getSubscriberId(context, 1);
		} catch (ReflectHiddenFuncException e) {
			LogManager.logW(LoginManager.class, "reflect card info failed.", e);
			callback.onResult(context, LOGIN_TYPE_ANONYMOUS, null);
			return null;
		}
		if (subscriberId0 == null && subscriberId1 == null) {
			// 没插卡
			if (queryUserCache(context))
			{
                userCacheLogin(context,isAutoLogin,callback);
			} else {
				callback.onResult(context, LOGIN_TYPE_ANONYMOUS, null);
			}
			return null;
		}
		String[] token = SPManager.getSmsToken(context);

		if (token != null) {
			String subscriberIdMD50 = null;
			String subscriberIdMD51 = null;
			try {
				if (subscriberId0 != null)
					subscriberIdMD50 = StringUtilities
							.bytesToHexString(CryptoUtilities
									.encryptByMD5(subscriberId0
											.getBytes("UTF-8")));
				if (subscriberId1 != null)
					subscriberIdMD51 = StringUtilities
							.bytesToHexString(CryptoUtilities
									.encryptByMD5(subscriberId1
											.getBytes("UTF-8")));
			} catch (Exception e) {
				// Any exception from UTF-8 encoding or hashing is rethrown unchecked, so it
				// reaches the caller instead of the callback.
				throw new RuntimeException(e);
			}

			// A slot without a card leaves its hash null, and equals(null) is false, so only a
			// present card can match the stored token's ID.
			if (token[0].equals(subscriberIdMD50)) {
				callback.onResult(context, LOGIN_TYPE_SMS, new String[] {
						subscriberIdMD50, token[1] });
				return null;
			} else if (token[0].equals(subscriberIdMD51)) {
				callback.onResult(context, LOGIN_TYPE_SMS, new String[] {
						subscriberIdMD51, token[1] });
				return null;
			} else {
				// A stored token that matches neither card falls back to the cached user, then to
				// the checks below.
				if (queryUserCache(context)) {
					userCacheLogin(context,isAutoLogin,callback);
					return null;
				}
			}
		} else {
			if (queryUserCache(context)) {
				userCacheLogin(context,isAutoLogin,callback);
				return null;
			}
		}
				// Auto-login never starts SMS sending; it ends as anonymous when no token or
				// cached user matched.
				if (isAutoLogin) {
					callback.onResult(context, LOGIN_TYPE_ANONYMOUS, null);
				} else if (isInternationalRoaming(context)) {
					// 处于国际漫游状态
					callback.onResult(context, LOGIN_TYPE_ANONYMOUS, null);
				} else {
					boolean isHas = false;
					if (TelephonyMgr.isChinaMobileCard(subscriberId0)) {
						isHas = true;
					} else if (TelephonyMgr.isChinaMobileCard(subscriberId1)) {
						isHas = true;
					}
					if (!isHas) {
						callback.onResult(context, LOGIN_TYPE_ANONYMOUS, null);
						return null;
					}
					return new String[] { subscriberId0, subscriberId1 };
				}
		return null;
	}

	/**
	 * Builds count independent decimal digits, each 0–9, as a string, so leading zeros stay; count
	 * 6 can give "048217".
	 */
	private static String getRandomNum(int count) {
		Random random = new SecureRandom();
		StringBuffer sb = new StringBuffer();
		int seed;
		for (int i = 0; i < count; i++) {
			seed = random.nextInt(10);
			sb.append(String.valueOf(seed));
		}
		return sb.toString();
	}

	private static boolean isInternationalRoaming(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String simCountryCode = tm.getSimCountryIso();
		String internetCountryCode = tm.getNetworkCountryIso();
		LogManager.logI(LoginManager.class, "simCountryCode="
				+ simCountryCode + ",internetCountryCode="
				+ internetCountryCode);
		// Both ISO codes must be known; "cn" against "us" gives true, and an empty code on either
		// side gives false.
		if ((!TextUtils.isEmpty(simCountryCode))
				&& (!TextUtils.isEmpty(internetCountryCode))) {
			return !simCountryCode.equals(internetCountryCode);
		} else {
			return false;
		}
	}


    /**
     * 查询该用户是否是老用户
     */
	public static boolean queryUserCache(Context context)
    {
		Log.d("", "---------->queryUserCache");
        String user=SPManager.getUser(context);
        String pwd=SPManager.getPassword(context);

        // Both the stored user and password must be non-empty for the cache to count.
        if(!TextUtils.isEmpty(user)&&!TextUtils.isEmpty(pwd))
        {
            return true;
        }
          return false;
    }

    /**
     * 老用户的自动登陆
     */
    public static boolean userCacheLogin(Context context,boolean isAutoLogin, CheckCallback callback)
    {
		Log.d("", "---------->userCacheLogin");

        String user=SPManager.getUser(context);
        String pwd=SPManager.getPassword(context);
        String[] infor={user,pwd};
        // Sends {user, password} without checking them; callers in this class run queryUserCache
        // first.
        callback.onResult(context,LoginManager.LOGIN_TYPE_NAME_PASSWORD_IMPLICIT,infor);
        return true;
    }
    /**
     * 判断密码是否合法
     */
    public static boolean isAvailablePwd(String password) {
        // Length must be 6–20, and an all-digit password needs at least 8: "1234567" is rejected,
        // "12345678" and "abc123" pass.
        if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 20) {
            return false;
        } else if (password.matches("[0-9]+")) {
            if (password.length() < 8) {
                return false;
            }
        }
        return true;
    }
	
	public static void sendMessage(final Context context,
			final String[] subscriberIds, final int index,
			final CheckCallback callback) {
		Context appContext = context.getApplicationContext();
		// Running past the last index means no card could send, which ends as anonymous login.
		if (index < 0 || index >= subscriberIds.length) {
			// 未通过sim卡检测
			callback.onResult(appContext, LOGIN_TYPE_ANONYMOUS, null);
			return;
		}
		final Context appContextPoint = appContext;
		if (TelephonyMgr.isChinaMobileCard(subscriberIds[index])) {
			String tempSubscriberIdMD5 = null;
			try {
				tempSubscriberIdMD5 = StringUtilities
						.bytesToHexString(CryptoUtilities
								.encryptByMD5(subscriberIds[index]
										.getBytes("UTF-8")));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			final String subscriberIdMD5 = tempSubscriberIdMD5;
			// The random digits go into the SMS body and into the later token query, tying the two
			// together.
			final String random = getRandomNum(6);
			try {
				SmsSendCallback smsCallback = new SmsSendCallback(
						appContextPoint) {

					@Override
					public void onSendSuccess() {
						super.onSendSuccess();
						final Handler handler = new Handler();
						final Timer timer = new Timer();
						// Waits 3000 ms after a successful send before querying the token with the
						// same hash and random.
						timer.schedule(new TimerTask() {

							@Override
							public void run() {
								timer.cancel();
								try {
									final String token = NetManager
											.queryToken(subscriberIdMD5, random);
									handler.post(new Runnable() {

										@Override
										public void run() {
											SPManager.setSmsToken(
													appContextPoint,
													subscriberIdMD5, token);
											callback.onResult(
													appContextPoint,
													LOGIN_TYPE_SMS,
													new String[] {
															subscriberIdMD5,
															token });
										}
									});
								} catch (final CodeException e) {
									LogManager.logW(LoginManager.class,
											"query token failed.", e);
									handler.post(new Runnable() {

										@Override
										public void run() {
											callback.onResult(
													appContextPoint,
													LOGIN_TYPE_ANONYMOUS, null);
										}
									});
								}
							}

						}, 3000);
					}

					@Override
					public void onSendFailure() {
						super.onSendFailure();
						LogManager.logW(LoginManager.class,
								"send message failed.");
						// Failure and timeout both try the next card index instead of ending the
						// login.
						sendMessage(appContextPoint, subscriberIds, index + 1,
								callback);
					}

					@Override
					public void onTimeout() {
						super.onTimeout();
						LogManager.logW(LoginManager.class,
								"send message timeout.");
						sendMessage(appContextPoint, subscriberIds, index + 1,
								callback);
					}

				};

				String curSmsNumber = new String(StringUtilities.hexStringToBytes(SMSNUMBER));
				//针对4.4之前
				if (TelephonyMgr.getSDKVersion() < Build.VERSION_CODES.KITKAT) {
					SmsUtils.sendTextMessage(appContextPoint, curSmsNumber,
							subscriberIdMD5 + "@" + random, smsCallback, 15000,
							index);
				} else {
					SmsUtils.sendDataMessage(appContextPoint, curSmsNumber,
							(short) 0, (subscriberIdMD5 + "@" + random)
									.getBytes(), smsCallback, 15000, index);
				}
			} catch (ReflectHiddenFuncException e) {
				// Failing to reach the hidden send functions, or lacking permission, ends as
				// anonymous without trying other cards.
				LogManager.logW(LoginManager.class, "send message failed.", e);
				callback.onResult(appContextPoint, LOGIN_TYPE_ANONYMOUS, null);
			} catch (SecurityException e) {
				LogManager.logW(LoginManager.class, "send message failed.", e);
				callback.onResult(appContextPoint, LOGIN_TYPE_ANONYMOUS, null);
			}
		} else {
			// Cards not recognised as China Mobile are skipped by moving straight to the next
			// index.
			sendMessage(appContext, subscriberIds, index + 1, callback);
		}
	}
}
