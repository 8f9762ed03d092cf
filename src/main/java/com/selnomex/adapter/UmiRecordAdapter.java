/*
 * Splits point log entries into month groups for an ExpandableListView. The grouping is the same
 * as for exchange orders: an entry joins the last group when its year and month match, otherwise
 * it starts a new group, and isRefresh controls whether earlier groups are kept. Each child row
 * shows the weekday, the date, a description, the signed gold amount and an icon picked from the
 * entry's action code. goldValue can also turn an amount into signed text based on the action, but
 * getChildView does not use it and signs the amount by its own value.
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
import com.selnomex.bean.UmiLogBean;
import com.selnomex.bean.UmiLogGroupBean;
import com.selnomex.bean.UmiLogListResponse;
import com.selnomex.util.TimeUtil;

import java.util.ArrayList;

public class UmiRecordAdapter extends BaseExpandableListAdapter {

	private Context context;

	private LayoutInflater inflater;

	/**
	 * Every getter and the two setDatas methods read or fill this list. It is public, so outside
	 * code can change it directly.
	 */
	public ArrayList<UmiLogGroupBean> groupList;

	public UmiRecordAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		groupList = new ArrayList<UmiLogGroupBean>();
	}

	/**
	 * Replaces the contents by clearing and then adding all, but does not call
	 * notifyDataSetChanged. The caller has to refresh the view.
	 */
	public void setDatas(ArrayList<UmiLogGroupBean> groupList) {
		if (this.groupList == null) {
			this.groupList = new ArrayList<UmiLogGroupBean>();
		}
		this.groupList.clear();
		this.groupList.addAll(groupList);
	}

	/**
	 * These action codes are the cases that goldValue switches on.
	 */
	private static final int EXCHANGE_CONSUME = 1;
	private static final int LOTTERY_CONSUME = 2;
	private static final int LOTTERY_REWARD = 3;
	private static final int BUY_GIFT = 4;
	private static final int TASK_REWORD = 5;

	/**
	 * Gives a name to each of the same action codes 1 to 5, and getAction returns the code.
	 */
	public enum UmiRecordType {
		EXCHANGE_CONSUME(1),LOTTERY_CONSUME(2),LOTTERY_REWARD(3),BUY_GIFT(4),TASK_REWORD(5);

		private final int action;
		private UmiRecordType(int val){
			this.action=val;
		}
		public int getAction(){
			return action;
		}
	}

	/**
	 * Indexed by action - 1. Action 1 maps to ic_task_reward, 2 to ic_buy_gift, 3 to
	 * ic_exchange_consume, 4 to ic_lottery_consume and 5 to ic_lottery_reward.
	 */
	private int[] icons = new int[]{R.drawable.ic_task_reward,R.drawable.ic_buy_gift,R.drawable.ic_exchange_consume,R.drawable.ic_lottery_consume,R.drawable.ic_lottery_reward};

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
		UmiLogGroupBean item = groupList.get(groupPosition);
		viewHolder.tv_group_name.setText(item.name);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ChildViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.item_umi_child, null);
			viewHolder.tv_umi_week = (TextView) convertView.findViewById(R.id.tv_umi_week);
			viewHolder.tv_umi_date = (TextView) convertView.findViewById(R.id.tv_umi_date);
			viewHolder.tv_umi_type = (TextView) convertView.findViewById(R.id.tv_umi_type);
			viewHolder.tv_umi_change = (TextView) convertView.findViewById(R.id.tv_umi_change);
			viewHolder.aiv_umi_record_icon = (ImageView) convertView.findViewById(R.id.aiv_umi_record_icon);
			viewHolder.v_splite_line = convertView.findViewById(R.id.v_splite_line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ChildViewHolder) convertView.getTag();
		}
		// The child comes from its group's childList, the same list that getChildrenCount
		// measures.
		UmiLogBean item = groupList.get(groupPosition).childList.get(childPosition);
		viewHolder.tv_umi_week.setText(TimeUtil.getDayOfWeek(item.create_at));
		viewHolder.tv_umi_date.setText(TimeUtil.getDateOfMonth(item.create_at));
		viewHolder.tv_umi_type.setText(item.desc);
		// The sign comes from gold itself. 20 shows as "+20" and 0 as "+0", while -15 keeps its
		// own minus and shows as "-15".
		if (item.gold >= 0) {
			viewHolder.tv_umi_change.setText("+" + item.gold);
		}else{
			viewHolder.tv_umi_change.setText("" + item.gold);
		}
		// The icon is set only for a positive action. For an action of zero or less, the view
		// keeps whatever image the recycled row last had.
		if (item.action > 0){
			viewHolder.aiv_umi_record_icon.setImageResource(icons[item.action - 1]);
		}
		// The divider is hidden only under the last child of a group. It is set both ways because
		// a recycled row may come from any position.
		if (childPosition == groupList.get(groupPosition).childList.size() - 1) {
			viewHolder.v_splite_line.setVisibility(View.GONE);
		} else {
			viewHolder.v_splite_line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Takes the sign from the action code, not from gold. For gold 30, actions 1, 2 and 4 give
	 * "-30", actions 3 and 5 give "+30", and any other action gives "30".
	 */
	public String goldValue(int action, int gold) {
		String value = "";

		switch (action) {
		case EXCHANGE_CONSUME:
			value += "-" + gold;
			break;
		case LOTTERY_CONSUME:
			value += "-" + gold;
			break;
		case LOTTERY_REWARD:
			value += "+" + gold;
			break;
		case BUY_GIFT:
			value += "-" + gold;
			break;
		case TASK_REWORD:
			value += "+" + gold;
			break;
		default:
			value += gold;
			break;
		}
		return value;

	}

	private class ChildViewHolder {
		public ImageView aiv_umi_record_icon;
		public TextView tv_umi_type;
		public TextView tv_umi_date;
		public TextView tv_umi_change;
		public TextView tv_umi_week;
		public View v_splite_line;
	}

	private class GroupViewHolder {
		public TextView tv_group_name;
	}

	public void setDatas(UmiLogListResponse data, boolean isRefresh) {

		if (groupList == null) {
			groupList = new ArrayList<UmiLogGroupBean>();
		}
		// A refresh starts from an empty list. Otherwise the new logs are appended, and the first
		// of them may join the group left last by the earlier call.
		if (isRefresh) {
			groupList.clear();
		}
		if (data.data.logs != null && !data.data.logs.isEmpty()) {
			for (int i = 0; i < data.data.logs.size(); i++) {
				// The first group is labelled by how far its entry is from now. The current month
				// gets "本月", an earlier month of this year gets month + 1 with "月", and another
				// year gets "Y年M月".
				if (groupList.size() == 0) {
					UmiLogGroupBean groupItem = new UmiLogGroupBean("", new ArrayList<UmiLogBean>());
					double create_at = data.data.logs.get(i).create_at;
					if (TimeUtil.isThisYear(create_at)) {
						if (TimeUtil.isThisMonth(create_at)) {
							groupItem.childList.add(data.data.logs.get(i));
							groupItem.name = "本月";
							groupList.add(groupItem);
						} else {
							groupItem.month = TimeUtil.getMonth(create_at);
							// The label adds 1 to getMonth's value, so 4 becomes "5月".
							groupItem.name = groupItem.month + 1 + "月";
							groupItem.childList.add(data.data.logs.get(i));
							groupList.add(groupItem);
						}
					} else {
						groupItem.year = TimeUtil.getYear(create_at);
						groupItem.month = TimeUtil.getMonth(create_at);
						groupItem.name = groupItem.year + "年" + (groupItem.month + 1) + "月";
						groupItem.childList.add(data.data.logs.get(i));
						groupList.add(groupItem);
					}
				} else {
					// Each later entry is checked only against the last group. A month that was
					// grouped earlier, but is not the last group, starts a new group.
					UmiLogGroupBean groupItem = groupList.get(groupList.size() - 1);
					double create_at = data.data.logs.get(i).create_at;
					if (groupItem.year == TimeUtil.getYear(create_at)) {
						if (groupItem.month == TimeUtil.getMonth(create_at)) {
							groupItem.childList.add(data.data.logs.get(i));
						} else {
							UmiLogGroupBean newGroupItem = new UmiLogGroupBean("", new ArrayList<UmiLogBean>());
							newGroupItem.year = TimeUtil.getYear(create_at);
							newGroupItem.month = TimeUtil.getMonth(create_at);
							// When only the month differs, the new group stores the year but its
							// name omits the year.
							newGroupItem.name = newGroupItem.month + 1 + "月";
							newGroupItem.childList.add(data.data.logs.get(i));
							groupList.add(newGroupItem);
						}
					} else {
						// When the year differs, the new group's label includes the year. For year
						// Y and month value 11, the label is "Y年12月".
						UmiLogGroupBean newGroupItem = new UmiLogGroupBean("", new ArrayList<UmiLogBean>());
						newGroupItem.year = TimeUtil.getYear(create_at);
						newGroupItem.month = TimeUtil.getMonth(create_at);
						newGroupItem.name = newGroupItem.year + "年" + (newGroupItem.month + 1) + "月";
						newGroupItem.childList.add(data.data.logs.get(i));
						groupList.add(newGroupItem);
					}
				}
			}
		}
		// Notifies once, after all entries have been placed in groups.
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
