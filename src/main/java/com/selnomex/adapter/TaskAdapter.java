/*
 * Feeds an expandable list of task groups: setDatas turns a TaskListResponse into up to four
 * titled groups, the list asks getGroupView for each header and getChildView for each task row,
 * and TaskViewHolder binds one TaskBean to its row and wires the status button. Pressing that
 * button either opens a game's video list in a plugin activity or requests the task's reward over
 * HTTP. On a successful reward the same TaskBean is marked as claimed, so any later bind of that
 * row shows it disabled. In setDatas(TaskListResponse) only the game group gets enable set to
 * true, and that flag decides how status 1 tasks look and act.
 */
package com.selnomex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.makeramen.RoundedImageView;
import com.zendarel.yiyue.R;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.RewardBean;
import com.selnomex.bean.RewardsListResponse;
import com.selnomex.bean.TaskBean;
import com.selnomex.bean.TaskGroupBean;
import com.selnomex.bean.TaskListResponse;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OkParams;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.ui.GameDetailVideoListAty;
import com.selnomex.ui.HomeAty;
import com.selnomex.ui.TaskAty;
import com.selnomex.util.CommonUnity;
import com.velnerix.dynamicload.BasePluginFragmentActivity;
import com.velnerix.dynamicload.internal.WXIntent;

import java.util.ArrayList;
import java.util.List;

public class TaskAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    /**
     * Groups currently shown; the constructor creates it empty so getGroupCount works before any
     * data arrives, and both setDatas overloads clear and refill this same list instead of
     * replacing it.
     */
    private ArrayList<TaskGroupBean> groupList;
    private Context context;
    private int img = R.drawable.ic_choicness_elite;//默认的精英图标

    public TaskAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        initGroupList();
    }

    /**
     * Copies the given groups into the adapter's own list; unlike the other overload it does not
     * call notifyDataSetChanged, so the caller has to notify the list. A null argument makes
     * addAll throw NullPointerException.
     */
    public void setDatas(ArrayList<TaskGroupBean> groupList) {
        if (this.groupList == null) {
            this.groupList = new ArrayList<TaskGroupBean>();
        }
        this.groupList.clear();
        this.groupList.addAll(groupList);
    }
    
    /**
     * Rebuilds groups in the fixed order daily, novice, game, activity, and a null or empty task
     * list yields no group; for example a response with only game_tasks and activity_tasks gives
     * two groups at positions 0 and 1. The third constructor argument (1, 3, 2, 4) goes to each
     * TaskGroupBean unchanged. data and data.data must not be null.
     */
    public void setDatas(TaskListResponse data){
        if(groupList==null){
            groupList=new ArrayList<TaskGroupBean>();
        }
        groupList.clear();
        
        if(data.data.daily_tasks != null && !data.data.daily_tasks.isEmpty()){
            String name= "日常任务";
            TaskGroupBean bean = new TaskGroupBean(name, data.data.daily_tasks, 1);
            bean.enable = false;
            groupList.add(bean);
        }
        if(data.data.novice_tasks != null && !data.data.novice_tasks.isEmpty()){
            String name= "新手任务";
            TaskGroupBean bean = new TaskGroupBean(name, data.data.novice_tasks, 3);
            bean.enable = false;
            groupList.add(bean);
        }
        if(data.data.game_tasks != null && !data.data.game_tasks.isEmpty()){
            String name= "游戏任务";
            TaskGroupBean bean = new TaskGroupBean(name, data.data.game_tasks, 2);
            // The game group is the only one built here whose status 1 tasks stay clickable;
            // TaskViewHolder.update reads this flag to pick the blue clickable or grey disabled
            // style, and the click handler reads it to open the game page instead of requesting a
            // reward.
            bean.enable = true;
            groupList.add(bean);
        }
        if(data.data.activity_tasks != null && !data.data.activity_tasks.isEmpty()){
            String name= "活动任务";
            TaskGroupBean bean = new TaskGroupBean(name, data.data.activity_tasks, 4);
            bean.enable = false;
            groupList.add(bean);
        }
        // Makes the list query counts and views again; without it the old groups stay on screen.
        notifyDataSetChanged();
    }

    private void initGroupList() {
        groupList = new ArrayList<TaskGroupBean>();
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Gives 0 when there are no groups or the group's childList is null or empty, otherwise
        // the childList size; a group holding 3 tasks gives 3.
        return groupList == null || groupList.isEmpty() ? 0 : groupList.get(groupPosition).childList != null && !groupList.get(groupPosition).childList.isEmpty() ? groupList.get(groupPosition).childList.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupList.get(groupPosition).childList.get(childPosition);
    }

    /**
     * Ids are just positions, and hasStableIds returns false, so the list does not rely on them
     * across data changes.
     */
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

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder;
        // Inflates the header and caches its views in a GroupHolder tag only when no recycled view
        // is offered; a recycled header reuses its tag.
        if (convertView == null) {
            groupHolder = new GroupHolder();
            convertView = inflater.inflate(R.layout.item_task_group, null);
            groupHolder.convertView = convertView;
            groupHolder.rl_task_container = (RelativeLayout) convertView.findViewById(R.id.rl_task_container);
            groupHolder.iv_task_icon = convertView.findViewById(R.id.iv_task_icon);
            groupHolder.tv_task_name = (TextView) convertView.findViewById(R.id.tv_task_name);
            groupHolder.view_line_bottom = convertView.findViewById(R.id.view_line_bottom);
            groupHolder.view_line_top = convertView.findViewById(R.id.view_line_bottom);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        TaskGroupBean bean = (TaskGroupBean) getGroup(groupPosition);

        // Every bind puts the header back to the same state (container visible, both divider views
        // hidden), so a recycled header keeps nothing from its previous group; only the group name
        // differs per position.
        groupHolder.rl_task_container.setVisibility(View.VISIBLE);
        groupHolder.view_line_bottom.setVisibility(View.GONE);
        groupHolder.view_line_top.setBackgroundColor(context.getResources().getColor(R.color.main_color_dark_level4));
        groupHolder.view_line_top.setVisibility(View.GONE);
        groupHolder.tv_task_name.setText(bean.name);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = null;
        TaskGroupBean group = (TaskGroupBean) getGroup(groupPosition);
        if (group == null) {
            view = new View(inflater.getContext());
        } else {
            TaskViewHolder taskViewHolder = null;
            // A recycled view that has no tag is handled like a missing view, so the cast in the
            // else branch never sees a null tag.
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(R.layout.task_list_layout, null);
                taskViewHolder = new TaskViewHolder();
                taskViewHolder.imageView = (RoundedImageView) convertView.findViewById(R.id.task_icon);
                taskViewHolder.titleView = (TextView) convertView.findViewById(R.id.text_title);
                taskViewHolder.describeView = (TextView) convertView.findViewById(R.id.text_description);
                taskViewHolder.statusView = (TextView) convertView.findViewById(R.id.status_btn);
                convertView.setTag(taskViewHolder);
            } else {
                taskViewHolder = (TaskViewHolder) convertView.getTag();
            }

            List<TaskBean> childList = group.childList;
            TaskBean items = childList.get(childPosition);
            view = convertView;
            if (childPosition < childList.size()) {
                items = childList.get(childPosition);
            }

            // group.enable is passed down so the button's style and click behaviour depend on
            // which group the row sits in.
            taskViewHolder.update(items,group.enable);
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Row taps are not treated as selections; interaction goes through the status button's own
        // listener.
        return false;
    }


    /**
     * Holds the four views of one task row; one instance lives in each inflated row's tag and is
     * reused when the row is recycled.
     */
    static class TaskViewHolder {
        public RoundedImageView imageView;
        public TextView titleView;
        public TextView describeView;
        public TextView statusView;

        /**
         * Binds image and texts, tags the button with the item and installs a fresh listener on
         * every bind, so a recycled row acts on its current task. Styles by status: 1 is blue and
         * clickable when type is true, grey and disabled otherwise; 2 is green and clickable; 3 is
         * grey and disabled. Any other status keeps the clickable state and background left by the
         * row's previous task. A null item leaves the row unchanged.
         */
        public void update(final TaskBean item, final boolean type) {
        	if(item != null) {
                imageView.setAsyncCacheImage(item.image, R.drawable.ic_default_head);
                titleView.setText(item.title);
                describeView.setText(item.description);
                statusView.setText(item.btn_desc);
                // The tag records which task the button currently shows; the reward callback
                // compares against it before changing the button, because the row may be rebound
                // to another task while the request runs.
                statusView.setTag(item);
                setListener(statusView, item,type);
                switch (item.task_status) {
                    case 1:
                    	if(type){
                    		statusView.setClickable(true);
                            statusView.setBackgroundResource(R.drawable.bg_indicator_middle_blue_sharp);
                    	}else{
                    		statusView.setClickable(false);
                            statusView.setBackgroundResource(R.drawable.bt_corner_vericode_disabled_sharp);
                    	}
                        break;
                    case 2:
                        statusView.setClickable(true);
                        statusView.setBackgroundResource(R.drawable.bt_little_corner_green_selected_sharp);
                        break;
                    case 3:
                        statusView.setClickable(false);
                        statusView.setBackgroundResource(R.drawable.bt_corner_vericode_disabled_sharp);
                        break;
                }
        	}
        }

		/**
		 * The click listener is set before update's switch, so setClickable(false) in that switch
		 * still disables the button afterwards.
		 */
		private void setListener(View convertView, final TaskBean item,final boolean type) {
            convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final Context context = v.getContext();
					List<Object> list = new ArrayList<Object>();
					list.add(v);
					// Hands the clicked view and the listener's class and method signature to
					// MobileDispatcher.monitorListener before the click is handled.
					MobileDispatcher.monitorListener(list, "com/selnomex/adapter/TaskAdapter$TaskViewHolder$1",
							"onClick", "onClick(Landroid/view/View;)V");
					switch (v.getId()) {
					case R.id.status_btn:
						// An enabled group's status 1 task opens GameDetailVideoListAty for its
						// game_id through the plugin host, so the view's context must be a
						// BasePluginFragmentActivity. Every other click that reaches here requests
						// the task's reward.
						if(type && item.task_status==1){
			    			WXIntent intent = new WXIntent(HomeAty.PACKAGE_NAME, GameDetailVideoListAty.class);
			            	intent.putExtra("videoItemID", item.game_id);
			            	((BasePluginFragmentActivity) v.getContext()).startPluginActivity(intent);
			    		}else{
			    			 OkParams params = new OkParams();
							 // ut is sent as null when no user is logged in.
							 params.put("ut", UserCenter.user() == null ? null : UserCenter.user().ut);
			                 params.put("task_id", item.task_id);
			                 HttpManager.loadData("get", Url.REWARD, params, new OnRequestListener() {

								@Override
								public void loadDataSuccess(Object o) {
									// Builds the toast by appending each reward as name+num with
									// no separator; rewards gold 5 and exp 10 give
									// "领取成功，gold+5exp+10". The shared TaskBean is then set to
									// status 3 with "已领取", so later binds of it show the disabled
									// style.
									RewardsListResponse rewardsListResponse = (RewardsListResponse) o;
									if(rewardsListResponse != null && rewardsListResponse.isSuccess() && rewardsListResponse.data != null 
											&& rewardsListResponse.data.rewards != null ) {
										String showText = "领取成功，";
										for(int i = 0; i < rewardsListResponse.data.rewards.size(); i++){
											RewardBean bean = rewardsListResponse.data.rewards.get(i);
											showText +=  bean.name + "+" + bean.num;
										}
										CommonUnity.showToast(context, showText);
										
			                            item.task_status = 3;
			                            item.btn_desc = "已领取";
										if (statusView.getTag() == item) {
											statusView.setClickable(false);
											statusView.setBackgroundResource(R.drawable.bt_corner_vericode_disabled_sharp);
											statusView.setText(item.btn_desc);
										}
									}
									
									// Runs whether or not the reward succeeded: a task_type 1 task
									// is passed to deleteTask when the context is a TaskAty.
									if (item.task_type == 1 && context instanceof TaskAty) {
										((TaskAty) context).deleteTask(item);
									}
								}

								// Errors are ignored, so the button stays as it was and can be
								// pressed again.
								@Override
								public void loadDataError(Throwable t) {
								}

								}, RewardsListResponse.class);
			    		}
						break;

					default:
						break;
					}
					
				}
			});
		}
    }

    /**
     * Caches a header's views; convertView points back to the inflated header itself.
     */
    static class GroupHolder {
        RelativeLayout rl_task_container;
        View iv_task_icon;
        TextView tv_task_name;
        View view_line_top;
        View view_line_bottom;
        View convertView;
    }
}
