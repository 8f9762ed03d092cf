/*
 * Shows subscribed games as a list of round icons with names, and opens a game's detail video list
 * when its icon is tapped. createConvertView inflates a row and stores its holder in the view tag.
 * freshConvertView reads that tag back to bind the game at the given position, so it relies on
 * rows made by createConvertView.
 */
package com.selnomex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

public class Channel_SubscribeGameAdapter extends BaseListAdapter<GameBean> {

	public Channel_SubscribeGameAdapter(Context ctx) {
		super(ctx);
	}

	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		PopularAnchorHolder holder = new PopularAnchorHolder();
		View convertView = View.inflate(ctx, R.layout.item_subscribegame, null);
		holder.riv_head_portrait = (RoundedImageView) convertView.findViewById(R.id.riv_head_portrait);
		holder.tv_author_name = (TextView) convertView.findViewById(R.id.tv_author_name);
		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * A new click listener is set on each bind so it captures the current item; the default head
	 * drawable shows until the icon loads.
	 */
	@Override
	protected void freshConvertView(int position, View convertView, ViewGroup parent) {
		PopularAnchorHolder holder = (PopularAnchorHolder) convertView.getTag();
		final GameBean item = getItem(position);
		holder.tv_author_name.setText("" + item.name);
		holder.riv_head_portrait.setAsyncCacheImage(item.icon,R.drawable.ic_default_head);
		holder.riv_head_portrait.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<Object>();
				list.add(v);
				MobileDispatcher.monitorListener(list, "com/selnomex/adapter/Channel_SubscribeGameAdapter$1", "onClick",
						"onClick(Landroid/view/View;)V");
				// Passes the game's game_id under the key videoItemID. ctx must be a
				// BasePluginFragmentActivity, because it is cast to start the plugin activity.
				WXIntent wxIntent = new WXIntent(HomeAty.PACKAGE_NAME, GameDetailVideoListAty.class);
				wxIntent.putExtra("videoItemID", item.game_id);
				((BasePluginFragmentActivity) ctx).startPluginActivity(wxIntent);
			}
		});
	}

	/**
	 * Caches the two views, looked up once per row.
	 */
	static class PopularAnchorHolder {
		RoundedImageView riv_head_portrait;
		TextView tv_author_name;
	}

}
