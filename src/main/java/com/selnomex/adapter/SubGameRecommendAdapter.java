/*
 * Shows recommended games as checkable rows and keeps the chosen game ids in selectIds, which
 * getSelectedIds joins into one string. setDatas preselects the first half of the games on the
 * first load. freshConvertView sets each checkbox from selectIds, and a row click toggles both the
 * id and its checkbox.
 */
package com.selnomex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.makeramen.RoundedImageView;
import com.zendarel.yiyue.R;
import com.selnomex.bean.GameBean;

import java.util.ArrayList;
import java.util.List;

public class SubGameRecommendAdapter extends BaseListAdapter<GameBean> {
	private ArrayList<String> selectIds = new ArrayList<>();
	
	public SubGameRecommendAdapter(Context ctx) {
		super(ctx);
	}
	
	@Override
	public void setDatas(List<GameBean> datas) {
		// A null list goes through the base setter, while a non-null list is stored directly into
		// arrayList.
		if (datas==null) {
			super.setDatas(datas);
		}else {
			// 首次加载时默认选中前一半
			if (getCount()<=0&&selectIds.isEmpty()&&!datas.isEmpty()) {
				int initSelectLen = datas.size()/2;
				for (GameBean bean : datas) {
					if (selectIds.size()>=initSelectLen) {
						break;
					}
					selectIds.add(bean.game_id);
				}
			}
			arrayList = datas;
		}
	}

	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		GameHolder holder = new GameHolder();
		View convertView = View.inflate(ctx, R.layout.item_sub_game_recommend,null);
		holder.iv_game_cover = (RoundedImageView)convertView.findViewById(R.id.iv_game_cover);
		holder.iv_game_cover.setImageResource(R.drawable.ic_interest_default);
		holder.tv_gamename = (TextView)convertView.findViewById(R.id.tv_gamename);
		holder.iv_mark_sdk = (ImageView) convertView.findViewById(R.id.iv_mark_sdk);
		holder.cb_select = (CheckBox)convertView.findViewById(R.id.cb_select);
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	protected void freshConvertView(int position,View convertView, ViewGroup parent) {
		final GameHolder holder = (GameHolder)convertView.getTag();
		final GameBean item = getItem(position);
		
		holder.tv_gamename.setText(item.name);
		holder.iv_game_cover.setAsyncCacheImage(item.icon,R.drawable.ic_interest_default);
		holder.iv_mark_sdk.setVisibility(item.isShowMark()?View.VISIBLE:View.GONE);
		holder.cb_select.setChecked(selectIds.contains(item.game_id));
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				List<Object> list = new ArrayList<>();
				list.add(view);
				MobileDispatcher.monitorListener(list, "com/selnomex/adapter/SubGameRecommendAdapter$1", "onClick", "onClick(Landroid/view/View;)V");
				// selectIds decides the state, and the checkbox is updated directly instead of
				// redrawing the list.
				if (selectIds.contains(item.game_id)) {
					selectIds.remove(item.game_id);
					holder.cb_select.setChecked(false);
				}else {
					selectIds.add(item.game_id);
					holder.cb_select.setChecked(true);
				}
			}
		});
	}
	
	/**
	 * Returns the selected ids comma-joined in selection order, or null when none are selected.
	 * Example: ids 12 and 34 build ",12,34", and substring(1) drops the leading comma to give
	 * "12,34".
	 */
	public String getSelectedIds() {
		String gameIds = null;
		if (!selectIds.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (String gameId : selectIds) {
				sb.append(",");
				sb.append(gameId);
			}
			gameIds = sb.substring(1);
		}
		return gameIds;
	}

	static class GameHolder {
		RoundedImageView iv_game_cover;
		TextView tv_gamename;
		ImageView iv_mark_sdk;
		CheckBox cb_select;
	}
}
