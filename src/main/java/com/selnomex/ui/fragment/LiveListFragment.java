/*
 * Loads and shows the live streams for one game id, or the recommended list when the id is
 * "recommend". initData and refresh both show the loading view, reset the retry counter and call
 * loadData, which asks LiveEngine for data with this fragment as the callback. onLoadSuccess
 * replaces the adapter contents. onLoadError schedules at most MaxRetryCount reloads, each 200 ms
 * later, on a Handler that is created lazily and drained in onDestroyView. noData chooses between
 * the list, an empty footer inside GameDetailVideoListAty and the generic empty view.
 */
package com.selnomex.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zendarel.yiyue.R;
import com.selnomex.adapter.BaseListAdapter;
import com.selnomex.adapter.VideoListAdapter;
import com.selnomex.bean.LiveItem;
import com.selnomex.bean.LiveListResponse;
import com.selnomex.engine.LiveEngine;
import com.selnomex.ui.GameDetailVideoListAty;
import com.selnomex.ui.base.BaseListFragment;
import com.selnomex.ui.interfaces.IRefreshable;
import com.selnomex.util.StringUtils;

public class LiveListFragment extends BaseListFragment<LiveListResponse> implements IRefreshable {
	public static final String GAME_ID_RECOMMEND = "recommend";

	private static final String KEY_GAME_ID = "game_id";
	private static final int MaxRetryCount = 2;
	private String game_id;
	private VideoListAdapter<LiveItem> mAdapter;

	private int retryCount;
	private Handler handler;

	/**
	 * The id is put in the arguments Bundle so it survives fragment recreation. getGameId reads it
	 * back from there.
	 */
	public static LiveListFragment newInstance(String game_id) {
		Bundle b = new Bundle();
		b.putString(KEY_GAME_ID, game_id);
		LiveListFragment f = new LiveListFragment();
		f.setArguments(b);
		return f;
	}

	/**
	 * The id is read lazily from the arguments and cached. Without arguments it stays null, and
	 * callers that call equals on the result then throw.
	 */
	public String getGameId() {
		if (StringUtils.isEmpty(game_id)) {
			Bundle b = getArguments();
			if (b != null) {
				game_id = b.getString(KEY_GAME_ID);
			}
		}
		return game_id;
	}

	@Override
	public BaseListAdapter getListAdapter() {
		// The adapter is created once and reused. The game name is shown only for the recommend
		// id.
		if(mAdapter == null) {
			mAdapter = new VideoListAdapter<LiveItem>(getActivity(), getScreenWidth());
			mAdapter.setShowFollowing(true);
			if(getGameId().equals(GAME_ID_RECOMMEND)) {
				mAdapter.setShowGameName(true);
			}
		}
		return mAdapter;
	}

	@Override
	public void initView() {
		super.initView();
		getNavigationBar().setVisibility(View.GONE);
		setEmptyText(R.string._live_empty);
		getNew_main_layout().setBackgroundResource(R.color.white);
	}

	@Override
	public void initData() {
		super.initData();
		setLoadingView();
		retryCount = 0;
		loadData();
	}

	@Override
	public void loadData() {
		// When noNetwork() reports no connection, no request is made.
		if(!noNetwork()){
			hideEmptyView();
			if(getGameId().equals(GAME_ID_RECOMMEND)){
				LiveEngine.getRecommend(this);
			} else {
				LiveEngine.getLiveList(getGameId(), this);
			}
		}
	}

	@Override
	public void onLoadError() {
		super.onLoadError();
		noData(null);
		// Trace: the first error sets retryCount to 1, the second to 2, and the third schedules
		// nothing. That makes at most three requests until onLoadSuccess, initData or refresh sets
		// the counter back to 0.
		if(retryCount < MaxRetryCount) {
			retryCount ++;
			if(handler == null) {
				handler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						loadData();
					}
				};
			}
			// After 200 ms the handler calls loadData again with the same game id.
			handler.sendEmptyMessageDelayed(0, 200);
		}
	}

	@Override
	public void onDestroyView() {
		if(handler != null) {
			// Removes pending retries so that loadData is not run after the view is gone.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroyView();
	}

	@Override
	public void onLoadSuccess(LiveListResponse t, boolean isReload) {
		retryCount = 0;
		// Each success replaces the whole list. Because the adapter is emptied first, an empty
		// response always brings up an empty state.
		mAdapter.clear();
		boolean noData = noData(t);
		if(!noData){
			mAdapter.appendData(LiveItem.getList(t.data.lives));
		}
		mAdapter.notifyDataSetChanged();
	}

	private boolean noData(LiveListResponse t) {
		boolean noData = false;
		hideLoadingView();
		// A null response, a failed status, or missing or empty lives all count as no data.
		// Existing items are kept when the call comes from onLoadError.
		if(t == null || !t.isSuccess() || t.data == null || t.data.lives == null || t.data.lives.isEmpty()){
			noData = true;
			if(mAdapter.getCount() <= 0) {
				// The class comparison is exact, so a subclass of GameDetailVideoListAty gets the
				// generic empty view.
				if(getActivity() != null && getActivity().getClass() == GameDetailVideoListAty.class){
					getListView().setNoLoadFooterView(getActivity().getString(R.string._live_empty),null);
					getListView().setFooterViewImage(R.drawable.game_detail_null);
				}else{
					showEmptyView(R.drawable.game_detail_null);
				}
			}
		}
		return noData;
	}

	@Override
	public void refresh() {
		setLoadingView();
		retryCount = 0;
		loadData();
	}
}
