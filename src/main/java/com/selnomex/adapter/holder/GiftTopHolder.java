/*
 * Renders one row of a gift ranking list: getInstance inflates the row layout, the constructor
 * binds its text views and click handler, and update fills in the rank and user data. The holder
 * stores itself as the row view's tag, so an adapter can recover it from a recycled view. The
 * click handler and update share the item field, so clicks do nothing until update has bound a
 * user.
 */
package com.selnomex.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.selnomex.application.SelnomexApplication;
import com.selnomex.bean.UserBean;
import com.selnomex.engine.CreditEngine;
import com.selnomex.ui.PersonalHomepageAty;
import com.velnerix.dynamicload.BasePluginFragmentActivity;
import com.velnerix.dynamicload.internal.WXIntent;

import java.util.ArrayList;
import java.util.List;

public class GiftTopHolder {

//****************************************************UI************************************************//
    
    private View container;
    private TextView tv_ranking;
    private TextView tv_name;
    private TextView tv_credit;
    
    public static GiftTopHolder getInstance(Context ctx) {
        View view = View.inflate(ctx, R.layout.item_top_gift, null);
        return new GiftTopHolder(view);
    }
    
    public GiftTopHolder(View itemView) {
        this.container = itemView;
        
        tv_ranking = (TextView) itemView.findViewById(R.id.tv_ranking);
        tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        tv_credit = (TextView) itemView.findViewById(R.id.tv_credit);
        
        // Storing the holder as the tag lets a caller reuse it through getContainer().getTag()
        // instead of inflating the layout again.
        container.setTag(this);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "com/selnomex/adapter/holder/GiftTopHolder$1", "onClick",
                        "onClick(Landroid/view/View;)V");
                // Before the first update, item is null and the click is ignored. Otherwise the
                // user's homepage opens only when the context is a plugin activity, with the user
                // id passed as the UserId extra.
                if (item != null) {
                    BasePluginFragmentActivity act = getBaseActivity();
                    if (act != null) {
                        WXIntent intent = new WXIntent(SelnomexApplication.getLocaPackageName(), PersonalHomepageAty.class);
                        intent.putExtra("UserId", item.user_id);
                        act.startPluginActivity(intent);
                    }
                }
            }
        });
    }
    
    public View getContainer() {
        return container;
    }
    
//****************************************************数据************************************************//
    
    private int position = -1;
    private UserBean item;
    
    /**
     * position is zero-based and is shown one higher: position 0 shows "1" on bg_ranking_1,
     * position 2 shows "3" on bg_ranking_3, and position 5 shows "6" on bg_ranking_other. Each
     * part is redrawn only when its position or item reference changes, so item must be non-null
     * whenever it differs from the one already shown.
     */
    public void update(int position, UserBean item) {
        if (this.position != position) {
            this.position = position;
            position = position + 1;
            int res = R.drawable.bg_ranking_other;
            switch (position) {
            case 1:
                res = R.drawable.bg_ranking_1;
                break;
            case 2:
                res = R.drawable.bg_ranking_2;
                break;
            case 3:
                res = R.drawable.bg_ranking_3;
                break;
                
            default:
                break;
            }
            tv_ranking.setBackgroundResource(res);
            tv_ranking.setText(String.valueOf(position));
        }
        if (this.item != item) {
            this.item = item;
            tv_name.setText(item.nickname);
            tv_credit.setText(CreditEngine.getCredit4Show(item.total_gold));
        }
    }
    
    private BasePluginFragmentActivity getBaseActivity(){
        if(container.getContext() instanceof BasePluginFragmentActivity)
            return (BasePluginFragmentActivity) container.getContext();
        else
            return null;
    }
}
