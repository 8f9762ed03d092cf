/*
 * Runs WeChat OAuth for either logging in or binding an account, through one shared instance whose
 * isBinding flag records which flow is active. login and binding first try a token cached in
 * SharedPreferences, then a refresh through the refresh_token endpoint, and otherwise send a
 * SendAuth request to the WeChat client. The client's reply becomes a WXAuthEvent via sendAuthResp
 * and is posted on EventBus; onEventMainThread then trades the code for a token, and token
 * responses are posted back as events too. onAccessTokenGot stores the token and hands openid and
 * access_token to UserCenter or BindingEngine. The instance registers with EventBus when built,
 * and exit unregisters it and drops the singleton.
 */
package com.zendarel.youplay.wxapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.zendarel.yiyue.R;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.event.BindingLoadingEvent;
import com.selnomex.bean.event.BindingResultEvent;
import com.selnomex.bean.event.LoginLoadingEvent;
import com.selnomex.bean.event.LoginUserCancelledEvent;
import com.selnomex.bean.event.WXAuthEvent;
import com.selnomex.bean.event.base.Event;
import com.selnomex.engine.BindingEngine;
import com.selnomex.enums.AuthPlatform;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OkParams;
import com.selnomex.network.OnRequestListener;
import com.selnomex.util.LogTools;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 微信登陆帮助类
 */
public class WXLoginHelper
{
	/**
	 * Preferences file and keys written by updateAccessToken, read by readLocalAccessToken and
	 * removed by clearLocalAccessToken; the expires_in key holds an absolute time in milliseconds,
	 * not the seconds WeChat returns.
	 */
	private static final String SharedRefProfileName = "playsdk.selnomex.weixin";
	private static final String SharedRefKey_AccessToken = "access_token";
	private static final String SharedRefKey_RefreshToken = "refresh_token";
	private static final String SharedRefKey_OpenId = "openid";
	private static final String SharedRefKey_ExpiresTime = "expires_in";
	
	/** 登陆时的state的头标志 */
	private static final String State = "playsdk.selnomex.wxlogin";
	private static final String TAG = "WXLoginHelper";
	
	/**
	 * Set by getInstance and cleared by exit, so a later getInstance builds a fresh instance that
	 * registers with EventBus again.
	 */
	private static WXLoginHelper sharedInstance = null;
	
	/**
	 * Created on first use by isSupported, binding or login, and registered with the app id only
	 * at creation.
	 */
	private IWXAPI api = null;
	private Handler uiHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Application context taken from the first non-null context passed to isSupported, binding or
	 * login; later calls never replace it, and while it is null the network and partner steps only
	 * log.
	 */
	private Context context = null;
	/**
	 * Set by binding and login and read by every later callback (auth failure, re-login, token
	 * received) to choose between login and binding outcomes, so starting one flow while the other
	 * is pending redirects the pending results.
	 */
	private boolean isBinding = false;
	
	private WXLoginHelper()
	{
		// This registration is what lets onEventMainThread receive auth and token events; it lasts
		// until exit.
		EventBus.getDefault().register(this);
	}
	
	public static WXLoginHelper getInstance()
	{
		if(sharedInstance == null)
		{
			sharedInstance = new WXLoginHelper();
		}
		
		return sharedInstance;
	}
	
	/**
	 * Returns true only when the WeChat client is installed and supports the API, and as a side
	 * effect creates and registers api for later calls.
	 */
	public boolean isSupported(Context context)
	{
		if(this.context == null && context != null)
		{
			this.context = context.getApplicationContext();
		}
		
		if(api == null)
		{
			api = WXAPIFactory.createWXAPI(this.context, "YOUR_WEIXIN_APP_ID", true);
			if(api == null)
			{
				return false;
			}
			
			api.registerApp("YOUR_WEIXIN_APP_ID");
		}
		
		if(api.isWXAppInstalled())
		{
			if(api.isWXAppSupportAPI())
			{
				return true;
			}
		}
		
		LogTools.w(TAG, "wechat client is not installed");
		return false;
	}
	
	/**
	 * 绑定微信
	 * @param context 
	 * @param useCache 是否使用缓存的access_token
	 * @return
	 */
	public boolean binding(Context context, boolean useCache)
	{
		// Set first so that results arriving later are reported as binding results.
		isBinding = true;
		
		if(this.context == null && context != null)
		{
			this.context = context.getApplicationContext();
		}
		
		if(useCache)
		{
			WXAccessTokenBean accTkBeanCached = new WXAccessTokenBean();
			long tmExpire = readLocalAccessToken(accTkBeanCached);
			long tmNow = new Date().getTime();
			
			// The cache is used only with more than 15 minutes left: 1000*60*15 is 900000 ms, so
			// at now 1,000,000 an expiry of 1,900,001 passes and 1,900,000 does not. With nothing
			// stored, readLocalAccessToken returns 0 and this fails.
			if(tmExpire > tmNow+1000*60*15 && accTkBeanCached.openid != null && accTkBeanCached.access_token != null)
			{
				LogTools.i(TAG, "access_token is valid, openid:" + accTkBeanCached.openid);
				//本地已有access_token，且超过15分钟才过期，那么直接从调用服务器绑定环节
				partnerBinding(accTkBeanCached.openid, accTkBeanCached.access_token);
				
				return true;
			}
			else if(accTkBeanCached.refresh_token != null)
			{
				// The refresh is tried even when no openid or access token is cached; true is
				// returned before it finishes, and the outcome arrives later as a
				// WXRefreshTokenBean or WXReLoginEvent.
				LogTools.i(TAG, "access_token is timeout, try to refresh token");
				//已经过期了，那就看看能否用refresh_token刷新
				refreshToken(accTkBeanCached.refresh_token);
				
				return true;
			}
			else
			{
				LogTools.i(TAG, "access_token is timeout, and refresh token is invalid");
			}
		}
		
		//需要刷新access_token
		SendAuth.Req req = new SendAuth.Req();
		// Full authorization through the client with the fixed state prefix; the returned boolean
		// only says the request was handed over, and the code comes back later through
		// sendAuthResp.
		req.scope = "snsapi_userinfo";
		req.state = State;
		
		// The lock guards lazy creation of api, the same creation isSupported performs.
		synchronized (this)
		{
			if(api == null)
			{
				api = WXAPIFactory.createWXAPI(this.context, "YOUR_WEIXIN_APP_ID", true);
				if(api == null)
				{
					//这种错误好像只能提示用户。。。且不管
					return false;
				}
				
				api.registerApp("YOUR_WEIXIN_APP_ID");
			}
		}
		
		return api.sendReq(req);
	}
	
	/**
	 * 绑定微信服务器账号已有的有米啦账号
	 * @param openid
	 * @param access_token
	 */
	private void partnerBinding(String openid, String access_token)
	{
		if(context == null)
		{
			LogTools.e(TAG, "partnerBinding failed, context is null");
		}
		else
		{
			//通知ui显示旋转动画
			EventBus.getDefault().post(new BindingLoadingEvent(true));
			
			// Shows the binding indicator, then gives the WeChat openid and access token to
			// BindingEngine for the server-side binding.
			BindingEngine bindEngine = new BindingEngine();
			
			bindEngine.binding(context, AuthPlatform.weixin, openid, access_token);
		}
	}
	
	/**
	 * 启动微信登陆
	 * @param context
	 * @param useCache 是否使用缓存的密码登陆
	 * @return
	 */
	public boolean login(Context context, boolean useCache)
	{
		// Mirrors binding but clears isBinding and ends in partnerLogin; with useCache and a fresh
		// cached token, WeChat is not contacted at all.
		isBinding = false;
		
		if(this.context == null && context != null)
		{
			this.context = context.getApplicationContext();
		}
		
		if(useCache)
		{
			WXAccessTokenBean accTkBeanCached = new WXAccessTokenBean();
			long tmExpire = readLocalAccessToken(accTkBeanCached);
			long tmNow = new Date().getTime();
			
			// Same 15-minute margin as binding.
			if(tmExpire > tmNow+1000*60*15 && accTkBeanCached.openid != null && accTkBeanCached.access_token != null)
			{
				LogTools.i(TAG, "access_token is valid, openid:" + accTkBeanCached.openid);
				//本地已有access_token，且超过15分钟才过期，那么直接从调用服务器登陆环节
				partnerLogin(accTkBeanCached.openid, accTkBeanCached.access_token, true);
				
				return true;
			}
			else if(accTkBeanCached.refresh_token != null)
			{
				LogTools.i(TAG, "access_token is timeout, try to refresh token");
				//已经过期了，那就看看能否用refresh_token刷新
				refreshToken(accTkBeanCached.refresh_token);
				
				return true;
			}
			else
			{
				LogTools.i(TAG, "access_token is timeout, and refresh token is invalid");
			}
		}
		
		//需要刷新access_token
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = State;
		
		synchronized (this)
		{
			if(api == null)
			{
				api = WXAPIFactory.createWXAPI(this.context, "YOUR_WEIXIN_APP_ID", true);
				if(api == null)
				{
					//这种错误好像只能提示用户。。。且不管
					return false;
				}
				
				api.registerApp("YOUR_WEIXIN_APP_ID");
			}
		}
		
		return api.sendReq(req);
	}
	
	/**
	 * 从服务器获取access_token
	 * 网络io操作，且在主线程被调用
	 */
	private void accessToken(final WXAuthEvent evt)
	{
		// Exchanges the authorization code in the WXAuthEvent for a token set using app id,
		// secret, code and grant_type authorization_code. A good response is posted as a
		// WXAccessTokenBean and reaches onAccessTokenGot through onEventMainThread; bad responses
		// and transport errors go to noticeAccessTokenFailed. With a null context nothing is sent
		// or reported.
		final String url = "https://api.weixin.qq.com/sns/oauth2/access_token";
		
		//context不为空时，才去执行后续的网络io
		LogTools.i(TAG, "to weixin access_token, context:" + context);
		if(context != null)
		{
			OkParams okParams = new OkParams();
			okParams.put("appid", "YOUR_WEIXIN_APP_ID");
			okParams.put("secret", "YOUR_WEIXIN_APP_SECRET");
			okParams.put("code", evt.code);
			okParams.put("grant_type", "authorization_code");
			
			LogTools.i(TAG, "to weixin access_token");
			HttpManager.loadData("get", url, okParams, new OnRequestListener()
			{
				@Override
				public void loadDataSuccess(Object t)
				{
					LogTools.i(TAG, "weixin access_token return data");
					//拿到access_token
					WXAccessTokenBean at = (WXAccessTokenBean)t;
					// Success needs errcode 0 plus both openid and access token; errcode 0 with a
					// missing openid counts as failure.
					if(at.errcode == 0 && at.openid != null && at.access_token != null)
					{
						//换取access_token成功
						LogTools.i(TAG, "weixin access_token return successfully, openid: "+at.openid);

						// Posting rather than calling directly routes the token through the
						// MAIN-mode subscriber, so onAccessTokenGot runs on the main thread
						// whichever thread this callback runs on.
						EventBus.getDefault().post(at);
					}
					else
					{
						LogTools.e(TAG, "weixin access_token return errcode: "+at.errcode + ", errmsg: " + at.errmsg);
						noticeAccessTokenFailed();
					}
				}
				@Override
				public void loadDataError(Throwable t)
				{
					//换取access_token失败
					LogTools.e(TAG, "weixin access_token invoke failed");
					noticeAccessTokenFailed();
				}
			}, WXAccessTokenBean.class);
		}
	}
	
	/**
	 * 请求刷新access_token
	 * @param refresh_token
	 */
	private void refreshToken(String refresh_token)
	{
		// Trades a stored refresh token for a new token set, showing the login indicator first for
		// either flow. A good response is posted as WXRefreshTokenBean; a bad one or a transport
		// error posts WXReLoginEvent, which restarts the current flow without cache and so falls
		// back to full WeChat authorization.
		final String url = "https://api.weixin.qq.com/sns/oauth2/refresh_token";
		
		//context不为空时，才去执行后续的网络io
		LogTools.i(TAG, "to weixin access_token, context:" + context);
		if(context != null)
		{
			OkParams okParams = new OkParams();
			okParams.put("appid", "YOUR_WEIXIN_APP_ID");
			okParams.put("refresh_token", refresh_token);
			okParams.put("grant_type", "refresh_token");
			
			LogTools.i(TAG, "to weixin refresh_token");
			
			EventBus.getDefault().post(new LoginLoadingEvent(true));//显示进度圈

			HttpManager.loadData("get", url, okParams, new OnRequestListener()
			{
				@Override
				public void loadDataSuccess(Object t)
				{
					LogTools.i(TAG, "weixin refresh_token return data");
					//拿到access_token
					WXRefreshTokenBean at = (WXRefreshTokenBean)t;
					if(at.errcode == 0 && at.openid != null && at.access_token != null)
					{
						//换取access_token成功
						LogTools.i(TAG, "weixin refresh_token return successfully, openid: "+at.openid);
						EventBus.getDefault().post(at);
					}
					else
					{
						// Both indicators are cleared because this path serves login and binding
						// alike.
						LogTools.e(TAG, "weixin refresh_token return errcode: "+at.errcode);
						EventBus.getDefault().post(new WXReLoginEvent());
						EventBus.getDefault().post(new LoginLoadingEvent(false));//出错时去掉进度圈
						EventBus.getDefault().post(new BindingLoadingEvent(false));
					}
				}
				@Override
				public void loadDataError(Throwable t)
				{
					//换取access_token失败
					LogTools.e(TAG, "weixin refresh_token invoke failed");
					EventBus.getDefault().post(new WXReLoginEvent());
				}
			}, WXRefreshTokenBean.class);
		}
	}
	
	/**
	 * 使用微信服务器返回的数据(access_token)去请求服务器的登陆
	 * @param openid
	 * @param access_token
	 */
	private void partnerLogin(String openid, String access_token, boolean isAccessTokenCached)
	{
		if(context == null)
		{
			LogTools.e(TAG, "partnerLogin failed, context is null");
		}
		else
		{
			//通知ui显示旋转动画
			EventBus.getDefault().post(new LoginLoadingEvent(true));
			// Login indicator is shown just before the openid and access token go to
			// UserCenter.partnerLogin for the server login.
			UserCenter.partnerLogin(context, AuthPlatform.weixin, openid, access_token);
		}
	}
	
	/**
	 * 清空本地的access_token
	 */
	public void clearLocalAccessToken(Context context)
	{
		// Removes all four keys under the same lock as reads and writes; any exception, such as
		// one from a null context, is printed and swallowed.
		synchronized (this)
		{
			try
			{
				SharedPreferences sp = context.getSharedPreferences(SharedRefProfileName, Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.remove(SharedRefKey_OpenId);
				edit.remove(SharedRefKey_RefreshToken);
				edit.remove(SharedRefKey_AccessToken);
				edit.remove(SharedRefKey_ExpiresTime);
				edit.commit();
			}
			catch(Exception exp)
			{
				exp.printStackTrace();
			}
		}
	}
	
	/**
	 * 更新本地access_token状态
	 * @param at
	 */
	private void updateAccessToken(WXAccessTokenBean at)
	{
		// Writes only when errcode is 0 and a context exists. Expiry is now plus expires_in
		// seconds as milliseconds: expires_in 7200 at now 1,000,000 stores 8,200,000, and the
		// 1000L keeps the product a long.
		if(at.errcode == 0 && context != null)
		{
			synchronized (this)
			{
				SharedPreferences sp = context.getSharedPreferences(SharedRefProfileName, Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putString(SharedRefKey_OpenId, at.openid);
				edit.putString(SharedRefKey_RefreshToken, at.refresh_token);
				edit.putString(SharedRefKey_AccessToken, at.access_token);
				//这个超时没有经过时差调整，但只用作比较值，所以没关系
				edit.putLong(SharedRefKey_ExpiresTime, new Date().getTime() + at.expires_in*1000L);
				edit.commit();
			}
		}
	}
	
	/**
	 * 读取本地access_token
	 * @param at
	 */
	private long readLocalAccessToken(WXAccessTokenBean at)
	{
		// Defaults to 0 so a missing entry looks expired; if sp is null the bean fields are left
		// as they were.
		long tmExpiresTime = 0;
		
		synchronized (this)
		{
			SharedPreferences sp = context.getSharedPreferences(SharedRefProfileName, Context.MODE_PRIVATE);
			if(sp != null)
			{
				tmExpiresTime = sp.getLong(SharedRefKey_ExpiresTime, 0);
				at.openid = sp.getString(SharedRefKey_OpenId, null);
				at.access_token = sp.getString(SharedRefKey_AccessToken, null);
				at.refresh_token = sp.getString(SharedRefKey_RefreshToken, null);
			}
		}
		
		return tmExpiresTime;
	}
	
	/** main线程的event事件分发 */
	@Subscribe(threadMode=ThreadMode.MAIN)
	public void onEventMainThread(Event event)
	{
		// The order of the type checks matters: WXRefreshTokenBean extends WXAccessTokenBean, so
		// it must be tested first or refresh results would be handled as first-login results.
		if(event instanceof WXAuthEvent)
		{
			WXAuthEvent evt = (WXAuthEvent)event;
			// A user cancel posts LoginUserCancelledEvent in both flows; any other failure becomes
			// a login failure or a binding failure according to isBinding.
			if(!evt.isSuccess)
			{
				LogTools.i(TAG, "weixin auth failed, isUserCancelled: "+evt.isUserCancelled);
				//微信返回获取权限失败
				
				if(evt.isUserCancelled)
				{
					//如果是用户取消的，那就不用管了
					EventBus.getDefault().post(new LoginUserCancelledEvent());
				}
				else
				{
					//其他原因失败，提示
					if(!isBinding)
					{
						UserCenter.noticeLoginFailed();
					}
					else
					{
						EventBus.getDefault().post(new BindingResultEvent(false, context.getString(R.string._bind_weixin_failure), AuthPlatform.weixin));
					}
				}
			}
			else
			{
				LogTools.i(TAG, "weixin auth successfully");
				//成功了，拿到了code，
				//那么下一步就要以此去找微信要access_token
				accessToken(evt);
			}
		}
		else if(event instanceof WXReLoginEvent)
		{
			// Restarts with useCache false, so cached data is skipped and WeChat authorization is
			// requested again using the stored application context.
			if(isBinding)
			{
				binding(context, false);
			}
			else
			{
				login(context, false);
			}
		}
		else if(event instanceof WXRefreshTokenBean)
		{
			//此时是从刷新中回来的
			WXRefreshTokenBean wxAccTokenBean = (WXRefreshTokenBean)event;
			onAccessTokenGot(wxAccTokenBean, false);
		}
		else if(event instanceof WXAccessTokenBean)
		{
			//此时是从首次登录中回来的
			WXAccessTokenBean wxAccTokenBean = (WXAccessTokenBean)event;
			onAccessTokenGot(wxAccTokenBean, true);
		}
	}
	
	/**
	 * Stores the token first so a later useCache call can reuse it, then routes by isBinding; the
	 * flag is true for first-login tokens and false for refreshed ones.
	 */
	private void onAccessTokenGot(WXAccessTokenBean wxAccTokenBean, boolean isAccessTokenCached)
	{
		//先更新到本地存储
		updateAccessToken(wxAccTokenBean);
		if (isBinding)
		{
			partnerBinding(wxAccTokenBean.openid, wxAccTokenBean.access_token);
		}
		else
		{
			partnerLogin(wxAccTokenBean.openid, wxAccTokenBean.access_token, isAccessTokenCached);
		}
	}
	
	/**
	 * Clears the singleton only if it is still this instance, so exit on an older instance leaves
	 * a newer one in place.
	 */
	public void exit()
	{
		EventBus.getDefault().unregister(this);
		if(sharedInstance == this)
		{
			sharedInstance = null;
		}
	}
	
	private void noticeAccessTokenFailed()
	{
		if(!isBinding)
		{
			UserCenter.noticeLoginFailed();
		}
		else
		{
			EventBus.getDefault().post(new BindingResultEvent(false, context.getString(R.string._bind_weixin_failure), AuthPlatform.weixin));
		}
	}
	
	/** 第三方应用发送请求, 微信返回的结果 */
	public static WXAuthEvent parseAuthResp(SendAuth.Resp resp)
	{
		// Maps the client reply: errCode 0 copies state, token, userName and expireDate; -2 marks
		// a user cancel; any other code is a plain failure. A new event is always returned.
		LogTools.i(TAG, "parseAuthResp: "+resp.errCode);
		
		WXAuthEvent evt = new WXAuthEvent();
		
		if(resp.errCode == 0)
		{
			//成功
			evt.isSuccess = true;
			evt.state = resp.state;
			// The response's token field carries the authorization code that accessToken
			// exchanges.
			evt.code = resp.token;
			evt.userName = resp.userName;
			evt.expireDate = resp.expireDate;
			evt.isUserCancelled = false;
		}
		else
		{
			//失败，暂时也不知道为什么失败
			evt.isSuccess = false;
			if(resp.errCode == -2)
			{
				//用户取消登陆
				evt.isUserCancelled = true;
			}
			else
			{
				evt.isUserCancelled = false;
			}
		}
		
		return evt;
	}
	
	/**
	 * Entry point for the WeChat reply: parses and posts it; since parseAuthResp never returns
	 * null, the result is always true.
	 */
	public static boolean sendAuthResp(SendAuth.Resp resp)
	{
		boolean isSuccess = false;
		WXAuthEvent evt = parseAuthResp(resp);
		if(evt != null)
		{
			EventBus.getDefault().post(evt);
			isSuccess = true;
		}
		
		return isSuccess;
	}
	
	/** 微信登陆请求token返回对象 */
	public static class WXAccessTokenBean implements Event
	{
		/**
		 * Filled by HttpManager from token responses and by readLocalAccessToken; the default
		 * errcode of 0 means a response without errcode counts as success. Implementing Event lets
		 * it travel over EventBus into onEventMainThread.
		 */
		public int errcode = 0;
		public String errmsg = null;
		public String access_token = null;
		public int expires_in = 0;
		public String refresh_token = null;
		public String openid = null;
		/** 比如“snsapi_userinfo” */
		public String scope = null;
	}
	
	/**
	 * Exists only so dispatch can tell refresh results from first-login results.
	 */
	public static class WXRefreshTokenBean extends WXAccessTokenBean{}
	
	/**
	 * Posted when a refresh fails, to restart the current flow with full authorization.
	 */
	public static class WXReLoginEvent implements Event{}
}
