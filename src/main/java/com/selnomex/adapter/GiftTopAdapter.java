/*
 * Lists UserBean entries whose row views come from GiftTopHolder.getInstance. freshConvertView
 * reads the holder back from the view's tag and passes it the row position together with the user.
 * A view without a tag is left unbound.
 */
package com.selnomex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.selnomex.adapter.holder.GiftTopHolder;
import com.selnomex.bean.UserBean;

public class GiftTopAdapter extends BaseListAdapter<UserBean> {

    public GiftTopAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    protected View createConvertView(int position, ViewGroup parent) {
        return GiftTopHolder.getInstance(parent.getContext()).getContainer();
    }

    @Override
    protected void freshConvertView(int position, View convertView, ViewGroup parent) {
        if(convertView != null && convertView.getTag() != null){
            GiftTopHolder holder = (GiftTopHolder) convertView.getTag();
            UserBean item = getItem(position);
            holder.update(position,item);
        }
    }
}
