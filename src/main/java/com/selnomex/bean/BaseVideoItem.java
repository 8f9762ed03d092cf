/*
 * Shared list-item shape for videos and live streams; type defaults to TYPE_VIDEO, and isLive only
 * checks whether it equals TYPE_LIVE.
 */
package com.selnomex.bean;

import com.selnomex.pojo.SRObject;

public class BaseVideoItem extends SRObject{
	public static final int TYPE_VIDEO=0;
	public static final int TYPE_LIVE=1;
	
	
	public String video_id;
	public String cover;
	public String title;
	public UserBean author;
	public int vv;
	public String event_id;
	public LiveEvent liveEvent;
	
	public int type=TYPE_VIDEO;

	public GameBean game;

	public boolean isLive(){
		return type==TYPE_LIVE;
	}
}
