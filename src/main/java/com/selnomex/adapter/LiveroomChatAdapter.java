package com.selnomex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.selnomex.adapter.holder.LiveroomDanMuItemView;
import com.selnomex.bean.LiveDanMu;

/**
 * The chat of a live room, oldest message first; each row is a LiveroomDanMuItemView.
 */
public class LiveroomChatAdapter extends BaseListAdapter<LiveDanMu> {

    public LiveroomChatAdapter(Context ctx) {
        super(ctx);
    }

    /** Adds one message at the end. */
    public void appendData(LiveDanMu danMu) {
        arrayList.add(danMu);
    }

    @Override
    protected View createConvertView(int position, ViewGroup parent) {
        LiveroomDanMuItemView item = new LiveroomDanMuItemView(ctx);
        View view = item.getContentView();
        view.setTag(item);
        return view;
    }

    @Override
    protected void freshConvertView(int position, View convertView, ViewGroup parent) {
        ((LiveroomDanMuItemView) convertView.getTag()).updateView(getItem(position));
    }
}
