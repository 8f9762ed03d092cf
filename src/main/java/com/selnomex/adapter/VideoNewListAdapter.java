/*
 * Shows video and live items one per row, and in delete mode lets the user tick rows; the ticked
 * items' video_id values are kept in a set. Each tick, select-all or refreshSelection reports the
 * selected count and the row count to the ISelection callback, when one is set. Tapping a row
 * opens the video detail screen for non-live items or the live screen for live items. Switching
 * delete mode through setIsNeedDelete empties the selection.
 */
package com.selnomex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidex.widget.asyncimage.AsyncImageView;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.colm.MgAgent;
import com.zendarel.yiyue.R;
import com.selnomex.adapter.holder.VideoCellSmall;
import com.selnomex.bean.BaseVideoItem;
import com.selnomex.bean.LiveItem;
import com.selnomex.bean.VideoBean;
import com.selnomex.engine.CreditEngine;
import com.selnomex.engine.LiveEngine;
import com.selnomex.engine.VideoEngine;
import com.selnomex.ui.interfaces.ISelection;
import com.selnomex.util.StringUtils;
import com.velnerix.dynamicload.BasePluginFragmentActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class VideoNewListAdapter<T extends BaseVideoItem> extends VideoListAdapter<T> {

	private ISelection selection;
	
	public VideoNewListAdapter(Context ctx, int parentWidth) {
		this(ctx, parentWidth, false, null, null);
	}

	public VideoNewListAdapter(Context ctx, int parentWidth, boolean isNeedDelete,
			VideoCellSmall.OnDeleteClickListener deleteClickListener,ISelection isSelection) {
		super(ctx, parentWidth, isNeedDelete, deleteClickListener);
		selection = isSelection;
	}

	@Override
	public void setShowGameName(boolean showGameName){
		this.showGameName = showGameName;
	}
	
	@Override
	public void setShowFollowing(boolean showFollowing){
		this.showFollowing = showFollowing;
	}
	
	@Override
	public void setDeleteClickListener(
			VideoCellSmall.OnDeleteClickListener deleteClickListener) {
		this.deleteClickListener = deleteClickListener;
	}



	@Override
	public int getCount() {
		// Unlike the parent, each row holds a single item, so the row count equals the list size.
		return getList() == null ? 0 :getList().size();
	}

	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		View convertView = View.inflate(ctx, R.layout.item_choiceness_child2, null);
		
		ViewHolder videoSmallItem = new ViewHolder();
		videoSmallItem.viewContainer = convertView.findViewById(R.id.viewContainer);
		videoSmallItem.ivImg = (AsyncImageView) convertView.findViewById(R.id.ivImg);
		videoSmallItem.tvName = (TextView) convertView.findViewById(R.id.tvName);
		videoSmallItem.tvCount = (TextView) convertView.findViewById(R.id.tvCount);
		videoSmallItem.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
		videoSmallItem.topLine=  convertView.findViewById(R.id.topLine);
		videoSmallItem.ivSelect = (ImageView) convertView.findViewById(R.id.ivSelect);
		videoSmallItem.viewSel = (RelativeLayout) convertView.findViewById(R.id.viewSel);
		videoSmallItem.iv_replay = (TextView) convertView.findViewById(R.id.iv_replay);
		convertView.setTag(videoSmallItem);
		return convertView;
	}
	/**
	 * Ids of the ticked items. The tick handler, chooiceAll and refreshSelectItems all update it,
	 * and getChooiceItem hands out this same set rather than a copy.
	 */
	private HashSet<String> map = new HashSet<String>();
	@Override
	protected void freshConvertView(int position, View convertView, ViewGroup parent) {
		final T item = getItem(position);
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.ivImg.setAsyncCacheImage(item.cover, R.drawable.ic_big_video_default);
		// A new listener is set on each bind and captures this row's item, so a recycled view
		// opens the item it now shows rather than the one it held before.
		holder.viewContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<Object>();
				list.add(v);
				MobileDispatcher.monitorListener(list, "com/selnomex/adapter/VideoNewListAdapter$1", "onClick",
						"onClick(Landroid/view/View;)V");
				
				//视频
				if ( !item.isLive() ){
					// Every non-live item is cast to VideoBean, so any other non-live type would
					// throw ClassCastException here.
					VideoBean b = (VideoBean)item;
					VideoEngine.startVideoDetailAty(ctx, b.video_id, true);
				}else{
					// Live items open only when the context is a BasePluginFragmentActivity; from
					// any other context the tap does nothing.
					if(ctx instanceof BasePluginFragmentActivity) {
						LiveItem liveItem = (LiveItem)item;
						
						//直播
						MgAgent.onEvent(ctx, "live_cover_clicked", liveItem == null ? "content is null" : liveItem.video_id +"/" + liveItem.author, 5);
						if(liveItem.author != null){
							// Copies the row's following flag onto the author object before it is
							// passed to the live screen.
							liveItem.author.is_followed = liveItem.from_following;
						}
						// An empty event id is passed when the item has no liveEvent.
						LiveEngine.startLiveActivity((BasePluginFragmentActivity)ctx, liveItem.liveEvent != null ? liveItem.liveEvent.event_id : "", liveItem.author);
					}
				}
			}
		});
		holder.tvTitle.setText(item.title);
		holder.tvName.setText(item.author.nickname);
		int id ;
		// Gender 2 picks the female icon; any other value picks the male one.
		if (item.author.gender == 2) {
			id = R.drawable.ic_videocell_female;
		}else {
			id = R.drawable.ic_videocell_male;
		}
		holder.tvName.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
		holder.tvCount.setText(CreditEngine.getCredit4Show(item.vv));

		// The first row hides its top divider with INVISIBLE, which keeps the divider's space, so
		// all rows keep the same layout height.
		if(position == 0){
			holder.topLine.setVisibility(View.INVISIBLE);
		}else{
			holder.topLine.setVisibility(View.VISIBLE);
		}
		
		if(isNeedDelete){
			holder.viewSel.setVisibility(View.VISIBLE);
			
			// Both branches set the state, because a recycled view would otherwise keep the tick
			// of the item it showed before.
			if(map.contains(item.video_id)){
				holder.ivSelect.setSelected(true);
			}
			else{
				holder.ivSelect.setSelected(false);
			}
		}
		else{
			holder.viewSel.setVisibility(View.GONE);
		}
		
		// Toggles this item's id in the set, reports the new count, then redraws so ivSelect shows
		// the change.
		holder.viewSel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<Object>();
				list.add(v);
				MobileDispatcher.monitorListener(list, "com/selnomex/adapter/VideoNewListAdapter$2", "onClick",
						"onClick(Landroid/view/View;)V");
				if(map.contains(item.video_id)){
					map.remove(item.video_id);
				}
				else {
					map.add(item.video_id);
				}
				
				if(selection!=null){
					selection.select(map.size(), getCount());
				}
				
				notifyDataSetChanged();
			}
		});
		
		// findViewById returns null when the inflated layout has no such id, so the badge is
		// optional.
		if (holder.iv_replay != null) {
			// The badge appears only for items with an event_id. setReplayTitle then picks the
			// live or playback text and colour.
			holder.iv_replay.setVisibility(StringUtils.isEmpty(item.event_id) ? View.GONE : View.VISIBLE);
			setReplayTitle(item, holder.iv_replay);
		}
	}
	
	private void setReplayTitle(BaseVideoItem bean,TextView iv_replay) {
		if( bean.isLive() ){
			iv_replay.setText(R.string.living);
			iv_replay.setBackgroundResource(R.color.goldyellow);
		}
		else{
			iv_replay.setText(R.string.living_playback);
			iv_replay.setBackgroundResource(R.color.highturquoise);
		}
	}
	
	class ViewHolder{
		public AsyncImageView ivImg;
		public TextView tvTitle;
		public TextView tvName;
		public TextView tvCount;
		public View topLine;
		public ImageView ivSelect;
		public View viewContainer;
		public RelativeLayout viewSel;
		public TextView iv_replay;
	}

	@Override
	public void setIsNeedDelete(boolean isNeedDelete) {
		// The set is cleared before the parent redraws, so no row is drawn ticked after the mode
		// changes.
		map.clear();
		super.setIsNeedDelete(isNeedDelete);
	}
	
	public void chooiceAll(){
		if(getCount() == 0){
			return;
		}
		
		// Works as a toggle. With 3 rows and 3 ids selected, the set is emptied; with 3 rows and 2
		// selected, it is refilled with all 3 ids.
		boolean isChooiceAll = false;
		if(map.size() == getCount()){
			isChooiceAll = true;
		}
		
		map.clear();
		if(!isChooiceAll){
			for (int i = 0; i < getCount(); i++) {
				T item = getItem(i);
				map.add(item.video_id);
			}
		}
		
		if(selection!=null){
			selection.select(map.size(), getCount());
		}
		
		notifyDataSetChanged();
	}
	
	
	
	// drop selected ids that are no longer in the list
	private void refreshSelectItems(){
		if(map==null || map.size() == 0){
			return ;
		}
		if(getCount() == 0){
			map.clear();
		}else{
			// Collects the ids of the current rows so that stale selections can be found by
			// lookup.
			HashSet<String> set = new HashSet<String>();
			for( int i = 0 ; i < getCount() ; ++ i ){
				T item = getItem(i);
				set.add(item.video_id);
			}
			
			// Stale ids are gathered first and removed in a second pass, because removing from map
			// while its iterator walks it would make next() throw ConcurrentModificationException.
			HashSet<String> rmSet = new HashSet<String>();
			Iterator<String> iter = map.iterator();
			while( iter.hasNext() ){
				String key = iter.next();
				if( !set.contains(key) ){
					rmSet.add(key);
				}
			}
			
			iter = rmSet.iterator();
			while( iter.hasNext() ){
				String key = iter.next();
				map.remove(key);
			}
		}
	}
	
	public HashSet<String> getChooiceItem(){
		return map;
	}
	
	public void setSelection(ISelection isSelection){
		selection = isSelection;
	}
	
	/**
	 * Call after the list data changes: it prunes ids no longer in the list, then reports the
	 * corrected selected count and row count.
	 */
	public void refreshSelection(){
		refreshSelectItems();
		if( selection!=null ){
			selection.select(map.size(), getCount());
		}
	}
}
