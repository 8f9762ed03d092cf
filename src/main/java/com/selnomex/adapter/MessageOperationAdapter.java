/*
 * Shows operation messages, each with the operator's name, photo and date, plus either a video
 * cover or the related comment text. Tapping the photo opens that operator's homepage through the
 * plugin activity host, so the adapter's Context must be a BasePluginFragmentActivity.
 */
package com.selnomex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.makeramen.RoundedImageView;
import com.zendarel.yiyue.R;
import com.selnomex.bean.MessageOperationBean;
import com.selnomex.ui.HomeAty;
import com.selnomex.ui.PersonalHomepageAty;
import com.selnomex.util.Utility;
import com.velnerix.dynamicload.BasePluginFragmentActivity;
import com.velnerix.dynamicload.internal.WXIntent;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心--》运营adapter
 */
public class MessageOperationAdapter extends BaseListAdapter<MessageOperationBean> {

	public MessageOperationAdapter(Context ctx) {
		super(ctx);
	}

	@Override
	public void setDatas(List<MessageOperationBean> arrayList) { // 运营消息直接赋值即可
		if (arrayList == null) {
			super.setDatas(arrayList);
		} else {
			this.arrayList = arrayList;
		}
	}

	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View convertView = View.inflate(ctx, R.layout.item_message_operation, null);

		holder.aiv_portrait = (RoundedImageView) convertView
				.findViewById(R.id.aiv_portrait);
		holder.aiv_image = (RoundedImageView) convertView.findViewById(R.id.aiv_image);
		holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		holder.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
		holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
		holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);

		convertView.setTag(holder);
		return convertView;
	}

	@Override
	protected void freshConvertView(int position, View convertView, ViewGroup parent) {
		// Rows whose item is null are left showing whatever the view was last bound to.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		final MessageOperationBean item = getItem(position);
		if (item != null) {
			holder.tv_title.setText(item.operator.nickname);
			// The description text comes from Utility.getOperationDes applied to the whole message
			// bean.
			holder.tv_des.setText(Utility.getOperationDes(item));
			holder.tv_date.setText(Utility.getMessageDate4Show(item.create_at));
			holder.aiv_portrait.setAsyncCacheImage(item.operator.photo, R.drawable.ic_default_head);
			holder.aiv_portrait.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					List<Object> list = new ArrayList<>();
					list.add(v);
					MobileDispatcher.monitorListener(list, "com/selnomex/adapter/MessageOperationAdapter$1", "onClick",
							"onClick(Landroid/view/View;)V");
					// The target user's id travels under the extra key "UserId".
					WXIntent wxIntent = new WXIntent(HomeAty.PACKAGE_NAME, PersonalHomepageAty.class);
					wxIntent.putExtra("UserId", item.operator.user_id);
					((BasePluginFragmentActivity) ctx).startPluginActivity(wxIntent);
				}
			});

			// ctype must be non-null. "video" rows show the cover from getObj(), falling back to
			// the game default image; every other ctype shows getObj().content as comment text.
			// Both views' visibility is set on every bind because rows are recycled.
			if (item.ctype.equals("video")) {
				holder.aiv_image.setVisibility(View.VISIBLE);
				holder.tv_comment.setVisibility(View.GONE);
				//关联视频的图片
				holder.aiv_image.setAsyncCacheImage(item.getObj().cover,
						R.drawable.ic_game_default);
			} else {
				holder.aiv_image.setVisibility(View.GONE);
				holder.tv_comment.setVisibility(View.VISIBLE);
				//关联评论的内容
				holder.tv_comment.setText(item.getObj().content);
			}
		}
	}

	static class ViewHolder {
		RoundedImageView aiv_portrait;
		RoundedImageView aiv_image;
		TextView tv_title;
		TextView tv_date;
		TextView tv_des;
		TextView tv_comment;
	}

}
