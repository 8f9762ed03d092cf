/*
 * Recycler holder for one sendable gift in a grid. It shows the gift image and a price or free
 * label, with selection and fullscreen styles. The item width is fixed in the constructor through
 * AbsListView layout params. An image listener turns the bitmap gray when the bound gift is free
 * with none left. update reloads content only when a different bean instance is bound, and
 * restyles only when a flag changes.
 */
package com.selnomex.adapter.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.androidex.widget.asyncimage.AsyncImageView;
import com.zendarel.yiyue.R;
import com.selnomex.bean.GiftSendBean;
import com.selnomex.util.ImageUitls;

public class GiftSendItem extends RecyclerView.ViewHolder {

	private boolean isSelected = false;
	private boolean isFullScreen = false;
	private AsyncImageView riv_image;
	private TextView tv_price;
	private FrameLayout fl_image;
	private GiftSendBean item;
	private int textColorFullScreenT;
	private int textColorFullScreenF;

	private View container;

	public static GiftSendItem getInstance(Context ctx, int width) {
		View itemView = View.inflate(ctx, R.layout.item_view_gift_send, null);
		return new GiftSendItem(itemView, width);
	}

	public GiftSendItem(View itemView, int width) {
		super(itemView);
		container = itemView;
		fl_image = (FrameLayout) container.findViewById(R.id.fl_image);
		riv_image = (AsyncImageView) container.findViewById(R.id.riv_image);
		tv_price = (TextView) container.findViewById(R.id.tv_price);
		// After getInstance's inflate with no parent the view has no params, so new width ×
		// WRAP_CONTENT params are created; existing params only have their width overwritten.
		AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) container.getLayoutParams();
		if(layoutParams == null){
			layoutParams = new AbsListView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
			container.setLayoutParams(layoutParams);
		}else{
			layoutParams.width = width;
		}
		// White text is used in fullscreen and the dark theme color otherwise, applied only when
		// the fullscreen flag changes.
		textColorFullScreenT = Color.WHITE;
		textColorFullScreenF = container.getContext().getResources()
				.getColor(R.color.main_color_dark_level2);

		riv_image
				.setImageListener(new AsyncImageView.ImageListener() {

					@Override
					public void onImageLocalPre(String url) {
					}

					@Override
					public Bitmap onImageLocalBitmap(String url, Bitmap bmp) {
						// This checks whichever bean is bound when the bitmap arrives, so a gift
						// with no free uses left is shown grayed through ImageUitls.getGrayBitmap.
						if (item != null && item.isFreeNone()) {
							bmp = ImageUitls.getGrayBitmap(bmp);
						}
						return bmp;
					}

					@Override
					public void onImageLocalCompleted(String url,
							boolean isSustae) {
					}

					@Override
					public void onImageRemotePre(String url, int downOrPlay) {
					}

					@Override
					public void onImageRemoteProgressUpdate(String url,
							int current) {
					}

					@Override
					public void onImageRemoteCompleted(String url,
							boolean isSustae) {
					}
				});
	}

	public void update(GiftSendBean item, boolean isSelected,
			boolean isFullscreen) {

		// Compared by reference, so rebinding the same instance after its fields change does not
		// refresh the image or label.
		if (this.item == null || this.item != item) {
			this.item = item;
			riv_image.setAsyncCacheImage(item.product_image,
					R.drawable.default_icon_small);
			// Free gifts show the free label while free_num is above zero and the "none left"
			// label at zero or below; paid gifts show credit_value, e.g. 10 shows "10".
			if (item.isFree()) {
				if (item.free_num > 0) {
					tv_price.setText(R.string._gift_free_text);
				} else {
					tv_price.setText(R.string._gift_free_none);
				}
			} else {
				tv_price.setText(String.valueOf(item.credit_value));
			}
		}

		// The cached flags start false, so a first non-fullscreen, unselected call leaves the
		// layout's own backgrounds and selection untouched.
		if (this.isFullScreen != isFullscreen) {
			this.isFullScreen = isFullscreen;
			int textColor = textColorFullScreenF;
			int bgRes = R.drawable.tran_click_bg_on_main_bg;
			int imbgRes = R.drawable.bg_gift_select_selector;
			if (this.isFullScreen) {
				textColor = textColorFullScreenT;
				imbgRes = R.drawable.bg_gift_select_selector_full;
				bgRes = R.drawable.tran_click_bg_on_colorfull_bg;
			}
			tv_price.setTextColor(textColor);
			fl_image.setBackgroundResource(imbgRes);
			container.setBackgroundResource(bgRes);
		}

		if (this.isSelected != isSelected) {
			this.isSelected = isSelected;
			// Selection is shown on the image frame, whose selector background was chosen by the
			// fullscreen branch above.
			fl_image.setSelected(isSelected);
		}
	}

	public void setOnClickListener(@Nullable View.OnClickListener l) {
		// The listener covers the whole item view, replacing any listener set earlier.
		container.setOnClickListener(l);
	}
}
