/*
 * Followed-games list with AttentionGameNewListAdapter rows, the main background colour, and equal
 * left and right margins around the list.
 */
package com.selnomex.ui.fragment;

import android.widget.RelativeLayout;

import com.zendarel.yiyue.R;
import com.selnomex.adapter.AttentionGameListAdapter;
import com.selnomex.adapter.AttentionGameNewListAdapter;

public class UserGameAttentionFragment2 extends UserGameAttentionFragment {

    @Override
    public void initView() {
        super.initView();
        new_main_layout.setBackgroundResource(R.color.main_color_bg);
        // The margins are changed in place on the list's existing params, so the list must sit in
        // a RelativeLayout.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) listview.getLayoutParams();
        param.setMargins((int)getResources().getDimension(R.dimen.margin_default),0,(int)getResources().getDimension(R.dimen.margin_default),0);
    }

    @Override
    protected AttentionGameListAdapter getAttentionGameListAdapter() {
        return new AttentionGameNewListAdapter(getActivity());
    }
}
