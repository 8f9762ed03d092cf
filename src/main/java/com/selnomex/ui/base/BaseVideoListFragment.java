/*
 * Shows a paged list of videos fetched from the server by overriding the hooks of
 * BaseListFragment: getUrl, getParams, getClazz and the page counter describe the request, and
 * onLoadSuccess with noData turns each response into list rows or an empty/error state. The list
 * kind from getType supplies both the list-type request parameter and the preference key for the
 * last refresh time. attentionState is sent with every request and is switched between "1" and "0"
 * by login events from EventBus, each of which also triggers a refresh. An overlay inflated into
 * the content frame shows the not-logged-in or no-followed-games state, and its button starts
 * login only in the first case.
 */
package com.selnomex.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.zendarel.yiyue.migu.MiGuLoginSDKHelper;
import com.selnomex.adapter.VideoListAdapter;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.VideosListResponse;
import com.selnomex.bean.event.LoginResultEvent;
import com.selnomex.bean.event.LoginStateEvent;
import com.selnomex.bean.event.base.Event;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OkParams;
import com.selnomex.network.Url;
import com.selnomex.ui.HomeAty;
import com.selnomex.util.PrefrenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseVideoListFragment extends BaseListFragment<VideosListResponse> {

	public static final String TAG = "BaseVideoListFragment";

	private VideoListAdapter videoListAdapter;
	/*
	 *  视频列表类型,热门、最新、精品
	 */
	public static enum VideoListType{
		/**
		 * The first string is sent as the list-type request parameter, and the second is the
		 * preference key under which this list's last refresh time is stored.
		 */
		Boutique("featured", "video_featured_updatetime"),
		Hot("popular", "video_popular_updatetime"),
		Newest("recent", "video_recent_updatetime");
		
		private String parameter;
		private String updateTimeType;
		private VideoListType(String parameter, String updateTimeType) {
			this.parameter = parameter;
			this.updateTimeType = updateTimeType;
		}
		String getParameter() {
			return parameter;
		}
		String getUpdateTimeType() {
			return updateTimeType;
		}
	}

	private View view;
	private TextView tv_err;
	private Button btn_err;
	private VideosListResponse result;
	/* 是否是已关注 ，用于精品页面下接口参数的标识*/
	private String attentionState = "1";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registration here is paired with unregistering in onDestroy, so login events reach the
		// fragment only while it exists.
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void initView() {
		super.initView();
		// This overlay is added hidden; only toNoLoginState and toNoFavourState make it visible,
		// and a successful load hides it again in noData.
		view = View.inflate(getActivity(), R.layout.layout_videolist_content_top, null);
		tv_err = (TextView) view.findViewById(R.id.tv_err);
		btn_err = (Button) view.findViewById(R.id.btn_err);
		getFl_content().addView(view);
		getFl_content().setVisibility(View.GONE);
	}

	
	@Override
	public void initData() {
		
		getNavigationBar().setVisibility(View.GONE);
		videoListAdapter = new VideoListAdapter(getActivity(), getScreenWidth());
		// Pulling is disabled until data arrives; onLoadSuccess re-enables pull-refresh and, on a
		// refresh, pull-load.
		getListView().setPullRefreshEnable(false);
		getListView().setPullLoadEnable(false);
		getListView().setVerticalScrollBarEnabled(false);
		getListView().setAdapter(videoListAdapter);
		// Reads the stored time under the type's key, for example "video_featured_updatetime" for
		// Boutique.
		getListView().setLastRefreshTime(PrefrenceUtil.getLastUpdateTime(getActivity(), getType()
				.getUpdateTimeType()));
		btn_err.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				List<Object> list = new ArrayList<>();
				list.add(view);
				MobileDispatcher.monitorListener(list, "com/selnomex/ui/base/BaseVideoListFragment$1", "onClick",
						"onClick(Landroid/view/View;)V");
				// Only the "去登录" label set by toNoLoginState opens login; the "去关注游戏" label from
				// toNoFavourState triggers nothing here.
				if("去登录".equals(((Button)view).getText())){
					new MiGuLoginSDKHelper(getActivity(), false, null);
				}
			}
		});
		setLoadingView();
		// When logged in, it loads at once. Otherwise it loads only once HomeAty.state is READY,
		// after setting attentionState from a fresh login check. If HomeAty is not ready, no
		// request is made and pulling stays off.
		if (UserCenter.isLogin()) {
			onRefresh();
		} else {
			if (HomeAty.state == HomeAty.State.READY) {
				if (UserCenter.isLogin()) {
					attentionState = "1";
				} else {
					attentionState = "0";
				}
				onRefresh();
			} else {
				getListView().setPullRefreshEnable(false);
				getListView().setPullLoadEnable(false);
			}
		}
	}


	/**
	 * 监听状态,去登录后触发
	 * @param event
	 */
	@Subscribe(threadMode= ThreadMode.MAIN)
	public void onEventMainThread(Event event) {
		// A LoginStateEvent sets attentionState to "1" on success or "0" otherwise, then refreshes
		// so the new flag is sent. For a LoginResultEvent, the switch has only a default case, so
		// nothing happens.
		if (event != null) {
			if(event instanceof LoginStateEvent){
				if(event != null && ((LoginStateEvent)event).isSuccess){
					attentionState = "1";
					onRefresh();
				}else{
					attentionState = "0";
					onRefresh();
				}
			}else if (event instanceof LoginResultEvent) {
				LoginResultEvent loginResultEvent = (LoginResultEvent) event;
				if (loginResultEvent.isSuccess) {
					switch (loginResultEvent.login_result_callback) {
					default:
						break;
					}
				}
			} 
		}
	}

	@Override
	public String getUrl() {
		return Url.HOSTNAME + Url.VIDEO_LIST;
	}


	@Override
	public OkParams getParams() {
		// The page number is sent as a string, together with the type parameter, the "gameId"
		// extra of the host activity's intent, the user's token (null with no user) and
		// attentionState.
		return HttpManager.getVideoListParams(getCurrentPage() + "", null, null, null, 
				getType().getParameter(), getActivity().getIntent().getStringExtra("gameId"), UserCenter.user()==null?null:UserCenter.user().ut, attentionState);
	}

	/**
	 * initRefreshParams resets this to 1 and initLoadMoreParams increments it. A refresh followed
	 * by two load-mores therefore requests pages 1, 2 and 3.
	 */
	int currentPage = 1;
	
	public int getCurrentPage() {
		return currentPage;
	}
	
	@Override
	public void initLoadMoreParams() {
		currentPage++;
	}
	
	@Override
	public void initRefreshParams() {
		currentPage = 1;
	}

	
	@Override
	public Class getClazz() {
		return VideosListResponse.class;
	}

	
	/**
	 * If noData reports an empty or failed response, nothing is appended. Exceptions from noData
	 * are ignored and processing continues; any later exception is also discarded, which leaves
	 * the list unchanged.
	 */
	@Override
	public void onLoadSuccess(VideosListResponse t, boolean isRefresh) {
		hideLoadingView();
	
		try {
			result = t;
			try {
				if (noData(result, isRefresh)){
					return;
				}
			} catch (Exception e) {}
			getListView().setPullRefreshEnable(true);
			// A refresh replaces the rows and records the current time both in the list and in
			// preferences, while a load-more appends the rows after the existing ones.
			if (isRefresh) {
				getListView().setLastRefreshTime(System.currentTimeMillis());
				PrefrenceUtil.setLastUpdateTime(getActivity(), getType()
						.getUpdateTimeType());
				videoListAdapter.clear();
				videoListAdapter.appendData(result.data.videos);
				getListView().setPullLoadEnable(true);
			} else {
				videoListAdapter.appendData(result.data.videos);
			}
		} catch (Exception e) {
		}

	}
	
	/**
	 * Returns true when it has handled a failure: a null result, null data, an empty video list or
	 * a non-zero status. On a refresh it clears the rows and shows either the no-favour overlay
	 * (status 131842) or a "no videos" footer. On a load-more it shows "no more" for an empty
	 * list, the overlay for 131842, the server's errmsg for another status, or "请求数据失败" when there
	 * is no data.
	 */
	protected boolean noData(VideosListResponse result, boolean isRefresh){
		boolean success = false;
		if(result == null || result.data == null || !(result.data.videos.size() > 0) || result.status != 0){
			getListView().setPullLoadEnable(false);
			if(isRefresh){
				videoListAdapter.clear();
				videoListAdapter.notifyDataSetChanged();
				if(result != null && result.status == 131842){
					toNoFavourState();
				}else{
					getListView().setNoLoadFooterView("啊哦，没有找到相关视频咯~", null);
					getListView().setFooterViewImage(true);
				}
			}else{
				//load检索不到
				getListView().setPullRefreshEnable(true);
				if(result != null && result.data != null){
					if(!(result.data.videos.size() > 0)){
						//load 到底
						getListView().setNoLoadFooterView(getResources().getString(R.string.xlistview_footer_hint_no_more), null);
					}else{
						if(result != null && result.status == 131842){
							toNoFavourState();
						}else{
							getListView().setNoLoadFooterView(result.errmsg, null);
						}
					}
				}else{
					getListView().setNoLoadFooterView("请求数据失败", null);
				}
			}
			success = true;
		}else{
			// A usable response hides any overlay left from an earlier error state and returns
			// false.
			getFl_content().setVisibility(View.GONE);
		}
		return success;
	}
	
	/**
	 * Returns Boutique here; the value controls both the request parameter and the preference key,
	 * so changing it changes which list is loaded.
	 */
	public BaseVideoListFragment.VideoListType getType() {
		return VideoListType.Boutique;
	}

	public void doRefresh(){
		
		// The content overlay is hidden and the list refreshed only when the user is logged in and
		// the list view exists.
		if(UserCenter.isLogin()){
			if(getFl_content() != null){
				getFl_content().setVisibility(View.GONE);
			}
			if(getListView() != null){
				if (UserCenter.isLogin()) {
					onRefresh();
				}else{
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string._need_login), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	public void submitFavour(){
		if (videoListAdapter != null) {
		}
	}
	/**
	 * 未登录状态
	 */
	public void toNoLoginState() {
		// Empties the list, turns off pulling and shows the overlay with the "去登录" label that the
		// btn_err click handler recognises.
		if(videoListAdapter != null){
			videoListAdapter.clear();
			videoListAdapter.notifyDataSetChanged();
		}
		getListView().setPullRefreshEnable(false);
		getListView().setPullLoadEnable(false);
		getFl_content().setVisibility(View.VISIBLE);
		btn_err.setText("去登录");
		tv_err.setText("未成功登录");
		hideLoadingView();
	}
	
	/**
	 * 未关注过状态
	 */
	public void toNoFavourState(){
		// Same clearing as toNoLoginState but with the follow-games text. It does not hide the
		// loading view, because onLoadSuccess already did so before calling noData.
		if(videoListAdapter != null){
			videoListAdapter.clear();
			videoListAdapter.notifyDataSetChanged();
		}
		getListView().setPullRefreshEnable(false);
		getListView().setPullLoadEnable(false);
		getFl_content().setVisibility(View.VISIBLE);
		getFl_content().setVisibility(View.VISIBLE);
		btn_err.setText("去关注游戏");
		tv_err.setText("没有视频？您还没有关注的游戏");
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Becoming visible, for example when its tab is selected, reloads the list through
		// doRefresh.
		if(isVisibleToUser) {
			doRefresh();
		}
	}

	@Override
	public void showEmptyView() {
		// Shows the empty view only when the adapter has no rows, so it never covers loaded
		// videos.
		if(videoListAdapter.getCount() <= 0){
			super.showEmptyView();
		}
	}
}
