/*
 * Starts a share as soon as it is created, with the content read from intent extras. A LiveBean is
 * built when category is "category_live" and a VideoBean otherwise, and doSharing passes it to
 * ShareUtils for WeChat friend, WeChat group, QQ or Qzone according to the type extra. The taskId
 * extra is kept in a static field that getGameTaskId returns. onResume and onPause report page
 * start and end to MobclickAgent and MgAgent.
 */
package com.selnomex.ui;

import android.content.Intent;
import android.os.Bundle;

import com.zendarel.colm.MgAgent;
import com.selnomex.bean.UserBean;
import com.selnomex.bean.VideoBean;
import com.selnomex.share.LiveBean;
import com.selnomex.share.ShareUtils;
import com.selnomex.ui.base.BaseLoadingAty;
import com.selnomex.util.StringUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

public class CommonShareAty extends BaseLoadingAty {
	public static final String TAG = "CommonShareAty";
	
	//share qq box
	public static final String SHARE_TYPE_QQ = "qq" ;
	public static final String SHARE_TYPE_QZONE = "qzone" ;
	//share weixin box
	public static final String SHARE_TYPE_WEIXIN = "weixin" ;
	public static final String SHARE_TYPE_WEIXIN_PY = "weixin_py" ;

	private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

	private Tencent mTencent;//用于分享到QQ空间
	/**
	 * Static, so it outlives this instance; it is -1 when the intent has no taskId and is
	 * overwritten by each new share.
	 */
	private static int sGameTaskId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		VideoBean videoBean = null;
		LiveBean liveBean = null;
		String type = intent.getStringExtra("type");
		//为分享增加的字段
		String mgyy_sharetitle = intent.getStringExtra("mgyy_sharetitle");//分享文字
		String shareUserId = intent.getStringExtra("mgyy_userId");//分享者ID
		String ut = intent.getStringExtra("ut");//分享者ut
		sGameTaskId = intent.getIntExtra("taskId", -1);
		String category = intent.getStringExtra("category");//share data category
		// The constant is on the left of equals, so a missing category (null) falls to the video
		// branch.
		if("category_live".equals(category)){//live data
			String mgyy_live_eventid = intent.getStringExtra("mgyy_live_eventid");//event ID
			String mgyy_live_eventname = intent.getStringExtra("mgyy_live_eventname");//event Name
			String mgyy_live_eventgameid = intent.getStringExtra("mgyy_live_eventgameid");//event gameId
			String mgyy_live_eventshareurl = intent.getStringExtra("mgyy_live_eventshareurl");//event shareUrl
			String mgyy_live_eventshareimg = intent.getStringExtra("mgyy_live_eventshareimg");//event shareImg
			String mgyy_live_eventnickname = intent.getStringExtra("mgyy_live_eventnickname");//event nickname
			liveBean = new LiveBean(mgyy_live_eventid, mgyy_live_eventname, mgyy_live_eventgameid, mgyy_live_eventshareurl, mgyy_live_eventshareimg, mgyy_live_eventnickname,mgyy_sharetitle,shareUserId,ut);
			doSharing(type, ut, liveBean);
		}else{//video data
			String videoID = intent.getStringExtra("mgyy_videoID");//share videoID
			String videoTitle = intent.getStringExtra("mgyy_videoTitle");//share videoTitle
			String imageUrl = intent.getStringExtra("mgyy_imageUrl");//share imageUrl
			String shareDescription = intent.getStringExtra("mgyy_shareDescription");//share shareDescription
			String shareUrl = intent.getStringExtra("mgyy_shareUrl");//share shareUrl
			videoBean = new VideoBean(videoID, videoTitle, imageUrl, shareDescription, shareUrl);
			// An author is attached only when a sharer id was passed; otherwise videoBean.author
			// stays as the constructor left it.
			if (!StringUtils.isEmpty(shareUserId)) {
				videoBean.author = new UserBean();
				videoBean.author.user_id = shareUserId;
			}
			doSharing(type, ut, videoBean);
		}
	}

	public static int getGameTaskId() {
		return sGameTaskId;
	}
	
	/**
	 * The bean is typed as Object so that LiveBean and VideoBean both go through the same
	 * ShareUtils calls.
	 */
	private void doSharing(String type ,String ut ,Object videoBean){

		if(SHARE_TYPE_WEIXIN.equals(type)){
			IWXAPI api =null;
			// The WeChat API object is created and registered with the app id before each share,
			// and both WeChat types repeat this.
			api =  WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
			api.registerApp(WX_APP_ID);
			ShareUtils.shareToWxFriend(this, videoBean, api, ut);
		}else if(SHARE_TYPE_WEIXIN_PY.equals(type)){
			IWXAPI api =null;
			api =  WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
			api.registerApp(WX_APP_ID);
			ShareUtils.shareToWxGroup(this, videoBean, api, ut);
		}else if(SHARE_TYPE_QQ.equals(type)){
			// QQ and Qzone each create the Tencent instance from the application context and keep
			// it in mTencent.
			mTencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext());
			ShareUtils.shareToQQ(mTencent, this, videoBean , ut);
		}else if(SHARE_TYPE_QZONE.equals(type)){
			mTencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext());
			ShareUtils.shareToQzone(mTencent, this, videoBean , ut);
		}else{
			// An unknown or missing type closes the screen at once; the known types leave it open
			// after starting the share.
			finish();
		}
		
		
	}

	@Override
	public void initData() {
		super.initData();

	}

	@Override
	public void initView() {
		super.initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page timing is reported to both MobclickAgent and MgAgent under TAG, and onPause ends it
		// in the same order.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(that);
		MgAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(that);
		MgAgent.onPageEnd(TAG);
	}

}
