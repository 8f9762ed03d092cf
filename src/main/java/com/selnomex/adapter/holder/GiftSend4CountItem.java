/*
 * Recycler holder for one gift-count option. update applies the text, the selected state and the
 * fullscreen styling, each only when it differs from the cached value, so repeated binds make no
 * redundant view calls. Two color state lists, for normal and fullscreen, are loaded once in the
 * constructor.
 */
package com.selnomex.adapter.holder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zendarel.yiyue.R;

public class GiftSend4CountItem extends RecyclerView.ViewHolder {

	private TextView tv_count;
	/**
	 * Compared by reference, so a different CharSequence with equal content is still set again.
	 */
	private CharSequence text;
	private boolean isSelected = false;
	/**
	 * Because this starts false, a first call with isFullscreen false applies no color or
	 * background and leaves the layout's own styling.
	 */
	private boolean isFullScreen = false;
	private View container;
	private ColorStateList textColorFullScreenF;
	private ColorStateList textColorFullScreenT;

	public static GiftSend4CountItem getInstance(Context ctx) {
		View itemView = View.inflate(ctx, R.layout.item_pop_gift_count, null);
		return new GiftSend4CountItem(itemView);
	}

	public GiftSend4CountItem(View itemView) {
		super(itemView);
		container = itemView;
		tv_count = (TextView) itemView.findViewById(R.id.tv_count);
		textColorFullScreenF = container.getResources().getColorStateList(
				R.color.text_color_gift_count_selector);
		textColorFullScreenT = container.getResources().getColorStateList(
				R.color.text_color_gift_count_selector_full);
	}

	public void update(CharSequence count, boolean isSelected,
			boolean isFullscreen) {
		if (text == null || text != count) {
			text = count;
			tv_count.setText(count);
		}

		if (this.isSelected != isSelected) {
			this.isSelected = isSelected;
			tv_count.setSelected(isSelected);
		}

		if (this.isFullScreen != isFullscreen) {
			this.isFullScreen = isFullscreen;
			// The normal color and background are the defaults and are swapped for the fullscreen
			// pair when needed.
			ColorStateList textColor = textColorFullScreenF;
			int bgRes = R.drawable.tran_click_bg_on_main_bg;
			if (this.isFullScreen) {
				textColor = textColorFullScreenT;
				bgRes = R.drawable.tran_click_bg_on_colorfull_bg;
			}
			tv_count.setTextColor(textColor);
			container.setBackgroundResource(bgRes);
		}
	}

	public void setOnClickListener(@Nullable View.OnClickListener l) {
		// The listener goes on tv_count, not on the item root, so only taps on the text trigger
		// it.
		tv_count.setOnClickListener(l);
	}
}
