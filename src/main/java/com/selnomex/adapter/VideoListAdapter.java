/*
 * Lays out a list of video items two per row. Each adapter row takes a pair of consecutive items
 * and hands them to a VideoSmallItem holder, along with a shared cell height and the delete-mode
 * flag. The display flags are read only when a row view is created, while the delete flag is also
 * passed on every refresh.
 */
package com.selnomex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.zendarel.yiyue.R;
import com.selnomex.adapter.holder.VideoCellSmall;
import com.selnomex.adapter.holder.VideoSmallItem;
import com.selnomex.bean.BaseVideoItem;
import com.selnomex.util.AndroidUtils;

public class VideoListAdapter<T extends BaseVideoItem> extends BaseListAdapter<T> {
	
	protected boolean isNeedDelete=false;
	protected VideoCellSmall.OnDeleteClickListener deleteClickListener;
	/**
	 * Read only in createConvertView, so changing this or showFollowing affects rows inflated
	 * afterwards, not ones already built. Neither setter refreshes the list.
	 */
	protected boolean showGameName = false;
	protected boolean showFollowing = false;
	private int height;
	
	public void setShowGameName(boolean showGameName){
		this.showGameName = showGameName;
	}
	
	public void setShowFollowing(boolean showFollowing){
		this.showFollowing = showFollowing;
	}
	
	public void setIsNeedDelete(boolean isNeedDelete){
		this.isNeedDelete = isNeedDelete;
		notifyDataSetChanged();
	}
	
	public void setDeleteClickListener(VideoCellSmall.OnDeleteClickListener deleteClickListener) {
		this.deleteClickListener = deleteClickListener;
	}

	public VideoListAdapter(Context ctx, int parentWidth) {
		this(ctx, parentWidth, false, null);
	}
	
	public VideoListAdapter(Context ctx, int parentWidth, boolean isNeedDelete,
			VideoCellSmall.OnDeleteClickListener deleteClickListener) {
		super(ctx);
		// Cell height for a 16:9 thumbnail in half the width left after 13dp on each side, using
		// integer math. If dip2px returns 78 and parentWidth is 1080, then (1080-78)/2 = 501 and
		// 501*9/16 = 281.
		height = (parentWidth - AndroidUtils.dip2px(ctx, 13*2))/2 * 9 /16;
		this.isNeedDelete = isNeedDelete;
		this.deleteClickListener = deleteClickListener;
	}

	@Override
	public int getCount() {
		// Rows hold two items, so an odd count rounds up: 5 items give 3 rows, and the last row
		// has one item.
		return getList() == null ? 0 :((getList().size() % 2) == 0 ? getList().size() / 2 : getList().size() / 2 + 1);
	}

	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		View convertView = View.inflate(ctx, R.layout.item_choiceness_child, null);
		convertView.setBackgroundColor(Color.WHITE);
		
		VideoSmallItem videoSmallItem = new VideoSmallItem(convertView, isNeedDelete, height, deleteClickListener);	
		videoSmallItem.setShowGameName(showGameName);
		videoSmallItem.setShowFollowing(showFollowing);
		convertView.setTag(videoSmallItem);
		return convertView;
	}

	@Override
	protected void freshConvertView(int position, View convertView, ViewGroup parent) {
		VideoSmallItem holder = (VideoSmallItem) convertView.getTag();
		if( getList() == null ){
			holder.container.setVisibility(View.GONE);
		}else{
			BaseVideoItem[] beans = new BaseVideoItem[2];
			// With 5 items, row 2 reads index 4; index 5 fails the size check, so beans[1] stays
			// null.
			beans[0] =  getList().get(position * 2);
			if ((position * 2 + 1) < getList().size()) {
				beans[1] =  getList().get(position * 2 + 1);				
			}
			
			holder.update(beans, isNeedDelete);
		}
	}
	
	
	public boolean isNeedDelete() {
		return isNeedDelete;
	}
}
