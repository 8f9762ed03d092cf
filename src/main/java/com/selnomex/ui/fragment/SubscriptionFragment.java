/*
 * Shows the logged-in user's subscribed games as an expandable list, with one group per game and
 * each game's subscription entry held in a map given to the adapter. requestNetworkData is the
 * entry point: with no user it shows a login prompt, and otherwise it starts loadData, whose reply
 * arrives in onLoadSuccess. There the entries are split into a sorted game list and a map keyed by
 * game_id, handed to the adapter, and every group is expanded. The list reloads on initData, when
 * the fragment becomes visible, after a successful login and after any DoSubscribeEvent. Group and
 * child clicks are reported and consumed.
 */
package com.selnomex.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.zendarel.yiyue.migu.MiGuLoginSDKHelper;
import com.selnomex.adapter.SubscriptionVideoAdapter;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.GameBean;
import com.selnomex.bean.SubscribeInfosListResponse;
import com.selnomex.bean.event.DoSubscribeEvent;
import com.selnomex.bean.event.LoginStateEvent;
import com.selnomex.bean.event.base.Event;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OkParams;
import com.selnomex.network.Url;
import com.selnomex.ui.base.BaseXEListFragment;
import com.selnomex.util.PrefrenceUtil;
import com.selnomex.widget.XEListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubscriptionFragment extends BaseXEListFragment implements
	ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener{
	
    private SubscriptionVideoAdapter mSubscriptionVideoAdapter;
    private XEListView mXEListView;
    private TextView tv_err;
    private View view;
    private Button btn_err;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread. A successful LoginStateEvent or any DoSubscribeEvent reloads the
     * list, and a failed login leaves the screen unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        if (event != null) {
            if (event instanceof LoginStateEvent) {
                if (((LoginStateEvent) event).isSuccess) {
                    requestNetworkData();
                }
            } else if (event instanceof DoSubscribeEvent) {
                requestNetworkData();
            }
        }
    }
	
	@Override
	public void initView() {
		super.initView();
		mXEListView = getXListView();
        mXEListView.setPullLoadEnable(false);
        // Both pull gestures are off, so data is reloaded only through requestNetworkData.
        mXEListView.setPullRefreshEnable(false);
		mXEListView.setOnChildClickListener(this);
		mXEListView.setOnGroupClickListener(this);

        mSubscriptionVideoAdapter = new SubscriptionVideoAdapter(getActivity(), getScreenWidth());
		mXEListView.setAdapter(mSubscriptionVideoAdapter);
		
        // The inflated layout is the overlay for the login prompt and the empty message. It starts
        // hidden, and its button is wired to clickListener.
        view = View.inflate(getActivity(), R.layout.layout_videolist_content, null);
        tv_err = (TextView) view.findViewById(R.id.tv_err);
        btn_err = (Button) view.findViewById(R.id.btn_err);
        btn_err.setOnClickListener(clickListener);
        getFl_content().addView(view);
        getFl_content().setVisibility(View.GONE);
	}
	
	@Override
	public void initData() {
        getNavigationBar().setVisibility(View.GONE);
		requestNetworkData();
	}
    /**
     * Hides the overlay first, so an earlier message never stays over fresh data. Without a
     * logged-in user the adapter is emptied and the overlay shows the not-logged-in text with its
     * button; otherwise the loading view is shown and loadData requests the list. tv_err and
     * btn_err come from initView, so that must have run first.
     */
    private void requestNetworkData() {
        getFl_content().setVisibility(View.GONE);

        if (!UserCenter.isLogin() || UserCenter.user() == null){
            if(mSubscriptionVideoAdapter!=null){
                mSubscriptionVideoAdapter.clear();
            }
            tv_err.setText("您还没有登录，赶快登录看看吧");
            btn_err.setVisibility(View.VISIBLE);
            getFl_content().setVisibility(View.VISIBLE);
        }else{
            setLoadingView();
            loadData();
        }
    }
	
	/**
	 * Builds users/{user_id}/subscriptions from UserCenter.user() without a null check, so it
	 * relies on requestNetworkData having confirmed a user before loadData runs.
	 */
	@Override
	public String getUrl() {
		return Url.HOSTNAME + "users/" + UserCenter.user().user_id
                + "/subscriptions";
	}

	@Override
	public OkParams getParams() {
		// Carries only the user token, or null when there is no user.
		return HttpManager.getEmptyParams(UserCenter.user() == null ? null : UserCenter.user().ut);
	}

	@Override
	public Class getClazz() {
		return SubscribeInfosListResponse.class;
	}
	
	@Override
	public void onLoadSuccess(Object t, boolean isRefresh) {
        // The loading view is hidden for every outcome. A null reply or nonzero status shows the
        // same no-subscriptions message as an empty list, with the button hidden.
        hideLoadingView();
		SubscribeInfosListResponse subscribeInfosListResponse = (SubscribeInfosListResponse) t;
		if (subscribeInfosListResponse != null && subscribeInfosListResponse.status == 0) {
            getFl_content().setVisibility(View.GONE);
			List<SubscribeInfosListResponse.SubscribeInfo> newsList = subscribeInfosListResponse.data.videos;

            // The pinned game id from preferences is compared with each game_id to set sortId.
            String stickGameId = PrefrenceUtil.getStickGameId(getActivity());
            if (newsList.size() > 0) {
                List<GameBean> games = new ArrayList<GameBean>();
                Map<String, SubscribeInfosListResponse.SubscribeInfo> gameVideos = new HashMap<String, SubscribeInfosListResponse.SubscribeInfo>();

                // x gives each entry without a game its own key, "0", "1" and so on. Example:
                // three entries with the second lacking a game give keys gameA, "0" and gameC, and
                // groups gameA and gameC. Two entries sharing a game_id add the game to the group
                // list twice but leave only the later entry in the map.
                int x = 0;
                for (SubscribeInfosListResponse.SubscribeInfo subscribeInfo : newsList) {
                    // Null games stay out of the group list, whose groups are looked up by
                    // game_id. Only the map keying keeps them.
                    if (subscribeInfo.game != null) {
                        games.add(subscribeInfo.game);
                        // the pinned game sorts first
                        if (stickGameId.equals(subscribeInfo.game.game_id)) {
                            subscribeInfo.game.sortId = 1;
                        } else {
                            subscribeInfo.game.sortId = 0;
                        }
                        gameVideos.put(subscribeInfo.game.game_id, subscribeInfo);
                    }else{
                        gameVideos.put("" + (x++), subscribeInfo);
                    }
                }
                // Sorts with GameBean's natural ordering, after sortId has been set on every game
                // in the list.
                Collections.sort(games);

                // The cast holds because games was created as an ArrayList above.
                mSubscriptionVideoAdapter.setGroupList((ArrayList<GameBean>) games);
                mSubscriptionVideoAdapter.setVideosList(gameVideos);
                mSubscriptionVideoAdapter.notifyDataSetChanged();

                // Every group is expanded after the adapter is notified, so all children show
                // without a tap. Group clicks are consumed in onGroupClick, so the groups stay
                // expanded.
                int groupCount = mSubscriptionVideoAdapter.getGroupCount();
                for (int i = 0; i < groupCount; i++) {
                    mXEListView.expandGroup(i);

                }
            } else {
                // An empty subscription list clears the adapter and shows the no-subscriptions
                // message with the button hidden.
                if (mSubscriptionVideoAdapter != null) {
                    mSubscriptionVideoAdapter.clear();
                }
                getFl_content().setVisibility(View.VISIBLE);
                btn_err.setVisibility(View.GONE);
                tv_err.setText("好孤单，一个游戏都没关注呢~");
            }
        } else {
			getFl_content().setVisibility(View.VISIBLE);
			btn_err.setVisibility(View.GONE);
			tv_err.setText("好孤单，一个游戏都没关注呢~");
		}
	}
	
    @Override
    public void loadDataError(Throwable t) {
        // Base error handling runs, then the loading view is hidden. The overlay keeps whatever
        // state it had.
        super.loadDataError(t);
        hideLoadingView();
    }

	/**
	 * Passes the click arguments, with this method's name and descriptor, to
	 * MobileDispatcher.monitorListener. It returns true, so ExpandableListView treats the click as
	 * handled and does not expand or collapse the group.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		List<Object> list = new ArrayList<>();
		list.add(parent);
		list.add(v);
		list.add(Integer.valueOf(groupPosition));
		list.add(Long.valueOf(id));
		MobileDispatcher.monitorListener(list, "com/selnomex/ui/fragment/SubscriptionFragment", "onGroupClick",
				"onGroupClick(Landroid/widget/ExpandableListView;Landroid/view/View;IJ)Z");
		return true;
	}

	/**
	 * Reports the arguments the same way and returns true, marking the child click as handled with
	 * no further action.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		List<Object> list = new ArrayList<>();
		list.add(parent);
		list.add(v);
		list.add(Integer.valueOf(groupPosition));
		list.add(Integer.valueOf(childPosition));
		list.add(Long.valueOf(id));
		MobileDispatcher.monitorListener(list, "com/selnomex/ui/fragment/SubscriptionFragment", "onChildClick",
				"onChildClick(Landroid/widget/ExpandableListView;Landroid/view/View;IIJ)Z");
		return true;
	}
    /**
     * Reloads, login check included, each time the fragment becomes visible to the user.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser)
        requestNetworkData();
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
    }

    /**
     * Reports the click. For btn_err, it opens the login helper only when the button's text equals
     * the "log in now" label, and with any other text the click does nothing. The list itself is
     * reloaded only when onEventMainThread receives a successful LoginStateEvent.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            List<Object> list = new ArrayList<>();
            list.add(v);
            MobileDispatcher.monitorListener(list, "com/selnomex/ui/fragment/SubscriptionFragment$1", "onClick",
                    "onClick(Landroid/view/View;)V");
            switch(v.getId()){
                case R.id.btn_err:
                    if("立即登录".equals(btn_err.getText())){
                        new MiGuLoginSDKHelper(getContext(), false, null);
                    }
                    break;
            }
        }
    };
}
