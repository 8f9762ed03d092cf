/*
 * Drives an expandable list of game categories in which every group has exactly one child, a grid
 * of games. Groups come from groupsList and the child of group i is the i-th entry of
 * childrenList, so both lists must be set in matching order and length. Group headers use a thumbs
 * style when icon_type is big_icon and a sortable style otherwise; tapping a header that is not
 * big_icon calls GameTabAty.startGameTabAty with the filtered childList. Child grids use three
 * tall columns for big_icon entries and four square columns, capped at eight games, for the rest.
 */
package com.selnomex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.selnomex.bean.GameTabBean;
import com.selnomex.bean.GameTagBean;
import com.selnomex.ui.GameTabAty;
import com.selnomex.util.AndroidUtils;
import com.selnomex.widget.MGGridView;

import java.util.ArrayList;
import java.util.List;

public class ChannelGameAdapter extends BaseExpandableListAdapter {

    private List<GameTagBean> groupsList = new ArrayList<>();
    private List<GameTabBean> childrenList = new ArrayList<>();
    /**
     * Holds only the childrenList entries whose icon_type is not big_icon; rebuilt in
     * setChildrenList and passed to GameTabAty on a header tap.
     */
    private List<GameTabBean> childList = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    /**
     * Total width, in pixels, from which getChildView derives each grid's column width.
     */
    private int width;
    private int height;

    public ChannelGameAdapter(Context context, int width) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.width = width;
    }


    public List<GameTagBean> getGroupsList() {
        return groupsList;
    }

    /**
     * Copies into the adapter's own list, so later changes to the caller's list do not affect it;
     * getGroupsList returns that internal list.
     */
    public void setGroupsList(List<GameTagBean> groupsList) {
        this.groupsList.clear();
        this.groupsList.addAll(groupsList);
    }


    public List<GameTabBean> getChildrenList() {
        return childrenList;
    }

    public List<GameTabBean> getChildList() {
        return childList;
    }

    /**
     * Also rebuilds childList, keeping entries whose icon_type is null or anything but big_icon;
     * for children [big_icon, A, B], childList becomes [A, B].
     */
    public void setChildrenList(List<GameTabBean> childrenList) {
        this.childrenList.clear();
        this.childrenList.addAll(childrenList);

        childList.clear();
        for (GameTabBean bean : childrenList) {
            if (bean.icon_type == null || !bean.icon_type.equals("big_icon")) {
                childList.add(bean);
            }
        }
    }


    @Override
    public int getGroupCount() {
        return groupsList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group always has one child row, which holds the whole grid for that group.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupsList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is ignored; the single child of a group is the childrenList entry at the
        // group's index.
        return childrenList.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only position 0 occurs, since every group has one child.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    static class GroupHolder {
        View convertView;
        TextView tv_channel_category_name;
        TextView iv_arrow;
        RelativeLayout rl_category_container;
    }

    static class ChildHolder {
        MGGridView mggv_child;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupHolder groupHolder = null;
        // Inflates and caches views only when no recycled view is given; otherwise the holder is
        // read back from the tag.
        if (convertView == null) {
            groupHolder = new GroupHolder();
            convertView = inflater.inflate(R.layout.item_channel_group, null);
            groupHolder.convertView = convertView;
            groupHolder.tv_channel_category_name = (TextView) convertView.findViewById(R.id.tv_channel_category_name);
            groupHolder.rl_category_container = (RelativeLayout) convertView.findViewById(R.id.rl_category_container);
            groupHolder.iv_arrow = (TextView) convertView.findViewById(R.id.iv_arrow);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }

        final GameTagBean groupBean = (GameTagBean) getGroup(groupPosition);
        groupHolder.tv_channel_category_name.setText(groupBean.name);
        Drawable drawable;
        // icon_type is dereferenced directly here, unlike in setChildrenList, so every group needs
        // a non-null icon_type.
        if (groupBean.icon_type.equals("big_icon")) {
            groupHolder.tv_channel_category_name.setBackgroundResource(R.drawable.tag_thumbs);
            drawable = context.getResources().getDrawable(R.drawable.icon_thumbs);
            // INVISIBLE rather than GONE keeps the arrow's space, so the header layout does not
            // shift between styles.
            groupHolder.iv_arrow.setVisibility(View.INVISIBLE);
        } else {
            groupHolder.tv_channel_category_name.setBackgroundResource(R.drawable.tag_sort_game);
            drawable = context.getResources().getDrawable(R.drawable.icon_internet);
            groupHolder.iv_arrow.setVisibility(View.VISIBLE);
        }
        if (drawable != null) {
            groupHolder.tv_channel_category_name.setCompoundDrawablesWithIntrinsicBounds(
                    drawable, null, null, null);
        }
        // A new listener is set on each bind so it captures this bind's groupBean and
        // groupPosition.
        groupHolder.rl_category_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // report the click to the monitoring agent
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "com/selnomex/adapter/ChannelGameAdapter$1", "onClick",
                        "onClick(Landroid/view/View;)V");
                // Taps on big_icon headers do nothing.
                if (!groupBean.icon_type.equals("big_icon")) {
                    // Positions above zero are shifted down by one to index childList, which lacks
                    // big_icon entries; with groups [big_icon, A, B] and matching children,
                    // tapping B at position 2 passes 1, B's entry in childList, while position 0
                    // passes 0 unchanged.
                    GameTabAty.startGameTabAty(context, (ArrayList) getChildList(), groupPosition > 0 ? groupPosition - 1 : groupPosition);
                }
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ChildHolder childHolder = null;
        if (convertView == null) {
            childHolder = new ChildHolder();
            convertView = inflater.inflate(R.layout.item_grid_child, null);
            childHolder.mggv_child = (MGGridView) convertView.findViewById(R.id.mggv_child);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }

        GameTabBean childBean = (GameTabBean) getChild(groupPosition, childPosition);
        // Comparing from the literal keeps a null icon_type safe; such a child takes the
        // four-column branch.
        if ("big_icon".equals(childBean.icon_type)) {
            childHolder.mggv_child.setNumColumns(3);
            // Three columns share the width minus dip2px(context, 86); for width 1080 and a dip2px
            // result of 258, w = 822 / 3 = 274 and the item height passed below is 274 * 3 / 2 =
            // 411.
            int w = (width - AndroidUtils.dip2px(context, 86)) / 3;
            childHolder.mggv_child.setColumnWidth(w);
            GridChildItemAdapter gridChildItemAdapter = new GridChildItemAdapter(context, w, w * 3 / 2, true);
            gridChildItemAdapter.setDatas(childBean.games);
            // A fresh GridChildItemAdapter is built on every bind, so a reused grid never keeps
            // the previous group's games.
            childHolder.mggv_child.setAdapter(gridChildItemAdapter);
        } else {
            childHolder.mggv_child.setNumColumns(4);
            // Four columns share the width minus dip2px(context, 101); for width 1080 and a dip2px
            // result of 303, w = 777 / 4 = 194 after integer division, and items are square.
            int w = (width - AndroidUtils.dip2px(context, 101)) / 4;
            childHolder.mggv_child.setColumnWidth(w);
            GridChildItemAdapter gridChildItemAdapter = new GridChildItemAdapter(context, w, w, false);
            // At most eight games are shown; subList(0, 8) is a view over the bean's own list, not
            // a copy, and a list of exactly eight keeps all its games.
            gridChildItemAdapter.setDatas(childBean.games.size() < 8 ? childBean.games : childBean.games.subList(0, 8));
            childHolder.mggv_child.setAdapter(gridChildItemAdapter);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
