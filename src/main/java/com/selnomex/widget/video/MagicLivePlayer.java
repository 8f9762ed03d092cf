/*
 * Embeds a live stream player (IjkVideoView), a scrolling danmaku overlay, auto-hiding controller
 * overlays and a comment input bar in one layout inflated from player_live. Views are looked up in
 * onFinishInflate. After that, setEventId or initBarrage opens a WebSocket through WSNotification
 * whose listener parses each message on the UI thread, updating the online count, pushing bullets,
 * or changing live state through the `handler` field. startPlay leads to doPlay, possibly through
 * a mobile-data confirmation dialog. Player errors and socket drops schedule Reconnect_Player or
 * Reconnect_Socket messages five seconds later on `handler`, while a second Handler, mHandler,
 * only hides the controller and resizes the video. initBarrage must run before bullets are sent,
 * and setParentActivity before keyboard, toast or socket-message paths run.
 */
package com.selnomex.widget.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.mobile.g2.HttpInjector;
import com.zendarel.colm.MgAgent;
import com.zendarel.yiyue.R;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.EmptyResponse;
import com.selnomex.bean.LiveDanMu;
import com.selnomex.bean.LiveEvent;
import com.selnomex.bean.Size;
import com.selnomex.bean.WSNotification;
import com.selnomex.engine.DanMuEngine;
import com.selnomex.network.OnRequestListener;
import com.selnomex.share.LiveBean;
import com.selnomex.ui.LiveRoomAty;
import com.selnomex.util.AndroidUtils;
import com.selnomex.util.CommonUnity;
import com.selnomex.util.LogTools;
import com.selnomex.util.PrefrenceUtil;
import com.selnomex.util.Utility;
import com.selnomex.widget.ConfirmDialog;
import com.selnomex.widget.util.ListenerEx;
import com.velnerix.websocket.MagicWebSocketConnectListener;
import org.java_websocket.handshake.ServerHandshake;
import com.velnerix.wonxingplayer.IjkVideoView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser;
import master.flame.danmaku.danmaku.util.IOUtils;
import master.flame.danmaku.ui.widget.DanmakuView;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkLibLoader;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MagicLivePlayer extends LinearLayout implements View.OnClickListener {
	/**
	 * Callbacks to the hosting screen. onDanmuReceive gets every incoming danmu, and also status
	 * notices built locally as LiveDanMu type 1 for socket connected, disconnected and
	 * reconnecting.
	 */
	public static interface MagicLivePlayerListener {
		public void onPlayStart(MagicLivePlayer player);

		public void onPlayStop(MagicLivePlayer player);

		public void onFullscreen(MagicLivePlayer player, boolean isFull);

		/**
		 * Returning false here makes setFullScreen skip every change, including the isFullScreen
		 * flag and the onFullscreen callback.
		 */
		public boolean wouldFullscreen(MagicLivePlayer player, boolean isFull);

		public void onDanmuReceive(LiveDanMu danmu);

		public void onReportClicked();

		public void onGiftClicked();
		
		public void onBackClicked();
	}

	/**
	 * Message codes handled by the `handler` field, which getHandler exposes, so outside code can
	 * post them too.
	 */
	public static final int Status_Finished = 1;
	public static final int Status_Offline = 2;
	public static final int Reconnect_Socket = 3;
	public static final int Reconnect_Player = 4;

	/**
	 * Codes for mHandler; they reuse the values 1 and 2 of the Status_ constants, but they go to a
	 * different Handler, so they never meet.
	 */
	private static final int PROGRESS_CHANGED = 0;
	private static final int HIDE_CONTROLER = 1;
	private static final int RESIZE_PLAYER = 2;
	boolean isFullScreen = false;
	boolean needFullScreen = true;
	private static final String TAG = "MagicVideoPlayer";
	/**
	 * Delay in milliseconds before the controller auto-hides after being shown by a tap, about 6.9
	 * seconds.
	 */
	private static final int TIME = 6868;
	/**
	 * Share cover used by setEvent when the event carries no images.
	 */
	private static final String IMG_COVER = "http://video.cmgame.com/image/logo.png";
	private DanmakuContext mDanmakuContext;
	private BaseDanmakuParser mParser;
	private LiveEvent event;
	private boolean isControllerShow = true;
	private Size screenSize = null;
	/**
	 * When set with positive width and height, resizeVideo fits this size's aspect ratio into the
	 * available area instead of filling it.
	 */
	private Size videoSizeSpecified;//get the size specified outside
	private IjkVideoView vvMGCSVideoVideo;
	private RelativeLayout layMGCSVideo;
	private String eventId;
	private DanmakuView vvMGCSVideoBullet;
	private TextView tvMGCSVideoOnline;
	private ImageView imgMGCSVideoFullscreen;
	private ImageView imgMGCSVideoDanmuToggle;
	private ImageView imgMGCSVideoDanmuSend;
	private RelativeLayout layMGCSVideoController;
	private RelativeLayout layMGCSVideoControllerBottom;
	private RelativeLayout layTimer;
	private RelativeLayout layMGCVideoPlayerRoot;
	private RelativeLayout layMGCSVideoPrompt;
	private RelativeLayout layMGCSVideoLoading;
	private RelativeLayout layMGCLiveroomSendBarrage;
	private View viewMGCSLiveTouch;
	private ProgressBar pbMGCSVideoLoading;
	private TextView tvMGCSVideoLoadingPrompt;
	private TextView tvMGSCVideoPrompt;
	private RelativeLayout rlMGCNetworkTrafficCostTips;
	private ImageView imgMGCSVideoShare;
	private RelativeLayout layMGCSVideoControllerTop;
	private ImageView btnMGCVBack;
	private ImageView imgMGCClose;
	private Button btnMGCLiveroomSendBarrageSend;
	private EditText edtMGCLiveroomBarrage;
	private View viewMGCLiveroomLine;
	private ImageView btnMGCVReport; 
	ConfirmDialog dialog;
	private String rtmpUrl;
	private ImageButton ibn_gift;
	private RelativeLayout ll_gift;

	private static long CLICK_INTERVAL = 800l;
	private MagicLivePlayerListener listener = null;
	private Context mContext = null;
	/**
	 * While the live is not finished, any player error shows the loading overlay and schedules
	 * Reconnect_Player five seconds later. reconnectPlayer restarts through startPlay, and a new
	 * error schedules another try, so retries repeat every five seconds until isFinished is set.
	 * Returning true reports the error as handled.
	 */
	private IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(IMediaPlayer mp, int what, int extra) {
			LogTools.e(TAG, "ijkerror:what=" + what + ";" + "extra:" + extra);
			if (!isFinished) {
				layMGCSVideoLoading.setVisibility(View.VISIBLE);
				handler.sendEmptyMessageDelayed(Reconnect_Player, 5000);
			}
			return true;
		}
	};
	/**
	 * Once the stream is ready, both the prompt and the loading overlay are cleared; the loading
	 * view also serves as the buffering indicator.
	 */
	private IMediaPlayer.OnPreparedListener mOnPreparedListener = new IMediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(IMediaPlayer mp) {
			layMGCSVideoPrompt.setVisibility(View.GONE);
			layMGCSVideoLoading.setVisibility(View.GONE);

		}
	};
	long lastTimemPlayListener;

	public MagicLivePlayer(Context context) {
		super(context);
		init(context);
	}

	public MagicLivePlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Every view field used later is bound here, so no other method may touch those fields before
	 * this runs.
	 */
	private void assignViews() {
		layMGCVideoPlayerRoot = (RelativeLayout) findViewById(R.id.layMGCVideoPlayerRoot);
		layMGCSVideo = (RelativeLayout) findViewById(R.id.layMGCSVideo);
		vvMGCSVideoVideo = (IjkVideoView) findViewById(R.id.vvMGCSVideoVideo);
		vvMGCSVideoBullet = (DanmakuView) findViewById(R.id.vvMGCSVideoBullet);
		layMGCSVideoController = (RelativeLayout) findViewById(R.id.layMGCSVideoController);
		layMGCSVideoControllerBottom = (RelativeLayout) findViewById(R.id.layMGCSVideoControllerBottom);
		layTimer = (RelativeLayout) findViewById(R.id.layTimer);
		tvMGCSVideoOnline = (TextView) findViewById(R.id.tvMGCSVideoOnline);
		imgMGCSVideoFullscreen = (ImageView) findViewById(R.id.imgMGCSVideoFullscreen);
		imgMGCSVideoDanmuToggle = (ImageView) findViewById(R.id.imgMGCSVideoDanmuToggle);
		imgMGCSVideoDanmuSend = (ImageView) findViewById(R.id.imgMGCSVideoDanmuSend);
		imgMGCSVideoShare = (ImageView) findViewById(R.id.imgMGCSVideoShare);
		layMGCSVideoControllerTop = (RelativeLayout) findViewById(R.id.layMGCSVideoControllerTop);
		btnMGCVBack = (ImageView) findViewById(R.id.btnMGCVBack);

		layMGCSVideoPrompt = (RelativeLayout) findViewById(R.id.layMGCSVideoPrompt);
		tvMGSCVideoPrompt = (TextView) findViewById(R.id.tvMGSCVideoPrompt);

		layMGCSVideoLoading = (RelativeLayout) findViewById(R.id.layMGCSVideoLoading);
		pbMGCSVideoLoading = (ProgressBar) findViewById(R.id.pbMGCSVideoLoading);
		tvMGCSVideoLoadingPrompt = (TextView) findViewById(R.id.tvMGCSVideoLoadingPrompt);

		rlMGCNetworkTrafficCostTips = (RelativeLayout) findViewById(R.id.rlMGCNetworkTrafficCostTips);
		imgMGCClose = (ImageView) findViewById(R.id.imgMGCClose);

		layMGCLiveroomSendBarrage = (RelativeLayout) findViewById(R.id.layMGCLiveroomSendBarrage);
		btnMGCLiveroomSendBarrageSend = (Button) findViewById(R.id.btnMGCLiveroomSendBarrageSend);
		edtMGCLiveroomBarrage = (EditText) findViewById(R.id.edtMGCLiveroomBarrage);
		viewMGCLiveroomLine = findViewById(R.id.viewMGCLiveroomLine);

		viewMGCSLiveTouch = findViewById(R.id.viewMGCSLiveTouch);
		btnMGCVReport = (ImageView) findViewById(R.id.btnMGCVReport);
		ibn_gift = (ImageButton) findViewById(R.id.ibn_gift);
		ll_gift = (RelativeLayout) findViewById(R.id.ll_gift);
	}

	public void setParentActivity(Activity parentActivity) {
		this.parentActivity = parentActivity;
	}

	/**
	 * Used for toasts, the soft keyboard, window flags, the login redirect and runOnUiThread in
	 * the socket listener; those paths dereference it directly, so it must be set first.
	 */
	private Activity parentActivity;

	/**
	 * The inflated layout is added as this LinearLayout's child; its views only become reachable
	 * through findViewById after this.
	 */
	private void init(Context context) {
		mContext = context;
		addView(RelativeLayout.inflate(context, R.layout.player_live, null));
	}
	
	/**
	 * Resizes at once only if the view already has a nonzero size; otherwise the next changed
	 * onLayout applies it through RESIZE_PLAYER.
	 */
	public void specifiedVideoSize(Size size){
		videoSizeSpecified = size;
		
		if (videoSizeSpecified != null && getWidth() > 0 && getHeight() > 0) {
			resizeVideo(getWidth(), getHeight());
		}
	}

	/**
	 * Null check lets this be called before onFinishInflate binds the views; onFinishInflate then
	 * reapplies the flag itself.
	 */
	public void setNeedFullScreen(boolean needFullScreen) {
		this.needFullScreen = needFullScreen;
		if (imgMGCSVideoFullscreen != null) {
			if (!needFullScreen) {
				this.imgMGCSVideoFullscreen.setVisibility(View.INVISIBLE);
			} else {
				this.imgMGCSVideoFullscreen.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The loading overlay starts visible until onPrepared. Danmu buttons start hidden because they
	 * appear only in fullscreen.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		assignViews();
		layMGCSVideoLoading.setVisibility(View.VISIBLE);

		if (imgMGCSVideoFullscreen != null) {
			if (!needFullScreen) {
				this.imgMGCSVideoFullscreen.setVisibility(View.INVISIBLE);
			} else {
				this.imgMGCSVideoFullscreen.setVisibility(View.VISIBLE);
			}
			// Selected means the windowed state here; setFullScreen clears it when going full and
			// sets it again when leaving.
			imgMGCSVideoFullscreen.setSelected(true);
		}

		hideDanmuButtons();


		initEvent();
	}

	/**
	 * @param videoSize the ideal size of player
	 * @param playerWidth the size of player
	 * @param playerHeight the size of player
	 * @return the video size scaled to fit inside the player
	 */
	private Size calcScaledVideoSize(Size videoSize, int playerWidth, int playerHeight) {
		// Takes the smaller of the two scale ratios so both sides fit, and truncates to int.
		// Example: a 1280x720 video in a 1080x1920 area gives ws 0.84375 and hs 2.67, so s is
		// 0.84375 and the result is 1080x607 (607.5 truncated). Zero sides in videoSize would
		// divide by zero, which resizeVideo avoids by checking for positive values.
		float ws = (float)playerWidth / (float)videoSize.width;
		float hs = (float)playerHeight / (float)videoSize.height;
		float s = ws < hs ? ws:hs;
		float w = videoSize.width * s;
		float h = videoSize.height * s;
		Size size = new Size((int)w, (int)h);
		
		return size;
	}
	
	private void resizeVideo(int w, int h) {
		Size size;
		
		// Without a valid specified size, the video area simply takes the full given size.
		if (videoSizeSpecified != null && videoSizeSpecified.width > 0 && videoSizeSpecified.height > 0) {
			// get ideal size of player
			size = calcScaledVideoSize(videoSizeSpecified, w, h);
		} else {
			size = new Size(w, h);
		}
		
		// Params may be null if the video container was never laid out with params; a fresh
		// ViewGroup.LayoutParams is built then.
		ViewGroup.LayoutParams lp = layMGCSVideo.getLayoutParams();
		
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(size.width, size.height);
		} else {
			lp.width = size.width;
			lp.height = size.height;
		}
		
		layMGCSVideo.setLayoutParams(lp);
		
		// Lays out the video and bullet views at the top-left right away, so they match the new
		// size before the next layout pass.
		vvMGCSVideoVideo.layout(0, 0, size.width, size.height);
		if (vvMGCSVideoBullet != null) {
			vvMGCSVideoBullet.layout(0, 0, size.width, size.height);
		}
	}
	
	private void resizePlayer(int w, int h) {
		resizeVideo(w, h);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		// Width r-l and height b-t travel as arg1 and arg2 to mHandler's RESIZE_PLAYER case.
		// Handling them after this pass avoids changing layout params while a layout is still
		// running.
		if (changed) {
			/*
			 * Post a message to do resizing, otherwise some trouble of layout.
			 */
			Message msg = mHandler.obtainMessage(RESIZE_PLAYER, r -l, b - t);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Every clickable control routes to this view's onClick, which dispatches on the view id.
	 */
	private void initEvent() {
		initVideoView();
		edtMGCLiveroomBarrage.setHint(R.string._live_danmu_hint);
		edtMGCLiveroomBarrage.addTextChangedListener(mTextWatcher);
		imgMGCClose.setOnClickListener(this);
		viewMGCSLiveTouch.setOnClickListener(this);
		btnMGCVBack.setOnClickListener(this);
		imgMGCSVideoFullscreen.setOnClickListener(this);
		imgMGCSVideoDanmuToggle.setOnClickListener(this);
		imgMGCSVideoDanmuSend.setOnClickListener(this);
		vvMGCSVideoVideo.setOnClickListener(this);
		btnMGCLiveroomSendBarrageSend.setOnClickListener(this);
		btnMGCVReport.setOnClickListener(this);
		ibn_gift.setOnClickListener(this);
		layTimer.setOnClickListener(this);
	}

	/*
	 * ijkplayer
	 */
	private void initVideoView() {
		// The loading overlay doubles as the buffering indicator, so the player, onPrepared,
		// errors and state messages all toggle the same view.
		vvMGCSVideoVideo.setMediaBufferingIndicator(layMGCSVideoLoading);
		vvMGCSVideoVideo.setOnErrorListener(mOnErrorListener);
		vvMGCSVideoVideo.setOnPreparedListener(mOnPreparedListener);

		// ijk
		IjkMediaPlayer.loadLibrariesOnce(new PluginedIjkLibLoader(mContext,
				false));
		// Native libraries load through PluginedIjkLibLoader with dynamic loading off, so
		// System.loadLibrary resolves them.
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");

	}

	public void doPlay(String url) {
		vvMGCSVideoVideo.setVideoPath(url);
		vvMGCSVideoVideo.start();

		// startTime is kept across reconnects and only cleared by mgAgentWatchLiveDuration, so the
		// reported duration covers the whole watch and not just the last retry.
		if (startTime == 0)
			startTime = System.currentTimeMillis();

		// Event label is "eventId/userId", with placeholder text when the event or its user is
		// missing.
		MgAgent.onEvent(mContext, "watch_live_startplay", event == null ? "content is null" : event.event_id + "/" + (event.user == null ? "userInfoIsNull" : event.user.user_id), 5);
	}
	private long startTime = 0;

	/**
	 * Reports the watch duration once per start: it returns early when startTime is 0 and resets
	 * startTime afterwards.
	 */
	public void mgAgentWatchLiveDuration(boolean isLiveOver) {
		if (event == null || startTime == 0)
			return;

		long endTime = System.currentTimeMillis();
		// Duration is sent in whole seconds by integer division, e.g. 125,400 ms becomes 125.
		long duration = endTime - startTime;
		if (isLiveOver) {
			MgAgent.onEvent(mContext, "live_play_over", event.game_id + ":"
					+ (event.user == null ? "null" : event.user.user_id) + ":"
					+ event.event_id + ":" + duration/1000, 9);
		} else {
			MgAgent.onEvent(mContext, "watch_live_stopplay", event.game_id + ":"
					+ (event.user == null ? "null" : event.user.user_id) + ":"
					+ event.event_id + ":" + duration/1000, 9);
		}

		startTime = 0;
	}

	private void setVideoScale(int flag) {
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the view.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HIDE_CONTROLER:
				hideController();
				break;
				
			case RESIZE_PLAYER:
				resizePlayer(msg.arg1, msg.arg2);
				break;

			default:
				break;
			}
		}
	};

	private void hideControllerDelay() {
		// Removing the pending message first makes repeated taps restart the countdown instead of
		// stacking several hide messages.
		mHandler.removeMessages(HIDE_CONTROLER);
		mHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
	}

	private void hideController() {
		layMGCSVideoController.setVisibility(View.INVISIBLE);
		isControllerShow = false;
	}

	private void showController() {
		mHandler.removeMessages(HIDE_CONTROLER);
		layMGCSVideoController.setVisibility(View.VISIBLE);
		isControllerShow = true;
	}

	/**
	 * Each click is first reported to the monitoring dispatcher, then handled by the switch below
	 * for the gift button and by the if-else chain for the rest.
	 */
	@Override
	public void onClick(View v) {
		// report the click to the monitoring agent
		List<Object> list = new ArrayList<Object>();
		list.add(v);
		MobileDispatcher.monitorListener(list, "com/selnomex/widget/video/MagicLivePlayer", "onClick",
				"onClick(Landroid/view/View;)V");
		switch (v.getId()) {
		case R.id.ibn_gift:
			if(event!=null){
				// The gift panel lives in the hosting room screen; the controller hides only when
				// toggleGiftView reports true.
				if(mContext instanceof LiveRoomAty){
					if(((LiveRoomAty)mContext).toggleGiftView()){
						hideController();	
					}	
				}
			}
			break;	
		}
		if (v.getId() == R.id.imgMGCSVideoFullscreen) {
			if (event != null) {
				setFullScreen(!this.isFullScreen);
			}
		} else if (v.getId() == R.id.viewMGCSLiveTouch) {
			// Taps on the touch layer do nothing before setEvent; after that they close the input
			// bar and toggle the controller, arming the auto-hide only when showing it.
			if (event == null) {
				return;
			}
			hideBarrageET();

			if (layMGCSVideoController.getVisibility() == View.VISIBLE) {
				layMGCSVideoController.setVisibility(View.INVISIBLE);
			} else {
				layMGCSVideoController.setVisibility(View.VISIBLE);
				hideControllerDelay();
			}
		} else if (v.getId() == R.id.btnMGCVBack) {
			if (listener != null) {
				listener.onBackClicked();
			}
		} else if (v.getId() == R.id.imgMGCClose) {
			if (rlMGCNetworkTrafficCostTips != null) {
				rlMGCNetworkTrafficCostTips.setVisibility(View.GONE);
			}
		} else if (v.getId() == R.id.imgMGCSVideoDanmuSend) {
			// Opens the input bar with focus and keyboard unless the live is finished. With empty
			// text, the send button shows the cancel label, matching mTextWatcher's labelling.
			if (event == null) {
				return;
			}

			if (isFinished) {
				Toast.makeText(parentActivity, R.string._live_error_live_finish,
						Toast.LENGTH_SHORT).show();
			} else {
				layMGCLiveroomSendBarrage.setVisibility(View.VISIBLE);
				edtMGCLiveroomBarrage.requestFocus();

				MgAgent.onEvent(getContext(), "danmu_input_clicked", event == null ? "content is null" : event.event_id + "/" + (event.user == null ? "userInfoIsNull" : event.user.user_id), 1);
				popSoftKey();
				if (TextUtils.isEmpty(edtMGCLiveroomBarrage.getText()
						.toString())) {
					btnMGCLiveroomSendBarrageSend.setSelected(false);
					btnMGCLiveroomSendBarrageSend.setText(parentActivity
							.getString(R.string._live_barrage_cancel));
				}
			}
		} else if (v.getId() == R.id.imgMGCSVideoDanmuToggle) {
			if (event == null) {
				return;
			}

			// In windowed mode setBulletEnabled always hides the bullet view, so here the toggle
			// mostly flips the stored flag; the gift strip follows the flag directly.
			isForbiddenBarrage = !isForbiddenBarrage;
			setBulletEnabled(!isForbiddenBarrage);
			imgMGCSVideoDanmuToggle.setSelected(!isForbiddenBarrage);

			if (isForbiddenBarrage) {
				Toast.makeText(parentActivity, R.string._live_barrage_close,
						Toast.LENGTH_SHORT).show();
				ll_gift.setVisibility(View.GONE);
			} else {
				Toast.makeText(parentActivity, R.string._live_barrage_open,
						Toast.LENGTH_SHORT).show();
				ll_gift.setVisibility(View.VISIBLE);
			}

		} else if (v.getId() == R.id.btnMGCLiveroomSendBarrageSend) {
			if (event == null) {
				return;
			}
			// With blank text, the send button acts as cancel and just closes the bar.
			if (TextUtils.isEmpty(edtMGCLiveroomBarrage.getText().toString()
					.trim())) {
				hideBarrageET();
				return;
			}

			// A finished live discards the draft, closes the bar and only shows a toast.
			if (isFinished) {
				edtMGCLiveroomBarrage.setText("");
				hideBarrageET();
				Toast.makeText(parentActivity, R.string._live_error_live_finish,
						Toast.LENGTH_SHORT).show();
				return;
			}

			// checkLogin opens the login screen when the user is not logged in, so nothing is sent
			// in that case.
			if (checkLogin()) {
				MgAgent.onEvent(mContext, "danmu_send_clicked", event == null ? "content is null" : event.event_id + "/" + (event.user == null ? "userInfoIsNull" : event.user.user_id), 1);
				// Users whose comment ban is set only get a toast; the null checks treat a missing
				// user or bans object as not banned.
				if(UserCenter.user()!=null && UserCenter.user().bans!=null && UserCenter.user().bans.comment){
					CommonUnity.showToast(getContext(), R.string.account_bans);
				}else
					submitComment();
			}
		} else if (v.getId() == R.id.btnMGCVReport) {
			if (event == null) {
				return;
			}
			if (isFullScreen) {
				setFullScreen(!this.isFullScreen);
			}

			if (listener != null) {
				listener.onReportClicked();
			}
		} else if (v.getId() == R.id.layTimer) {
			// The timer area forwards to the host's gift callback.
			if (listener != null) {
				listener.onGiftClicked();
			}
		}
	}

	/**
	 * Public send path without the login check. The ban check runs only when logged in, and blank
	 * content shows a toast instead of sending.
	 */
	public void doSubmitComment() {
		String content = edtMGCLiveroomBarrage.getText().toString();
		
		if(UserCenter.isLogin() && UserCenter.user().bans!=null && UserCenter.user().bans.comment){
			CommonUnity.showToast(getContext(), R.string.account_bans);
		}else if (content == null || content.trim().equals("")) {
			// toast
			CommonUnity.showToast(parentActivity,
					R.string._Danmu_Must_Not_Empty);
		}else {
			submitComment();
			
		}
	}

	/**
	 * The redirect casts parentActivity to LiveRoomAty, so the host activity must be that type; 13
	 * is passed through to toLogin unchanged.
	 */
	private boolean checkLogin() {
		boolean result = true;
		if (!UserCenter.isLogin()) {
			((LiveRoomAty) parentActivity).toLogin(13);
			result = false;
		}

		return result;
	}
	// 发送评论
	private void submitComment() {
		// Shows loading and disables the send button until the callback returns, so repeated taps
		// cannot send the same text twice. The text goes with eventId, trimmed, with the user's
		// nickname or null.
		layMGCSVideoLoading.setVisibility(View.VISIBLE);
		// On failure the text is kept in the box so the user can retry; only success clears it and
		// closes the bar.
		btnMGCLiveroomSendBarrageSend.setEnabled(false);
		sendBarrage(eventId, edtMGCLiveroomBarrage.getText().toString().trim(), UserCenter.user() == null ? null : UserCenter.user().nickname, //danmaku
				new SendDanmuCallback() {

					@Override
					public void sendResult(boolean suc) {
						layMGCSVideoLoading.setVisibility(View.GONE);
						btnMGCLiveroomSendBarrageSend.setEnabled(true);
						if (suc) {
							edtMGCLiveroomBarrage.setText("");
							MgAgent.onEvent(mContext, "danmu_send_success", event == null ? "content is null" : event.event_id + "/" + (event.user == null ? "userInfoIsNull" : event.user.user_id), 1);
							hideBarrageET();
						} else {
							MgAgent.onEvent(mContext, "danmu_send_failed", event == null ? "content is null" : event.event_id + "/" + (event.user == null ? "userInfoIsNull" : event.user.user_id), 9);
							CommonUnity.showToast(getContext(), R.string._live_danmu_send_fail);
						}
					}
				});
	}

	/**
	 * Keyboard hiding needs the edit box's window token, so it runs before the bar is hidden.
	 */
	private void hideBarrageET() {
		hideSoftKey();
		edtMGCLiveroomBarrage.clearFocus();
		layMGCLiveroomSendBarrage.setVisibility(View.GONE);
	}

	private void hideSoftKey() {
		try {
			InputMethodManager imm = (InputMethodManager) parentActivity
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			if (imm != null) {
				imm.hideSoftInputFromWindow(edtMGCLiveroomBarrage.getWindowToken(),
						0);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * toggleSoftInput shows the keyboard when hidden and hides it when shown; the bar-opening
	 * click relies on it being hidden beforehand.
	 */
	private void popSoftKey() {
		InputMethodManager imm = (InputMethodManager) parentActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Counts a character with code 1 to 126 as one unit and any other (including 0, 127 and
	 * non-ASCII such as CJK) as two. Example: "ab" plus one CJK character gives 1 + 1 + 2 = 4. The
	 * sum is always whole, so the rounding changes nothing.
	 */
	private long calculateLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 1;
			} else {
				len += 2;
			}
		}
		return Math.round(len);
	}

	/**
	 * Caps the draft at 50 units as counted by calculateLength and keeps the send button's label
	 * in step with the text.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;

		private int editEnd;

		public void afterTextChanged(Editable s) {
			editStart = edtMGCLiveroomBarrage.getSelectionStart();
			editEnd = edtMGCLiveroomBarrage.getSelectionEnd();
			// The watcher removes itself before deleting so its own edits do not call it again,
			// and re-adds itself afterwards.
			edtMGCLiveroomBarrage.removeTextChangedListener(mTextWatcher);
			// Deletes the character just before the cursor until the text fits. Example: at 49
			// units, typing a CJK character at the end gives 51, so that character is removed and
			// 49 remain.
			while (calculateLength(s.toString()) > 50) {
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			edtMGCLiveroomBarrage.setSelection(editStart);
			edtMGCLiveroomBarrage.addTextChangedListener(mTextWatcher);

			// Blank text after trimming shows the unselected cancel label; anything else shows the
			// selected send label.
			if (TextUtils.isEmpty(edtMGCLiveroomBarrage.getText().toString()
					.trim())) {
				btnMGCLiveroomSendBarrageSend.setSelected(false);
				btnMGCLiveroomSendBarrageSend.setText(parentActivity
						.getString(R.string._live_barrage_cancel));
			} else {
				btnMGCLiveroomSendBarrageSend.setSelected(true);
				btnMGCLiveroomSendBarrageSend.setText(parentActivity
						.getString(R.string._live_barrage_send));
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	private long getInputCount() {
		return calculateLength(edtMGCLiveroomBarrage.getText().toString());
	}

	private ViewGroup rootView = null;
	private ViewGroup topView = null;
	private ViewGroup parentView = null;
	private Size origSize = null;

	/**
	 * Set by the danmu toggle; when true, incoming danmu are not drawn or animated but still reach
	 * the listener.
	 */
	private boolean isForbiddenBarrage = false;

	private ViewGroup findTheTopView() {
		ViewGroup ret = null;
		if (topView != null && rootView != null) {
			ret = topView;
		} else {
			ViewParent curr = this;

			while (curr instanceof ViewGroup && curr.getParent() != null) {
				ViewGroup vg = (ViewGroup) curr;

				topView = rootView;
				rootView = vg;
				curr = curr.getParent();
			}

			ret = topView;
		}

		return ret;
	}

	private void fullscreen() {
		if (findTheTopView() != null) {
			if (!isFullScreen) {
				Size ss = AndroidUtils.getScreenSize(parentActivity);

				parentView = (ViewGroup) getParent();
				parentView.removeView(this);

				if (topView != null && rootView != null) {
					rootView.removeView(topView);
					rootView.addView(this, new ViewGroup.LayoutParams(ss.width,
							ss.height));
				}

				origSize = new Size(getWidth(), getHeight());
				isFullScreen = true;
			}
		}
	}

	private void restoreScreen() {
		if (isFullScreen) {
			if (topView != null && rootView != null) {
				rootView.removeView(this);
				rootView.addView(topView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}

			parentView.addView(this, new ViewGroup.LayoutParams(origSize.width,
					origSize.height));
			isFullScreen = false;
		}
	}

	/**
	 * Each call rewrites the window flags, adding or clearing FLAG_FULLSCREEN through the
	 * attributes and FLAG_LAYOUT_NO_LIMITS through addFlags and clearFlags.
	 */
	public void hideStatusBar(boolean ishide) {
		WindowManager.LayoutParams lpw = parentActivity.getWindow()
				.getAttributes();
		if (ishide) {
			lpw.flags = lpw.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
			parentActivity.getWindow().setAttributes(lpw);
			parentActivity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		} else {
			lpw.flags = lpw.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			parentActivity.getWindow().setAttributes(lpw);
			parentActivity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	public void showBackButton() {
		btnMGCVBack.setVisibility(View.VISIBLE);
	}

	public void hideBackButton() {
		btnMGCVBack.setVisibility(View.GONE);
	}

	public void showDanmuButtons() {
		imgMGCSVideoDanmuToggle.setVisibility(View.VISIBLE);
		imgMGCSVideoDanmuSend.setVisibility(View.VISIBLE);
		imgMGCSVideoShare.setVisibility(View.VISIBLE);
		// The bullet view and gift strip appear only when the user has not turned danmu off.
		if (vvMGCSVideoBullet != null && !isForbiddenBarrage) {
			vvMGCSVideoBullet.show();
			ll_gift.setVisibility(View.VISIBLE); 
		}

	}

	/**
	 * Also closes the input bar, so leaving fullscreen drops any open draft bar.
	 */
	public void hideDanmuButtons() {
		imgMGCSVideoDanmuToggle.setVisibility(View.GONE);
		imgMGCSVideoDanmuSend.setVisibility(View.GONE);
		layMGCLiveroomSendBarrage.setVisibility(View.GONE);
		if (vvMGCSVideoBullet != null) {
			vvMGCSVideoBullet.hide();
		}
		ll_gift.setVisibility(View.GONE);
	}

	private boolean showTimer;

	public void setFullScreen(boolean isFullScreen) {

		// Does not move or resize this view itself; the host is expected to react in onFullscreen.
		if (listener == null || listener.wouldFullscreen(this, isFullScreen)) {

			if (isFullScreen) {
				this.showDanmuButtons();
				this.btnMGCVReport.setVisibility(View.GONE);
				// The timer area shows only after setShowTimer(true).
				if (showTimer == true)
					this.layTimer.setVisibility(View.VISIBLE);

				imgMGCSVideoFullscreen.setSelected(false);

				this.hideStatusBar(true);
				ibn_gift.setVisibility(View.VISIBLE);
			} else {
				this.hideDanmuButtons();
				this.btnMGCVReport.setVisibility(View.VISIBLE);
				this.layTimer.setVisibility(View.GONE);
				imgMGCSVideoFullscreen.setSelected(true);

				this.hideStatusBar(false);
				ibn_gift.setVisibility(View.GONE);
				
			}

			// The flag is updated after the button changes, so showDanmuButtons and
			// hideDanmuButtons run with the previous state.
			this.isFullScreen = isFullScreen;

			if (listener != null) {
				listener.onFullscreen(this, isFullScreen);
			}

		}
	}

	public MagicLivePlayerListener getListener() {
		return listener;
	}

	public void setListener(MagicLivePlayerListener listener) {
		this.listener = listener;
	}

	public void setEventId(String eventId) {

		this.eventId = eventId;
		// Clearing both socket flags lets the first close, error or reconnect of the new
		// connection announce itself again.
		socketHasErr = false;
		socketHasReconnect = false;
		WSNotification.connect(eventId, mMagicWebSocketConnectListener);

	}

	public void setShowTimer(boolean show) {
		this.showTimer = show;
	}

	/**
	 * Connects the socket for the event, then builds the danmaku context and an empty parser. It
	 * must run before sendBulletToScreen, which reads mDanmakuContext and mParser.
	 */
	public void initBarrage(String eventId) {
		this.eventId = eventId;
		// Unlike setEventId, this does not reset socketHasErr or socketHasReconnect.
		WSNotification.connect(eventId, mMagicWebSocketConnectListener);
		// set barrage
		HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
		maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 5);
		HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
		overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);

		mDanmakuContext = DanmakuContext.create();
		mDanmakuContext.setDanmakuStyle(
				2, 3)
				.setDuplicateMergingEnabled(false)
				.setScrollSpeedFactor(1.2f).setScaleTextSize(1.2f)
				.preventOverlapping(overlappingEnablePair);

		// A null stream yields a parser with no items, so the overlay starts empty and only shows
		// bullets added live.
		mParser = createParser(null);
		vvMGCSVideoBullet
				.setCallback(new master.flame.danmaku.controller.DrawHandler.Callback() {
					@Override
					public void updateTimer(DanmakuTimer timer) {
					}

					@Override
					public void drawingFinished() {
					}

					@Override
					public void danmakuShown(BaseDanmaku danmaku) {						
					}

					@Override
					public void prepared() {

						// Drawing starts only once the view reports itself prepared.
						vvMGCSVideoBullet.start();
					}
				});
		vvMGCSVideoBullet
				.setOnDanmakuClickListener(new IDanmakuView.OnDanmakuClickListener() {
					@Override
					public void onDanmakuClick(IDanmakus danmakus) {
						Log.d("DFM",
								"onDanmakuClick danmakus size:"
										+ danmakus.size());
					}

					@Override
					public void onDanmakuClick(
							master.flame.danmaku.danmaku.model.BaseDanmaku latest) {
						Log.d("DFM", "onDanmakuClick text:" + latest.text);
					}
				});
		vvMGCSVideoBullet.prepare(mParser, mDanmakuContext);

		vvMGCSVideoBullet.enableDanmakuDrawingCache(true);
		vvMGCSVideoBullet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// report the click to the monitoring agent
				List<Object> list = new ArrayList<Object>();
				list.add(v);
				MobileDispatcher.monitorListener(list, "com/selnomex/widget/video/MagicLivePlayer$8", "onClick",
						"onClick(Landroid/view/View;)V");
			}
		});
		// The current toggle state is applied, and then the view is hidden anyway; it stays hidden
		// until showDanmuButtons runs in fullscreen.
		setBulletEnabled(!isForbiddenBarrage);
		imgMGCSVideoDanmuToggle.setSelected(!isForbiddenBarrage);
		vvMGCSVideoBullet.hide();
		ll_gift.setVisibility(View.GONE);

	}

	private BaseDanmakuParser createParser(InputStream stream) {
		BaseDanmakuParser parser;
		// With no stream, the parse result is always an empty Danmakus collection.
		if (stream == null) {
			parser = new BaseDanmakuParser() {
				@Override
				protected Danmakus parse() {
					return new Danmakus();
				}
			};
		} else {
			ILoader loader = DanmakuLoaderFactory
					.create(DanmakuLoaderFactory.TAG_BILI);

			try {
				loader.load(stream);
			} catch (IllegalDataException e) {
				e.printStackTrace();
			}
			parser = new BiliDanmukuParser();
			IDataSource<?> dataSource = loader.getDataSource();
			parser.load(dataSource);
		}

		return parser;
	}

	private static class BackgroundCacheStuffer extends SpannedCacheStuffer {
		// 通过扩展SpannedCacheStuffer 个性化你的界面
		final Paint paint = new Paint();

		@Override
		public void measure(BaseDanmaku danmaku, TextPaint paint,
				boolean fromWorkerThread) {
			danmaku.padding = 10; // 在背景绘制模式下增加padding
			super.measure(danmaku, paint, fromWorkerThread);
		}

		@Override
		public void drawBackground(BaseDanmaku danmaku, Canvas canvas,
				float left, float top) {
			paint.setColor(0x8125309B);
			canvas.drawRect(left + 2, top + 2,
					left + danmaku.paintWidth - 2,
					top + danmaku.paintHeight - 2, paint);
		}

		@Override
		public void drawStroke(BaseDanmaku danmaku, String lineText,
				Canvas canvas, float left, float top, Paint paint) {
			// 禁用描边绘制
		}
	}

	private BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {
		private Drawable mDrawable;

		@Override
		public void prepareDrawing(final BaseDanmaku danmaku,
				boolean fromWorkerThread) {
			if (danmaku.text instanceof Spanned) { // 根据你的条件检查是否需要需要更新弹幕
				// FIXME 这里只是简单启个线程来加载远程url图片，请使用你自己的异步线程池，最好加上你的缓存池
				new Thread() {

					@Override
					public void run() {

						String url = "http://www.bilibili.com/favicon.ico";
						InputStream inputStream = null;
						Drawable drawable = mDrawable;
						if (drawable == null) {
							try {
								URLConnection urlConnection = HttpInjector
										.openConnection(new URL(url));
								inputStream = urlConnection.getInputStream();
								drawable = BitmapDrawable.createFromStream(
										inputStream, "bitmap");
								mDrawable = drawable;
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								IOUtils.closeQuietly(inputStream);
							}
						}

						if (drawable != null) {
							drawable.setBounds(0, 0, 100, 100);
							SpannableStringBuilder spannable = createSpannable(drawable);
							danmaku.text = spannable;
							if (vvMGCSVideoBullet != null) {
								vvMGCSVideoBullet.invalidateDanmaku(danmaku,
										false);
							}
							return;
						}
					}
				}.start();
			}
		}

		@Override
		public void releaseResource(BaseDanmaku danmaku) {
			// TODO 重要:清理含有ImageSpan的text中的一些占用内存的资源 例如drawable
		}
	};

	private SpannableStringBuilder createSpannable(Drawable drawable) {
		String text = "bitmap";
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
				text);
		ImageSpan span = new ImageSpan(drawable);
		spannableStringBuilder.setSpan(span, 0, text.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		spannableStringBuilder.append("图文混排");
		spannableStringBuilder.setSpan(new BackgroundColorSpan(Color.parseColor("#8A2233B1")), 0, spannableStringBuilder.length(),
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		return spannableStringBuilder;
	}

	/**
	 * Adds a white right-to-left bullet for live text. After release() nulls the bullet view, the
	 * null check turns this into a no-op.
	 */
	public void sendBulletToScreen(String str) {
		BaseDanmaku danmaku = mDanmakuContext.mDanmakuFactory
				.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);

		if (danmaku != null && vvMGCSVideoBullet != null) {
			danmaku.text = str;
			danmaku.padding = 5;
			danmaku.priority = 0; // 数值越大，优先级越高
			danmaku.isLive = false;
			// Scheduling 1200 ms past the view's current time lets the bullet enter shortly after
			// being added.
			danmaku.time = vvMGCSVideoBullet.getCurrentTime() + 1200;
			// Text size scales with screen density: at density 3.0 it is 25 × 2.4 = 60; at 2.0 it
			// is 35.
			danmaku.textSize = 25 * (mParser.getDisplayer().getDensity() - 0.6f);
			danmaku.textColor = Color.WHITE;
			vvMGCSVideoBullet.addDanmaku(danmaku);
		}

	}

	/**
	 * Same as the single-argument form except for red text; the boolean only selects this overload
	 * and is not read. Used for danmu of type 4.
	 */
	public void sendBulletToScreen(String str, boolean getGift) {
		BaseDanmaku danmaku = mDanmakuContext.mDanmakuFactory
				.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);

		if (danmaku != null && vvMGCSVideoBullet != null) {
			danmaku.text = str;
			danmaku.padding = 5;
			danmaku.priority = 0; // 数值越大，优先级越高
			danmaku.isLive = false;
			danmaku.time = vvMGCSVideoBullet.getCurrentTime() + 1200;
			danmaku.textSize = 25 * (mParser.getDisplayer().getDensity() - 0.6f);
			danmaku.textColor = Color.RED;
			vvMGCSVideoBullet.addDanmaku(danmaku);
		}

	}

	/**
	 * Outside fullscreen the bullet view is always hidden, whatever is passed; only in fullscreen
	 * does `enabled` decide.
	 */
	private void setBulletEnabled(boolean enabled) {

		if (!isFullScreen)
			vvMGCSVideoBullet.hide();
		else if ( vvMGCSVideoBullet != null) {
			if (enabled) {
				vvMGCSVideoBullet.show();
			} else {
				vvMGCSVideoBullet.hide();
			}
		}
	}

	/**
	 * Blocks player reconnects and danmu sending once set; changed by setEvent, setIsFInished and
	 * state messages.
	 */
	private boolean isFinished = false;

	public void setIsFInished(boolean isfinish) {
		this.isFinished = isfinish;
	}

	public boolean getIsFinished() {
		return isFinished;
	}

	/**
	 * Returns the status Handler instead of the View's own, so callers can post Status_ and
	 * Reconnect_ codes to it.
	 */
	@Override
	public Handler getHandler() {

		return this.handler;
	}

	/**
	 * Returns true when the event is already finished. The event must be non-null, since its count
	 * is read before any check.
	 */
	public boolean setEvent(LiveEvent event) {
		this.event = event;
		tvMGCSVideoOnline.setText("" + event.count);

		// A finished event posts Status_Finished at once, while a finish pushed over the socket
		// waits five seconds.
		if ("finish".equals(event.state)) {
			this.isFinished = true;
			handler.sendEmptyMessage(Status_Finished);
			return true;
		} else {

			if (event != null) {
				// Checks two messaging apps by package name, so the share listener can offer only
				// what is installed.
				boolean isQQInstall = Utility.isApkInstalled(mContext,
						"com.tencent.mobileqq");
				boolean isWXInstall = Utility.isApkInstalled(mContext,
						"com.tencent.mm");
				// The share cover is the event's last image, or IMG_COVER when there are none.
				// mContext must be an Activity for the share listener.
				LiveBean bean = new LiveBean(event.event_id, event.name,
						event.game_id,
						event.share_url, event.images != null && event.images.length > 0 ? event.images[event.images.length - 1]
								: IMG_COVER, event.nickname,
						event.share_title, event.user == null ? null : event.user.user_id,
						UserCenter.user() == null ? null : UserCenter.user().ut);
				imgMGCSVideoShare
						.setOnClickListener(new ListenerEx(((Activity) mContext), isQQInstall, isWXInstall,
								false).createSharingButtonListener(bean));

			}

			this.isFinished = false;
			return false;
		}
	}

	public void release() {
		// Pending reconnect messages are removed first, so none fires after teardown and reopens
		// the socket or player.
		handler.removeMessages(Reconnect_Player);
		handler.removeMessages(Reconnect_Socket);
		WSNotification.disconnect(mMagicWebSocketConnectListener);
		if (vvMGCSVideoBullet != null) {
			vvMGCSVideoBullet.release();
			// Nulling the field turns later bullet sends into no-ops.
			vvMGCSVideoBullet = null;
		}
		if (vvMGCSVideoVideo != null) {

			vvMGCSVideoVideo.release(true);
		}
	}

	/**
	 * Reconnects also come through here, so the mobile-network check runs again on every retry.
	 */
	public void startPlay(String rtmpUrl) {
		this.rtmpUrl = rtmpUrl;

			// On a 2G mobile network, the dialog asks first while the stored preference still asks
			// for it; otherwise play starts and a traffic tip shows for three seconds.
			if (AndroidUtils.is2GMobileNetwork(mContext)) {
				if (PrefrenceUtil.getNeedMobileNetworkToast_Live(parentActivity)) {
					showDialog(rtmpUrl);
				} else {
					doPlay(rtmpUrl);
					rlMGCNetworkTrafficCostTips.setVisibility(View.VISIBLE);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							rlMGCNetworkTrafficCostTips.setVisibility(View.GONE);
						}
					}, 3000);
				}
			} else {
				doPlay(rtmpUrl);
			}
		
	}

	/**
	 * socketHasErr keeps the disconnected notice to one per outage until an open or message
	 * succeeds; socketHasReconnect does the same for the reconnecting notice.
	 */
	private boolean socketHasErr = false;
	private boolean socketHasReconnect = false;
	private MagicWebSocketConnectListener mMagicWebSocketConnectListener = new MagicWebSocketConnectListener() {

		@Override
		public void onOpen(ServerHandshake handshakedata) {
			socketHasErr = false;
			socketHasReconnect = false;
			LogTools.d(TAG, "websocket open");

			if (listener != null) {
				// Listener calls go through `handler` so they run on that Handler's thread rather
				// than inside the socket callback.
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onDanmuReceive(new LiveDanMu(1, mContext
								.getString(R.string._live_danmu_connected)));
					}
				});
			}
		}

		@Override
		public void onMessage(final String message) {
			socketHasErr = false;
			socketHasReconnect = false;
			LogTools.d(TAG, "websocket onMessage:" + message);
			// Parsing and all view updates run on the UI thread, and malformed JSON is only
			// logged.
			parentActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					try {
						WSNotification not = new WSNotification(
								new JSONObject(message));
						String type = not.type;
						// "count" updates the online number; "danmu", "gift" and "activity" share
						// one branch; "state" drives the live status.
						if ("count".equalsIgnoreCase(type)) {
							tvMGCSVideoOnline.setText("" + not.count);
						} else if ("danmu".equalsIgnoreCase(type)
								| "gift".equalsIgnoreCase(type)
								| "activity".equalsIgnoreCase(type)) {

							if (!isForbiddenBarrage) {

								// Type 3 plays the gift slide animation on the gift strip, type 4
								// adds a red bullet, and any other type adds a white one.
								if (not.danmu.type == 3) {
									Log.d("gift", not.danmu.type + "");
									//动画处理
									DanMuEngine.slideview(ll_gift,not.danmu);
								}else if(not.danmu.type == 4){
									sendBulletToScreen(not.danmu.text+"",true);
								}
								else {
									sendBulletToScreen(not.danmu.text+"");
								}
		

							}
							// The listener sees every danmu, even while drawing is turned off.
							if (listener != null) {
								listener.onDanmuReceive(not.danmu);

							}
							
						} else if ("state".equalsIgnoreCase(type)) {
							String state = not.state;
							if ("finish".equalsIgnoreCase(state)) {
								isFinished = true;
								// isFinished is set at once, so sending and player reconnects stop
								// right away, but the finished screen appears five seconds later.
								handler.sendEmptyMessageDelayed(Status_Finished, 5000);
							} else if ("live".equalsIgnoreCase(state)) {
								layMGCSVideoPrompt.setVisibility(View.GONE);
								layMGCSVideoLoading.setVisibility(View.VISIBLE);
								tvMGCSVideoLoadingPrompt
										.setText(R.string._live_state_loading);
							} else if ("offline".equalsIgnoreCase(state)) {
								// "live" shows the loading prompt right away, while "offline"
								// shows its prompt after five seconds.
								handler.sendEmptyMessageDelayed(Status_Offline, 5000);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});

		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
			LogTools.d(TAG, "websocket onclose:code:" + code + ";reason:"
					+ reason);
			if (listener != null && !socketHasErr) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onDanmuReceive(new LiveDanMu(1, mContext
								.getString(R.string._live_danmu_disconnected)));
					}
				});
			}
			// Any close marks the socket as failed and schedules a reconnect in five seconds to
			// the last eventId.
			socketHasErr = true;
			handler.sendEmptyMessageDelayed(Reconnect_Socket, 5000);
		}

		@Override
		public void onError(Exception ex) {
			LogTools.d(TAG, "websocket onError:" + ex.getMessage());
			if (listener != null && !socketHasErr) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onDanmuReceive(new LiveDanMu(1, mContext
								.getString(R.string._live_danmu_disconnected)));
					}
				});
			}
			socketHasErr = true;
			handler.sendEmptyMessageDelayed(Reconnect_Socket, 5000);
		}

		@Override
		public void onConnecting(int state) {
			// Announces reconnecting only once per outage; onOpen or onMessage clears the flag
			// again.
			if (!socketHasReconnect) {
				if (listener != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onDanmuReceive(new LiveDanMu(1, mContext
									.getString(R.string._live_danmu_reconnecting)));
						}
					});
				}
				socketHasReconnect = true;
			}
		}
	};


	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Stops playback, swaps the loading overlay for the completion prompt, tells the
			// LiveRoomAty host through its own handler, and forces the controller visible in
			// front.
			case Status_Finished:
				stop();
				layMGCSVideoLoading.setVisibility(View.GONE);
				layMGCSVideoPrompt.setVisibility(View.VISIBLE);
				tvMGSCVideoPrompt.setText(R.string._live_prompt_complete);
				layMGCSVideoControllerBottom.setVisibility(View.GONE);
				((LiveRoomAty) mContext).handler.sendEmptyMessage(1);
				btnMGCVReport.setVisibility(View.GONE);
				layMGCSVideoController.setVisibility(View.VISIBLE);
				layMGCSVideoController.bringToFront();
				// Logs the total watch duration as a finished live.
				mgAgentWatchLiveDuration(true);
				break;
			// Shows the offline text in the loading overlay; playback itself is left untouched.
			case Status_Offline:
				layMGCSVideoPrompt.setVisibility(View.GONE);
				layMGCSVideoLoading.setVisibility(View.VISIBLE);
				tvMGCSVideoLoadingPrompt
						.setText(R.string._live_state_offine);
				break;
			case Reconnect_Player:
				reconnectPlayer();
				break;
			case Reconnect_Socket:
				reconnectSocket();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Uses the last eventId set by setEventId or initBarrage.
	 */
	public void reconnectSocket() {
		LogTools.d(TAG, "reconnectSocket");
		WSNotification.connect(eventId, mMagicWebSocketConnectListener);
	}

	/**
	 * Releases the old player before startPlay reuses the stored rtmpUrl.
	 */
	public void reconnectPlayer() {
		LogTools.d(TAG, "reconnectPlayer");
		if (vvMGCSVideoVideo != null) {
			vvMGCSVideoVideo.release(true);
		}
		startPlay(rtmpUrl);
	}

	/**
	 * One dialog instance is reused; its message, button and listener are set again each time.
	 */
	private void showDialog(final String rtmpUrl) {
		if (dialog == null) {
			dialog = new ConfirmDialog(mContext);
		}
		dialog.setMessage(mContext.getString(R.string._text_network_dialog))
				.setPositiveButton(
						mContext.getString(R.string._network_dialog_continue));
		dialog.setOnClickListener(new ConfirmDialog.OnClickListener() {

			@Override
			public void onClick(ConfirmDialog noticeDialog, int which) {
				// 1 is continue: the preference is cleared so later starts skip the dialog, then
				// play starts. -1 closes the host activity; other values do nothing.
				switch (which) {
				case 1:
					MgAgent.onEvent(mContext, "non_wifi_dialog_watch_live", "continue_play_clicked", 8);
					PrefrenceUtil.putNeedMobileNetworkToast_Live(mContext, false);
					doPlay(rtmpUrl);
					dialog.dismiss();
					break;
				case -1:
					MgAgent.onEvent(mContext, "non_wifi_dialog_watch_live", "cancel_clicked", 8);
					((Activity) mContext).finish();
					break;
				}
			}
		});
		dialog.show();
	}

	public void sendBarrage(String event_id, String message, String nickname,
			final SendDanmuCallback callback) {

		DanMuEngine.send(event_id, message, nickname,
				new OnRequestListener<EmptyResponse>() {
					@Override
					public void loadDataSuccess(EmptyResponse t) {
						// A null response or one that is not successful is sent down the error
						// path with a null cause, so the callback gets false.
						if (t != null && t.isSuccess()) {
							if (callback != null) {
								callback.sendResult(true);
							}
						} else {
							loadDataError(null);
						}
					}

					@Override
					public void loadDataError(Throwable ex) {
						if (callback != null) {
							callback.sendResult(false);
						}
					}
				});
	}

	/**
	 * Pauses only the bullet overlay; the video keeps playing.
	 */
	public void pause() {
		vvMGCSVideoBullet.pause();
	}

	public void stop() {
		vvMGCSVideoVideo.stopPlayback();
	}

	/**
	 * Does nothing before the first startPlay has stored a URL.
	 */
	public void reStart() {
		if (rtmpUrl != null) {
			startPlay(rtmpUrl);
		}

	}

	public static interface SendDanmuCallback {
		public void sendResult(boolean suc);
	}

	public boolean isFullScreen() {
		return this.isFullScreen;
	}

	/**
	 * With dynamic loading on, name "foo" loads "libfoo.so" from the app-private "pluginlib"
	 * directory by absolute path; otherwise the system library path resolves it.
	 */
	class PluginedIjkLibLoader implements IjkLibLoader {

		private Context mContext;
		private boolean IsDynamicLoad;

		public PluginedIjkLibLoader(Context Context, boolean IsDynamicLoad) {
			mContext = Context;
			this.IsDynamicLoad = IsDynamicLoad;
		}

		@Override
		public void loadLibrary(String name) throws UnsatisfiedLinkError,
				SecurityException {

			if (IsDynamicLoad) {
				String dirName = mContext.getDir("pluginlib",
						Context.MODE_PRIVATE).getAbsolutePath();
				String absolutePath = dirName + "/lib" + name + ".so";
				System.load(absolutePath);
			} else
				System.loadLibrary(name);
		}
	}


	/**
	 * Undoes the finished-screen layout from Status_Finished, but only while the live is not
	 * marked finished.
	 */
	public void resetPlayerLayout() {
		if (!isFinished) {
		layMGCSVideoLoading.setVisibility(View.VISIBLE);
		layMGCSVideoPrompt.setVisibility(View.GONE);
		layMGCSVideoControllerBottom.setVisibility(View.VISIBLE);
		btnMGCVReport.setVisibility(View.VISIBLE);
		layTimer.setVisibility(View.GONE);
		layMGCSVideoController.setVisibility(View.VISIBLE);
		
		}
	}
}
