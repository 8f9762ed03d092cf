/*
 * Lists GameBean search results as rows with a logo, a cover, a description line and an optional
 * mark icon, and tapping a row opens that game's video list activity. createConvertView builds
 * rows with a GameModelHolder tag. freshConvertView fills them and reattaches the click listener
 * for the current item.
 */
package com.selnomex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidex.widget.asyncimage.AsyncImageView;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.makeramen.RoundedImageView;
import com.zendarel.yiyue.R;
import com.selnomex.bean.GameBean;
import com.selnomex.ui.GameDetailVideoListAty;
import com.selnomex.ui.HomeAty;
import com.velnerix.dynamicload.BasePluginFragmentActivity;
import com.velnerix.dynamicload.internal.WXIntent;

import java.util.ArrayList;
import java.util.List;

public class SearchGameListAdapter extends BaseListAdapter<GameBean>  {
	
	private Context mContext;
	public SearchGameListAdapter(Context ctx) {
		super(ctx);
		mContext = ctx;
	}

	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		GameModelHolder holder = new GameModelHolder();
		View convertView = View.inflate(ctx,R.layout.item_search_game,null);
		holder.search_game_logo = (RoundedImageView)convertView.findViewById(R.id.search_game_logo);
		holder.search_game_cover = (AsyncImageView)convertView.findViewById(R.id.search_game_cover);
		//本地预置默认图片
		holder.search_game_cover.setImageResource(R.drawable.ic_banner_default);
		holder.search_game_describe = (TextView)convertView.findViewById(R.id.search_game_describe);
		holder.iv_mark_sdk = (ImageView) convertView.findViewById(R.id.iv_mark_sdk);
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	protected void freshConvertView(int position, View convertView, ViewGroup parent) {
		GameModelHolder holder = (GameModelHolder) convertView.getTag();
		final GameBean item = getItem(position);
		
		holder.search_game_describe = (TextView)convertView.findViewById(R.id.search_game_describe);
		holder.search_game_logo.setAsyncCacheImage(item.icon);
		// The description is the name followed directly by the count text formatted from
		// video_count; no separator is added here.
		holder.search_game_describe.setText(item.name + mContext.getString(R.string.search_game_videos_count,item.video_count));
		holder.search_game_cover.setAsyncCacheImage(item.cover, R.drawable.ic_banner_default);
		
		
		// Visibility is set in both cases, so a recycled row never keeps the mark from its
		// previous game.
		holder.iv_mark_sdk.setVisibility(item.isShowMark()?View.VISIBLE:View.GONE);
		
		setListener(convertView,item,position);
	}

	private void setListener(View convertView,final GameBean item,int positon) {
		// The whole row is the click target, and the listener is replaced on each refresh so it
		// captures the current item.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				List<Object> list = new ArrayList<>();
				list.add(view);
				MobileDispatcher.monitorListener(list, "com/selnomex/adapter/SearchGameListAdapter$1", "onClick", "onClick(Landroid/view/View;)V");
				WXIntent intent = new WXIntent(HomeAty.PACKAGE_NAME,GameDetailVideoListAty.class);
				// The game id travels under the extra key videoItemID, and ctx must be a
				// BasePluginFragmentActivity for the cast below.
				intent.putExtra("videoItemID", item.game_id);
				((BasePluginFragmentActivity)ctx).startPluginActivity(intent);
			}
		});
	}

	static class GameModelHolder {
		RoundedImageView search_game_logo;
		AsyncImageView search_game_cover;
		TextView search_game_describe;
		ImageView iv_mark_sdk;
	}
}
