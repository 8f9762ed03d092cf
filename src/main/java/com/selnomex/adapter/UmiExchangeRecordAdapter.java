/*
 * Splits exchange order records into month groups for an ExpandableListView. Each group header
 * shows a month label, and each child shows the weekday, the day of the month and the order title.
 * setDatas(response, isRefresh) walks the orders in the order given. An order joins the last group
 * when its year and month match that group, and otherwise starts a new group. Pages loaded without
 * isRefresh therefore carry on from the last group of the earlier page.
 */
package com.selnomex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.yiyue.R;
import com.selnomex.bean.StoresOrderBean;
import com.selnomex.bean.UmiExchangeGroupBean;
import com.selnomex.bean.UmiExchangeRecListResponse;
import com.selnomex.util.TimeUtil;

import java.util.ArrayList;

public class UmiExchangeRecordAdapter extends BaseExpandableListAdapter{

	private Context context;

	private LayoutInflater inflater;

	/**
	 * Every count, group and child getter reads this list. It is public, so outside code can
	 * change it directly.
	 */
	public ArrayList<UmiExchangeGroupBean> groupList;

	public UmiExchangeRecordAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		groupList = new ArrayList<UmiExchangeGroupBean>();
	}

	/**
	 * Replaces the contents by clearing and then adding all, but does not call
	 * notifyDataSetChanged. The caller has to refresh the view.
	 */
	public void setDatas(ArrayList<UmiExchangeGroupBean> groupList) {
		if (this.groupList == null) {
			this.groupList = new ArrayList<UmiExchangeGroupBean>();
		}
		this.groupList.clear();
		this.groupList.addAll(groupList);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new GroupViewHolder();
			// A null parent means the root layout_ attributes of item_umi_group are not applied to
			// this header.
			convertView = inflater.inflate(R.layout.item_umi_group, null);
			viewHolder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (GroupViewHolder) convertView.getTag();
		}
		UmiExchangeGroupBean item = groupList.get(groupPosition);
		viewHolder.tv_group_name.setText(item.name);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ChildViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.item_exchange_child, null);
			viewHolder.tv_umi_week = (TextView) convertView.findViewById(R.id.tv_umi_week);
			viewHolder.tv_umi_date = (TextView) convertView.findViewById(R.id.tv_umi_date);
			viewHolder.tv_lottery_exchange = (TextView) convertView.findViewById(R.id.tv_umi_exchange);
			viewHolder.v_splite_line = convertView.findViewById(R.id.v_splite_line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ChildViewHolder) convertView.getTag();
		}
		// The child comes from its group's childList, the same list that getChildrenCount
		// measures.
		StoresOrderBean item = groupList.get(groupPosition).childList.get(childPosition);
		// TimeUtil turns the double create_at into the weekday text and the date text.
		viewHolder.tv_umi_week.setText(TimeUtil.getDayOfWeek(item.create_at));
		viewHolder.tv_umi_date.setText(TimeUtil.getDateOfMonth(item.create_at));
		viewHolder.tv_lottery_exchange.setText(item.title);
		// The divider is hidden only under the last child of a group. It is set both ways because
		// a recycled row may have come from any position.
		if (childPosition == groupList.get(groupPosition).childList.size() - 1) {
			viewHolder.v_splite_line.setVisibility(View.GONE);
		} else {
			viewHolder.v_splite_line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private class ChildViewHolder {
		public ImageView aiv_umi_record_icon;
		public TextView tv_lottery_exchange;
		public TextView tv_umi_type;
		public TextView tv_umi_date;
		public TextView tv_umi_change;
		public TextView tv_umi_week;
		public View v_splite_line;
	}

	private class GroupViewHolder {
		public TextView tv_group_name;
	}

	public void setDatas(UmiExchangeRecListResponse data, boolean isRefresh) {

		if (groupList == null) {
			groupList = new ArrayList<UmiExchangeGroupBean>();
		}
		// A refresh starts from an empty list. Otherwise the new orders are appended, and the
		// first of them may join the group left last by the earlier call.
		if (isRefresh) {
			groupList.clear();
		}
		if (data.data.orders != null && !data.data.orders.isEmpty()) {
			for (int i = 0; i < data.data.orders.size(); i++) {
				// The first group is labelled by how far its order is from now: the current month,
				// an earlier month of this year, or another year.
				if (groupList.size() == 0) {
					UmiExchangeGroupBean groupItem = new UmiExchangeGroupBean("", new ArrayList<StoresOrderBean>());
					double create_at = data.data.orders.get(i).create_at;
					if (TimeUtil.isThisYear(create_at)) {
						if (TimeUtil.isThisMonth(create_at)) {
							groupItem.childList.add(data.data.orders.get(i));
							// The current month gets the fixed label "本月" instead of a month
							// number.
							groupItem.name = "本月";
							groupList.add(groupItem);
						} else {
							groupItem.month = TimeUtil.getMonth(create_at);
							// The label adds 1 to getMonth's value, so 4 becomes "5月".
							groupItem.name = groupItem.month + 1 + "月";
							groupItem.childList.add(data.data.orders.get(i));
							groupList.add(groupItem);
						}
					} else {
						groupItem.year = TimeUtil.getYear(create_at);
						groupItem.month = TimeUtil.getMonth(create_at);
						// Orders from another year also show the year. For year Y and month value
						// 4, the label is "Y年5月".
						groupItem.name = groupItem.year + "年" + (groupItem.month + 1) + "月";
						groupItem.childList.add(data.data.orders.get(i));
						groupList.add(groupItem);
					}
				} else {
					// Each later order is checked only against the last group. An order from a
					// month that was grouped earlier, but is not the last group, starts a new
					// group.
					UmiExchangeGroupBean groupItem = groupList.get(groupList.size() - 1);
					double create_at = data.data.orders.get(i).create_at;
					if (groupItem.year == TimeUtil.getYear(create_at)) {
						if (groupItem.month == TimeUtil.getMonth(create_at)) {
							groupItem.childList.add(data.data.orders.get(i));
						} else {
							UmiExchangeGroupBean newGroupItem = new UmiExchangeGroupBean("", new ArrayList<StoresOrderBean>());
							newGroupItem.year = TimeUtil.getYear(create_at);
							newGroupItem.month = TimeUtil.getMonth(create_at);
							// When only the month differs, the new group stores the year but its
							// name omits the year.
							newGroupItem.name = newGroupItem.month + 1 + "月";
							newGroupItem.childList.add(data.data.orders.get(i));
							groupList.add(newGroupItem);
						}
					} else {
						// When the year differs, the new group's label includes the year, built
						// the same way as the first group's.
						UmiExchangeGroupBean newGroupItem = new UmiExchangeGroupBean("", new ArrayList<StoresOrderBean>());
						newGroupItem.year = TimeUtil.getYear(create_at);
						newGroupItem.month = TimeUtil.getMonth(create_at);
						newGroupItem.name = newGroupItem.year + "年" + (newGroupItem.month + 1) + "月";
						newGroupItem.childList.add(data.data.orders.get(i));
						groupList.add(newGroupItem);
					}
				}
			}
		}
		// Notifies once, after all orders have been placed in groups.
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Guards against a null or empty list before indexing. A null or empty childList also
		// counts as zero.
		if (groupList == null || groupList.isEmpty()) {
			return 0;
		}
		return groupList.get(groupPosition).childList != null && !groupList.get(groupPosition).childList.isEmpty() ? groupList
				.get(groupPosition).childList.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groupList.get(groupPosition).childList.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are just positions, and hasStableIds reports them as stable.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
