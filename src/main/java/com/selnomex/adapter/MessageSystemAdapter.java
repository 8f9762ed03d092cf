/*
 * Lists system messages as cards with a title, text, date, an optional image and an optional link.
 * Images load through ImageLoader, and the image view's tag remembers which URL finished loading
 * so a rebound row can show it at once. On completion the image height is scaled to the card width
 * held in imageWidth. A non-empty link makes the card tappable, opening the WXIntent that
 * CommandUtils.parseCommand builds from it, and long-pressing the text copies it.
 */
package com.selnomex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.selnomex.bean.MessageSystemBean;
import com.selnomex.util.AndroidUtils;
import com.selnomex.util.CommandUtils;
import com.selnomex.util.CommonUnity;
import com.selnomex.util.StringUtils;
import com.selnomex.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.velnerix.dynamicload.BasePluginFragmentActivity;
import com.velnerix.dynamicload.internal.WXIntent;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心--》系统消息adapter
 * 
 */
public class MessageSystemAdapter extends BaseListAdapter<MessageSystemBean> {
	/**
	 * Display width for images: the screen width less 40dp, fixed at construction.
	 */
	private int imageWidth;

	public MessageSystemAdapter(Context ctx) {
		super(ctx);
		imageWidth = AndroidUtils.getScreenWidth(ctx) - AndroidUtils.dip2px(ctx, 40);
	}

	@Override
	public void setDatas(List<MessageSystemBean> arrayList) { // 非空时直接赋值
		if (arrayList == null) {
			super.setDatas(arrayList);
		} else {
			this.arrayList = arrayList;
		}
	}

	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View convertView = View.inflate(ctx, R.layout.item_message_system, null);

		holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
		holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
		holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
		holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);

		convertView.setTag(holder);
		return convertView;
	}

	@Override
	protected void freshConvertView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		final MessageSystemBean item = getItem(position);
		if (item != null) {
			holder.tv_title.setText(item.title);
			holder.tv_content.setText(item.content);
			holder.tv_date.setText(Utility.getMessageDate4Show(item.create_at));

			// The image starts hidden on every bind and is shown only once it is known to be
			// loaded for this item's URL.
			holder.iv_image.setVisibility(View.GONE);
			if (!StringUtils.isEmpty(item.image)) {
				// tag中记录已加载完成的图片地址
				if (holder.iv_image.getTag() != null
						&& holder.iv_image.getTag().equals(item.image)) {
					holder.iv_image.setVisibility(View.VISIBLE);
				} else {
					// Clearing the tag first means an older URL cannot pass the check above while
					// the new image loads.
					holder.iv_image.setTag(null);

					ImageLoader.getInstance().displayImage(item.image,
							holder.iv_image, new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri, View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri, View view,
										FailReason failReason) {
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									// The URL is checked before the tag is set and the height is
									// scaled. Example: imageWidth 680px and a 400x200 bitmap give
									// a rate of 0.5 and a height of 340px.
									if (!StringUtils.isEmpty(item.image)
											&& imageUri.equals(item.image)) {
										holder.iv_image.setTag(item.image);
										float rate = ((float) loadedImage.getHeight() / (float) loadedImage
												.getWidth());
										int height = (int) (imageWidth * rate);
										holder.iv_image.getLayoutParams().height = height;

										holder.iv_image
												.setVisibility(View.VISIBLE);
									}
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {
								}
							});
				}
			}

			// Cards without a link get the other background and lose any listener left from a
			// previous binding.
			if (StringUtils.isEmpty(item.link)) {
				holder.ll_content.setBackgroundResource(R.drawable.bg_white_round_big_n);
				holder.ll_content.setOnClickListener(null);
			} else {
				holder.ll_content.setBackgroundResource(R.drawable.bg_white_round_big);
				holder.ll_content.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						List<Object> list = new ArrayList<>();
						list.add(v);
						MobileDispatcher.monitorListener(list, "com/selnomex/adapter/MessageSystemAdapter$2", "onClick",
								"onClick(Landroid/view/View;)V");
						// 跳转到指定页面
						WXIntent intent = CommandUtils.parseCommand(item.link);
						// A link that parses to null does nothing, and ctx must be a
						// BasePluginFragmentActivity for the cast.
						if (intent != null) {
							((BasePluginFragmentActivity) ctx).startPluginActivity(intent);
						}
					}
				});
			}

			// Long-press copies the displayed content and shows the same copy toast the letter
			// screen uses; returning false leaves the event unconsumed.
			holder.tv_content.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View view) {
					List<Object> list = new ArrayList<>();
					list.add(view);
					MobileDispatcher.monitorListener(list, "com/selnomex/adapter/MessageSystemAdapter$3", "onLongClick",
							"onLongClick(Landroid/view/View;)Z");
					Utility.copyToClipboard(view.getContext(), holder.tv_content.getText());
					CommonUnity.showToast(
							view.getContext(),
							R.string._message_letter_copy_clipboard);
					return false;
				}
			});
		}
	}

	static class ViewHolder {
		LinearLayout ll_content;
		ImageView iv_image;
		TextView tv_title;
		TextView tv_date;
		TextView tv_content;
	}

}
