/*
 * Shows one video's detail screen: a player, author and game info, like, collect, share, report
 * and vote actions, a comment pager with reply input, scrolling bullet comments, and casting to
 * UPnP renderers over Wi-Fi. The video id arrives in the intent. The first initData pass has no
 * bean, so it fetches the video and its vote activity; the detail listener then stores the bean
 * and calls initData again (or initView for an offline video) to fill the views. Actions that need
 * an account call toLogin with a numeric code, and the LoginResultEvent that comes back over
 * EventBus replays the matching action. State is shared through fields: videoBean is changed in
 * place after like, collect and comment requests, the static videoWidth and videoHeight drive
 * orientation choices, and the wiMo helper carries casting state between the Wi-Fi receiver and
 * the UPnP callbacks.
 */
package com.selnomex.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidex.widget.asyncimage.AsyncImageView;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.colm.MgAgent;
import com.zendarel.yiyue.R;
import com.zendarel.yiyue.migu.MiGuLoginSDKHelper;
import com.zendarel.yiyue.migu.PostLoginResult;
import com.selnomex.adapter.MyFragmentPagerAdapter;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.ActivityBean;
import com.selnomex.bean.ActivityData;
import com.selnomex.bean.ActivityResponse;
import com.selnomex.bean.BaseResponse;
import com.selnomex.bean.CommentBean;
import com.selnomex.bean.EmptyResponse;
import com.selnomex.bean.GameBean;
import com.selnomex.bean.ReplyCreateResponse;
import com.selnomex.bean.UserBean;
import com.selnomex.bean.VideoBean;
import com.selnomex.bean.VideoBeanlResponse;
import com.selnomex.bean.event.DoSubscribeEvent;
import com.selnomex.bean.event.LoginResultEvent;
import com.selnomex.bean.event.NetworkStateEvent;
import com.selnomex.bean.event.ReplyGetEvent;
import com.selnomex.bean.event.ReplyInputEvent;
import com.selnomex.bean.event.WimoEvent;
import com.selnomex.bean.event.base.Event;
import com.selnomex.engine.CommentEngine;
import com.selnomex.engine.DanMuEngine;
import com.selnomex.engine.ReplyEngine;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OkParams;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.pojo.VideoObject;
import com.selnomex.ui.base.BaseLoadingAty;
import com.selnomex.ui.fragment.VideoCommentFragment;
import com.selnomex.util.AndroidUtils;
import com.selnomex.util.CommonUnity;
import com.selnomex.util.LogTools;
import com.selnomex.util.PrefrenceUtil;
import com.selnomex.util.StringUtils;
import com.selnomex.util.Utility;
import com.selnomex.widget.ConfirmDialog;
import com.selnomex.widget.DragTopLayout;
import com.selnomex.widget.GiftSendView;
import com.selnomex.widget.ListDialog;
import com.selnomex.widget.MyEditText;
import com.selnomex.widget.TopNavigationTabIndicator.TabPageIndicator;
import com.selnomex.widget.VideoAuthorInfoView;
import com.selnomex.widget.util.ListenerEx;
import com.selnomex.widget.video.SVideoLayout;
import com.selnomex.wimo.WiMo;
import com.umeng.analytics.MobclickAgent;
import com.velnerix.dynamicload.BasePluginFragmentActivity;
import com.velnerix.dynamicload.internal.WXIntent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wimo.tx.upnp.util.affair.UpnpActionRequest;
import wimo.tx.upnp.util.affair.UpnpActionResponse;
import wimo.tx.upnp.util.affair.UpnpEventReceived;
import wimo.tx.upnp.util.datamodel.UpnpDevice;
import wimo.tx.upnp.util.datamodel.UpnpEventElement;
import wimo.tx.upnp.util.datamodel.UpnpEventEx;
import wimo.tx.upnp.util.datamodel.UpnpEventProperty;

public class VideoDetailsAty extends BaseLoadingAty  {
	
	/**
	 * When the intent's videoautoaction extra equals this value, the share row is clicked once the
	 * video has loaded, but only if that row is visible.
	 */
	private static final String AUTO_ACTION_SHARE = "share";
	/**
	 * Intent extra keys. VideoIsOnline defaults to true when absent (read in onCreateView), and
	 * RecordVideoId is the id placed in every video fetch URL.
	 */
	public   static final String VideoAutoAction = "videoautoaction";
	public   static final String RecordVideoId = "recordvideoId";
	public   static final String VIDEOITEM = "videoItem";
	public   static final String VideoIsOnline = "videoisonline";
	public   static final String VEDIO_ID = "vedio_id";
	public   static final int DOGAMEATTENTION = 100;
	public   static final String TAG = "VideoDetailsAty";
	/**
	 * Character cap applied to the comment input in initView.
	 */
	private static final int MAX_COUNT = 140;
	/**
	 * Replaced in onCreateView by the intent extra, which may be null; the share check calls
	 * equals on the constant, so a null value simply fails the comparison.
	 */
	private String videoAutoAction = "";
	/**
	 * Formats the author's publish time in the default locale and time zone.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	ActivityBean activityBean;
	ActivityData activityData;
	/**
	 * Set once the vote activity config has loaded, so a later initData pass with no bean does not
	 * request it again.
	 */
	private boolean hasActivity = false;

	/**
	 * Opens this screen inside the plugin host. ctx must be a BasePluginFragmentActivity, or the
	 * cast throws ClassCastException. The isonline flag chooses between the full player layout and
	 * the deleted-video empty view.
	 */
	public static void StartVideoDetailsAty(Context ctx,String video_id,boolean isonline)
	{
		WXIntent wxIntent = new WXIntent(HomeAty.PACKAGE_NAME, VideoDetailsAty.class);
		wxIntent.putExtra(RecordVideoId, video_id);
		wxIntent.putExtra(VideoIsOnline, isonline);

		((BasePluginFragmentActivity) ctx).startPluginActivity(wxIntent);
	}

	/**
	 * Same as the three-argument form but without the online flag, so onCreateView treats the
	 * video as online.
	 */
	public static void StartVideoDetailsAty(Context ctx,String video_id)
	{
		WXIntent wxIntent = new WXIntent(HomeAty.PACKAGE_NAME, VideoDetailsAty.class);
		wxIntent.putExtra(RecordVideoId, video_id);
		((BasePluginFragmentActivity) ctx).startPluginActivity(wxIntent);
	}
	
     /**
      * Static, so the last parsed ratio is shared by every instance and carries into the next
      * screen when a new ratio string does not match. Comparing width with height decides whether
      * fullscreen stays in portrait or rotates.
      */
     public static int videoWidth  = 0;
     public static int videoHeight = 0;
	/**
	 * Null until the detail request succeeds. After that it is replaced by each onResume refresh
	 * and changed in place by like, collect, comment and gift updates.
	 */
	public VideoBean videoBean;

	GameBean gameBean;
	UserBean userBean;
	
	private LinearLayout rl_opt;
	private VideoAuthorInfoView authorInfoView;
	private RelativeLayout rv_game_item;
	private Button btn_attention;
	private RelativeLayout rv_video_vote;
	private TextView tv_vote_des;
	private Button btn_vote;
	private Button btn_submit_comment;
	private MyEditText et_comment;
	private AsyncImageView game_icon;
	private TextView tv_game_name;

	private ViewPager mPager;

	private LinearLayout ll;
	private LinearLayout ll_like;
	private LinearLayout ll_collect;
	private LinearLayout ll_share;
	private TextView tv_like;
	private TextView tv_collect;
	private TextView tv_tab_comment;
	TabPageIndicator.OnTabSelectedListener onTabSelecteListener;
	/**
	 * 获取视频详情
	 */
	OnRequestListener videoDetailRequestListener = new OnRequestListener<VideoBeanlResponse>() {
		// First video fetch: stores the bean, sets up sharing, and copies the bean into the intent
		// under videoItem. It then re-enters initData for an online video, so the now non-null
		// bean fills the views, or calls initView for an offline one to show the empty state.
		@Override
		public void loadDataSuccess(VideoBeanlResponse response) {
			hideLoadingView();
			videoBean = response.data;
			if (null != videoBean) {
				initShareBtn(ll_share);
				// The cast requires VideoBean to be Parcelable; anything that later reads this
				// intent sees the loaded bean.
				getIntent().putExtra("videoItem", (android.os.Parcelable) videoBean);
				gameBean = videoBean.game;
				userBean = videoBean.author;
				//是否是在线视频
				isOnline = videoBean.is_online;
				// The server's is_online overrides the intent flag, so a video reported offline
				// here switches to the empty view.
				if (isOnline) {
					initData();
				} else {
					initView();
				}
				// Runs after initShareBtn has attached the click listener. When neither sharing
				// app is installed, the row is GONE and the automatic share is skipped.
				if (AUTO_ACTION_SHARE.equals(videoAutoAction) && ll_share.getVisibility() == View.VISIBLE) {
					ll_share.performClick();
				}
				
			}
		}

		@Override
		public void loadDataError(Throwable arg0) {
			showToast(R.string._vidoe_info_get_failure);
		}
	};
	
	/**
	 * 投票活动
	 */
	OnRequestListener voteRequestListener = new OnRequestListener<ActivityResponse>() {
		// Loads the vote activity config. A missing activity keeps whatever activityBean held
		// before, and updateData then decides whether the vote bar shows. Errors are ignored, so
		// the bar keeps its layout state.
		@Override
		public void loadDataSuccess(ActivityResponse response) {
			activityData = response.data;
			if (null != activityData.activity) {
				activityBean = activityData.activity;
			}
			hasActivity = true;
			updateData();
		}

		@Override
		public void loadDataError(Throwable arg0) {
		}
	};
	
	/**
	 * 获取视频详细信息
	 */
	OnRequestListener VideoInfoRequestListener = new OnRequestListener<VideoBeanlResponse>() {
		// Used by onResume to re-fetch a video already shown. It replaces videoBean and gameBean
		// but redraws only the subscribe button.
		@Override
		public void loadDataSuccess(VideoBeanlResponse response) {
			hideLoadingView();
			videoBean = response.data;
			if (null != videoBean) {
				gameBean = videoBean.game;
				isOnline = videoBean.is_online;
				// The button is touched only for an online video that has a game. is_subscribe
				// decides whether subscribing is offered at all; subscribed decides the label and
				// the selection state.
				if (isOnline && null != gameBean) {
            		//关注的布局起效果
            		if (gameBean.is_subscribe) {
            			btn_attention.setVisibility(View.VISIBLE);
            			btn_attention.setSelected(gameBean.subscribed);
                	} else {
                		btn_attention.setVisibility(View.GONE);
                	}
                	btn_attention.setText(gameBean.subscribed ? R.string._game_detail_subscribed : R.string._game_detail_subscribe);
				}
			}
		}

		@Override
		public void loadDataError(Throwable arg0) {
			showToast(R.string._vidoe_info_get_failure);
		}
	};

	/**
	 * Shows the vote bar only when all four conditions hold: the video joined the activity, the
	 * activity is running, its bean loaded, and its sort is vote. The button is disabled once
	 * voted and then shows voted_text. The top panel is opened without animation so the bar is in
	 * view.
	 */
	private void updateData() {
		if (activityData.is_join && activityData.activity_status && null != activityBean && activityBean.sort.equals("vote")) {
			rv_video_vote.setVisibility(View.VISIBLE);
			tv_vote_des.setText(activityBean.description);
			tv_vote_des.requestFocus();
			btn_vote.setEnabled(!activityData.is_voted);
			if (activityData.is_voted) {
				btn_vote.setText(activityBean.voted_text);
			} else {
				btn_vote.setText(activityBean.vote_text);
			}
			drag_layout.openTopView(false);
		} else {
			rv_video_vote.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Pager page to show. In portrait the comment bar is restored only while this is 0, the
	 * comment page.
	 */
	int mCurrentItem=0;
	/**
	 * Does nothing for offline videos. With no bean, it shows the loading view and starts the
	 * detail request, plus the vote config once. With a bean, it fills all views, saves a watch
	 * record, wires the player and comment pager, and may start playback.
	 */
	@Override
	public void initData() {
		if(isOnline)
        {
			svlParams = (LinearLayout.LayoutParams) svl.getLayoutParams();
			// Player height is 9/16 of the screen width, a 16:9 box. A 1080-pixel width gives
			// 9720/16 = 607 after integer division.
			svlParams.height = getScreenWidth()*9/16;
	    	String srVideoId = getIntent().getStringExtra(RecordVideoId);
		    if (null == videoBean) {
		    	setLoadingView();
	    		// The user token is sent only when someone is logged in; both requests use the
	    		// same id extra.
	    		HttpManager.loadData("get", Url.HOSTNAME + "videos/" + srVideoId,
						HttpManager.getEmptyParams(null == UserCenter.user() ? null : UserCenter.user().ut), videoDetailRequestListener, VideoBeanlResponse.class);
		    	if (!hasActivity) {
		    		HttpManager.loadData("get", Url.HOSTNAME + "activity/video/config/" + srVideoId,
							HttpManager.getEmptyParams(null == UserCenter.user() ? null : UserCenter.user().ut), voteRequestListener, ActivityResponse.class);	
		    	}
		    } else {
		    	// The gift button appears only with a bean, because the gift panel needs the video
		    	// id and author id set just below.
		    	findViewById(R.id.ibn_gift).setVisibility(View.VISIBLE);
		    	gsv.setTargetId(videoBean.video_id);
				if(videoBean.author != null) {
			    	gsv.setAuthorId(videoBean.author.user_id);	
				}
				// Saves or updates a local watch record. vv + 1 counts this view, missing game or
				// author fields become empty strings or gender 0, and the viewer id is filled only
				// for a logged-in user.
				new VideoObject(null != videoBean.game ? videoBean.game.name : "",
								videoBean.video_id,
								videoBean.event_id, 
								videoBean.title,
								videoBean.duration,
								videoBean.vv + 1,
								videoBean.cover,
								new Date(), 
								null != videoBean.game ? videoBean.game.game_id : "", 
								videoBean.like_count,
								null != videoBean.author ? videoBean.author.photo : "",
								null != videoBean.author ? videoBean.author.nickname : "",
								null != videoBean.author ? videoBean.author.gender : 0,
								null != videoBean.author ? videoBean.author.user_id : "",
								UserCenter.isLogin() ? UserCenter.getUserInfoFromSD().user_id : ""
							).insertOrUpdate();
				// Parses a ratio such as 1280x720. The pattern takes digits, one separator
				// character from its class (×, x, X, *, a parenthesis or a bar), then digits,
				// giving width 1280 and height 720. A string that does not match leaves the
				// earlier static values; a number too long for int throws, and the catch falls
				// back to 512 by 288.
				if(videoBean.ratio != null){
					Matcher m = p.matcher(videoBean.ratio);
					if (m.find()) {
						try{
						String videowidth = m.group(1);
						String videoheight = m.group(2);
							videoWidth = Integer.parseInt(videowidth);
							videoHeight = Integer.parseInt(videoheight);
						}catch (Exception e){
							e.printStackTrace();
							videoWidth = 512;
							videoHeight = 288;
						}
					}
				}else{
					videoWidth = 512;
					videoHeight = 288;
				}
				LogTools.e("AAAA","ratiowidth:"+ videoWidth+",ratioheight:"+videoHeight);
				// A zero side would break the width-versus-height orientation checks, so the 512
				// by 288 default replaces it. This also covers a first screen whose ratio never
				// matched.
				if (videoHeight == 0 || videoWidth == 0){
					videoWidth = 512;
					videoHeight = 288;
				}
				svl.setSize(videoWidth, videoHeight);
				// Replaces the click listener set in initView with one that behaves the same way.
				svl.setmSvideoOnclickListener(new SVideoLayout.SVideoOnclickListener() {
					@Override
					public void onVideoBackClick() {
						// Back from the player: landscape returns to portrait, a vertical video in
						// in-place fullscreen leaves fullscreen, and otherwise the screen closes.
						if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						} else {
							if(videoWidth < videoHeight && svl.isFullScreen()){
								changeScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							}else{
								finish();
							}
						}
					}
					// Toggles bullet comments, using the title icon's selected state as the on/off
					// flag. It shows the custom top toast and logs the switch with the video and
					// author ids, or placeholders when these are missing.
					@Override
					public void onVideoBarrageSwitchChange() {
						if (svl.getIv_videodetail_title_barrage().isSelected()) {
							svl.getIv_videodetail_title_barrage().setSelected(false);
							svl.setBulletEnabled(false);
							toastView.setText("弹幕已关闭");
							toast.setView(toastView);
							toast.show();
							svl.hideBullet();
							MgAgent.onEvent(VideoDetailsAty.this, "closeBarrage", videoBean == null ? "content is null" : videoBean.video_id + "/" + (videoBean.author == null ? "null" : videoBean.author.user_id), 8);
						} else {
							svl.getIv_videodetail_title_barrage().setSelected(true);
							svl.setBulletEnabled(true);
							toastView.setText("弹幕已打开");
							toast.setView(toastView);
							toast.show();
							svl.showBullet();
							MgAgent.onEvent(VideoDetailsAty.this, "openBarrage", videoBean == null ? "content is null" : videoBean.video_id+ "/" + (videoBean.author == null ? "null" : videoBean.author.user_id), 8);
						}
					}
					@Override
					public void onVideoCollect() {
						if (UserCenter.isLogin()) {
							if (UserCenter.isBinding()) {
								doCollect();
							} else {
								UserCenter.toBinding(VideoDetailsAty.this);
							}
						} else {
							toLogin(2);
						}
					}
				});
				svl.setVideoBean(videoBean);
		    	// Bullets start off: the icon is deselected just above, so the else branch
		    	// disables and hides them.
		    	svl.getIv_videodetail_title_barrage().setSelected(false);
				if (svl.getIv_videodetail_title_barrage().isSelected()) {
					svl.setBulletEnabled(true);
					svl.showBullet();
				} else {
					svl.setBulletEnabled(false);
					svl.hideBullet();
				}
		    	//加载发布者信息
		    	if (null != videoBean.author) {
		    		// create_at is in seconds, and multiplying by 1000.0 gives milliseconds; for
		    		// example, 100.5 becomes 100500.
		    		String str = "发布于 " + df.format(new Date((long)(videoBean.create_at * 1000.0)));
		    		authorInfoView.updateView(videoBean.author, str);
				}
		    	//加载游戏名称和头像
		    	if (null != videoBean.game) {
		    		tv_game_name.setText(videoBean.game.name);		
		    		game_icon.setAsyncCacheImage(videoBean.game.icon);
				} 

					tv_comment_content.setText(videoBean.title);	
				
				// is_favored and is_liked are the strings true and false, not booleans. Anything
				// other than exactly true counts as not set.
				if ("true".equals(videoBean.is_favored)) {
					tv_collect.setSelected(true);
					tv_collect.setText("已收藏");
		    	} else {
		    		tv_collect.setSelected(false);
		    		tv_collect.setText("收藏");
				}
		    	tv_like.setText("" + videoBean.like_count);
				if("true".equals(videoBean.is_liked)){
					tv_like.setSelected(true);
		    	}else{
		    		tv_like.setSelected(false);
				}
				
				//关注的布局起效果
				if (null != gameBean && gameBean.is_subscribe) {
					btn_attention.setVisibility(View.VISIBLE);
					btn_attention.setSelected(gameBean.subscribed);
					btn_attention.setText(gameBean.subscribed ? R.string._game_detail_subscribed : R.string._game_detail_subscribe);
            	} else {
            		btn_attention.setVisibility(View.GONE);
            	}
				
				hideLoadingView();			    
			    if (null != videoBean.game) getIntent().putExtra("gameId", videoBean.game.game_id);
			    // A fresh list and adapter are built on each pass with a bean, so a re-run of
			    // initData rebuilds the comment page and replaces videoCommentFragment.
			    fragmentsList = new ArrayList<Fragment>();
				videoCommentFragment = new VideoCommentFragment();
				fragmentsList.add(videoCommentFragment);
				mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
				mPager.setCurrentItem(mCurrentItem);
				initOnTabReselectedListener();
				// The tab label counts comments plus gifts.
				updateCommentCount();
				
				// Autoplay happens only when the user's setting allows it and the current network
				// is Wi-Fi.
				if (PrefrenceUtil.getAutoPlayInWifi(that)
						&& AndroidUtils.isWifiNetwork(that)) {
					svl.startPlay();
				}
				// Reveals the drag panel 700 ms later. By then the title text has been laid out,
				// so its line count is known, and a title of more than one line opens the top view
				// so it can be read in full.
				Handler handler=new Handler();
				Runnable runnable=new Runnable() {
					@Override
					public void run() {
						drag_layout.setVisibility(View.VISIBLE);
						if (tv_comment_content.getLineCount() > 1) {
							drag_layout.openTopView(false);
						}
					}
				};
				handler.postDelayed(runnable, 700);
				
		        // Prepares casting: a non-empty video URL is registered with the control point's
		        // shared files, and the returned address becomes the current URL. A null or empty
		        // URL skips registration.
		        wiMo.mFilePath = videoBean.url;
		        wiMo.mFileType=1;
		        wiMo.msi = videoBean;
		        if (!(wiMo.mFilePath == null) && !wiMo.mFilePath.equals("")) {
		        	wiMo.mCurrentURL = wiMo.mControlPoint.addShareFile(wiMo.mFilePath);
				}
				
		    }
        }
	}
	
	private void initOnTabReselectedListener() {
		onTabSelecteListener = new TabPageIndicator.OnTabSelectedListener(){
			@Override
			public void onTabSelected(int position) {				
			}
		};
	}

	private DragTopLayout drag_layout;
  
	private SVideoLayout svl;
	private LinearLayout.LayoutParams svlParams;
	private View top_view;
    /**
     * Bottom comment input bar, hidden in landscape and in in-place fullscreen.
     */
    private View docommentlayout;
	private GiftSendView gsv;

	private ArrayList<Fragment> fragmentsList;
	private VideoCommentFragment videoCommentFragment;
	private TextView tv_comment_content;
	
	/**
	 * Overlay shown while the keyboard or a reply is active; touching it dismisses both.
	 */
	private View v_layer_4_reply;
	private View view_line1;
    /**
     * Casting helper from WiMo.getInstance, shared with the Wi-Fi receiver and the UPnP callbacks
     * and exposed through getWiMo.
     */
    public WiMo wiMo;
	
	/**
	 * For an online video, finds the views and wires the player, toast, drag panel and click
	 * handlers. For an offline one, it shows the navigation bar and the deleted-video empty view.
	 * initData's bean pass writes into the views found here, so this has to run first.
	 */
	@Override
	public void initView() {
		if(isOnline){
		v_layer_4_reply = findViewById(R.id.v_layer_4_reply);
		view_line1 = findViewById(R.id.view_line1);
		rl_opt = (LinearLayout) findViewById(R.id.rl_opt);
		authorInfoView = (VideoAuthorInfoView)findViewById(R.id.layout_video_author_info);
		rv_game_item = (RelativeLayout) findViewById(R.id.rv_game_item);
		btn_attention = (Button) findViewById(R.id.btn_attention);			
		rv_video_vote = (RelativeLayout) findViewById(R.id.rv_video_vote);
		tv_vote_des = (TextView) findViewById(R.id.tv_vote_des);
		btn_vote = (Button) findViewById(R.id.btn_vote);
		btn_submit_comment = (Button) findViewById(R.id.btn_submit_comment);
		et_comment = (MyEditText) findViewById(R.id.et_comment);
		et_comment.setMaxLength(MAX_COUNT);
		et_comment.setLengthLimitEnableView(btn_submit_comment, 1);
		gsv = (GiftSendView) findViewById(R.id.gsv);
		//底部栏
		ll_like = (LinearLayout) findViewById(R.id.ll_like);
		ll_collect = (LinearLayout) findViewById(R.id.ll_collect);
		ll_share = (LinearLayout) findViewById(R.id.ll_share);
		tv_like = (TextView) findViewById(R.id.tv_praise_count);
		tv_collect = (TextView) findViewById(R.id.tv_collect);
		tv_tab_comment = (TextView) findViewById(R.id.tv_tab_comment);
		game_icon = (AsyncImageView) findViewById(R.id.aiv_game_icon);
		top_view = findViewById(R.id.top_view);
		
		svl = (SVideoLayout) findViewById(R.id.svl);
		// The bullet timer lives only while the video plays: a stop cancels and drops it, and a
		// start creates one if none exists. startBulletTimer also resets the comment index, so
		// each restart replays the list from the top.
		svl.setListener(new SVideoLayout.MagicVideoPlayerListener() {
			@Override
			public void onPlayStop(SVideoLayout player) {
				if (bulletTimer != null) {
					bulletTimer.cancel();
					bulletTimer = null;
				}
			}
			@Override
			public void onPlayStart(SVideoLayout player) {
				if (bulletTimer == null) {
					startBulletTimer();
				}
			}
		});
		svl.setmSvideoOnclickListener(new SVideoLayout.SVideoOnclickListener() {
			@Override
			public void onVideoBackClick() {
				if(getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					if(videoWidth < videoHeight && svl.isFullScreen()){
						changeScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}else{
						finish();
					}
				}
			}

			@Override
			public void onVideoBarrageSwitchChange() {
				if (svl.getIv_videodetail_title_barrage().isSelected()) {
					svl.getIv_videodetail_title_barrage().setSelected(false);
					svl.setBulletEnabled(false);
					toastView.setText("弹幕已关闭");
					toast.setView(toastView);
					toast.show();
					svl.hideBullet();
					MgAgent.onEvent(VideoDetailsAty.this, "closeBarrage", videoBean == null ? "content is null" : videoBean.video_id + "/" + (videoBean.author == null ? "null" : videoBean.author.user_id), 8);
				} else {
					svl.getIv_videodetail_title_barrage().setSelected(true);
					svl.setBulletEnabled(true);
					toastView.setText("弹幕已打开");
					toast.setView(toastView);
					toast.show();
					svl.showBullet();
					MgAgent.onEvent(VideoDetailsAty.this, "openBarrage", videoBean == null ? "content is null" : videoBean.video_id + "/" + (videoBean.author == null ? "null" : videoBean.author.user_id), 8);
				}
			}

			@Override
			public void onVideoCollect() {
				if (UserCenter.isLogin()) {
					if (UserCenter.isBinding()) {
						doCollect();
					} else {
						UserCenter.toBinding(VideoDetailsAty.this);
					}
				} else {
					toLogin(2);
				}
			}
		});

		// Custom toast used by the bullet switch, shown at the top center 222 pixels down;
		// onDestroy cancels it.
		toastView = new TextView(this);
		toastView.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_corner));
		toastView.setTextColor(getResources().getColor(R.color.white));

		toast=new Toast(this);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 222);
		
		docommentlayout = findViewById(R.id.docommentlayout);
		
	    tv_comment_content = (TextView)findViewById(R.id.tv_comment_content);
		tv_game_name = (TextView) findViewById(R.id.tv_game_name);
		
		//沉降面板
		drag_layout = (DragTopLayout) findViewById(R.id.drag_layout);
		
		// Must follow the drag_layout lookup, because the listener is added to that view's tree.
		setOnSoftInputListener();
		
		mPager = (ViewPager) findViewById(R.id.view_pager);
	    
		//Drag设置
		drag_layout.setOverDrag(false);
		drag_layout.listener(new DragTopLayout.PanelListener() {
			@Override
			public void onSliding(float ratio) {
			}
			@Override
			public void onRefresh() {
			}
			@Override
			public void onPanelStateChanged(DragTopLayout.PanelState panelState) {
				LogTools.e("AAAA","panelState:"+panelState.toInt());
			}
		});
		
		drag_content_view = (LinearLayout) findViewById(R.id.drag_content_view);
		// The player has its own back button, so the base navigation bar is hidden for online
		// videos.
		getNavigationBar().setVisibility(View.GONE);
		
		//btn_click
		btn_attention.setOnClickListener(videoDetailsClickListener);
		btn_vote.setOnClickListener(videoDetailsClickListener);
		rv_game_item.setOnClickListener(videoDetailsClickListener);
		ll_like.setOnClickListener(videoDetailsClickListener);
		ll_collect.setOnClickListener(videoDetailsClickListener);
		btn_submit_comment.setOnClickListener(videoDetailsClickListener);
		top_view.setOnClickListener(videoDetailsClickListener);
		et_comment.setOnClickListener(videoDetailsClickListener);
		findViewById(R.id.tv_report).setOnClickListener(videoDetailsClickListener);
		findViewById(R.id.ibn_gift).setOnClickListener(videoDetailsClickListener);
		gsv.setGiftFrom(2);
		gsv.setOnDismissListener(new GiftSendView.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

		//点击遮罩层时取消回复输入
		v_layer_4_reply.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				List<Object> list = new ArrayList<Object>();
				list.add(v);
				list.add(event);
				// Passes the view and event to the monitoring dispatcher before handling them.
				MobileDispatcher.monitorListener(list, "com/selnomex/ui/VideoDetailsAty$11", "onTouch", "onTouch(Landroid/view/View;Landroid/view/MotionEvent;)Z");
				boolean consume = false;
				// Only ACTION_DOWN is consumed. It hides the overlay and the keyboard, and the
				// keyboard closing is then seen by the layout listener as a height increase.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v_layer_4_reply.setVisibility(View.GONE);
					AndroidUtils.hideInputMethod(that);
					consume = true;
				}
				return consume;
			}
		});
		
		}else{
			// Offline video: the content row and the comment bar are hidden, and the empty view
			// tells the user the video was deleted.
			getNavigationBar().setVisibility(View.VISIBLE);
			ll= (LinearLayout) findViewById(R.id.ll);
			ll.setVisibility(View.GONE);
			View view = findViewById(R.id.docommentlayout);
			view.setVisibility(View.GONE);
			
			showEmptyView();
			setEmptyText(R.string._video_has_been_del);
		}
    }
	
	/**
	 * dragHeight is the last panel height seen, where 0 means none is recorded yet. dragAutoClose
	 * records that the keyboard closed the top view, so it can be reopened. dragCanScroll saves
	 * the scroll flag while the keyboard is up.
	 */
	private int dragHeight = 0;
	private boolean dragAutoClose = false;
	private boolean dragCanScroll = false;
	private boolean isCasedByOrientationChange = false;
	/**
	 * Infers the soft keyboard from changes of more than 100 pixels in panel height. For example,
	 * going from 1800 to 1000 is a drop of 800 and counts as opening; going from 1800 to 1750 is
	 * ignored as a keyboard event but becomes the new baseline.
	 */
	private void setOnSoftInputListener() {
		drag_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// A hidden panel resets the baseline, so the next visible height becomes the new
				// reference.
				if (drag_layout.getVisibility() != View.VISIBLE) {
					dragHeight = 0;
				} else {
					int height = drag_layout.getHeight();
					if (height > 0) {
						if (dragHeight == 0) {
							dragHeight = height;
						}
						if (dragHeight != height) {
							if (dragHeight - height > 100) {
								hideGiftView();
								dragCanScroll = drag_layout.isCanScroll();
								drag_layout.setCanScroll(false);
								if (!drag_layout.isTopViewClose()) {
									// Posted to the main looper so the close runs after this
									// layout pass rather than inside it.
									new Handler(getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											drag_layout.closeTopView(true);
										}
									});

									dragAutoClose = true;
								}
								v_layer_4_reply.setVisibility(View.VISIBLE);
							} else if (height - dragHeight > 100) {
								// Keyboard closed: scrolling is restored, and the top view is
								// reopened only if the keyboard had closed it; otherwise it is
								// snapped shut. The reply target is then dropped if the input is
								// empty.
								drag_layout.setCanScroll(dragCanScroll);
								if (dragAutoClose) {
									dragAutoClose = false;
									drag_layout.openTopView(true);
								} else {
									drag_layout.closeTopView(false);
								}
								cancelReply();
							}
							// Updated after every change, so each step is compared with the
							// previous height rather than added up.
							dragHeight = height;
						}
					}
				}
			}
		});
	}
	
	private LinearLayout drag_content_view;
	
	/**
	 * Shows the share row only if at least one of two messaging apps, checked by package name, is
	 * installed, and gives it a listener built for the current bean. Call it after videoBean is
	 * set.
	 */
	public void initShareBtn(LinearLayout ll) {
		boolean isQQInstall = Utility.isApkInstalled(this, "com.tencent.mobileqq");
		boolean isWXInstall = Utility.isApkInstalled(this,"com.tencent.mm");

		if (isQQInstall || isWXInstall) {
			ll.setVisibility(View.VISIBLE);
		} else {
			ll.setVisibility(View.GONE);
			return;
		}

		View.OnClickListener shareListener = new ListenerEx(that, isQQInstall, isWXInstall, false).createSharingButtonListener(videoBean);

		ll.setOnClickListener(shareListener);
	}
	
	/**
	 * Sends the input as a new comment when no reply is in progress, or as a reply to
	 * mReplyInputEvent's comment and reply ids. Blank input only shows a toast, and a logged-out
	 * user goes to login with code 12 so the comment is retried afterwards. The submit button
	 * stays disabled until the response arrives.
	 */
	private void doComment()
	{
		if (null != videoBean) {
			if (et_comment == null || et_comment.getText() == null || "".equals(et_comment.getText().toString().trim())) {
				showToast(R.string._video_commend_empty);
			} else {

				if (!UserCenter.isLogin()) { // 登录判断
					toLogin(12);
				} else {
					setLoadingView();
					btn_submit_comment.setEnabled(false);
					if (null == mReplyInputEvent) {						
						HttpManager.loadData("post", Url.HOSTNAME + Url.COMMENT_SUBMIT,
								HttpManager.getSubmitCommentParams(UserCenter.user().ut, videoBean.video_id, et_comment.getText().toString().trim(), UserCenter.user().user_id),
								submitCommentRequestListener, BaseResponse.class);
						
					} else {
						ReplyEngine.createReply(that, mReplyInputEvent.commentId,
												mReplyInputEvent.replyId, 
												et_comment.getText().toString().trim(),
												new OnRequestListener(){

													@Override
													public void loadDataSuccess(Object response) {
														hideLoadingView();
														btn_submit_comment.setEnabled(true);
														// On reply success, the input is cleared, the
														// comment's replies are reloaded through
														// ReplyGetEvent, and reply mode ends. The comment
														// count is not changed, since replies are not
														// counted there.
														ReplyCreateResponse rc = (ReplyCreateResponse) response;
														if (rc.isSuccess()) {
															et_comment.setText("");
															AndroidUtils.hideInputMethod(that);
															showToast(R.string._reply_success);
															EventBus.getDefault().post(new ReplyGetEvent(mReplyInputEvent.commentId));
															cancelReply();
															MgAgent.onEvent(VideoDetailsAty.this, "commentSuccess", videoBean.video_id, 1);
														} else {
															showToast(((BaseResponse) response).errmsg);
															MgAgent.onEvent(VideoDetailsAty.this, "commentError", "Error:" + ((BaseResponse) response).errmsg + "/" + videoBean.video_id, 1);
														}
														
													}

													@Override
													public void loadDataError(Throwable arg0) {
														hideLoadingView();
														btn_submit_comment.setEnabled(true);
														showToast(R.string._reply_failure);
														MgAgent.onEvent(VideoDetailsAty.this, "commentNetWorkError", videoBean == null ? "content is null" : videoBean.video_id, 8);
													}
													
												});
					}
				}
			}
		}
	}
	
	/**
	 * Result of a top-level comment. On status 0, the text is saved for the bullet timer before
	 * the box is cleared, the list refreshes, and the local count grows by one.
	 */
	OnRequestListener submitCommentRequestListener = new OnRequestListener() {
		@Override
		public void loadDataSuccess(Object response) {
			hideLoadingView();
			btn_submit_comment.setEnabled(true);
			if (((BaseResponse)response).status == 0) {
				// Must be read before setText clears the box. The bullet timer shows this text
				// ahead of the list on its next batch.
				lastCreatedComment = et_comment.getText().toString().trim();
				et_comment.setText("");
				AndroidUtils.hideInputMethod(that);
				doRefresh();
				showToast(R.string._video_commend_success);
				if (null != videoBean) {
					videoBean.comment_count++;
					updateCommentCount();
				}
			} else {
				showToast(((BaseResponse)response).errmsg);
			}
		}

		@Override
		public void loadDataError(Throwable arg0) {
			hideLoadingView();
			btn_submit_comment.setEnabled(true);
			showToast(R.string._video_commend_failure);
		}
	};
	
	View.OnClickListener videoDetailsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			List<Object> list = new ArrayList<Object>();
			list.add(view);
			MobileDispatcher.monitorListener(list, "com/selnomex/ui/VideoDetailsAty$17", "onClick", "onClick(Landroid/view/View;)V");
			// Each action that needs an account asks for login with a code, and onEventMainThread
			// replays it on success: 12 comment, 11 like, 2 collect, 15 vote, 1 focus the input.
			// An account with bans.comment set cannot comment, and one without binding is sent to
			// binding first.
			switch (view.getId()) {
			case R.id.ibn_gift:
				toggleGiftView();
				break;
			case R.id.btn_submit_comment:
				hideGiftView();
				if (UserCenter.isLogin()) {
					if (UserCenter.user().bans != null && UserCenter.user().bans.comment) {
						showToast(R.string.account_bans);
						return;
					}
					if (UserCenter.isBinding()) {
						doComment();
						MgAgent.onEvent(VideoDetailsAty.this, "comment", "commit_comment", 8);
					} else {
						UserCenter.toBinding(VideoDetailsAty.this);
					}
				} else {
					toLogin(12);
				}
				break;
			case R.id.ll_like: 
				if (UserCenter.isLogin()) {
					if (UserCenter.isBinding()) {
						if (null != videoBean) {
							doLike();
						}
					} else {
						UserCenter.toBinding(VideoDetailsAty.this);
					}				
				} else {
					toLogin(11);
				}
				break;
			case R.id.ll_collect:
				if (UserCenter.isLogin()) {
					if (UserCenter.isBinding()) {
						doCollect();
					} else {
						UserCenter.toBinding(VideoDetailsAty.this);
					}
				} else {
					toLogin(2);
				}

				break;
			case R.id.btn_vote:
				if (UserCenter.isLogin()) {
					doVote();
				} else {
					toLogin(15);
				}
				break;
			case R.id.rv_game_item:			
				//跳转至游戏视频列表页面
				if (null != gameBean) {
					// Opens the game's video list, passing the game id under videoItemID.
					WXIntent gamePortraitWxlIntent = new WXIntent(HomeAty.PACKAGE_NAME, GameDetailVideoListAty.class);
					gamePortraitWxlIntent.putExtra("videoItemID", gameBean.game_id);
					((BasePluginFragmentActivity)that).startPluginActivity(gamePortraitWxlIntent);
				}
				break;
			case R.id.btn_attention:
				if (UserCenter.isLogin()) {
					if (UserCenter.isLogin()) {
						if (UserCenter.isBinding()) {
							doGameAttention(UserCenter.user().ut, gameBean, gameBean.subscribed ? Url.HOSTNAME + "user/opt/unsubscribe-game" : Url.HOSTNAME + "user/opt/subscribe-game");
						} else {
							UserCenter.toBinding(VideoDetailsAty.this);
						}
					} else {
						toLogin(10);
					}
				} else {
					toLogin(5);
				}
					
				break;
			case R.id.et_comment:
				hideGiftView();
				if(null != videoBean){
						if (UserCenter.isLogin()) {
							et_comment.requestFocus();
						} else {
							toLogin(1);
						}
				}
				break;
			case R.id.tv_report:
				doReport();
				break;
			default:
					break;
			}

		}
	};
	
	/**
	 * Toggles the favorite. The URL depends on the current is_favored, and only a status 0
	 * response flips the local flag, the bottom label and the player's collect button together. On
	 * failure the flag is unchanged, so it still tells whether adding or removing failed.
	 */
	private void doCollect() {
		if (videoBean == null)
			return;
		String url = Url.HOSTNAME + "user/opt/favorite-video";
		OkParams vsp = HttpManager.getCollectSubmitVideoParams(UserCenter.user().ut, videoBean.video_id, UserCenter.user().user_id);
		if ("true".equals(videoBean.is_favored)) {
			url = Url.HOSTNAME + "user/opt/unfavorite-video";
		}
				
		HttpManager.loadData("get", url, vsp,new OnRequestListener() {
					@Override
					public void loadDataSuccess(Object response) {
						if(((BaseResponse)response).status == 0) {
							MgAgent.onEvent(VideoDetailsAty.this,"true".equals(videoBean.is_favored) ? "unCollection" : "Collection", videoBean.video_id, 1);
							if("true".equals(videoBean.is_favored))
							{
				    			videoBean.is_favored = "false";
				    			tv_collect.setSelected(false);
				    			tv_collect.setText("收藏");
				    			svl.getLl_svideo_collect().setSelected(false);
				    		}else{
				    			videoBean.is_favored="true";
				    			tv_collect.setSelected(true);
				    			tv_collect.setText("已收藏");
				    			svl.getLl_svideo_collect().setSelected(true);
				    		}
						} else {
							MgAgent.onEvent(VideoDetailsAty.this, "true".equals(videoBean.is_favored) ? "unCollectionError" : "CollectionError", "Error:" + videoBean.video_id, 1);
							if("false".equals(videoBean.is_favored))
								showToast(R.string._video_collect_failure);
							else
								showToast(R.string._video_delete_collect_failure);
						}
						
					}
					@Override
					public void loadDataError(Throwable error) {
						if("false".equals(videoBean.is_favored))
							showToast(R.string._video_collect_failure);
						else
							showToast(R.string._video_delete_collect_failure);
						MgAgent.onEvent(VideoDetailsAty.this, "CollectionError", "true".equals(videoBean.is_favored) ? "取消收藏失败" : "收藏失败", 8);
					}
				},
				BaseResponse.class);
	}
	
	/**
	 * Toggles the like via POST. On status 0, it flips is_liked, moves like_count by one (a liked
	 * count of 41 becomes 40 after unlike) and redraws the label. Any other status shows the
	 * server message and changes nothing locally.
	 */
	public void doLike() {
		if (videoBean == null)
			return;
		String url = null;
		
		if ("true".equals(videoBean.is_liked)) {
			url = Url.HOSTNAME + "user/opt/unlike-video";
		}else {
			url = Url.HOSTNAME + "user/opt/like-video";
		}
		
		HttpManager.loadData("post", url,
				HttpManager.getSubmitFavourParams(UserCenter.user().ut, videoBean.video_id, UserCenter.user().user_id),
				new OnRequestListener() {
					
					@Override
					public void loadDataSuccess(Object response) {
    					if (((BaseResponse)response).status == 0) {
    				    		if("true".equals(videoBean.is_liked)) {
    				    			videoBean.is_liked = "false";
    				    			videoBean.like_count = videoBean.like_count - 1;
    			    				tv_like.setSelected(false);
    				    		}else {
									videoBean.is_liked="true";
									videoBean.like_count = videoBean.like_count + 1;
    			    				tv_like.setSelected(true);
					    		}
    				    		tv_like.setText(""+videoBean.like_count);
    				    		MgAgent.onEvent(VideoDetailsAty.this,"true".equals(videoBean.is_liked) ? "DoLike" : "unDoLike", videoBean.video_id, 1);
						} else {
							showToast(((BaseResponse)response).errmsg);
						}
					}
					
					@Override
					public void loadDataError(Throwable error) {
    				    if("true".equals(videoBean.is_liked)){
    				    	showToast(R.string.cancel_praise_failure);
    					}else{
    				    	showToast(R.string.praise_failure);
        				}
    					MgAgent.onEvent(VideoDetailsAty.this, "true".equals(videoBean.is_liked) ? "unDoLikeError" : "DoLikeError", videoBean.video_id, 1);
					}
				},
				BaseResponse.class);
	}
	
	/**
	 * Keeps the screen on while this activity shows, and registers for EventBus events and Wi-Fi
	 * state broadcasts. onDestroy undoes both registrations.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Fetched before the receiver is registered, because the receiver reads it.
        wiMo = WiMo.getInstance(this);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= 19)
        {
        }

		EventBus.getDefault().register(that);
		registerWifiStateListener();
    }

	private void registerWifiStateListener() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.wifi.STATE_CHANGE");
		registerReceiver(mWifiBroadCastReceiver, filter);
	}

	/**
	 * Reads the online flag (default true) and the auto-action before any view exists. Online
	 * videos get the details layout; offline ones get whatever the base class supplies.
	 */
	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		isOnline = getIntent().getBooleanExtra(VideoIsOnline, true);
		videoAutoAction = getIntent().getStringExtra(VideoAutoAction);
		if (isOnline) {
			return getLayoutInflater().inflate(R.layout.activity_videodetails, null);
		}
		return super.onCreateView(savedInstanceState);
	}

	/**
	 * 监听wifi连接状态，连接时初始化投屏服务，断开时停止投屏并重置状态
	 */
	private final BroadcastReceiver mWifiBroadCastReceiver = new BroadcastReceiver() {
		// Rejects other actions and broadcasts without network info before casting the extra to
		// NetworkInfo.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!"android.net.wifi.STATE_CHANGE".equals(intent.getAction())) {
				return;
			}
			Parcelable parcelable = intent.getParcelableExtra("networkInfo");
			if (parcelable == null) {
				return;
			}
			NetworkInfo networkInfo = (NetworkInfo) parcelable;
			NetworkInfo.State state = networkInfo.getState();
			// Connected: the UPnP server is started once. Any other state: if the server was
			// started, current renderer playback is stopped, the control point is unregistered,
			// the device list and status are cleared, and the player's cast labels and seek bar
			// are reset.
			if (state == NetworkInfo.State.CONNECTED) {
				LogTools.w(TAG, "wifi has change status , already connected...isInitUpnp :" + wiMo.isInitUpnp);
				wiMo.isConnectWifi = true;
				if (!wiMo.isInitUpnp) {
					wiMo.initUpnpServer(VideoDetailsAty.this);
				}
			} else {
				LogTools.w(TAG, "wifi has change status ,current status is :" + state + "; isInitUpnp :" + wiMo.isInitUpnp);
				wiMo.isConnectWifi = false;
				if (wiMo.isInitUpnp) {
					wiMo.isInitUpnp = false;
					if (wiMo.mPlayingState == WiMo.EPlayingState.eStatePlaying
							|| wiMo.mPlayingState == WiMo.EPlayingState.eStatePaused) {
						wiMo.stopAV(wiMo.mCurrentUDN);
					}
					wiMo.mControlPoint.unRegedit();
					wiMo.mDeviceList.clear();
					wiMo.clearDeviceStatus();
					svl.get_wimo_current().setText(wiMo.mCurrentPosition);
					svl.get_wimo_duration().setText(wiMo.mDurationPosition);
					svl.get_wimo_seekbar().setProgress(0);
				}
			}
		}
	};

	
	/**
	 * Returns true when the toggle opened the panel; the panel is then told the fullscreen state
	 * and the keyboard is hidden. Otherwise the panel is hidden explicitly.
	 */
	public boolean toggleGiftView() {
		boolean open = false;
		if (gsv.toggle()) {
			gsv.setScreenStateChange(svl.isFullScreen());
			AndroidUtils.hideInputMethod(that);
			open = true;
		} else {
			hideGiftView();
		}

		return open;
	}
	
	private void hideGiftView() {
		gsv.show(false);
	}

	/**
	 * Starts the login flow and posts a LoginResultEvent carrying the caller's code, whether or
	 * not login succeeded. onEventMainThread acts only on success.
	 */
	private void toLogin(final int value) {
		new MiGuLoginSDKHelper(VideoDetailsAty.this, false, new PostLoginResult() {
			@Override
			public void postLoginResultType(boolean success) {
				LoginResultEvent loginResultEvent=new LoginResultEvent(success);
				loginResultEvent.login_result_callback = value;
				EventBus.getDefault().post(loginResultEvent);
			}
		});
	}
	
	/**
	 * Posts subscribe or unsubscribe, as given by url. On success it flips item.subscribed and the
	 * button, then announces the change with DoSubscribeEvent. A failure whose message equals the
	 * already-subscribed text is treated as subscribed.
	 */
	public void doGameAttention(String ut, final GameBean item, String url) {
		
		HttpManager.loadData("post", url,
				HttpManager.getGameAttentionParams(ut, item.game_id, UserCenter.user().user_id),
				new OnRequestListener<EmptyResponse>() {

					@Override
					public void loadDataSuccess(EmptyResponse response) {
						if (response.isSuccess()) {
							if (item.subscribed) {
								item.subscribed = false;
								btn_attention.setText(R.string._game_detail_subscribe);
								btn_attention.setSelected(false);
								CommonUnity.showToast(that, R.string._game_detail_cancel_subscribe);
							} else {
								item.subscribed = true;
								btn_attention.setText(R.string._game_detail_subscribed);
								btn_attention.setSelected(true);
								CommonUnity.showToast(that, R.string._game_detail_subscribe_success);
							}
							EventBus.getDefault().post(new DoSubscribeEvent());
							MgAgent.onEvent(VideoDetailsAty.this, item.subscribed ? "Subscribe" : "unSubscribe", item.game_id, 1);
						} else {
							// 已关注过时再次关注会进入这个分支
							if (getString(R.string._game_detail_error_subscribed).equals(response.errmsg)) {
								item.subscribed = true;
								btn_attention.setText(R.string._game_detail_subscribed);
								btn_attention.setSelected(true);
								showToast(response.errmsg);
							} else {
								showToast(response.errmsg);
							}
						}
					}

					@Override
					public void loadDataError(Throwable error) {
						if (null == that) {
							return;
						}
						// The flag is unchanged on error, so it tells which action failed.
						if (!item.subscribed) {
							showToast(R.string._game_detail_subscribe_failure);
						} else {
							showToast(R.string._game_detail_cancel_subscribe_failure);
						}
					}
				},	EmptyResponse.class);
	}
	
	/**
	 * True when the player was already paused as the screen paused, so onResume does not restart a
	 * video the user stopped.
	 */
	private boolean isPausedByUser;
	
	/**
	 * Forces portrait, resumes playback only if onPause paused it, and re-fetches an already
	 * loaded video to refresh its subscribe state.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// svl is null until initView has run for an online video.
		if (svl != null && svl.isPaused() && !isPausedByUser) {
			 svl.start();
		}
		MobclickAgent.onResume(that);
		MgAgent.onPageStart(VideoDetailsAty.class.getName());
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (!isOnline) {
			showEmptyView();
		}

		// Only after the first load; before that, initData does the fetch.
		if (null != videoBean) {
			String srVideoId = getIntent().getStringExtra(RecordVideoId);
			setLoadingView();
			HttpManager.loadData("get", Url.HOSTNAME + "videos/" + srVideoId,
					HttpManager.getEmptyParams(null == UserCenter.user() ? null : UserCenter.user().ut), VideoInfoRequestListener, VideoBeanlResponse.class);
		}

	}

	/** 竖版视频在当前方向全屏，其它视频切换屏幕方向 */
	public void changeScreenOrientation(int orientation) {
		// Does nothing before the bean loads, since the analytics ids come from it.
		if (videoBean == null)
			return;
		isCasedByOrientationChange =true ;
		// LinearLayout.HORIZONTAL is 0, the same value as SCREEN_ORIENTATION_LANDSCAPE. So a
		// landscape value enters fullscreen, and the portrait value 1 passed by the back handlers
		// leaves it.
		if (orientation == LinearLayout.HORIZONTAL) {
			MgAgent.onEvent(that, "fullScreen", videoBean.video_id + "/" + (videoBean.author == null ? "null" : videoBean.author.user_id), 9);
			// A vertical video, such as 720 by 1280, fills the screen in portrait by resizing the
			// player and hiding the comment bar and panel. Other videos rotate the screen instead,
			// and onConfigurationChanged does the resizing.
			if(videoWidth < videoHeight){
				if(null == svlParams)
					svlParams = (LinearLayout.LayoutParams) svl.getLayoutParams();
				svlParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
				svlParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
				docommentlayout.setVisibility(View.GONE);
				drag_layout.setVisibility(View.GONE);
				drag_layout.setCanScroll(false);

				svl.changeOrientationIcon(true);
			}else{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else {
			MgAgent.onEvent(that, "unFullScreen", videoBean.video_id + "/" + (videoBean.author == null ? "null" : videoBean.author.user_id), 9);
			if(videoWidth < videoHeight){
				if(null == svlParams)
					svlParams = (LinearLayout.LayoutParams) svl.getLayoutParams();
				svlParams.height = getScreenWidth()*9/16;
				docommentlayout.setVisibility(View.VISIBLE);
				drag_layout.setVisibility(View.VISIBLE);
				drag_layout.setCanScroll(true);

				svl.changeOrientationIcon(false);
			}else{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Pauses a playing video and records whether it was already paused, that is, paused by the
	 * user.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (svl != null) {
			boolean ret = svl.isPaused();
			if (!ret) {
				svl.pause();
				isPausedByUser = false;
			} else {
				isPausedByUser = true;
			}
		}
		MobclickAgent.onPause(that);
		MgAgent.onPageEnd(VideoDetailsAty.class.getName());
	}
	
	/**
	 * Landscape: fullscreen window, comment bar and panel hidden, and player height set from
	 * getScreenWidth. Portrait: the flag is cleared, the panel is restored, and the player returns
	 * to 9/16 of the width.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);	                		
			docommentlayout.setVisibility(View.GONE);
			drag_layout.setVisibility(View.GONE);
			drag_layout.setCanScroll(false);
		    
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getScreenWidth());
			svl.changeOrientationIcon(true);
			svl.setLayoutParams(layoutParams);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// The comment bar returns only while the comment page is current.
			if (mCurrentItem == 0)
			 docommentlayout.setVisibility(View.VISIBLE);
			drag_layout.setVisibility(View.VISIBLE);
			drag_layout.setCanScroll(true);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getScreenWidth()*9/16);
			svl.changeOrientationIcon(false);
			svl.setLayoutParams(layoutParams);
		}
	}	
	
	/**
	 * Back is handled in order of priority: close the gift panel, stop casting and hide its panel,
	 * leave landscape, then leave in-place fullscreen of a vertical video. Only when none of these
	 * applies does the base class handle the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (gsv != null && gsv.isShown()) {
				hideGiftView();
				return ret;
			}
			else if (svl != null && svl.get_wimo() != null && svl.get_wimo().isShown())
			{
				wiMo.wimoStop();
				svl.get_wimo().setVisibility(View.GONE);
				return ret;
			}
			else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				return ret;
			}else{
				// svl is checked because offline videos never create the player.
				if(svl != null && videoWidth < videoHeight && svl.isFullScreen()) {
					changeScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					return ret;
				}
			}
		}
		ret = super.onKeyDown(keyCode, event);
		return ret;
	}

	/**
	 * Reloads the comment list and clears the input. The fragment is null until initData has a
	 * bean.
	 */
	public void doRefresh() {
		if (null != videoCommentFragment)
			videoCommentFragment.doRefresh();
		if (null != et_comment) {
			if (!StringUtils.isEmpty(et_comment.getText())) {
				et_comment.setText("");
			}
		}
	}
	
	/**
	 * Stops playback, cancels the toast, and releases EventBus, the casting helper and the Wi-Fi
	 * receiver. The unregister calls pair with the registrations in onCreate.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != svl) {
			svl.stop();
		}
		if (null != toast) {
			toast.cancel();
			toast = null;
		}
		EventBus.getDefault().unregister(that);
		wiMo.myDestroy();
		unregisterReceiver(mWifiBroadCastReceiver);
	}

	//for changing touch mode when dragging
	@Subscribe
	public void onEvent(Boolean b) {
		// Any Boolean posted on the bus sets the drag panel's touch mode.
		LogTools.e("AAAA","b:"+b);
		if (null != drag_layout)
			drag_layout.setTouchMode(b);
	}

	/**
	 * Handles this screen's bus events on the main thread, since each branch touches views.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(Event event) {
		if (null != event) {
			if (event instanceof LoginResultEvent) {
				LoginResultEvent e= (LoginResultEvent) event;
				// After a successful login, the subscribe button is redrawn from gameBean, then
				// the action that asked for login is replayed by its code. Codes with no case,
				// such as 5, get only the button refresh.
				if (e.isSuccess) {
					if (btn_attention != null && gameBean != null) {
						btn_attention.setSelected(gameBean.subscribed);
						btn_attention.setVisibility(View.VISIBLE);
						btn_attention.setText(gameBean.subscribed ? R.string._game_detail_subscribed : R.string._game_detail_subscribe);
						MgAgent.onEvent(this, gameBean.subscribed ? "Subscribe" : "unSubscribe", gameBean.game_id, 1);
					}
					switch (e.login_result_callback) {
						case 15:
							doVote();
							break;
						case 2:
							doCollect();
							doRefresh();
							break;
						case 11:
							doLike();
							break;
						case 12:
							doComment();
							break;
						case 1:
							et_comment.requestFocus();
							break;
						default:
							break;
					}

				}

			} else if (event instanceof NetworkStateEvent) {
				NetworkStateEvent e = (NetworkStateEvent) event;
				switch (e.state) {
					// Losing the network stops the player; other states are ignored.
					case NoNetwork:
						if (null != svl) svl.stop();
						break;
					default:
						break;
				}
			} else if (event instanceof ReplyInputEvent) {
					hideGiftView();
					if (!UserCenter.isLogin()) {
						toLogin(1);
					} else {
						final ReplyInputEvent e = (ReplyInputEvent) event;
						// Tapping reply on one's own comment or reply offers reply or delete;
						// other people's go straight to reply input.
						if (null != UserCenter.user() && e.authorId.equals(UserCenter.user().user_id)) {
							selfOnClick(e);
						} else {
							startReply(e);
						}
					}
			} else if (event instanceof WimoEvent) {
				svl.pause();
				svl.showWimo();
				
			}
		}
	}

	/**
	 * Dialog index 0 replies and 1 deletes. When replyId is set, the reply is deleted and that
	 * comment's replies are reloaded. Otherwise the comment itself is deleted, the local count
	 * drops by one, and the list refreshes. With both ids empty, no request is made.
	 */
	private void selfOnClick(final ReplyInputEvent e) {
		ListDialog dialog = new ListDialog.Builder(that).setItems(R.array._reply_self_item, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						startReply(e);
						break;
					case 1:
                        OnRequestListener deleteListener = new OnRequestListener<BaseResponse>(){

                            @Override
                            public void loadDataSuccess(BaseResponse response) {
                                if(response.isSuccess()) {
                                    if (!StringUtils.isEmpty(e.replyId)){
                                        EventBus.getDefault().post(new ReplyGetEvent(e.commentId));
                                    } else {
                                        videoBean.comment_count --;
                                        updateCommentCount();
                                        doRefresh();
                                    }
                                    showToast(R.string._delete_success);
                                } else {
                                    showToast(response.errmsg);
                                }
                            }

                            @Override
                            public void loadDataError(Throwable arg0) {
                                showToast(R.string._delete_failure);
                            }

                        };
                        if (!StringUtils.isEmpty(e.replyId)){
                            ReplyEngine.deleteReply(that, e.replyId, deleteListener);
                        } else if(!StringUtils.isEmpty(e.commentId)) {
                            CommentEngine.deleteComment(that, e.commentId, deleteListener);
                        }
						break;
					default:
						break;
				}
			}
		}).create();
		dialog.show();
	}
	/**
	 * The tab label counts comments plus gifts; for example, 12 comments and 3 gifts show 15.
	 * videoBean must be loaded.
	 */
	public void updateCommentCount() {
		tv_tab_comment.setText(getString(R.string._video_commend_count, videoBean.comment_count + videoBean.gift_count));
	}
	/**
	 * Called with true when a gift is sent; false changes nothing.
	 */
	public void updateCommentCount(boolean isGift) {
		if(isGift == true) {
			videoBean.gift_count ++;
			tv_tab_comment.setText(getString(R.string._video_commend_count, videoBean.comment_count + videoBean.gift_count));
		}
	}
	/**
	 * Reply target; null means the input posts a new top-level comment.
	 */
	private ReplyInputEvent mReplyInputEvent;
	private void startReply(final ReplyInputEvent e) {
		v_layer_4_reply.setVisibility(View.VISIBLE);
		// A different target clears the draft and sets the hint to the reply name; tapping the
		// same target again keeps the draft. Focus and keyboard are delayed 50 ms, until after the
		// overlay appears.
		if (null == mReplyInputEvent || !mReplyInputEvent.equals(e)) {
			mReplyInputEvent = e;
			et_comment.setText("");
			et_comment.setHint(getString(R.string._reply_input_hint, mReplyInputEvent.replyName));
		}
		et_comment.postDelayed(new Runnable() {
			@Override
			public void run() {
				et_comment.requestFocus();
				AndroidUtils.showInputMethod(that, et_comment);
			}
		}, 50);
	}

	/**
	 * Keeps the reply target while the input still has text, so an unfinished reply stays a reply.
	 * An empty input reverts to the comment hint.
	 */
	private void cancelReply() {
		v_layer_4_reply.setVisibility(View.GONE);
		if (StringUtils.isEmpty(et_comment.getText())) {
			mReplyInputEvent = null;
			et_comment.setHint(R.string._comment_input_hint);
		}
	}

	/**
	 * Bullet state: lastBulletIndex is the next list entry to show, bulletWaitSec the ticks left
	 * before the next batch, and lastCreatedComment the user's own new comment waiting to be
	 * shown.
	 */
	private Timer bulletTimer = null;
	private int lastBulletIndex = 0;
	private Random rnd = new Random();
	int bulletWaitSec = 0;
	private String lastCreatedComment = null;
	/**
	 * Every second, after a 3-second delay, a task runs on the UI thread. While bulletWaitSec is
	 * above zero it only counts down. Otherwise it shows the user's newest comment first, then the
	 * next one or two list entries in order, and sets a wait of 2 or 3. A wait of 2 means the next
	 * batch comes on the third tick.
	 */
	private void startBulletTimer()
	{
		if (bulletTimer == null)
		{
			bulletTimer = new Timer();
			long drawInterval = (long) 1000;
			bulletWaitSec = 0;
			lastBulletIndex = 0;
			bulletTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						public void run() {
							if (bulletWaitSec > 0) {
								bulletWaitSec--;
							} else {
								if (svl == null) {
									return;
								}
								if (svl.isBulletDisabled()) {
									return;
								}

								if (lastCreatedComment != null
										&& !lastCreatedComment.equals("")
										&& svl.sendBullet(lastCreatedComment)) {
									// Cleared only once the player accepts the bullet, so a
									// refused one is retried in the next batch.
									lastCreatedComment = null;
								}

								List<CommentBean> comments = null;
								if (videoCommentFragment != null) {
									comments = videoCommentFragment.getData();
								}

								if (comments != null) {
									// nextInt(2) is 0 or 1, so each batch takes one or two
									// entries.
									int n = rnd.nextInt(2) + 1; // 每次显示1~2句评论

									// 按顺序
									int last = lastBulletIndex + n;
									// Clamped to the list size. With index 4, n of 2 and 5 items,
									// last is 5, so only entry 4 is handled; once the index
									// reaches the end, nothing more shows until the timer
									// restarts.
									if (last > comments.size()) {
										last = comments.size();
									}
									while (lastBulletIndex < last) {
										CommentBean c = comments.get(lastBulletIndex);
										if (c != null && c.type.equals("comment"))
										{
											// If the player refuses a comment, the loop stops
											// without advancing, so that comment is tried again.
											// Null content is skipped, and gift entries slide into
											// the gift area instead.
											if (c.content != null && !svl.sendBullet(c.content))
												break;
										} else if (c != null && c.type.equals("gift")) {
											DanMuEngine.slideview(svl.getll_videodetail_gift(), c);
										}
										lastBulletIndex++;
									}
								}

								// 下次弹幕评论显示时间(2-3秒)
								bulletWaitSec = rnd.nextInt(2) + 2;
							}
						}
					});
				}
			}, 3000, drawInterval);
		}
	}

	private TextView toastView;
	private Toast toast;
	ConfirmDialog dialog;
	/**
	 * One character class separates two integers anchored at both ends; initData reads the two
	 * groups as width and height.
	 */
	String regex_ratio = "^(\\d+)[(×|x|X|*)](\\d+)$";
	Pattern p = Pattern.compile(regex_ratio);
	/**
	 * True by default. It is set from the intent in onCreateView and from the server in the detail
	 * listener.
	 */
	private boolean isOnline = true;//是否在线视频

	/**
	 * Reuses one ConfirmDialog, shared with doVote, and resets its message, buttons and listener
	 * each time. Button 1 opens the report screen with the video id.
	 */
	private void doReport() {
		if (null == dialog) {
			dialog = new ConfirmDialog(that);
		}
		dialog.setMessage(getString(R.string._report_dialog))
				.setPositiveButton(R.string._report)
				.setNegativeButton(android.R.string.cancel);
			dialog.setOnClickListener(new ConfirmDialog.OnClickListener() {
				@Override
				public void onClick(ConfirmDialog noticeDialog, int button) {
					switch (button) {
						case 1:
							if (null != videoBean) {
								MgAgent.onEvent(VideoDetailsAty.this, "jubao", videoBean.video_id, 8);
								WXIntent wxIntent = new WXIntent(getPackageName(), ReportAty.class);
								wxIntent.putExtra(VEDIO_ID, null == videoBean ? "" : videoBean.video_id);
								startPluginActivity(wxIntent);
							}
							break;
						default:
							break;
					}
				}
			});
		dialog.show();
	}

	/**
	 * Any successful response disables the vote button and shows voted_text before the status is
	 * checked. Status 0 then offers to open the activity page in the in-app browser; other
	 * statuses show the server message.
	 */
	private void doVote() {
		HttpManager.loadData("post",
							 Url.VOTE,
							 HttpManager.getVoteVideoParams(videoBean.video_id, "app_play"),
							 new OnRequestListener() {

								@Override
								public void loadDataSuccess(Object result) {
									btn_vote.setEnabled(false);
									btn_vote.setText(activityBean.voted_text);

									if (result instanceof BaseResponse) {
										BaseResponse response = (BaseResponse) result;
										if (response.status == 0) {
											if (dialog == null) {
												dialog = new ConfirmDialog(that);
											}
											dialog.setMessage(getString(R.string._vote_dialog))
													.setPositiveButton(R.string._join)
													.setNegativeButton(R.string._know);
											dialog.setOnClickListener(new ConfirmDialog.OnClickListener() {
												@Override
												public void onClick(ConfirmDialog noticeDialog, int button) {
													switch (button) {
														case 1: // 参与活动
															WXIntent wxIntent = new WXIntent(HomeAty.PACKAGE_NAME, WebBrowserAty.class);
															wxIntent.putExtra("url", activityBean.activity_url);
															startPluginActivity(wxIntent);
															break;
														default:
															break;
													}
												}
											});
											dialog.show();
										} else {
											showToast(response.errmsg);
										}
									}
								}
								
								@Override
								public void loadDataError(Throwable error) {
									showToast(R.string._vote_failed);
								}
							},
							BaseResponse.class);
	}

	public WiMo getWiMo()
	{
		return wiMo;
	}


    @Override
    public void onEvent(String UDN)
    {
        // A device with this UDN has gone; the first matching entry is removed from the shared
        // device list.
        for (int i=0; i<wiMo.mDeviceList.size(); i++)
        {
            if (wiMo.mDeviceList.get(i).getProperty("UDN").equals(UDN))
            {
                wiMo.mDeviceList.remove(i);
                break;
            }
        }
    }
    
    /**
     * Adds a discovered device unless one with the same UDN is already listed, so repeated
     * announcements do not create duplicates.
     */
    @Override
    public void onEvent(UpnpDevice device)
    {
        int len = wiMo.mDeviceList.size();
        boolean isFound = false;
        for (int i=0; i<len; i++)
        {
            if (wiMo.mDeviceList.get(i).getProperty("UDN").equals(device.getProperty("UDN")))
            {
                isFound = true;
                break ;
            }
        }
        if (!isFound)
            wiMo.mDeviceList.add(device);
    }

    /**
     * Only logs the first name and value of a general UPnP event.
     */
    @Override
    public void onEvent(UpnpEventReceived event)
    {
        LogTools.e(TAG, "UpnpEventReceived +++++++++++++++++++++++++++++++++++");
        Map<String, String> eventDate = event.getEventValueList();

        if(!eventDate.isEmpty())
        {
            Set<Map.Entry<String, String>> entry = eventDate.entrySet();
            Iterator<Map.Entry<String, String>> iterator = entry.iterator();
            if (iterator.hasNext()) {

                Map.Entry<String, String> mapEntry = iterator.next();
                String name=mapEntry.getKey();
                String value= mapEntry.getValue();
                LogTools.d(TAG, "UpnpEventReceived name:"+ name+"----value----"+value);
            }
        }

    }

    /**
     * Process LastChange state variable events
     * @param event - upnp event that received
     */
    @Override
    public void onEvent(UpnpEventEx event)
    {
    	// Only the first property named LastChange is processed. The return after it ends the
    	// method, and properties before it are passed over.
    	LogTools.e(TAG, "UpnpEventEx");
        String mUDN=event.getUDN();
        String mNameSpace=event.getNameSpace();
        LogTools.d(TAG, "deviceUDN: " + mUDN + "        NameSpace: "+mNameSpace);
        List<UpnpEventProperty> propertyList = event.getEventPropertyList();
        int propertyListCount = propertyList.size();
        LogTools.d(TAG, "propertyListCount:" + propertyListCount);
        if (propertyListCount != 0)
        {
            int elementCount;
            for (int i = 0; i < propertyListCount; i++)
            {
                UpnpEventProperty property = propertyList.get(i);
                String variableName = property.getVariableName();
                if (variableName.equalsIgnoreCase("LastChange"))
                {
                    List<UpnpEventElement> elementList = property.getProperties();
                    elementCount = elementList.size();
                    LogTools.d(TAG, "elementCount:    "+elementCount);
                    for (int j = 0; j < elementCount; j++)
                    {
                        UpnpEventElement element = elementList.get(j);
                        Map<String, String> attributes = element.getElements();
                        String variable = element.getName();
                        if (variable.equalsIgnoreCase("Volume"))
                        {
                            String channel = attributes.get("channel");
                            String val = attributes.get("val");
                            // Stores the master-channel volume only when it comes from the device
                            // being controlled. val must be an integer string, or parseInt throws.
                            if ("Master".equalsIgnoreCase(channel))
                            {
                                if (wiMo.mCurrentUDN == null)
                                    continue;
                                if (wiMo.mCurrentUDN.equalsIgnoreCase(mUDN))
                                {
                                    int tempVolume = Integer.parseInt(val);
                                    wiMo.mVolumeValue = tempVolume;
                                }
                            }
                        }
                        else if (variable.equalsIgnoreCase("TransportState"))
                        {
                            if (wiMo.mCurrentUDN == null)
                                continue;
                            if (wiMo.mCurrentUDN.equalsIgnoreCase(mUDN))
                            {
                                String val = attributes.get("val");
                                // The play button is selected while the renderer is paused and
                                // cleared while it plays; STOPPED leaves it as is.
                                if ("PAUSED_PLAYBACK".equalsIgnoreCase(val))
                                {
                                    svl.get_wimo_play().setSelected(true);
                                }
                                else if ("PLAYING".equalsIgnoreCase(val))
                                {
                                    svl.get_wimo_play().setSelected(false);
                                } else if ("STOPPED".equalsIgnoreCase(val)) {

                                }
                            }
                        }
                        else
                        {
                            LogTools.d(TAG, "other event variables");
                        }
                    }

                    return;
                } else
                {
                    property.getVariableValue();
                }
            }
        } else
        {
            LogTools.d(TAG, "has not validate EventData");
        }
    }
    
    /**
     * Drives the cast sequence from responses: SetAVTransportURI leads to Play, and Play leads to
     * GetMediaInfo. The remaining responses update the playing state, duration, position or volume
     * kept in wiMo.
     */
    @SuppressLint("NewApi")
	@Override
    public void onEvent(UpnpActionResponse respons)
    {
    	if (respons == null)
    	{
    		LogTools.e(TAG, "Received response is null");
    		return ;
    	}
    	
    	String responseName = respons.getResponseActionName();
        Map<String, String> map = respons.getResponseActionArgumentList();
        
        String udn = map.get("UDN"); 
        // Responses are ignored unless their UDN matches the device currently controlled,
        // including when no device is selected.
        if (wiMo.mCurrentUDN == null || !wiMo.mCurrentUDN.equals(udn))
        {
        	LogTools.e(TAG, "Received response from other device: " +udn);
        	return;
        }
        
        if (responseName.equals("SetAVTransportURI"))
        {
        	// 设置URL成功后 开始播放
            wiMo.mPlayingState = WiMo.EPlayingState.eStateInitialized;
            // Once the media URL is set, a Play action is built and sent to the same device.
            UpnpActionRequest upnpActionRequest = wiMo.playMedia(wiMo.mCurrentUDN);

			wiMo.mControlPoint.sendAction(upnpActionRequest);
        }
        else if (responseName.equals("Play"))
        {
            wiMo.mPlayingState = WiMo.EPlayingState.eStatePlaying;
            
            UpnpActionRequest request = wiMo.getMediaInfo(wiMo.mCurrentUDN);
            wiMo.mControlPoint.sendAction(request);
        }
        else if (responseName.equals("Stop"))
        {
            wiMo.mPlayingState = WiMo.EPlayingState.eStateStoped;
        }
        else if (responseName.equals("Pause"))
        {
            wiMo.mPlayingState = WiMo.EPlayingState.eStatePaused;
        }
        else if (responseName.equals("Seek"))
        {
        }
        else if (responseName.equals("GetMediaInfo"))
  		{
        	String durationPos = map.get("MediaDuration");
            
			wiMo.mDurationPosition = durationPos;

			// A renderer reporting zero duration gets the server's duration instead. That duration
			// is in seconds, so 90 becomes 90000 for time2String.
			if(wiMo.mDurationPosition.equals("00:00:00")){
				//使用服务器给的时间
				wiMo.mDurationPosition = SVideoLayout.time2String(videoBean.duration*1000);
			}
			
			wiMo.mCurrentPosition = "00:00:00";
			SimpleDateFormat sFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.CHINA);
			
  			// Records the start time, then passes the UDN joined with that time stamp, together
  			// with 2000, to sendMyMessage.
  			wiMo.mPlayTime = sFormat.format(new java.util.Date());
  			wiMo.sendMyMessage(0, wiMo.mCurrentUDN+wiMo.mPlayTime, 2000);

  		}
        else if (responseName.equals("GetPositionInfo"))
        {   
            wiMo.mDurationPosition = map.get("TrackDuration");
            wiMo.mCurrentPosition = map.get("RelTime");
            
            LogTools.i(TAG, "received GetPositionInfo response , " + wiMo.mCurrentPosition + "/" + wiMo.mDurationPosition);
            if (wiMo.mDurationPosition == null 
            		|| wiMo.mCurrentPosition == null)
            {
            	LogTools.e(TAG, " received GetPositionInfo response , sth error! will return!");
            	return;
            }
            // A RelTime of NOT_IMPLEMENTED means the renderer gives no position, so the update is
            // skipped.
            if(wiMo.mCurrentPosition.equalsIgnoreCase("NOT_IMPLEMENTED")){
            	return;
            }
            
            int msec = SVideoLayout.string2Time(wiMo.mDurationPosition);
            int msec_ = SVideoLayout.string2Time(wiMo.mCurrentPosition);
            
            // Within a second of the end, the state is treated as stopped.
            if (Math.abs(msec-msec_) < 1000)
            {
            	LogTools.e(TAG, "onEvent dutation and currentPosition less than 1000, into stop mode!");
                wiMo.mPlayingState = WiMo.EPlayingState.eStateStoped; 
            }
            
            // A pending seek target is shown instead of the reported position, so the bar does not
            // jump back while seeking.
            String tempCurrent = wiMo.mSeekTarget==null ? wiMo.mCurrentPosition : wiMo.mSeekTarget;
			
			int current = SVideoLayout.string2Time(tempCurrent);
			
			if (current >= 0)
			{
				svl.get_wimo_current().setText(tempCurrent);
			}
			
			int duration = SVideoLayout.string2Time(wiMo.mDurationPosition);
			
			if (duration > 0)
			{
				// Percent played, with multiplication before division so whole percents survive;
				// for example, 30000 of 120000 gives 25.
				int progress = current*100/duration;
							
				svl.get_wimo_seekbar().setProgress(progress);
				svl.get_wimo_duration().setText(wiMo.mDurationPosition);
			}
			else
			{
				svl.get_wimo_seekbar().setProgress(0);
			}   
        }
        else if (responseName.equals("SetVolume"))
        {
        }
        else if (responseName.equals("GetVolume"))
        {
    		// An empty or missing CurrentVolume keeps the previous volume.
    		if (map.get("CurrentVolume") != null && !map.get("CurrentVolume").isEmpty())
    		{
    			wiMo.mVolumeValue = Integer.parseInt(map.get("CurrentVolume"));
    		}
        }
    }
}
