/*
 * Keeps a single inline video player for list rows, so at most one row plays at a time.
 * initVideoView stops any current playback through clear, builds an IjkVideoView inside the chosen
 * row's container and hides that row's play button, cover and info layout; clear shows them again.
 * The current row is held in mVideoLayoutGroupCell together with the mIsPlay flag, and pause,
 * changeVideoInfoLayoutState and both checkPosition methods read them. checkPosition calls clear
 * once the row leaves the visible range.
 */
package com.selnomex.widget.video.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.selnomex.bean.VideoBean;
import com.selnomex.util.CommonUnity;
import com.selnomex.util.LogTools;
import com.selnomex.widget.video.CellMediaController;
import com.velnerix.wonxingplayer.IjkVideoView;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 首页播放视频
 */
public class PlayerHelper {

	/**
	 * Player created for each playback by initVideoView, then stopped and dropped by clear.
	 */
	private IjkVideoView mVideoView; // 播放view
	private Context ctx;
	/**
	 * Row currently showing the player, or null when nothing is playing; it is set only after that
	 * row's player has started.
	 */
	private VideoLayoutGroupCell mVideoLayoutGroupCell;
	/**
	 * True from initVideoView until clear; clear does nothing while it is false, and pause leaves
	 * it set.
	 */
	public boolean mIsPlay;
	private static PlayerHelper INSTANCE;
	
	/**
	 * Loads the native player libraries and starts native profiling when the single instance is
	 * created.
	 */
	private PlayerHelper(Context ctx) {
		super();
		this.ctx = ctx;
		IjkMediaPlayer.loadLibrariesOnce(new IjkVideoView.PluginedIjkLibLoader(ctx, false));
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");
	}

	/**
	 * Synchronized so that only one instance is built; it keeps the application context, so the
	 * context passed on later calls is not used.
	 */
	public synchronized static PlayerHelper getInstance(Context ctx) {
		
		if (INSTANCE == null) {
			INSTANCE = new PlayerHelper(ctx.getApplicationContext());
		}
		return INSTANCE;
	}

	/**
	 * 判断是否有网络连接
	 * 
	 * @param context
	 * @return 是否有WIFI或移动网络连接
	 */
	public static boolean isNetworkAvailable(Context context) {
		
		// Returns true for the first entry that is connected and has type WIFI or mobile; other
		// types are skipped, and an empty list or a missing service leaves the result false.
		boolean isok = false;
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			for (int i = 0; i < info.length; i++) {
				if (info[i].getTypeName().toUpperCase().equals("WIFI") && info[i].isConnected()) {
					isok = true;
					break;
				}
				if (info[i].getTypeName().equalsIgnoreCase("mobile") && info[i].isConnected()) {
					isok = true;
					break;
				}
			}
		}
		return isok;
	}

	/**
	 * 初始化Videoview，若已有播放，将先停止已有播放
	 * 
	 * @param videoItem
	 * @param videoLayoutGroupCell
	 */
	@SuppressLint("NewApi")
	public void initVideoView(VideoBean videoItem, VideoLayoutGroupCell videoLayoutGroupCell) {

		// Checks run in order: no network, then an empty URL, and each shows a toast and stops;
		// passing the row that already holds the player does nothing, so a paused row is not
		// restarted here.
		if (!isNetworkAvailable(ctx)) {
			CommonUnity.showToast(ctx, R.string.no_net);
		} else {
			if (TextUtils.isEmpty(videoItem.url)) {
				CommonUnity.showToast(ctx, R.string._video_not_exist);
			} else if (videoLayoutGroupCell != mVideoLayoutGroupCell) {
				// 清楚播放
				clear();
				// clear must run first, because it resets mIsPlay to false and empties the old
				// row's container; the flag is set again only after that.
				mIsPlay = true;
				mVideoView = new IjkVideoView(ctx); // 创建VideoView
				
				// The player fills the row's container and is centred in it.
				RelativeLayout.LayoutParams relp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				relp.addRule(RelativeLayout.CENTER_IN_PARENT);
				videoLayoutGroupCell.mVideoViewContainerLayout.addView(
						mVideoView, relp);

				// 创建MediaController
				mVideoView.setSimpleMediaController(
						getMicroMediaController(videoItem, videoLayoutGroupCell));
				// 设置播放视频地址
				mVideoView.setVideoPath(videoItem.url);
				mVideoView.start();
				// The cover stays visible for 200 ms after start and is then hidden; the play
				// button and info layout are hidden at once.
				mVideoView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						videoLayoutGroupCell.mVideoFirstImage.setVisibility(View.INVISIBLE);
					}
				}, 200l);
				videoLayoutGroupCell.mVideoPlayBtn.setVisibility(View.GONE);
				videoLayoutGroupCell.rl_video_info.setVisibility(View.GONE);
					// The row and its URL are recorded last, and the same-row check above compares
					// against this field.
					mVideoLayoutGroupCell = videoLayoutGroupCell;
					mVideoLayoutGroupCell.mVideoUrl = videoItem.url;
			}
		}
	}

	/**
	 * 生成视频播放相关界面：播放按键
	 * 
	 * @return
	 */
	private CellMediaController getMicroMediaController(VideoBean videoItem, final VideoLayoutGroupCell videoLayoutGroupCell) {
		// Builds a controller from the item's cover and URL; the listener registered on it ignores
		// both the start and the progress callbacks.
		CellMediaController mController = new CellMediaController(ctx,
				videoItem.cover, videoItem.url);
		mController.setStartPlayAndPlayScheduleListener(new CellMediaController.StartPlayAndPlayScheduleListener() {
			
			@Override
			public void startPlay() {
				
			}
			
			@Override
			public void playSchedule(int scheduleProgress) {
				
				
			}
		});
		return mController;
	}
	
	/**清楚播放*/
	public void clear() {
		
		// Runs only while mIsPlay is true: it shows the row's button, cover and info layout again,
		// removes the player from the container, then stops playback and drops both references.
		if (mIsPlay) {
			if (null != mVideoLayoutGroupCell) {
				LogTools.i("AAA","mPosition--" + mVideoLayoutGroupCell.mPosition);
				mVideoLayoutGroupCell.mVideoPlayBtn.setVisibility(View.VISIBLE);
				mVideoLayoutGroupCell.mVideoFirstImage.setVisibility(View.VISIBLE);
				mVideoLayoutGroupCell.rl_video_info.setVisibility(View.VISIBLE);
				mVideoLayoutGroupCell.mVideoViewContainerLayout.removeAllViews();
				
				mVideoLayoutGroupCell.mVideoUrl = null;
				mVideoLayoutGroupCell = null;
			}
			if (null != mVideoView) {
				mVideoView.stopPlayback();
				mVideoView = null;
			}
			this.mIsPlay = false;
		}
	}

	/**暂停播放并显示播放按键*/
	public void pause() {
	
		// Shows the button and info layout and makes the button resume playback: a tap hides them
		// again and calls start only when the player is not already playing, and any exception
		// there is caught.
		if (null != mVideoLayoutGroupCell && mVideoLayoutGroupCell.mVideoPlayBtn != null) {
			mVideoLayoutGroupCell.mVideoPlayBtn.setVisibility(View.VISIBLE);
			mVideoLayoutGroupCell.rl_video_info.setVisibility(View.VISIBLE);
			mVideoLayoutGroupCell.mVideoPlayBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					List<Object> list = new ArrayList<>();
					list.add(view);
					MobileDispatcher.monitorListener(list, "com/selnomex/widget/video/util/PlayerHelper$3", "onClick",
							"onClick(Landroid/view/View;)V");
				
					try {
						
						if (null != mVideoLayoutGroupCell && mVideoLayoutGroupCell.mVideoPlayBtn != null) {
							
							mVideoLayoutGroupCell.mVideoPlayBtn.setVisibility(View.GONE);
							mVideoLayoutGroupCell.rl_video_info.setVisibility(View.GONE);
							if (null != mVideoView && !mVideoView.isPlaying())//若有播放并且处于暂停状态
								mVideoView.start();
						}
						
					} catch (Exception e) {
						
					}
				}
			});
		}

		// Pauses only a player that is playing; the row and mIsPlay stay set, so a later clear or
		// checkPosition still tears it down.
		if (null != mVideoView){
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
			}
		}

	}

	/**VideoInfoLayout显示隐藏*/
	public void changeVideoInfoLayoutState(boolean isHide) {
		
		// With no current row nothing changes; isHide true sets the info layout to GONE, and false
		// sets it to VISIBLE.
		if (null == mVideoLayoutGroupCell) {
			return;
		}
	
		if (isHide) {//隐藏
			mVideoLayoutGroupCell.rl_video_info.setVisibility(View.GONE);
		}else {//显示
			mVideoLayoutGroupCell.rl_video_info.setVisibility(View.VISIBLE);
		}
	}
	
	/**判断当前位置,当前位置不在屏幕上面,停止播放*/
	public void checkPosition(int advCount, int first, int last, int headercount) {
		// Shifts the visible range back by advCount and allows one extra row at the end: with
		// mPosition 5 and headercount 1 the value is 6, so first 4 and last 7 give the range 2..6
		// and the player stays, while first 10 gives a lower bound of 8 and clear runs.
		if (null == mVideoLayoutGroupCell) {
			return;
		}
		LogTools.i("AAAA", "广告偏移量："+advCount);
		LogTools.i("AAAA", "当前位置"+mVideoLayoutGroupCell.mPosition);
		LogTools.i("AAAA", "first:"+first);
		LogTools.i("AAAA", "last:"+last);
		LogTools.i("AAAA", "headcount:"+headercount);
		
		if (mVideoLayoutGroupCell.mPosition + headercount < first-advCount
				|| mVideoLayoutGroupCell.mPosition + headercount > (last-advCount+1)) {//当前位置不在屏幕上面,停止播放
			LogTools.i("AAAA", "检查不在当前屏幕");
			clear();
		}
	}
	
	public void checkPosition(int first, int last, int headercount) {
		
		if (null == mVideoLayoutGroupCell) {
			return;
		}
		
		// Uses an inclusive range with no offsets: mPosition 5 plus headercount 1 gives 6, which
		// is kept for first 3 and last 6 and cleared for last 5.
		if (mVideoLayoutGroupCell.mPosition + headercount < first
				|| mVideoLayoutGroupCell.mPosition + headercount > last) {//当前位置不在屏幕上面,停止播放
			LogTools.e("AAAA", "position:"+mVideoLayoutGroupCell.mPosition+",headcount:"+headercount+",first:"+first+",last:"+last);
			LogTools.i("AAAA", "检查不在当前屏幕");
			clear();
		}
	}
	
	/**
	 * Inner class, so it must be built through a PlayerHelper instance; it holds the views of one
	 * list row that the player attaches to.
	 */
	public class VideoLayoutGroupCell {
		
		public RelativeLayout mVideoViewContainerLayout;
		public TextView mPlayCountTV;
		public TextView mPlayScheduleTV;
		/**
		 * Row index that checkPosition compares against the visible range after adding
		 * headercount.
		 */
		public int mPosition;
		public View mVideoPlayBtn;
		public View mVideoFirstImage;
		public RelativeLayout rl_video_info;
		/**
		 * Set by initVideoView when the player is attached to this row, and reset to null by
		 * clear.
		 */
		public String mVideoUrl;
		
		public VideoLayoutGroupCell(int position, RelativeLayout rl_video_info,
				View videoPlayBtn, View videoFirstImage, TextView playCountTV,
				TextView playScheduleTV, RelativeLayout videoViewContainerLayout) {
			super();
			mPosition = position;
			mVideoPlayBtn = videoPlayBtn;
			mVideoFirstImage = videoFirstImage;
			mPlayCountTV = playCountTV;
			mPlayScheduleTV = playScheduleTV;
			mVideoViewContainerLayout = videoViewContainerLayout;
			this.rl_video_info = rl_video_info;
		}

		/**
		 * Leaves mPlayCountTV and mPlayScheduleTV null.
		 */
		public VideoLayoutGroupCell(int position, RelativeLayout rl_video_info,
				View videoPlayBtn, View videoFirstImage, RelativeLayout videoViewContainerLayout) {
			super();
			mPosition = position;
			mVideoPlayBtn = videoPlayBtn;
			mVideoFirstImage = videoFirstImage;
			mVideoViewContainerLayout = videoViewContainerLayout;
			this.rl_video_info = rl_video_info;
		}
	}

	/**
	 * Returns the row that now holds the player, or null after clear.
	 */
	public VideoLayoutGroupCell getmVideoLayoutGroupCell() {
		return mVideoLayoutGroupCell;
	}
	
}
