/*
 * Binds a list of UserBean entries to rows showing a rounded avatar and a nickname, and opens that
 * user's personal homepage as a plugin activity when the avatar is tapped. createConvertView
 * inflates a row and stores a PopularAnchorHolder in its tag. freshConvertView reads that holder
 * back and fills it for the item at the given position, so a row must come from createConvertView
 * before it is refreshed.
 */
package com.selnomex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.makeramen.RoundedImageView;
import com.zendarel.yiyue.R;
import com.selnomex.bean.UserBean;
import com.selnomex.ui.HomeAty;
import com.selnomex.ui.PersonalHomepageAty;
import com.velnerix.dynamicload.BasePluginFragmentActivity;
import com.velnerix.dynamicload.internal.WXIntent;

import java.util.ArrayList;
import java.util.List;

public class PopularAnchorAdapter extends BaseListAdapter<UserBean>{

	public PopularAnchorAdapter(Context ctx) {
		super(ctx);
	}

	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		PopularAnchorHolder holder = new PopularAnchorHolder();
		View convertView = View.inflate(ctx, R.layout.item_popularanchor, null);
		holder.riv_head_portrait = (RoundedImageView) convertView.findViewById(R.id.riv_head_portrait);
		holder.tv_author_name = (TextView) convertView.findViewById(R.id.tv_author_name);
		// The tag is the only link from a recycled row back to its views, and freshConvertView
		// casts it without checking.
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	protected void freshConvertView(int position, View convertView, ViewGroup parent) {
		PopularAnchorHolder holder = (PopularAnchorHolder) convertView.getTag();
		final UserBean item = getItem(position);
		
		holder.tv_author_name.setText(item.nickname + "");
		holder.riv_head_portrait.setAsyncCacheImage(item.photo, R.drawable.ic_default_head);
		// A new listener is attached on every refresh, so a recycled row opens the user it now
		// shows rather than the one it first held.
		holder.riv_head_portrait.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				List<Object> list = new ArrayList<>();
				list.add(view);
				MobileDispatcher.monitorListener(list, "com/selnomex/adapter/PopularAnchorAdapter$1", "onClick", "onClick(Landroid/view/View;)V");
    	    	WXIntent intent = new WXIntent(HomeAty.PACKAGE_NAME, PersonalHomepageAty.class);
    	    	intent.putExtra("UserId",item.user_id);
    	    	((BasePluginFragmentActivity)ctx).startPluginActivity(intent);
			}
		});
	}
	
	static class PopularAnchorHolder {
		RoundedImageView riv_head_portrait;
		TextView tv_author_name;
	}
}
