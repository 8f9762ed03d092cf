/*
 * Adapts a home-page game response for an expandable list, where each group is a category and its
 * children are rows of games. setDatas flattens the response into groupList, with a built-in hot
 * group first and then the response modules, and every count, type and child lookup reads that
 * list. The hot group shows all its games in one three-column grid child. Other groups show their
 * first four games in a four-column grid child, followed by one row for each remaining game.
 * getChildType picks the layout and holder in getChildView, and getChild supplies either a list
 * for grid rows or a single GameBean.
 */
package com.selnomex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidex.widget.asyncimage.AsyncImageView;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.selnomex.adapter.holder.GameViewHoldler;
import com.selnomex.adapter.holder.ViewHolder;
import com.selnomex.application.SelnomexApplication;
import com.selnomex.bean.GameBean;
import com.selnomex.bean.GameHomeTypeBean;
import com.selnomex.bean.HomeGameResponse;
import com.selnomex.ui.GameTabAty1;
import com.selnomex.util.AndroidUtils;
import com.selnomex.widget.MGGridView;
import com.velnerix.dynamicload.BasePluginFragmentActivity;
import com.velnerix.dynamicload.internal.WXIntent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChannelGameAdapter2 extends BaseExpandableListAdapter{

	private LayoutInflater inflater;

	private Context context;
	/**
	 * Number of games a non-hot group puts into its leading grid row; each game beyond it gets its
	 * own child row.
	 */
	private static final int HEADER_DEFINE_COUNT=4;
	/**
	 * Id given to the built-in hot group; methods compare group ids against it to tell that group
	 * apart from response modules.
	 */
	private static final String HOT_FLAG="hot";
	/**
	 * Child view types: 12 is the hot grid row, 13 a non-hot group's leading grid, and 14 a single
	 * game row.
	 */
	private static final int CHILD_TYPE_1 = 12;
	private static final int CHILD_TYPE_2 = 13;
	private static final int CHILD_TYPE_3 = 14;
	public ChannelGameAdapter2(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
	}


	/**
	 * Null until the first setDatas call, so getGroupCount returns 0 before any data arrives.
	 */
	private ArrayList<GameHomeTypeBean> groupList;
	/**
	 * response and response.data must be non-null. The hot group is added only when hot_games has
	 * entries, and modules follow in their response order.
	 */
	@SuppressWarnings("unchecked")
	public void setDatas(HomeGameResponse response){
		if(this.groupList==null){
			this.groupList=new ArrayList<GameHomeTypeBean>();
		}
		// Clearing before re-adding keeps repeated calls from duplicating groups.
		this.groupList.clear();
		if(response.data.hot_games!=null&&response.data.hot_games.size()>0){
			GameHomeTypeBean groupHot=new GameHomeTypeBean();
			groupHot.id=HOT_FLAG;
			groupHot.games=response.data.hot_games;
			groupHot.name="热门推荐";
			groupList.add(groupHot);
		}
		if(response.data.modules!=null&&response.data.modules.size()>0){
			this.groupList.addAll(response.data.modules);
		}

		// Makes the list re-query counts and views from the rebuilt groupList.
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return groupList==null?0:groupList.size();
	}
	
	@Override
	public int getGroupType(int groupPosition){
		return 0;
	}
	@Override
	public int getGroupTypeCount(){
		return 2;
	}
	@Override
	public int getChildTypeCount() {
		return -1;
	}


	/**
	 * getChildView switches on the returned value to choose both the layout and how it casts
	 * getChild's result, so these values must stay in step with getChildrenCount and getChild.
	 */
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// hot group: one grid row; other groups: a header grid row followed by single game rows
		int type = CHILD_TYPE_1;
		String groupId=getGroup(groupPosition).id;
		if (!HOT_FLAG.equals(groupId)) {
			if (childPosition == 0) {
				type = CHILD_TYPE_2;
			}else{
				type = CHILD_TYPE_3;
			}
		}
		return type;
	}

	/**
	 * For a non-hot group, the first four games share one child and each extra game adds one: 7
	 * games give (7 - 4) + 1 = 4 children, 3 games give 1, and a null or empty list gives 0, so
	 * the group shows no children. The hot group has exactly one child whatever its game count.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		int count = 0;
		GameHomeTypeBean group=getGroup(groupPosition);
		String groupId=group.id;
		if (HOT_FLAG.equals(groupId)) {
			count = 1;
		} else {
			ArrayList<GameBean> games=group
					.games;
			if(games!=null&&games.size()>0){
				if(games.size()>HEADER_DEFINE_COUNT){
					count=(games.size()-HEADER_DEFINE_COUNT)+1;
				}else{
					count=1;
				}
			}
		}
		return count;
	}

	@Override
	public GameHomeTypeBean getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	/**
	 * The hot group's single child is its whole game list. For other groups, position 0 yields a
	 * new list of up to the first four games, and position p > 0 yields games[p + 3]. With 7
	 * games, child 1 maps to index 4 and child 3 to index 6, the last game, matching
	 * getChildrenCount.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Object obj = null;
		GameHomeTypeBean group=getGroup(groupPosition);
		String groupId=group.id;
		if (HOT_FLAG.equals(groupId)) {
			obj = group.games;	
		} else{
			if(childPosition>0){
				obj=getGroup(groupPosition).games.get(childPosition+HEADER_DEFINE_COUNT-1);
			}else{
				List<GameBean> games=getGroup(groupPosition).games;
				// Uses the smaller of the game count and four, so a group with fewer games fills
				// the grid without reading past the end of the list.
				int length=HEADER_DEFINE_COUNT;
				if(games.size()<HEADER_DEFINE_COUNT){
					length=games.size();
				}
				ArrayList<GameBean> list=new ArrayList<GameBean>();
				obj=list;
				for(int i=0;i<length;i++){
					list.add(games.get(i));
				}
			}

		}
		
		return obj;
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
		return true;
	}

	/**
	 * Reuses convertView only when its tag holds a GroupHolder; any other view, including one
	 * without a tag, is replaced by a freshly inflated group layout.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		if (convertView != null) {
			ViewHolder gholder = (ViewHolder) convertView.getTag();
			if (gholder != null && gholder instanceof GroupHolder){
				holder = (GroupHolder) gholder;
			}
		}
		if(holder==null){
			convertView = inflater.inflate(R.layout.item_channel_game_group, null);
			holder = new GroupHolder(convertView);
		}
		holder.update(getGroup(groupPosition));
		return convertView;
	}

	/**
	 * Works in two passes: the first reuses or inflates a view that matches the child type, and
	 * the second fetches the child data and binds it through the holder.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		int type = getChildType(groupPosition, childPosition);
		switch (type) {
			case CHILD_TYPE_1:
			case CHILD_TYPE_2:// 1,2行
				if (convertView != null) {
					ViewHolder tmpHolder = (ViewHolder) convertView.getTag();
					if (tmpHolder != null && tmpHolder instanceof ChildGridHolder) {
						// Grid holders are reused only for the same type, because the constructor
						// sets type 12 to three columns and type 13 to four columns with extra
						// bottom padding.
						if (((ChildGridHolder) tmpHolder).type == type) {
							holder = (ChildGridHolder) tmpHolder;
						}
					}
				}
				if (holder == null) {
					convertView = inflater.inflate(R.layout.item_grid_child_for_game, null);
					holder = new ChildGridHolder(convertView, type);
				}
				break;
			case CHILD_TYPE_3:
				if (convertView != null) {
					ViewHolder ch = (ViewHolder) convertView.getTag();
					if (ch != null && ch instanceof GameViewHoldler) {
						holder = (GameViewHoldler) ch;
					}
				}
				if (holder == null) {
					convertView = inflater.inflate(R.layout.item_game_sf, null);
					holder = new GameViewHoldler(convertView);
				}
				break;
		}
		switch (type) {
			case CHILD_TYPE_1:
				Object obj=getChild(groupPosition, childPosition);
				// The hot group's child data is its game list, so a null list leaves a reused grid
				// showing its previous games.
				if (obj!=null&&obj instanceof ArrayList) {
					ArrayList<GameBean> children = (ArrayList<GameBean>) obj;
					holder.update(children);
				}
				break;
			case CHILD_TYPE_2:
				Object obj1=getChild(groupPosition, childPosition);
				if (obj1!=null&&obj1 instanceof ArrayList) {
					ArrayList<GameBean> children = (ArrayList<GameBean>) obj1;
					holder.update(children);
				}
				break;
			case CHILD_TYPE_3:
				Object obj2=getChild(groupPosition, childPosition);

				// A null game entry hides the row instead of binding it.
				if (obj2!=null&&obj2 instanceof GameBean) {
					convertView.setVisibility(View.VISIBLE);
					GameBean child = (GameBean) obj2;
					holder.update(child);
				}else{
					convertView.setVisibility(View.GONE);
				}
				break;
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	/**
	 * Holds the views of one group header row, found once in the constructor and rebound on each
	 * update.
	 */
	class GroupHolder extends ViewHolder {

		AsyncImageView iv_category_icon;
		TextView tv_category_name;
		View iv_arrow;
		View view_line_top;
		View view_line_bottom;
		View tv_more;
		RelativeLayout rl_category_container;
		
		public GroupHolder(View v) {
			super(v);
			rl_category_container=(RelativeLayout) v.findViewById(R.id.rl_category_container);
			iv_category_icon = (AsyncImageView) v.findViewById(R.id.iv_category_icon);
			tv_category_name = (TextView) v.findViewById(R.id.tv_category_name);
			view_line_bottom = v.findViewById(R.id.view_line_bottom);
			view_line_top = v.findViewById(R.id.view_line_top);
			iv_arrow = v.findViewById(R.id.iv_arrow);
			tv_more = v.findViewById(R.id.tv_more);
		}

		/**
		 * The hot group gets the fixed local icon, with the arrow and more link hidden. Other
		 * groups show both and load their icon from bean.icon, falling back to the same drawable
		 * when the icon is empty.
		 */
		@Override
		public void update(Serializable obj) {
			final GameHomeTypeBean bean = (GameHomeTypeBean) obj;
			tv_category_name.setText(bean.name);
			if(HOT_FLAG.equals(bean.id)){
				iv_category_icon.setImageResource(R.drawable.ic_game_type_tj);
				iv_arrow.setVisibility(View.INVISIBLE);
				tv_more.setVisibility(View.INVISIBLE);
			}else{
				iv_arrow.setVisibility(View.VISIBLE);
				tv_more.setVisibility(View.VISIBLE);
				if(TextUtils.isEmpty(bean.icon)){
					iv_category_icon.setImageResource(R.drawable.ic_game_type_tj);
				}else{
					iv_category_icon.setAsyncCacheImage(bean.icon,R.drawable.ic_game_type_tj);
				}
			}

			// A new listener is set on every bind so that it captures the current bean. Clicks on
			// the hot group do nothing beyond the monitor call. Other groups open GameTabAty1 with
			// tab index 1 for one specific category name and 2 for all others.
			container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					List<Object> list = new ArrayList<Object>();
					list.add(v);
					// Reports the clicked view, with this listener's class and method signature,
					// to MobileDispatcher before the click is handled.
					MobileDispatcher.monitorListener(list, "com/selnomex/adapter/ChannelGameAdapter2$GroupHolder$1",
							"onClick", "onClick(Landroid/view/View;)V");
					if(!HOT_FLAG.equals(bean.id)){
						// The adapter's context must be a BasePluginFragmentActivity, because it
						// is cast to that type to start the plugin activity.
						WXIntent intent=new WXIntent(SelnomexApplication.getLocaPackageName(),GameTabAty1.class);
						if("精品网游".equals(bean.name)){
							intent.putExtra("game_tab_index",1);
						}else{
							intent.putExtra("game_tab_index",2);
						}
						((BasePluginFragmentActivity)context).startPluginActivity(intent);
					}


                }
            });
			
		}

	}
	


	/**
	 * Hosts one grid row of games; its type is fixed at construction and checked by getChildView
	 * before reuse.
	 */
	class ChildGridHolder extends ViewHolder {
		MGGridView mggv_child;
		GameHomeAdapter adapter;
		int type;
		
		public ChildGridHolder(View v,int type) {
			super(v);
			this.type=type;
			mggv_child = (MGGridView)v.findViewById(R.id.mggv_child);
			// The inner adapter gets mode 1 for the hot grid and 2 for a header grid.
			adapter = new GameHomeAdapter(context,type==CHILD_TYPE_1?1:2);

			mggv_child.setAdapter(adapter);
			switch (type) {
				case CHILD_TYPE_1:
					mggv_child.setNumColumns(3);
					break;
				default:
					mggv_child.setNumColumns(4);
					// Only header grids get 10dp of bottom padding; the other sides keep the
					// layout's values.
					mggv_child.setPadding(mggv_child.getPaddingLeft(), mggv_child.getPaddingTop(), mggv_child.getPaddingRight(), AndroidUtils.dip2px(context, 10));
					break;
			}
		}


		@Override
		public void update(Serializable obj) {
			// Replaces the inner adapter's games with the list built by getChild.
			ArrayList<GameBean> children = (ArrayList<GameBean>) obj;
			adapter.setGames(children);
		}

	}

}
