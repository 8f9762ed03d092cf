/*
 * Live broadcast event from the server: ids, state and orientation strings, stream URLs, the
 * viewer count against max_user, the owner and the game. state takes one of the four STATE_
 * strings and orientation one of the two Orientation_ strings. The SP_KEY_ constants name
 * preference keys for the last live time, the saved event and whether a live session should be
 * resumed.
 */
package com.selnomex.bean;

public class LiveEvent {

	public static final String TAG = "LiveEvent";

	public static final String SP_KEY_LaskLiveTime = "key_lastlivetime";
	/**
	 * 保存直播事件
	 */
	public static final String SP_KEY_LiveEvent = "key_liveevent";
	/**
	 * 是否需要恢复正在直播
	 */
	public static final String SP_KEY_Living = "key_living";
	// 宽平 landscape
	// 竖屏 portrait
	public static final String Orientation_Landscape = "landscape";
	public static final String Orientation_Portrait = "portrait";

	// 准备中 prepare
	// 未直播 offline
	// 直播中 live
	// 结束 finish
	public static final String STATE_PREPARE = "prepare";
	public static final String STATE_OFFLINE = "offline";
	public static final String STATE_LIVE = "live";
	public static final String STATE_FINISH = "finish";

	public String event_id;
	public String name;
	public String create_at;
	public String state;
	public String orientation;
	public String token;
	public String publish_at;
	public int count ;//当前观看人数
	
	/**
	 * The viewer cap defaults to 2000 when the data supplies none.
	 */
	public int max_user = 2000;
	
	public String publish_url;
	
	public String rtmp_url;
	
	public String hls_url;
	
	/**
	 * LiveItem uses the last entry as its cover.
	 */
	public String[] images;

	public UserBean user;
	public String nickname;
	
	public GameBean game;
	public String game_id;
	public boolean from_following;

	public boolean overload;
	public String share_title;
	public String share_url;
}
