/*
 * Shows a pull-to-refresh list of users, requested from a URL and parameters picked by the
 * VideoOfUserListType that getType returns. The base class's onActivityCreated calls initView and
 * then initData. initView adds a hidden panel with an error button. initData builds the adapter,
 * sets up the list and starts the first refresh. The fields page and maxs hold the paging
 * position: DresserList counts pages, and the other types send the maxs value from the previous
 * response. onLoadSuccess fills the adapter or hands off to noData. The fragment is registered on
 * EventBus while it exists; it reacts to login and attention events and posts DoAoTuEvent and
 * scroll-top Booleans.
 */
package com.selnomex.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.selnomex.adapter.BaseListAdapter;
import com.selnomex.adapter.PraiseUserOfVideoAdapter;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.UserListResponse;
import com.selnomex.bean.event.DoAoTuEvent;
import com.selnomex.bean.event.DoAttentionEvent;
import com.selnomex.bean.event.LoginResultEvent;
import com.selnomex.bean.event.base.Event;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OkParams;
import com.selnomex.network.Url;
import com.selnomex.ui.ContactsAty;
import com.selnomex.ui.SearchAty;
import com.selnomex.util.AndroidUtils;
import com.selnomex.util.PrefrenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *
 *主播相关列表
 */
public class BasePersonInfoListFragment extends BaseListFragment<UserListResponse>{
	
	public static final String TAG = "PersonInfoListFragment";
	/**
	 * Built in initData, so it is null before then; the login handler checks for null before
	 * calling doFollow.
	 */
	private PraiseUserOfVideoAdapter praiseUserOfVideoAdapter;
	/**
	 * Item margins in dp, with right sharing this line's value of 10. The getters below turn them
	 * into pixels, and they are only applied when the host is SearchAty.
	 */
	public int left = 10;
	public int top = 0;
	public int right = 10;
	public int bottom = 0;
	/**
	 * Read from the host activity's "userId" intent extra in initData; the default branch of
	 * getUrl uses it.
	 */
	private String userId;
	/**
	 * Page number starting at 1; only DresserList requests send it.
	 */
	private int page = 1;
	/**
	 * Paging value for every type except DresserList: "0" on refresh, then copied from the last
	 * response's data.maxs.
	 */
	private String maxs = "0";
	/**
	 * Last response handled; initLoadMoreParams reads its maxs.
	 */
	private UserListResponse result;
	/**
	 * Header for the recommended list, built in onCreate and added in initData.
	 */
	private TextView textView;
	private View view;
	private Button btn_err;
	
	/**
	 * Each constant holds a URL path piece, the message shown for an empty list and a key string;
	 * getUrl and noData read the first two.
	 */
	public static enum VideoOfUserListType{
		PersonFansList("/followers","好桑心，还没有粉丝关注您呢~", "person_fans_list_updatetime"),
		PersonIdolList("/followings","快去关注您的小伙伴吧~","person_idol_list_updatetime"),
		DresserList("/popularusers","快来玩吧，第一个达人就是你呦~","dresser_list_updatetime"),
		RecomentList("recommend/users","暂时没有推荐的人哦...","recomment_list_updatetime"),
		SearchList("/anchor", "啊哦，没有找到相关主播哦~","search_list_updatetime");
		

			
		String parameter;
		String updateTimeType;
		String noDataMsg;
		
		private VideoOfUserListType(String parameter,String noData, String updateTypeStr){
			this.parameter = parameter;
			this.noDataMsg = noData;
			this.updateTimeType = updateTypeStr;
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}
	
	@Override
	public void initView() {
		super.initView();
		// Inflated with no parent and placed in the base class's content frame, which starts
		// hidden.
		view = View.inflate(getActivity(),R.layout.layout_personlist_content, null);
		btn_err = (Button) view.findViewById(R.id.btn_err);
		getFl_content().addView(view);
		getFl_content().setVisibility(View.GONE);
		// The button posts DoAoTuEvent(true) and hides itself and the frame; the attention handler
		// can show both again.
		btn_err.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<>();
				list.add(v);
				// Hands the clicked view and this method's name and signature strings to
				// MobileDispatcher.monitorListener before the handler's own work.
				MobileDispatcher.monitorListener(list, "com/selnomex/ui/base/BasePersonInfoListFragment$1", "onClick",
						"onClick(Landroid/view/View;)V");
		    	DoAoTuEvent event = new DoAoTuEvent(true);
		    	EventBus.getDefault().post(event);
				v.setVisibility(View.GONE);
				getFl_content().setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Paired with unregister in onDestroy, so events are only delivered between onCreate and
		// onDestroy.
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
		// Created here, before onActivityCreated runs initData, so the header already exists when
		// initData adds it.
		textView = new TextView(getActivity());
		textView.setText("还不知道关注谁？快来看看为您推荐的主播吧：");
		textView.setTextColor(getResources().getColor(R.color.black));
		textView.setPadding(20, 15, 10, 15);
	}
	
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	/**
	 * Runs on the main thread because both cases touch views. After a successful login with
	 * callback code 6, it calls doFollow again using the new user's ut. On a DoAttentionEvent in
	 * the recommended list, it shows the error panel if the user follows at least one person and
	 * hides it otherwise.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(Event event){
		if(event != null){
			if(event instanceof LoginResultEvent){
				LoginResultEvent e = (LoginResultEvent) event;
				if(e.isSuccess){
					switch (e.login_result_callback) {
					case 6:
						if(praiseUserOfVideoAdapter!=null){
							praiseUserOfVideoAdapter.doFollow(UserCenter.user().ut);
						}
						break;
					}
				}
			}
			if(event instanceof DoAttentionEvent){
				// When no user is signed in, the event changes nothing.
				if(UserCenter.user()==null){
					return;
				}
				if(getType() == VideoOfUserListType.RecomentList){
					if(UserCenter.user().following_count>0){
						btn_err.setVisibility(View.VISIBLE);
						getFl_content().setVisibility(View.VISIBLE);
					}else{
						btn_err.setVisibility(View.GONE);
						getFl_content().setVisibility(View.GONE);
					}
				}
			}
		}
	}

	@Override
	public void initData() {
		getNavigationBar().setVisibility(View.GONE);
		userId = getActivity().getIntent().getStringExtra("userId");
		// Only SearchAty gets explicit layout params: full width, 75dp high, with the dp margins.
		// For example, left 10 becomes dip2px(10) pixels.
		if(getActivity().getClass() == SearchAty.class){
			praiseUserOfVideoAdapter = new PraiseUserOfVideoAdapter(getActivity(),getAdapterMargins(getLeft(), getTop(), getRight(), getBottom()));
		}else{
			praiseUserOfVideoAdapter = new PraiseUserOfVideoAdapter(getActivity());
		}
		
		// The header is added before setAdapter below, and only for the recommended list.
		if(getType() == VideoOfUserListType.RecomentList){
			getListView().addHeaderView(textView);
		}
		getListView().setPullRefreshEnable(true);
		// Load-more stays off until a successful refresh in onLoadSuccess turns it on.
		getListView().setPullLoadEnable(false);
		getListView().setVerticalScrollBarEnabled(false);
		getListView().setAdapter(praiseUserOfVideoAdapter);
		// Read under the key "user_video_praise", the same key onLoadSuccess writes after each
		// refresh.
		getListView().setLastRefreshTime(PrefrenceUtil.getLastUpdateTime(getActivity(),"user_video_praise"));
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Every scroll callback posts the Boolean from isAdapterViewAttach on the default
				// bus.
				EventBus.getDefault().post(isAdapterViewAttach(view));
			}
		}
		);
		// The loading indicator is shown before the first request; onLoadSuccess or onLoadError
		// hides it.
		setLoadingView();
		onRefresh();
	}
	/**
	 * 判断listview 是否滑动到第一项
	 * @param absListView 传入的listview
	 * @return true if the list is empty or its first child is fully shown, false otherwise.
	 */
	public boolean isAdapterViewAttach(AbsListView absListView) {
		// childIndex is firstVisibleItem minus the same position, so it is always 0 and the test
		// reads the first child shown. If that child's top is -12 px, it is partly scrolled off
		// and the method returns false; a top of 0 returns true. A null list or one with no
		// children keeps the default true.
		boolean isAttached = true;
		if (absListView == null) {
			isAttached = true;
		}else if (absListView.getChildCount() > 0) {
		    int firstVisibleItem = absListView.getFirstVisiblePosition();
		    final int childIndex = firstVisibleItem - absListView.getFirstVisiblePosition();
		    final View childAt = absListView.getChildAt(childIndex);
		    if (childAt.getTop() < 0) {
		    	isAttached = false;
		    }else{
		    	isAttached = true;
		    }
		}
		return isAttached;
	}

	@Override
	public String getUrl() {
		String url = "";
		// For example, with the default type and userId 42 the result is HOSTNAME +
		// "users/42/followers". DresserList puts the "videoItemID" intent extra between "games/"
		// and the path, and SearchList always uses "search".
		switch (getType()) {
		case DresserList:
			url = Url.HOSTNAME + "games/" + getActivity().getIntent().getStringExtra("videoItemID") + getType().parameter;
			break;
		case RecomentList:
			url = Url.HOSTNAME + getType().parameter;
			break;
		case SearchList:
			url = Url.HOSTNAME + "search";
			break;
		default:
			url = Url.HOSTNAME + "users/" + userId + getType().parameter;
			break;
		}
		return url;
	}
	
	@Override
	public OkParams getParams() {
		OkParams params = null;
		switch (getType()) {
		case DresserList:
			// DresserList sends the page number as text with a page size of "10". The other
			// branches pass the user's ut, or null when nobody is signed in.
			params = HttpManager.getDresserListParams(page+"", "10", UserCenter.user() == null ? null :UserCenter.user().ut);
			break;
		case RecomentList:
			params = HttpManager.getEmptyParams(UserCenter.user().ut);
			break;
		case SearchList:
			// The keyword comes from the static SearchAty.mKeyWord.
			params = HttpManager.getSearchListParams("user", SearchAty.mKeyWord, UserCenter.user() == null ? null :UserCenter.user().ut);
			break;
		default:
			params = HttpManager.getCommonMaxsListParams(maxs, null, UserCenter.user() == null ? null :UserCenter.user().ut);
			break;
		}
		
		return params;
	}

	/**
	 * Returns PersonFansList here; every type switch in this class branches on this result.
	 */
	public VideoOfUserListType getType(){
		return VideoOfUserListType.PersonFansList;
	}
	
	@Override
	public void initLoadMoreParams() {//给加载下一页次数加
		// DresserList moves to the next page. The other types take maxs from the last response; if
		// that response or its data is null, maxs keeps its old value.
		if(getType()==(VideoOfUserListType.DresserList)){
			page++;
		}else{
			if(result!=null && result.data!=null){
				maxs = result.data.maxs;
			}
		}
	}
	@Override
	public void initRefreshParams() {
		// Restores the first-page values for both paging styles.
		page = 1;
		maxs = "0";
	}

	@Override
	public Class getClazz() {
		return UserListResponse.class;
	}

	@Override
	public BaseListAdapter getListAdapter() {
		return super.getListAdapter();
	}
	// 加载成功回来显示数据
	@Override
	public void onLoadSuccess(final UserListResponse t, final boolean isRefresh) {
		// This test reads the new response t. If it has no users but more pages, t is stored
		// and the next page is loaded at once without showing anything. The loading view stays
		// up for that pass, and RecomentList stops here.
		if(t!=null && t.data!=null && t.data.users!=null && t.data.users.size()==0 && !t.data.end_page && getActivity().getClass() != SearchAty.class && getActivity().getClass() != ContactsAty.class){
			result = t;
			if(getType() != VideoOfUserListType.RecomentList){
				onLoadMore();
			}
			return;
		}
		// From here on the response is shown, so the loading indicator can go.
		hideLoadingView();
		if(getType() == VideoOfUserListType.SearchList){
			// Clears an empty view that a previous search with no results left showing.
			hideEmptyView();
		}
				try {
					result = t;
					
					// An exception inside noData is caught here so the response is still
					// processed.
					try {
						if (noData(result, isRefresh))
							return;
					} catch (Exception e) {
						// fall through and try to show whatever was returned
					}
					if (isRefresh) {
						getListView().setLastRefreshTime(System.currentTimeMillis());//设置刷新时间
						PrefrenceUtil.setLastUpdateTime(getActivity(),"user_video_praise");
						// A refresh replaces the adapter's contents, while load-more only appends
						// to them.
						praiseUserOfVideoAdapter.clear();
						praiseUserOfVideoAdapter.appendData(result.data.users);
						// The recommended list is a single page, so load-more is turned off as
						// soon as it refreshes.
						if(getType() == VideoOfUserListType.RecomentList){
							//不能加载更多啦
							getListView().setPullLoadEnable(false);
							getListView().setNoLoadFooterView(getResources().getString(R.string.xlistview_footer_hint_no_more), null);
						}else{
							getListView().setPullLoadEnable(true);
						}
					} else {
						praiseUserOfVideoAdapter.appendData(result.data.users);
					}
					// On the final page, load-more is turned off and the "no more" footer is
					// shown.
					if (result.data.end_page) {// 到最后一页吧
						getListView().setPullLoadEnable(false);
						getListView().setNoLoadFooterView(getResources().getString(R.string.xlistview_footer_hint_no_more), null);
					}
					// Search results are treated as one page even when more pages exist, and the
					// content frame is hidden too.
					if (!result.data.end_page && getActivity().getClass() == SearchAty.class) {
						getListView().setPullLoadEnable(false);
						getListView().setNoLoadFooterView(getResources().getString(R.string.xlistview_footer_hint_no_more), null);
						getFl_content().setVisibility(View.GONE);
					}
				} catch (Exception e) {
				}
	}
	
	@Override
	public void onLoadError() {
		// Runs the base error handling first, then removes the loading indicator.
		super.onLoadError();
		hideLoadingView();
	}

	/**
	 * Returns true and updates the footer when the response is null, has no users or has a
	 * non-zero status; otherwise returns false without changing anything. For example, status 0
	 * with three users returns false.
	 */
	protected boolean noData(UserListResponse result, boolean isRefresh) {
		if (result == null || result.data == null || result.data.users == null || result.data.users.size() <= 0
				|| result.status != 0) {
			// No More Data if the data is empty
			getListView().setPullLoadEnable(false);
			// On refresh the adapter is cleared and the empty message is shown in the footer.
			// Search shows a blank footer with the empty view instead, and the other types get a
			// type-specific footer image.
			if (isRefresh) {
				praiseUserOfVideoAdapter.clear();
				praiseUserOfVideoAdapter.notifyDataSetChanged();
				getListView().setNoLoadFooterView(getType().noDataMsg, null);
				if(getType() == VideoOfUserListType.SearchList){
					getListView().setNoLoadFooterView("",null);
					showEmptyView(R.drawable.null_search);
					setEmptyText(getType().noDataMsg);
				}else{
					if(getType()==VideoOfUserListType.PersonFansList){
						getListView().setFooterViewImage(R.drawable.null_fans);
					}else if(getType()==VideoOfUserListType.PersonIdolList){
						getListView().setFooterViewImage(R.drawable.null_follower);
					}else if(getType()==VideoOfUserListType.DresserList){
						getListView().setFooterViewImage(R.drawable.null_experts);
					}else{
						getListView().setFooterViewImage(true);
					}
				}
			} else {
				// On load-more: "no more" when the users list is missing or empty, the server's
				// errmsg when users came back with a non-zero status, and a fixed failure text
				// when the response or its data is null.
				if(result!=null&&result.data!=null){
					if(result.data.users == null || result.data.users.size()<=0){
						getListView().setNoLoadFooterView(getResources().getString(R.string.xlistview_footer_hint_no_more), null);
					}else{
						getListView().setNoLoadFooterView(result.errmsg, null);
					}
				}else{
					getListView().setNoLoadFooterView("请求数据失败", null);
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Resets only the paging value that the current type uses. The refresh is skipped while
	 * getListView() returns null.
	 */
	public void doRefresh() {
		if (getType() == VideoOfUserListType.DresserList) {
			page = 1;
		} else {
			maxs = "0";
		}
		if(getType()==VideoOfUserListType.RecomentList){
		}
		if (getListView() != null) {
			onRefresh();
		}
	}

	@Override
		public void setUserVisibleHint(boolean isVisibleToUser) {
			super.setUserVisibleHint(isVisibleToUser);
			// Refreshes each time the fragment becomes visible to the user.
			if (isVisibleToUser) {
				doRefresh();
			}
		}
	
	@Override
	public void onResume() {
		// Refreshes before the base onResume runs.
		doRefresh();
		super.onResume();
	}
	
	/**
	 * Margins are given in pixels; the height is a fixed 75dp converted to pixels.
	 */
	public LinearLayout.LayoutParams getAdapterMargins(int left,int top,int right,int bottom){
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtils.dip2px(getContext(),75));
		lp.setMargins(left, top, right, bottom);
		return lp;
	}
	
	/**
	 * Converts the dp field to pixels for the current context.
	 */
	public int getLeft(){
		return AndroidUtils.dip2px(getContext(),left);
	}
	
	public int getTop(){
		return AndroidUtils.dip2px(getContext(),top);
	}
	
	public int getRight(){
		return AndroidUtils.dip2px(getContext(),right);
	}
	public int getBottom(){
		return AndroidUtils.dip2px(getContext(),bottom);
	}
	
}
