/*
 * Adapts a LiveEvent into a live-typed list item so that live streams can share lists with videos;
 * getList maps a list of events to items one for one.
 */
package com.selnomex.bean;

import java.util.ArrayList;
import java.util.List;

public class LiveItem extends BaseVideoItem{

	public boolean from_following;
	public int max_user = 2000;
	public int count;
	public boolean overload;
	
	public LiveItem(LiveEvent liveEvent){
		// A null event leaves the item at its defaults, including type TYPE_VIDEO.
		if(liveEvent!=null){
			this.type = TYPE_LIVE;
			// The cover is the last image; for example, three images give images[2]. With no
			// images the cover stays null.
			if(liveEvent.images!=null&&liveEvent.images.length>=1)
			this.cover = liveEvent.images[liveEvent.images.length - 1];
			this.title = liveEvent.name;
			this.vv = liveEvent.count;
			this.video_id = liveEvent.event_id;
			this.author = liveEvent.user;
			this.game = liveEvent.game;
			this.from_following = liveEvent.from_following;
			this.count = liveEvent.count;
			this.max_user = liveEvent.max_user;
			this.overload = liveEvent.overload;
			this.liveEvent=liveEvent;
		}
	}
	public static ArrayList<LiveItem> getList(List<LiveEvent> liveEvents){
		ArrayList<LiveItem> list = null;
		// Null or empty input returns null, not an empty list.
		if(liveEvents!=null&&!liveEvents.isEmpty()){
			list=new ArrayList<LiveItem>(liveEvents.size());
			for (LiveEvent event : liveEvents) {
				list.add(new LiveItem(event));
			}
		}
		return list;
	}
	
}
