/*
 * Shows a two-group expandable list: group 0 lists lottery entries, group 1 shows the whole goods
 * catalogue as a single grid child, and each group falls back to one text placeholder when its
 * data is missing. getChildType picks one of four child kinds, and getChild and getChildView
 * switch on that same kind so the data and the view agree. Tapping a lottery's draw button opens a
 * web page for it in a plugin activity, and the record link in group 1's header opens the exchange
 * history for the goods' store.
 */
package com.selnomex.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.selnomex.application.SelnomexApplication;
import com.selnomex.bean.StoresBean;
import com.selnomex.ui.UmiExchangeRecordAty;
import com.selnomex.ui.WebBrowserAty;
import com.selnomex.util.AndroidUtils;
import com.selnomex.util.StringUtils;
import com.selnomex.widget.ConfirmDialog;
import com.selnomex.widget.UmiExDividerItemDecoration;
import com.velnerix.dynamicload.BasePluginFragmentActivity;
import com.velnerix.dynamicload.internal.WXIntent;

import java.util.ArrayList;
import java.util.List;

public class UmiExchangeAdapter extends BaseExpandableListAdapter {

    /**
     * Four child kinds: 0 lottery placeholder, 1 lottery row, 2 goods placeholder, 3 goods grid;
     * the list keeps a separate pool of recycled views per kind.
     */
    private static final int CHILD_TYPE_COUNT = 4;
    /**
     * Group type equals group position, so positions 0 and 1 give the two header types.
     */
    private static final int GROUP_TYPE_COUNT = 2;

    private LayoutInflater inflater;

    private List<StoresBean> goods;
    private List<StoresBean> lotteries;
    private Context context;

    /**
     * The two lists are kept as given, not copied, and are read again on each count or view
     * request.
     */
    public UmiExchangeAdapter(Context context,List<StoresBean> lotteries, List<StoresBean> goods) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.goods = goods;
        this.lotteries = lotteries;
    }

    @Override
    public int getGroupType(int groupPosition) {
        return groupPosition;// 0,1
    }

    @Override
    public int getGroupTypeCount() {
        return GROUP_TYPE_COUNT;
    }

    @Override
    public int getGroupCount() {
        // There are always two groups, even when both lists are empty.
        return 2;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition;
    }

    /**
     * Group 0 has one child per lottery, or a single placeholder child when there are none; group
     * 1 always has one child, placeholder or grid. Three lotteries give 3 children in group 0.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (getGroupType(groupPosition) == 0
                && lotteries != null&&lotteries.size() != 0) {
            return lotteries.size();
        }
        return 1;
    }

    /**
     * childPosition plays no part. For group 1 only the first store's items decide: goods whose
     * first entry has 5 items give 3, while null or empty goods, or a first entry with null or
     * empty items, give 2.
     */
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        if (getGroupType(groupPosition) == 0) {
            if (lotteries != null&&lotteries.size() != 0) {
                return 1;
            } else {
                return 0;
            }
        }

        if (goods != null&&goods.size()!=0) {
            if (goods.get(0).items != null && goods.get(0).items.size() != 0) {
                return 3;
            } else {
                return 2;
            }
        } else {
            return 2;
        }
    }

    @Override
    public int getChildTypeCount() {
        return CHILD_TYPE_COUNT;
    }

    /**
     * Returns the placeholder text for kinds 0 and 2, the lottery at childPosition for kind 1, and
     * the whole goods list for kind 3, matching what getChildView draws.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object data = null;
        switch (getChildType(groupPosition, childPosition)) {
            case 0:
                data = "精彩抽奖活动即将开启，敬请期待......";
                break;
            case 1:
                if (lotteries != null)
                    data = lotteries.get(childPosition);
                break;
            case 2:
                data = "更多丰富奖品即将上线，敬请期待......";
                break;
            case 3:
                if (goods != null)
                    data = goods;
                break;
        }
        return data;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Header views are cached in a GroupViewHolder; group 0 makes the record link INVISIBLE so it
     * still takes its place in the layout, and group 1 shows it and attaches a new listener on
     * each bind.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new GroupViewHolder();
            convertView = inflater.inflate(R.layout.exchange_group_title, null);
            viewHolder.group_title = (TextView) convertView.findViewById(R.id.tv_exchange_group_title);
            viewHolder.group_info = (TextView) convertView.findViewById(R.id.tv_exchange_group_info);
            viewHolder.group_record = (TextView) convertView.findViewById(R.id.tv_exchange_group_record);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }
        if (groupPosition == 0) {
            viewHolder.group_title.setText(convertView.getResources().getString(R.string._lottery));
            viewHolder.group_info.setText("");
            viewHolder.group_record.setVisibility(View.INVISIBLE);
        } else if (groupPosition == 1) {
            viewHolder.group_title.setText(convertView.getResources().getString(R.string._exchange));
            viewHolder.group_info.setText("");
            viewHolder.group_record.setVisibility(View.VISIBLE);
            viewHolder.group_record.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<Object> list = new ArrayList<Object>();
                    list.add(v);
                    MobileDispatcher.monitorListener(list, "com/selnomex/adapter/UmiExchangeAdapter$1", "onClick",
                            "onClick(Landroid/view/View;)V");
                    Intent intent=new Intent(context, UmiExchangeRecordAty.class);
                    // store_id comes from the first goods entry; with no goods or a null first
                    // entry it falls back to 2.
                    if (goods!=null&&goods.size()!=0&&goods.get(0)!=null){
                        intent.putExtra("store_id",goods.get(0).store_id);
                    }
                    else {
                        intent.putExtra("store_id",2);
                    }
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    class GroupViewHolder {
        TextView group_title;
        TextView group_info;
        TextView group_record;
    }

    /**
     * Builds a new centered TextView with 10dp top and bottom padding on every call, without
     * reusing convertView; it uses AbsListView.LayoutParams because it is placed straight into the
     * list as a row.
     */
    private View getEmptyView(String info) {
        TextView view = new TextView(context);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        view.setPadding(0, AndroidUtils.dip2px(context, 10), 0, AndroidUtils.dip2px(context, 10));
        view.setBackgroundResource(R.color.main_color_bg);
        view.setText(info);
        view.setGravity(Gravity.CENTER);

        return view;
    }

    /**
     * The list passes back only views from the same child type's pool, so a non-null convertView
     * here was made by this method and carries a ChildLotteryItem tag.
     */
    private View getLotteriesView(int groupPosition, int childPosition, View convertView) {
        // 每一个item
        ChildLotteryItem lotItemHolder;
        if (convertView == null) {
            lotItemHolder = new ChildLotteryItem();
            convertView = inflater.inflate(R.layout.item_lottery_child, null);
            lotItemHolder.tv_lottery_item_info = (TextView) convertView.findViewById(R.id.tv_lottery_item_info);
            lotItemHolder.btn_lottery_item_draw = (Button) convertView.findViewById(R.id.btn_lottery_item_draw);
            lotItemHolder.v_lottery_spliteline = convertView.findViewById(R.id.v_lottery_spliteline);

            convertView.setTag(lotItemHolder);
        } else {
            lotItemHolder = (ChildLotteryItem) convertView.getTag();
        }

        final StoresBean lotteryItem = lotteries.get(childPosition);
        lotItemHolder.tv_lottery_item_info.setText(lotteryItem.title);
        // The listener is replaced on each bind so it captures the lottery currently shown in a
        // recycled row.
        lotItemHolder.btn_lottery_item_draw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<Object>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "com/selnomex/adapter/UmiExchangeAdapter$2", "onClick",
                        "onClick(Landroid/view/View;)V");
                goToDrawLottery(lotteryItem);

            }
        });
        // The last lottery row hides its divider; the else branch shows it again because a
        // recycled row may have been the last one before.
        if (childPosition == lotteries.size() - 1) {
            lotItemHolder.v_lottery_spliteline.setVisibility(View.INVISIBLE);
        } else
            lotItemHolder.v_lottery_spliteline.setVisibility(View.VISIBLE);
        return convertView;
    }

    class ChildLotteryItem {
        TextView tv_lottery_item_info;
        Button btn_lottery_item_draw;
        View v_lottery_spliteline;
    }

    /**
     * Asks for confirmation with the cost in the message: credit_type 1 is labelled 游票, any other
     * type 游米, so credit_value 50 with type 1 inserts "50游票" into _lottery_notify. Only button 1
     * goes on to goToDrawLottery; other buttons do nothing.
     */
    private void showLotConfirmDialog(final StoresBean lotteryItem) {
        ConfirmDialog confirmDialog = new ConfirmDialog(context);
        confirmDialog.setMessage(context.getString(R.string._lottery_notify, lotteryItem.credit_type == 1 ? (lotteryItem.credit_value) + "游票" : (lotteryItem.credit_value) + "游米"))
                .setNegativeButton(context.getString(R.string._text_common_neg),
                        context.getResources().getDrawable(R.drawable.bt_corner_gray_selected_sharp))
                .setPositiveButton(context.getString(R.string._text_common_pos),
                        context.getResources().getDrawable(R.drawable.bt_corner_orange_selected_sharp))
        ;
        confirmDialog.setOnClickListener(new ConfirmDialog.OnClickListener() {

            @Override
            public void onClick(ConfirmDialog noticeDialog, int button) {
                switch (button) {
                    case 1:
                        goToDrawLottery(lotteryItem);
                        break;
                }
            }
        });
        confirmDialog.show();
    }

    /**
     * Builds a browser intent titled with the _lottery string that loads lotteryItem.action, adds
     * the share URL, a share title that falls back to fixed text when empty, and a share image
     * only when one is set. context must be a BasePluginFragmentActivity for the launch.
     */
    private void goToDrawLottery(StoresBean lotteryItem) {
        WXIntent intent = null;
        intent = WebBrowserAty.getLaunchIntent(SelnomexApplication.getAppContext().getString(R.string._lottery), lotteryItem.action, true);
        intent.putExtra("shareUrl", lotteryItem.share_url);
        intent.putExtra("shareTitle", StringUtils.isEmpty(lotteryItem.share_title) ? "游米大抽奖，壕礼等你来" : lotteryItem.share_title);
        if(!StringUtils.isEmpty(lotteryItem.share_image)){
        	intent.putExtra("shareImage", lotteryItem.share_image);
        }
        if (intent != null){
        	((BasePluginFragmentActivity)context).startPluginActivity(intent);
        }
    }

    /**
     * Inflates a new RecyclerView with a 3-column grid on every call, ignoring convertView, and
     * gives the whole goods list to UmiExchangeGoodsAdapter.
     */
    private View getGoodsView() {
        View convertView = inflater.inflate(R.layout.recyclerview_layout, null);
        RecyclerView rlv = (RecyclerView) convertView.findViewById(R.id.recyclerview);
        rlv.setBackgroundResource(R.color.main_color_bg);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        rlv.setLayoutManager(gridLayoutManager);
        rlv.addItemDecoration(new UmiExDividerItemDecoration(context));
        UmiExchangeGoodsAdapter goodsAdapter = new UmiExchangeGoodsAdapter(context, goods);
        rlv.setAdapter(goodsAdapter);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = null;
        // getChildType only returns 0 to 3, so each child gets one of the four views built above.
        switch (getChildType(groupPosition, childPosition)) {
            case 0:
                view = getEmptyView("精彩抽奖活动即将开启，敬请期待......");
                break;
            case 1:
                view = getLotteriesView(groupPosition, childPosition, convertView);
                break;
            case 2:
                view = getEmptyView("更多丰富奖品即将上线，敬请期待......");
                break;
            case 3:
                view = getGoodsView();
                break;
            default:
                view = null;
                break;
        }
        return view;
    }

    /**
     * Every child reports itself as selectable.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
