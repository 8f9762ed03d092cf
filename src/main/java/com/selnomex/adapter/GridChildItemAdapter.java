/*
 * Shows GameBean entries as grid cells whose cover is sized to the width and height given to the
 * constructor. createConvertView inflates the cell, sets the cover size once and stores the
 * looked-up views in a GameHolder tag. freshConvertView reuses that holder to set the name, cover
 * and mark, and attaches a click listener that opens GameDetailVideoListAty for the game.
 * isShowCover chooses the large cover over the icon when the game has one.
 */
package com.selnomex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.makeramen.RoundedImageView;
import com.zendarel.yiyue.R;
import com.selnomex.bean.GameBean;
import com.selnomex.ui.GameDetailVideoListAty;

import java.util.ArrayList;
import java.util.List;

public class GridChildItemAdapter extends BaseListAdapter<GameBean> {
	private int mHeight, mWidth;
    private boolean isShowCover;
	public GridChildItemAdapter(Context ctx, int width, int height, boolean isShowCover) {
		super(ctx);
		mHeight = height;
		mWidth = width;
        this.isShowCover = isShowCover;
	}

	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		GameHolder holder = new GameHolder();
		View convertView = View.inflate(ctx, R.layout.item_grid_child_item,
				null);
		holder.iv_game_cover = (RoundedImageView) convertView.findViewById(R.id.iv_game_cover);
		holder.tv_gamename = (TextView) convertView.findViewById(R.id.tv_gamename);
		holder.iv_mark_sdk = (ImageView) convertView.findViewById(R.id.iv_mark_sdk);
		// The size is applied only when the cell is created, so every recycled cell keeps the
		// constructor's dimensions.
		ViewGroup.LayoutParams layoutParams = holder.iv_game_cover.getLayoutParams();
		layoutParams.width = mWidth;
		layoutParams.height = mHeight;
		holder.iv_game_cover.setLayoutParams(layoutParams);
		// A placeholder is shown until the first bind starts loading an image.
		holder.iv_game_cover.setImageResource(R.drawable.ic_all_game_default);
		convertView.setTag(holder);

		return convertView;
	}

	@Override
	protected void freshConvertView(int position, View convertView,
			ViewGroup parent) {
		GameHolder holder = (GameHolder) convertView.getTag();
		final GameBean item = getItem(position);
		holder.tv_gamename.setText(item.name);
        // Uses big_icon only when covers are enabled and the game has one; otherwise it uses icon,
        // with a different default drawable.
        if(isShowCover && !TextUtils.isEmpty(item.big_icon)) {
            holder.iv_game_cover.setAsyncCacheImage(item.big_icon,
                    R.drawable.ic_all_game_default);
        } else {
            holder.iv_game_cover.setAsyncCacheImage(item.icon,
                    R.drawable.ic_big_game_default);
        }
		// Visibility is set both ways on each bind, so a recycled cell never keeps the previous
		// game's mark.
		holder.iv_mark_sdk.setVisibility(item.isShowMark()?View.VISIBLE:View.GONE);

		// The listener is replaced on each bind, so the captured item is the game now shown in
		// this cell.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View aview) {
				List<Object> list = new ArrayList<>();
				list.add(aview);
				MobileDispatcher.monitorListener(list, "com/selnomex/adapter/GridChildItemAdapter$1", "onClick",
						"onClick(Landroid/view/View;)V");
				GameDetailVideoListAty.startGameDetailVideoListAty(ctx,item.game_id, item.gameTagInternal);
			}
		});
	}

	/**
	 * Holds the three looked-up views so findViewById runs only once for each inflated cell.
	 */
	static class GameHolder {

		RoundedImageView iv_game_cover;
		TextView tv_gamename;
		ImageView iv_mark_sdk;
	}
}
