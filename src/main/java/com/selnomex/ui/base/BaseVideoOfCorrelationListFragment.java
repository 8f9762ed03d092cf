/*
 * Lists videos related to one game or one author, taking the game and user ids from a VideoBean
 * passed in the intent as "videoItem", or else from a "gameId" extra. getUrl builds a
 * games/{id}/videos or users/{id}/videos path from those ids, and getParams asks for page 1 with 4
 * items. The list loads on start, on becoming visible and after any LoginResultEvent. While
 * scrolling, it posts a Boolean on EventBus that tells whether the list is at its top.
 */
package com.selnomex.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.zendarel.yiyue.R;
import com.selnomex.adapter.VideoListAdapter;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.VideoBean;
import com.selnomex.bean.VideosListResponse;
import com.selnomex.bean.event.LoginResultEvent;
import com.selnomex.bean.event.base.Event;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OkParams;
import com.selnomex.network.Url;
import com.selnomex.util.PrefrenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseVideoOfCorrelationListFragment extends BaseListFragment<VideosListResponse> {

	public static final String TAG = "BaseVideoOfGameListFragment";

	private VideoListAdapter videoListAdapter;

	public static enum VideoOfCorrelationListType {
		/**
		 * Both types have a null updateTimeType, so the checks in initData and onLoadSuccess skip
		 * reading and storing a last-refresh time.
		 */
		Correlation_Game_Video("/videos", null, false), Correlation_User_Video("/videos", null, true);
		public String parameter;
		public String updateTimeType;

		/**
		 * 是否显示游戏名列表
		 */
		public boolean isShowGameName;
		 
		private VideoOfCorrelationListType(String parameter,String updateTimeType, boolean isShowGameName) {
			this.parameter = parameter;
			this.updateTimeType = updateTimeType;
			this.isShowGameName = isShowGameName;
		}
	}
 

	private String gameId;
	private String userId;
	
	private VideosListResponse result;
	private VideoBean videoBean;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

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
	 * 监听状态,去登录后触发
	 * @param event
	 */
	@Subscribe(threadMode= ThreadMode.MAIN)
	public void onEventMainThread(Event event) {
		// Every LoginResultEvent triggers a refresh, whether the login succeeded or not.
		if (event != null && event instanceof LoginResultEvent) {
				onRefresh();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void initData() {
		getNavigationBar().setVisibility(View.GONE);

		// A passed VideoBean takes precedence: gameId comes from its game and userId from its
		// author, each only when present. Without one, only gameId is read from the intent and
		// userId stays null.
		videoBean = (VideoBean) getActivity().getIntent().getParcelableExtra("videoItem");
		 
		 if(videoBean != null) {
				if (videoBean.game != null) {
					gameId = videoBean.game.game_id;
				}
				if (videoBean.author != null) {
					userId = videoBean.author.user_id;
				}
		 } else {
			 gameId = getActivity().getIntent().getStringExtra("gameId");
		 }
		
		videoListAdapter = new VideoListAdapter(getActivity(), getScreenWidth());
		getListView().setPullRefreshEnable(false);
		getListView().setPullLoadEnable(false);
		getListView().setVerticalScrollBarEnabled(false);
		getListView().setAdapter(videoListAdapter);
		if(getType().updateTimeType != null){
			getListView().setLastRefreshTime(PrefrenceUtil.getLastUpdateTime(getActivity(), getType().updateTimeType));
		}
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Posts on every scroll callback, so subscribers to Boolean events learn
				// repeatedly whether the list is still at its top.
				EventBus.getDefault().post(isAdapterViewAttach(view));
					
			}
		});
		setLoadingView();
		// Starts the first load through the list view's refreshing state, after the loading view
		// is shown.
		getListView().toRefreshing();
	}
	

	/**
	 * 列表为空或第一项顶部未滚出可见区域时返回true
	 */
	public boolean isAdapterViewAttach(AbsListView view) {
		// For example, a first child at top -12 gives false, a top of 0 gives true, and an empty
		// list gives true.
		if (view == null || view.getChildCount() <= 0
				|| view.getChildAt(0).getTop() >= 0) {
			return true;
		} else {
			return false;
		}
	}


	@Override
	public String getUrl() {
		String url = null;
		// The user type uses the author's id. The game type and the default case both build the
		// games path from gameId.
		switch (getType()) {
		case Correlation_Game_Video:
			url =  Url.HOSTNAME + "games/" + gameId + "/videos";
			break;
		case Correlation_User_Video:
			url =  Url.HOSTNAME + "users/" + userId + "/videos";
			break;
		default:
			url =  Url.HOSTNAME + "games/" + gameId + "/videos";
			break;
		}
		return url;
	}

	 /**
	  * Page size sent with each request; together with page 1, a request returns at most the first
	  * 4 related videos.
	  */
	 int defaultCount = 4;

	@Override
	public OkParams getParams() {
		return HttpManager.getCommonPagingListParams(currentPage + "",  defaultCount + "", null, UserCenter.user()==null?null:UserCenter.user().ut);
	}

	int currentPage = 1;
	/**
	 * Writes 1 before returning, so every caller sees page 1, and getParams reads the same field.
	 */
	public int getCurrentPage() {
		currentPage = 1;
		return currentPage;
	}

	@Override
	public Class getClazz() {
		return VideosListResponse.class;
	}

	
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

			// After a refresh, pull-load is turned off, so the list keeps the single page just
			// shown.
			if (isRefresh) {
				if (getType().updateTimeType != null) {
					getListView().setLastRefreshTime(System.currentTimeMillis());
					PrefrenceUtil.setLastUpdateTime(getActivity(), getType()
							.updateTimeType);
				}
				videoListAdapter.clear();
				videoListAdapter.appendData(result.data.videos);
					getListView().setPullLoadEnable(false);
			} else {
				videoListAdapter.appendData(result.data.videos);
				
			}
		} catch (Exception e) {
		}

	}
	
	/**
	 * Same failure test as the plain video list, but without the status 131842 overlay. On a
	 * load-more that reaches the end, it shows "no more" without the footer image.
	 */
	protected boolean noData(VideosListResponse result, boolean isRefresh){
		boolean success = false;
		if(result == null || result.data == null || !(result.data.videos.size() > 0) || result.status != 0){
			getListView().setPullLoadEnable(false);
			if(isRefresh){
				videoListAdapter.clear();
				videoListAdapter.notifyDataSetChanged();
				getListView().setNoLoadFooterView("啊哦，没有找到相关视频咯~", null);
				getListView().setFooterViewImage(true);
			}else{
				//load检索不到
				if(result != null && result.data != null){
					if(!(result.data.videos.size() > 0)){
						//load 到底
						getListView().setNoLoadFooterView(getResources().getString(R.string.xlistview_footer_hint_no_more), null);
						getListView().setFooterViewImage(false);
					}else{
						
						getListView().setNoLoadFooterView(result.errmsg, null);
					}
				}else{
					getListView().setNoLoadFooterView("请求数据失败", null);
				}
			}
			success = true;
		}else{
			getFl_content().setVisibility(View.GONE);
		}
		return success;
	}


	public BaseVideoOfCorrelationListFragment.VideoOfCorrelationListType getType() {
		return VideoOfCorrelationListType.Correlation_Game_Video;
	}

	/**
	 * Unlike the plain video list, this refreshes without checking login, needing only an existing
	 * list view.
	 */
	public void doRefresh() {
		if (getListView() != null) {
			onRefresh();
		}
	}
	
	

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the fragment becomes visible, the related videos are reloaded.
		if (isVisibleToUser) {
			doRefresh();
		}
	}



}
