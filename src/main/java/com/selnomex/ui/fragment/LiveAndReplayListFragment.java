/*
 * Lists live streams for a game, falling back to replay videos when no live stream comes back
 * while the host is GameDetailVideoListAty. The game id comes from the arguments set by
 * newInstance; the id "recommend" also shows the game name on each item. hasLive is passed to
 * LiveEngine; noData clears it to request replays, and every handled response sets it back to
 * true, so the next load asks for lives again. Failed loads are retried up to MaxRetryCount times,
 * 200 ms apart, through a Handler whose messages are cleared when the view is destroyed.
 */
package com.selnomex.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;

import com.zendarel.yiyue.R;
import com.selnomex.adapter.BaseListAdapter;
import com.selnomex.adapter.VideoListAdapter;
import com.selnomex.bean.BaseResponse;
import com.selnomex.bean.LiveItem;
import com.selnomex.bean.LiveListResponse;
import com.selnomex.bean.VideosListResponse;
import com.selnomex.engine.LiveEngine;
import com.selnomex.ui.GameDetailVideoListAty;
import com.selnomex.ui.base.BaseListFragment;
import com.selnomex.ui.interfaces.IRefreshable;
import com.selnomex.util.StringUtils;

import org.greenrobot.eventbus.EventBus;

public class LiveAndReplayListFragment extends BaseListFragment<BaseResponse> implements IRefreshable {
    public static final String GAME_ID_RECOMMEND = "recommend";
    private static final String KEY_GAME_ID = "game_id";
    private static final int MaxRetryCount = 2;
    private VideoListAdapter mAdapter;

    private String game_id;
    private int retryCount;
    private boolean hasLive = true;
    private Handler handler;


    public static LiveAndReplayListFragment newInstance(String game_id) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_GAME_ID, game_id);
        LiveAndReplayListFragment fragment = new LiveAndReplayListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public LiveAndReplayListFragment() {
    }

    /**
     * Reads the id from the arguments once and caches it. Callers such as getListAdapter call
     * equals on the result, so the fragment needs a non-null id, as newInstance supplies.
     */
    public String getGameId() {
        if (StringUtils.isEmpty(game_id)) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                game_id = arguments.getString(KEY_GAME_ID);
            }
        }
        return game_id;
    }

    @Override
    public BaseListAdapter getListAdapter() {
        // The adapter is created once; onLoadSuccess switches setShowFollowing depending on which
        // response type arrives.
        if (mAdapter == null) {
            mAdapter = new VideoListAdapter<LiveItem>(getActivity(), getScreenWidth());
            mAdapter.setShowFollowing(true);
            if (getGameId().equals(GAME_ID_RECOMMEND)) {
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
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void initData() {
        super.initData();
        setLoadingView();
        getListView().setPullRefreshEnable(true);
        getListView().setPullLoadEnable(false);
        getListView().setVerticalScrollBarEnabled(false);
        getListView().setAdapter(mAdapter);
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Posts a Boolean from isAdapterViewAttach on every scroll callback; EventBus
                // subscribers to Boolean receive whether the list is at its top.
                EventBus.getDefault().post(isAdapterViewAttach(view));
            }
        });
        getListView().toRefreshing();
        retryCount = 0;
        loadData();
    }

    @Override
    public void loadData() {
        // Nothing is requested without a network connection. hasLive is false only during the
        // replay fallback that noData sets up.
        if (!noNetwork()) {
            hideEmptyView();
            if (hasLive) {
                LiveEngine.getLiveReplayList(getGameId(), this, hasLive);
            } else {
                LiveEngine.getLiveReplayList(getGameId(), this, hasLive);
            }
        }
    }

    @Override
    public void onLoadError() {
        super.onLoadError();
        // Called with null, noData only hides the loading view and returns false. With
        // MaxRetryCount 2, the first two consecutive errors each schedule loadData 200 ms later
        // and the third does not. The count is reset by success, initData and refresh.
        noData(null);
        if (retryCount < MaxRetryCount) {
            retryCount ++;
            if (handler == null) {
                // The no-argument Handler binds to the looper of the thread that reports the first
                // error.
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        loadData();
                    }
                };
            }
            handler.sendEmptyMessageDelayed(0, 200);
        }
    }

    @Override
    public void onDestroyView() {
        if (handler != null) {
            // Clearing pending messages stops a scheduled retry from calling loadData after the
            // view is gone.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onLoadSuccess(BaseResponse t, boolean isRefresh) {
        retryCount = 0;
        // Content is replaced only when the response has items. Example: empty lives inside
        // GameDetailVideoListAty make noData set hasLive to false and request replays, leaving the
        // list untouched; hasLive is then set back to true here for later loads.
        if (!noData(t)) {
            mAdapter.clear();
            if (t instanceof LiveListResponse) {
                LiveListResponse l = (LiveListResponse) t;
                mAdapter.setShowFollowing(true);
                mAdapter.appendData(LiveItem.getList(l.data.lives));
            }
            if (t instanceof VideosListResponse) {
                mAdapter.setShowFollowing(false);
                VideosListResponse v = (VideosListResponse) t;
                mAdapter.appendData(v.data.videos);
            }
        }
        hasLive = true;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns true for an empty or failed response of either known type and false otherwise,
     * including for null. As a side effect it hides the loading view and then either shows the
     * empty view, starts the replay fallback, or sets a footer.
     */
    private boolean noData(BaseResponse t) {
        hideLoadingView();
        if (t instanceof LiveListResponse) {
            LiveListResponse l = (LiveListResponse) t;
            if (l == null || !l.isSuccess() || l.data == null
                    || l.data.lives == null || l.data.lives.isEmpty()) {
                if (getActivity() != null && getActivity().getClass() == GameDetailVideoListAty.class) {
                    hasLive = false;
                    loadData();
                } else {
                    showEmptyView();
                }
                return true;
            }
        }
        if (t instanceof VideosListResponse) {
            VideosListResponse v = (VideosListResponse) t;
            if (v == null || v.data == null || v.data.videos == null || v.data.videos.size() <= 0 || v.status != 0) {
                // Inside GameDetailVideoListAty, an empty replay list shows a footer message and
                // image instead of the empty view.
                if (getActivity() != null && getActivity().getClass() == GameDetailVideoListAty.class) {
                    getListView().setNoLoadFooterView(getActivity().getString(R.string._live_empty), null);
                    getListView().setFooterViewImage(R.drawable.game_detail_null);
                    hasLive = true;
                } else {
                    showEmptyView();
                }
            } else {
                return false;
            }
            return true;
        }
        return false;
    }

    public boolean isAdapterViewAttach(AbsListView view) {
        // True when there is no view, no children, or the first child's top is not above the
        // list's top edge. Example: a top of -12 gives false, and a top of 0 gives true.
        return view == null || view.getChildCount() <= 0
                || (view.getChildAt(0).getTop() < 0 ? false : true);
    }


    @Override
    public void refresh() {
        // A manual refresh restores the full retry budget before loading.
        retryCount = 0;
        loadData();
    }
}
