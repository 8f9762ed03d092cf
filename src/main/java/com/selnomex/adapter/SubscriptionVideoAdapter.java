/*
 * Backs an expandable list in which each group row is a game and each child row shows up to two of
 * that game's videos side by side. Games come in through setGroupList, and videos through
 * setVideosList as a map keyed by game id. getChildrenCount and getChildView pair the videos two
 * per row: row n shows items 2n and 2n+1. Neither setter calls notifyDataSetChanged, so the caller
 * must do so after loading both; clear does notify. Clicks open other screens, and the stick label
 * re-sorts the shared groupList in place before refreshing the list.
 */
package com.selnomex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidex.widget.asyncimage.AsyncImageView;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.makeramen.RoundedImageView;
import com.zendarel.yiyue.R;
import com.selnomex.bean.GameBean;
import com.selnomex.bean.SubscribeInfosListResponse;
import com.selnomex.bean.VideoBean;
import com.selnomex.ui.GameDetailVideoListAty;
import com.selnomex.ui.HomeAty;
import com.selnomex.ui.PersonalHomepageAty;
import com.selnomex.ui.VideoDetailsAty;
import com.selnomex.util.AndroidUtils;
import com.selnomex.util.PrefrenceUtil;
import com.velnerix.dynamicload.BasePluginFragmentActivity;
import com.velnerix.dynamicload.internal.WXIntent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubscriptionVideoAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	private Context context;
	/**
	 * Groups in display order. The field starts as an empty list, so setGroupList normally copies
	 * the caller's elements in rather than keeping the caller's list.
	 */
	private ArrayList<GameBean> groupList = new ArrayList<GameBean>();
	/**
	 * Video info per game, looked up with a group's game_id. The videos list of each entry
	 * supplies that group's children.
	 */
	private Map<String, SubscribeInfosListResponse.SubscribeInfo> videosList = new HashMap<String, SubscribeInfosListResponse.SubscribeInfo>();

	/**
	 * Pixel height applied to every cover image, converted from 87 dp with the context's density.
	 */
	int height;
	
	public SubscriptionVideoAdapter(Context context,int imageWidth) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		width = imageWidth;
		height = AndroidUtils.dip2px(context, 87);
	}

	/**
	 * Replaces the contents but does not refresh the view; call notifyDataSetChanged afterwards.
	 */
	public void setGroupList(ArrayList<GameBean> groupList) {
		if (this.groupList != null) {
			this.groupList.clear();
			this.groupList.addAll(groupList);
		} else {
			this.groupList = groupList;
		}
	}
	
	/**
	 * Empties both sources and refreshes in one step, unlike the two setters.
	 */
	public void clear(){
		if(groupList != null) groupList.clear();
		if(videosList != null) videosList.clear();
		notifyDataSetChanged();
	}

	public void setVideosList(Map<String, SubscribeInfosListResponse.SubscribeInfo> videosList) {
		if (this.videosList != null) {
			this.videosList.clear();
			this.videosList.putAll(videosList);
		} else {
			this.videosList = videosList;
		}
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		
		if(videosList == null) return 0;
		if(groupList == null ) return 0;
		// A row holds two videos, so the count rounds up: 5 videos gives 5/2+1 = 3 rows and 4
		// videos gives 2.
		List<VideoBean> list = videosList.get(groupList.get(groupPosition).game_id).videos;
		if(list == null) return 0;
		return list.size()%2 == 0? list.size()/2 : list.size()/2+1;
	}

	@Override
	public Object getGroup(int groupPosition) {

		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
		// Returns the group's whole video list, not one video, whatever childPosition is;
		// getChildView picks the pair for the row.
		return videosList.get(groupList.get(groupPosition).game_id).videos;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The id is derived from the game id rather than the position, so an id keeps following
		// its game after the stick action re-sorts the groups, which hasStableIds promises.
		return String.valueOf(groupList.get(groupPosition).game_id).hashCode();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Row index within the group.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final GroupHolder holder;
		// Inflates once per recycled view and keeps the looked-up widgets in a holder stored as
		// the view's tag.
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = inflater.inflate(R.layout.item_subscription_group, null);
			holder.convertView = convertView;
			holder.tv_subscription_game_name = (TextView) convertView.findViewById(R.id.tv_subscription_game_name);
			holder.tv_subscription_stick = (TextView) convertView.findViewById(R.id.tv_subscription_stick);
			holder.tv_subscription_more = (TextView) convertView.findViewById(R.id.tv_subscription_more);
			holder.view_line_bottom = convertView.findViewById(R.id.view_line_bottom);
			holder.view_line_top = convertView.findViewById(R.id.view_line_bottom);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		final GameBean item = (GameBean) getGroup(groupPosition);

		holder.tv_subscription_game_name.setText(item.name);
		// The icon is chosen by position only: the top group gets ic_subscription_stick and every
		// other group gets ic_subscription_sticked.
		if( groupPosition == 0 ){
			AndroidUtils.setTextViewLeftDrawable(context, holder.tv_subscription_stick, R.drawable.ic_subscription_stick);
		} else {
			AndroidUtils.setTextViewLeftDrawable(context, holder.tv_subscription_stick, R.drawable.ic_subscription_sticked);
		}
		
		// A new listener is attached on each bind so it captures this row's game. The cast
		// requires the context to be a BasePluginFragmentActivity.
		holder.tv_subscription_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<>();
				list.add(v);
				// The clicked view and identifying strings are passed to monitorListener before
				// the click's own work, the same pattern used by every listener here.
				MobileDispatcher.monitorListener(list, "com/selnomex/adapter/SubscriptionVideoAdapter$1", "onClick",
						"onClick(Landroid/view/View;)V");
				WXIntent intent = new WXIntent(HomeAty.PACKAGE_NAME, GameDetailVideoListAty.class);
		        intent.putExtra("videoItemID", item.game_id);
		        ((BasePluginFragmentActivity) context).startPluginActivity(intent);
			}
		});
		
		holder.tv_subscription_stick.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<>();
				list.add(v);
				MobileDispatcher.monitorListener(list, "com/selnomex/adapter/SubscriptionVideoAdapter$2", "onClick",
						"onClick(Landroid/view/View;)V");
				// Saves the stuck game id, then marks only this game with sortId 1 and all others
				// 0. Collections.sort uses GameBean's natural ordering, so where the game lands
				// depends on its compareTo.
				if(item != null) {
					PrefrenceUtil.putStickGameId(context, item.game_id);
					for(GameBean itemBean : groupList){
						itemBean.sortId = 0;
					}
					item.sortId = 1;
					Collections.sort(groupList);
					notifyDataSetChanged();
				}
				
			}

		});
		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final ChildHolder holder;
		if (convertView == null) {
			holder = new ChildHolder();
			// The child layout has a left and a right half whose inner widgets share ids, so each
			// lookup is scoped to its half. Cover heights and placeholders are set only at
			// inflation.
			convertView = inflater.inflate(R.layout.item_choiceness_child,null);
			holder.view = convertView.findViewById(R.id.layout_left);
			holder.iv_cover = (AsyncImageView) holder.view.findViewById(R.id.iv_cover);
			holder.tv_author = (TextView) holder.view.findViewById(R.id.tv_author);
			holder.tv_describe = (TextView) holder.view.findViewById(R.id.tv_describe);
			holder.iv_gender = (ImageView) holder.view.findViewById(R.id.iv_gender);
			holder.aiv_portrait = (RoundedImageView) holder.view.findViewById(R.id.aiv_portrait);
			holder.tv_playcount = (TextView) holder.view.findViewById(R.id.tv_playcount);
			ViewGroup.LayoutParams lp = holder.iv_cover.getLayoutParams();
			lp.height = height;
			holder.iv_cover.setLayoutParams(lp);
			holder.iv_cover.setImageResource(R.drawable.ic_small_video_default);
			holder.view_right = convertView.findViewById(R.id.layout_right);
			holder.iv_cover_right = (AsyncImageView) holder.view_right.findViewById(R.id.iv_cover);
			holder.tv_author_right = (TextView) holder.view_right.findViewById(R.id.tv_author);
			holder.tv_describe_right = (TextView) holder.view_right.findViewById(R.id.tv_describe);
			holder.iv_gender_right = (ImageView) holder.view_right.findViewById(R.id.iv_gender);
			holder.aiv_portrait_right = (RoundedImageView) holder.view_right.findViewById(R.id.aiv_portrait);
			holder.tv_playcount_right = (TextView) holder.view_right.findViewById(R.id.tv_playcount);
			lp = holder.iv_cover_right.getLayoutParams();
			lp.height = height;
			holder.iv_cover_right.setLayoutParams(lp);
			holder.iv_cover_right.setImageResource(R.drawable.ic_small_video_default);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		// Portraits are made visible again because a recycled row may have hidden them for a video
		// without an author.
		holder.aiv_portrait.setVisibility(View.VISIBLE);
		holder.aiv_portrait_right.setVisibility(View.VISIBLE);
		
		VideoBean item0 = null;
		VideoBean item1 = null;
		List<VideoBean> lists = (List<VideoBean>) getChild(groupPosition, childPosition);
		// A null list hides the whole row.
		if(lists == null) {
			convertView.setVisibility(View.GONE);
		} else {
			// Picks the pair for this row. With 5 videos, row 1 gives 3 < 5, so items 2 and 3; row
			// 2 gives 5 == 5, so only item 4, leaving the right half empty.
			if(childPosition*2+1 < lists.size()){
				item0 = lists.get(childPosition*2);
				item1 = lists.get(childPosition*2+1);
			} else if( childPosition*2+1 == lists.size() ){
				item0 = lists.get(childPosition*2);
				item1 = null;
			}
		}
		
		/**双数**/
		if(item0 != null){
			holder.view.setVisibility(View.VISIBLE);
			if( item0.author != null){
				holder.tv_author.setText(item0.author.nickname);
				// Gender 2 shows the girl icon; any other value shows the boy icon.
				if(item0.author.gender == 2){
					holder.iv_gender.setImageResource(R.drawable.ic_gender_girl);
				}else{
					holder.iv_gender.setImageResource(R.drawable.ic_gender_boy);
				}
				holder.aiv_portrait.setAsyncCacheImage(item0.author.photo, R.drawable.thumbnail_video);
			} else {
				// Without an author the text and icon are cleared and the portrait hidden with
				// INVISIBLE, so the layout keeps its space.
				holder.tv_author.setText("");
				holder.iv_gender.setImageDrawable(null);
				holder.aiv_portrait.setVisibility(View.INVISIBLE);
			}
			
			// Concatenating with an empty string turns title and vv into text whatever their
			// types.
			holder.tv_describe.setText(""+item0.title);
			holder.tv_playcount.setText(""+item0.vv);
			
			holder.iv_cover.setAsyncCacheImage(item0.cover, R.drawable.ic_small_video_default);
			// Rebinds the left half's clicks so they refer to this row's video and not one from a
			// recycled row.
			setListener(holder,item0,0);
			
		} else {
			// INVISIBLE rather than GONE keeps the half's space in the row.
			holder.view.setVisibility(View.INVISIBLE);
		}
		
		/**单数*/
		if(item1 != null ){
			holder.view.setVisibility(View.VISIBLE);
			holder.view_right.setVisibility(View.VISIBLE);
			if( item1.author != null){
				holder.tv_author_right.setText(item1.author.nickname);
				if(item1.author.gender == 2){
					holder.iv_gender_right.setImageResource(R.drawable.ic_gender_girl);
				}else{
					holder.iv_gender_right.setImageResource(R.drawable.ic_gender_boy);
				}
				holder.aiv_portrait_right.setAsyncCacheImage(item1.author.photo, R.drawable.thumbnail_video);
			} else {
				holder.tv_author_right.setText("");
				holder.iv_gender_right.setImageDrawable(null);
				holder.aiv_portrait_right.setVisibility(View.INVISIBLE);
			}
			
			holder.tv_describe_right.setText(""+item1.title);
			holder.tv_playcount_right.setText(""+item1.vv);
			
			holder.iv_cover_right.setAsyncCacheImage(item1.cover, R.drawable.ic_small_video_default);
			setListener(holder,item1,1);
			
		} else {
			// Hidden on the last row of an odd count; INVISIBLE keeps its space.
			holder.view_right.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	
	/**
	 * Its only work is the monitorListener call with the clicked view.
	 */
	View.OnClickListener tabOnclickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			List<Object> list = new ArrayList<>();
			list.add(v);
			MobileDispatcher.monitorListener(list, "com/selnomex/adapter/SubscriptionVideoAdapter$7", "onClick",
					"onClick(Landroid/view/View;)V");
		}
		
	};
	
	/**
	 * is0 selects the half: 0 binds the left cover and portrait, and any other value binds the
	 * right ones. A cover click opens VideoDetailsAty as a plugin activity with the video id and
	 * online flag. A portrait click opens PersonalHomepageAty through a plain startActivity.
	 */
	private void setListener(final ChildHolder holder, final VideoBean item,final int is0){
		/**双数**/
		if(is0 == 0) {
			holder.iv_cover.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<Object> list = new ArrayList<>();
					list.add(v);
					MobileDispatcher.monitorListener(list, "com/selnomex/adapter/SubscriptionVideoAdapter$3", "onClick",
							"onClick(Landroid/view/View;)V");
					/**做跳转*/
					WXIntent intent = new WXIntent(HomeAty.PACKAGE_NAME, VideoDetailsAty.class);
			        intent.putExtra("recordvideoId", item.video_id);
			        intent.putExtra("videoisonline", item.is_online);
			        ((BasePluginFragmentActivity) context).startPluginActivity(intent);
				}
			});
			
			holder.aiv_portrait.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<Object> list = new ArrayList<>();
					list.add(v);
					MobileDispatcher.monitorListener(list, "com/selnomex/adapter/SubscriptionVideoAdapter$4", "onClick",
							"onClick(Landroid/view/View;)V");
					Intent intent = new Intent(context, PersonalHomepageAty.class);
					// Sends an empty user id when the video has no author.
					intent.putExtra("UserId", item.author!=null? item.author.user_id : "");
					context.startActivity(intent);
				}
			});
			
		} else {
			/***单数*/
			holder.aiv_portrait_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<Object> list = new ArrayList<>();
					list.add(v);
					MobileDispatcher.monitorListener(list, "com/selnomex/adapter/SubscriptionVideoAdapter$5", "onClick",
							"onClick(Landroid/view/View;)V");
					Intent intent = new Intent(context, PersonalHomepageAty.class);
					intent.putExtra("UserId", item.author!=null? item.author.user_id : "");
					context.startActivity(intent);
				}
			});
			
			holder.iv_cover_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<Object> list = new ArrayList<>();
					list.add(v);
					MobileDispatcher.monitorListener(list, "com/selnomex/adapter/SubscriptionVideoAdapter$6", "onClick",
							"onClick(Landroid/view/View;)V");
					/**做跳转*/
					WXIntent intent = new WXIntent(HomeAty.PACKAGE_NAME, VideoDetailsAty.class);
			        intent.putExtra("recordvideoId", item.video_id);
			        intent.putExtra("videoisonline", item.is_online);
			        ((BasePluginFragmentActivity) context).startPluginActivity(intent);
				}
			});
		}

	}
	/**
	 * Cover width passed to the constructor.
	 */
	int width ;
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Group row widgets cached on the row's tag.
	 */
	static class GroupHolder {
		TextView tv_subscription_game_name;
		TextView tv_subscription_more;
		TextView tv_subscription_stick;
		View convertView;
		View view_line_bottom;
		View view_line_top;
	}

	
	/**
	 * Widgets without a suffix belong to the left half and those ending in _right to the right
	 * half.
	 */
	static class ChildHolder {
		AsyncImageView iv_cover;
		AsyncImageView iv_cover_right;
		TextView tv_describe;
		TextView tv_author;
		TextView tv_playcount;
		ImageView iv_gender;
		RoundedImageView aiv_portrait;
		View view;
		
		TextView tv_describe_right;
		TextView tv_author_right;
		TextView tv_playcount_right;
		ImageView iv_gender_right;
		RoundedImageView aiv_portrait_right;
		View view_right;
	}
}
