/*
 * A plain BaseAdapter over a GameBeanSF list supplied through setGames, which renders each row
 * with a GameViewHoldler that is also told whether the row is the first.
 */
package com.selnomex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zendarel.yiyue.R;
import com.selnomex.adapter.holder.GameViewHoldler;
import com.selnomex.bean.GameBeanSF;

import java.util.ArrayList;

public class SFGameAdapter extends BaseAdapter {
	private ArrayList<GameBeanSF> games = null;
	private Context context;
	
	public SFGameAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return games == null ? 0 : games.size();
	}

	@Override
	public GameBeanSF getItem(int position) {
		return games.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GameViewHoldler viewHolder = null;
		// The recycled branch expects the tag to hold a GameViewHoldler; this method never sets
		// it, so the holder's constructor must store itself there.
		if(convertView == null){
			convertView = View.inflate(context, R.layout.item_game_sf, null);
			viewHolder = new GameViewHoldler(convertView);
		}else{
			viewHolder = (GameViewHoldler)convertView.getTag();
		}
		final GameBeanSF game = getItem(position);
		viewHolder.update(game,position == 0);
		return convertView;
	}
	
	public void setGames(ArrayList<GameBeanSF> games){
		// The list is kept by reference, not copied; passing null empties the view through
		// getCount.
		this.games = games;
		notifyDataSetChanged();
	}
}
