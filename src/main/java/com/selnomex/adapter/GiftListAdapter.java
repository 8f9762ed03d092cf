/*
 * Shows gifts three to a row. getCount returns the number of rows, and freshConvertView takes that
 * row's gifts from the flat list and passes them to a GiftItem holder as a three-slot array.
 */
package com.selnomex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zendarel.yiyue.R;
import com.selnomex.adapter.holder.GiftItem;
import com.selnomex.bean.GiftBean;
import com.selnomex.util.AndroidUtils;

public class GiftListAdapter<T extends GiftBean> extends BaseListAdapter<T> {

    private int height;
    public GiftListAdapter(Context ctx, int width) {
        super(ctx);
        // Item height comes from a third of the width minus 26dp, at a 16:9 portrait ratio: 1080px
        // at density 3 gives (360 - 78) * 16 / 9 = 501.
        height = (width/3 - AndroidUtils.dip2px(ctx,26))*16/9;
    }

    @Override
    public int getCount() {
        // Size divided by three, rounded up: 7 gifts give 2 + 1 = 3 rows and 6 give 2.
        return getList() == null? 0 : getList().size()%3 == 0 ?  getList().size()/3 : getList().size()/3+1;
    }

    @Override
    protected View createConvertView(int position, ViewGroup parent) {
        View convertView = View.inflate(ctx, R.layout.item_gift_child, null);
        GiftItem holder = new GiftItem(convertView,false,height);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    protected void freshConvertView(int position, View convertView, ViewGroup parent) {
        GiftItem holder = (GiftItem) convertView.getTag();
        if(getList() == null) holder.container.setVisibility(View.GONE);
        else {
            GiftBean[] childs = new GiftBean[3];
            childs[0] = getList().get(3*position);
            // The last row may be short, and its empty slots stay null: with 7 gifts, row 2 holds
            // only index 6.
            if(3*position+1 < getList().size()) {
                childs[1] = getList().get(3*position+1);
            }
            if(3*position+2 < getList().size()) {
                childs[2] = getList().get(3*position+2);
            }
            holder.update(childs);
        }
    }
}
