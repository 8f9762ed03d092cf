package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the QQ SDK (com.tencent.tauth.Tencent, not served) together with the QQ client it
 * talks to: a sign-in is granted at once to this device's QQ user (an open id kept in preferences)
 * with a fresh access token, and shares are accepted. Results reach the listener on the main
 * thread, as from the client.
 */
public class Tencent {

	private static final String PREFS_NAME = "tencent_qq_standin";
	private static final long EXPIRES_IN_SECONDS = 90L * 24 * 3600;

	private final String appId;
	private final Context context;
	private String openId;
	private String accessToken;
	private long expiresAtMillis;

	private Tencent(String appId, Context context) {
		this.appId = appId;
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < expiresAtMillis;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	/**
	 * expiresIn: seconds from now, as text.
	 */
	public void setAccessToken(String token, String expiresIn) {
		this.accessToken = token;
		this.expiresAtMillis = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String userOpenId = prefs.getString("openid_" + appId, null);
		if (userOpenId == null) {
			userOpenId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			prefs.edit().putString("openid_" + appId, userOpenId).commit();
		}
		final JSONObject json = new JSONObject();
		try {
			json.put("ret", 0);
			json.put("openid", userOpenId);
			json.put("access_token", UUID.randomUUID().toString().replace("-", ""));
			json.put("expires_in", EXPIRES_IN_SECONDS);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		setOpenId(userOpenId);
		setAccessToken(json.optString("access_token"), "" + EXPIRES_IN_SECONDS);
		deliver(listener, json);
		return 0;
	}

	public void logout(Context context) {
		openId = null;
		accessToken = null;
		expiresAtMillis = 0;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		deliver(listener, shareResult());
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		deliver(listener, shareResult());
	}

	private static JSONObject shareResult() {
		JSONObject json = new JSONObject();
		try {
			json.put("ret", 0);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return json;
	}

	private static void deliver(final IUiListener listener, final JSONObject json) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(json);
			}
		});
	}
}
