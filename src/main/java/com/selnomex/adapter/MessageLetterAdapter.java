/*
 * Renders one private-letter conversation as chat bubbles from a list of MessageLetterBean. A row
 * shows a date header only when Utility.isNeedShowTime4Letter says enough time separates it from
 * the previous row. Type 1 letters are laid out as received (left side, partner's photo); every
 * other type is laid out as sent (right side, the current user's logo) with a send-state
 * indicator. Taps on the failure icon go to an OnFailureClickListener set by the caller, and
 * long-pressing a bubble copies its text.
 */
package com.selnomex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.makeramen.RoundedImageView;
import com.zendarel.yiyue.R;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.MessageLetterBean;
import com.selnomex.ui.PersonalHomepageAty;
import com.selnomex.util.CommonUnity;
import com.selnomex.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 私信邮件详情
 * 
 */
public class MessageLetterAdapter extends BaseListAdapter<MessageLetterBean> {
	/**
	 * Both text colors are resolved once in the constructor and reused on every bind.
	 */
	private final int TEXT_COLOR_RECEIVE;
	private final int TEXT_COLOR_SEND;
	private OnFailureClickListener mOnFailureClickListener;

	public MessageLetterAdapter(Context ctx) {
		super(ctx);
		TEXT_COLOR_RECEIVE = ctx.getResources().getColor(R.color.main_color_dark_level1);
		TEXT_COLOR_SEND = ctx.getResources().getColor(R.color.main_color_white);
	}
	
	public void setOnFailureClickListener(OnFailureClickListener listener) {
		mOnFailureClickListener = listener;
	}
	
	/**
	 * Callback for tapping the failure icon on a sent letter; it receives that row's bean.
	 */
	public static interface OnFailureClickListener {
		public void OnClick(MessageLetterBean msgBean);
	}

	@Override
	public void setDatas(List<MessageLetterBean> arrayList) { // 非空时直接赋值
		if (arrayList == null) {
			super.setDatas(arrayList);
		} else {
			this.arrayList = arrayList;
		}
	}

	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View convertView = View.inflate(ctx, R.layout.item_message_letter, null);

		holder.aiv_portrait = (RoundedImageView) convertView
				.findViewById(R.id.aiv_portrait);
		holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
		holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
		holder.iv_failure = (ImageView) convertView.findViewById(R.id.iv_failure);
		holder.pb_loading = (ProgressBar) convertView.findViewById(R.id.pb_loading);

		convertView.setTag(holder);
		return convertView;
	}

	@Override
	protected void freshConvertView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		final MessageLetterBean item = getItem(position);
		if (item != null) {
			boolean isNeedShowTime;
			// The first row always shows its date; later rows compare their create_at with the
			// previous row's.
			if (position - 1 < 0) {
				isNeedShowTime = true;
			} else {
				isNeedShowTime = Utility.isNeedShowTime4Letter(item.create_at,
						getItem(position - 1).create_at);
			}
			if (isNeedShowTime) {
				holder.tv_date.setVisibility(View.VISIBLE);
				holder.tv_date.setText(Utility.getMessageDate4Show(item.create_at));
			} else {
				holder.tv_date.setVisibility(View.GONE);
			}
			holder.tv_content.setText(item.content);

			// 设置不同类型适配
			int failureVis = View.GONE;
			int loadingVis = View.GONE;
			// Both branches set every alignment rule, text color, background and portrait, because
			// a recycled row may last have been bound to the other kind. ALIGN_PARENT_RIGHT with 0
			// removes the rule and -1 sets it.
			if (item.type == 1) {// 收到的私信
				holder.tv_content.setTextColor(TEXT_COLOR_RECEIVE);
				holder.tv_content.setBackgroundResource(R.drawable.bg_message_receive);
				holder.aiv_portrait.setAsyncCacheImage(item.getTarget().photo,
						R.drawable.ic_default_head);
				((RelativeLayout.LayoutParams) holder.tv_content.getLayoutParams()).addRule(
						RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				((RelativeLayout.LayoutParams) holder.aiv_portrait.getLayoutParams()).addRule(
						RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				// Only received letters make the portrait open the partner's homepage, using
				// item.getTargetId().
				holder.aiv_portrait.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						List<Object> list = new ArrayList<>();
						list.add(v);
						MobileDispatcher.monitorListener(list, "com/selnomex/adapter/MessageLetterAdapter$1", "onClick",
								"onClick(Landroid/view/View;)V");
						PersonalHomepageAty.startPersonalHomepageAty(ctx,
								item.getTargetId());
					}
				});
			} else {
				holder.tv_content.setTextColor(TEXT_COLOR_SEND);
				holder.tv_content.setBackgroundResource(R.drawable.bg_message_send);
				holder.aiv_portrait.setAsyncCacheImage(UserCenter.user().logo,
						R.drawable.ic_default_head);
				((RelativeLayout.LayoutParams) holder.tv_content.getLayoutParams()).addRule(
						RelativeLayout.ALIGN_PARENT_RIGHT, -1);
				((RelativeLayout.LayoutParams) holder.aiv_portrait.getLayoutParams()).addRule(
						RelativeLayout.ALIGN_PARENT_RIGHT, -1);
				// state_send 2 shows the failure icon and 3 shows the progress bar; any other
				// value shows neither.
				switch (item.state_send) {
				case 2:// 发送失败
					failureVis = View.VISIBLE;
					break;
				case 3:// 发送中
					loadingVis = View.VISIBLE;
					break;
				}
				// Clearing the listener stops a recycled row from opening a partner's homepage
				// when the user's own portrait is tapped.
				holder.aiv_portrait.setOnClickListener(null);
			}

			holder.iv_failure.setVisibility(failureVis);
			holder.pb_loading.setVisibility(loadingVis);
			// The failure listener is attached only while the icon is visible, and it does nothing
			// if no OnFailureClickListener was set.
			if (failureVis == View.VISIBLE) {
				holder.iv_failure.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						List<Object> list = new ArrayList<>();
						list.add(v);
						MobileDispatcher.monitorListener(list, "com/selnomex/adapter/MessageLetterAdapter$2", "onClick",
								"onClick(Landroid/view/View;)V");
						if (mOnFailureClickListener != null) {
							mOnFailureClickListener.OnClick(item);
						}
					}
				});
			}
			
			holder.tv_content.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View view) {
					List<Object> list = new ArrayList<>();
					list.add(view);
					MobileDispatcher.monitorListener(list, "com/selnomex/adapter/MessageLetterAdapter$3", "onLongClick",
							"onLongClick(Landroid/view/View;)Z");
					Utility.copyToClipboard(view.getContext(), holder.tv_content.getText());
					CommonUnity.showToast(
							view.getContext(),
							R.string._message_letter_copy_clipboard);
					// Returning false reports the long press as not consumed.
					return false;
				}
			});
		}
	}

	static class ViewHolder {
		RoundedImageView aiv_portrait;
		TextView tv_date;
		TextView tv_content;
		ImageView iv_failure;
		ProgressBar pb_loading;
	}

}
