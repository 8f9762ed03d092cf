/*
 * Shows count options from a String array in a RecyclerView, marking the item at selectedPosition
 * and styling every item for full-screen or not. Clicks go to an AdapterView.OnItemClickListener
 * with the position and item id, but the adapter does not move the selection itself. The caller
 * moves it through setSelectedPosition, which redraws only the old and new items.
 */
package com.selnomex.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnomex.adapter.holder.GiftSend4CountItem;

import java.util.ArrayList;
import java.util.List;

public class GiftSend4CountAdapter extends RecyclerView.Adapter<GiftSend4CountItem> {

    private String[] data;

    private AdapterView.OnItemClickListener listener;

    /**
     * Starts at 0, so the first item shows as selected until told otherwise. A negative value
     * matches no item.
     */
    private int selectedPosition;

    private boolean isFullScreen = false;

    @Override
    public GiftSend4CountItem onCreateViewHolder(ViewGroup parent, int viewType) {
        return GiftSend4CountItem.getInstance(parent.getContext());
    }

    @Override
    public void onBindViewHolder(final GiftSend4CountItem holder, final int position) {
        holder.update(data[position], selectedPosition == position, isFullScreen);
        // A new listener on each bind captures this bind's position; the AdapterView and View
        // arguments are passed as null.
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Object> list = new ArrayList<>();
                list.add(view);
                MobileDispatcher.monitorListener(list, "com/selnomex/adapter/GiftSend4CountAdapter$1", "onClick",
                        "onClick(Landroid/view/View;)V");
                if (listener != null)
                    listener.onItemClick(null, null, position, GiftSend4CountAdapter.this.getItemId(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return data != null ? data.length : 0;
    }

    /**
     * 设置监听事件
     *
     * @param listener
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 设置选中的位置
     *
     * @param position
     */
    public void setSelectedPosition(int position) {
        if (selectedPosition != position) {
            int pre = selectedPosition;
            // A negative previous position names no item, so nothing is redrawn for it.
            if (pre >= 0) {
                notifyItemChanged(pre);
            }
            selectedPosition = position;
            notifyItemChanged(selectedPosition);
        }
    }

    /**
     * 数据
     *
     * @param data
     */
    public void setData(String[] data) {
        // Sends no change notification, so the caller must refresh the adapter after replacing the
        // data.
        this.data = data;
    }

    /**
     * 切换全屏状态并刷新全部项
     * @param isFullScreen
     */
    public void setFullScreen(boolean isFullScreen) {
        if(this.isFullScreen != isFullScreen) {
            this.isFullScreen = isFullScreen;
            // Rebinds every item so each one picks up the new full-screen styling.
            notifyItemRangeChanged(0, getItemCount());
        }
    }
}
