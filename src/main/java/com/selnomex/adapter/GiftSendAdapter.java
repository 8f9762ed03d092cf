/*
 * Shows sendable gifts in a RecyclerView, each item a third of the parent width, and keeps one
 * selection in selectPosition. Tapping an unselected gift either shows a toast, if the gift is
 * free-none, or moves the selection: the old and new items are redrawn and the click goes to the
 * listener. setGifts keeps the selection across list changes, resetting it when it falls past the
 * end and then moving it off a free-none gift through setInitSelected. As a result getSelectedGift
 * returns a gift that is not free-none whenever the list has one.
 */
package com.selnomex.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.selnomex.adapter.holder.GiftSendItem;
import com.selnomex.bean.GiftSendBean;
import com.selnomex.util.CommonUnity;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据绑定
 */
public class GiftSendAdapter extends RecyclerView.Adapter<GiftSendItem> {

    private ArrayList<GiftSendBean> gifts;

    private AdapterView.OnItemClickListener listener;

    //存储选中的礼物位置
    private int selectPosition = 0;

    private boolean isFullScreen = false;

    private int itemWidth;

    public GiftSendAdapter(int patentWidth) {
        // A parent 1080px wide gives items 360px wide.
        this.itemWidth = patentWidth / 3;
    }

    /**
     * 设置礼物数据
     *
     * @param gifts
     */
    public void setGifts(ArrayList<GiftSendBean> gifts) {
        // Only selection changes are notified, and only from setInitSelected, so the caller must
        // refresh the whole list after replacing it.
        this.gifts = gifts;
        // selectPosition is carried over from the previous list. It resets to the first item if it
        // is past the end of the new list, and moves if it now points at a free-none gift.
        if (gifts != null && selectPosition >= gifts.size()) selectPosition = 0;
        setInitSelected();
    }

    /**
     * 返回选中的数据
     *
     * @return
     */
    public GiftSendBean getSelectedGift() {
        // Returns null when no list has been set or the list is empty.
        return gifts == null || gifts.isEmpty() ? null : gifts.get(selectPosition);
    }

    @Override
    public GiftSendItem onCreateViewHolder(ViewGroup parent, int viewType) {
        return GiftSendItem.getInstance(parent.getContext(), itemWidth);
    }

    @Override
    public void onBindViewHolder(final GiftSendItem holder, final int position) {
        // Binding happens only for positions below getItemCount, so gifts is set here.
        holder.update(gifts.get(position), selectPosition == position, isFullScreen);
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                List<Object> list = new ArrayList<>();
                list.add(view);
                MobileDispatcher.monitorListener(list, "com/selnomex/adapter/GiftSendAdapter$1", "onClick",
                        "onClick(Landroid/view/View;)V");
                // Tapping the gift that is already selected does nothing.
                if (selectPosition != position) {
                    //判断时候免费无
                    if(isFreeNone(position)){
                        //是免费无
                        CommonUnity.showToast(view.getContext(), R.string._gift_free_none);
                    }else {
                        int selectPositionPre = selectPosition;
                        selectPosition = position;
                        // The old item is redrawn first so it drops its selected state before the
                        // new one gains it.
                        if (selectPositionPre >= 0) notifyItemChanged(selectPositionPre);
                        notifyItemChanged(selectPosition);
                        if (listener != null)
                            listener.onItemClick(null, null, position, GiftSendAdapter.this.getItemId(position));
                    }
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return gifts != null ? gifts.size() : 0;
    }

    /**
     * 设置监听事件
     *
     * @param listener
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setFullScreen(boolean isFullScreen) {
        //如果全屏状态有改变
        if (this.isFullScreen != isFullScreen) {
            this.isFullScreen = isFullScreen;
            // Rebinds every item so each one picks up the new full-screen styling.
            notifyItemRangeChanged(0, getItemCount());
        }

    }

    public void setInitSelected(){
        //如果当前选中项是免费无，则改为选中第一个非免费无的项
        if(gifts == null || gifts.isEmpty() || !gifts.get(selectPosition).isFreeNone()){
            return;
        }
        // The scan runs from index 0 and takes the first gift that is not free-none: for
        // [freeNone, freeNone, normal] with selection 0, the selection moves to 2 and items 0 and
        // 2 are redrawn. If every gift is free-none, the selection stays where it was.
        int len = gifts.size();
        //去下一个默认选中
        for(int i = 0; i < len; i ++){
            if(!isFreeNone(i)){
                //选中状态改变则通知
                int preSelected = selectPosition;
                //要选中的项
                selectPosition = i;
                if(preSelected >= 0)
                    notifyItemChanged(preSelected);
                notifyItemChanged(i);
                return;
            }
        }

    }

    /**
     * 判断当前项是否是免费无
     * @param position
     * @return
     */
    private boolean isFreeNone(int position){
        // Positions outside the list count as not free-none.
        if(gifts != null && gifts.size() > position && position >= 0) {
            GiftSendBean item = gifts.get(position);
            return item.isFreeNone();
        }
        return  false;
    }
}
