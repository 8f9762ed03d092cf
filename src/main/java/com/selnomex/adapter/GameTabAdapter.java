/*
 * Binds GameBean items into a RecyclerView, creating each GameTabItem from the parent's context
 * and updating it with the item at its position. The list is kept by reference, so the caller's
 * changes appear only after it notifies the adapter.
 */
package com.selnomex.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.selnomex.adapter.holder.GameTabItem;
import com.selnomex.bean.GameBean;

import java.util.List;

/**
 * 游戏标签的适配器
 */
public class GameTabAdapter extends RecyclerView.Adapter<GameTabItem> {
    private List<GameBean> gameList;
    public GameTabAdapter(List<GameBean> list) {
        this.gameList = list;
    }

    @Override
    public GameTabItem onCreateViewHolder(ViewGroup parent, int viewType) {
        return GameTabItem.getInstance(parent.getContext());
    }

    @Override
    public void onBindViewHolder(GameTabItem holder, int position) {
        GameBean gb = this.gameList.get(position);
        holder.update(gb);
    }

    @Override
    public int getItemCount() {
        return gameList != null ? gameList.size() : 0;
    }
}
