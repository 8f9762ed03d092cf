/*
 * Shows the logged-in user's recently watched videos. They are read from a local store filtered by
 * user_id, not fetched from the server, so pull refresh and load-more stay off. Login state events
 * and the login check in initData switch between the list and a "please log in" message. Each
 * refresh, visibility change and delete-result event calls loadData again, which fills the adapter
 * and count, or shows the empty view when nothing is found. Scroll events post a Boolean to the
 * EventBus telling whether the list is at its top.
 */
package com.selnomex.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.yiyue.R;
import com.selnomex.adapter.VideoListAdapter;
import com.selnomex.adapter.holder.VideoCellSmall;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.VideoBean;
import com.selnomex.bean.event.DeleteRecentVideoResultEvent;
import com.selnomex.bean.event.LoginStateEvent;
import com.selnomex.bean.event.base.Event;
import com.selnomex.engine.VideoEngine;
import com.selnomex.pojo.VideoObject;
import com.selnomex.ui.base.BaseListFragment;
import com.selnomex.util.AndroidUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用户最近观看的列表
 */
public class UserRecentVideosFragment extends BaseListFragment {
    private View view;
    private Button btn_err;
    private ImageView iv_err;
    private TextView tv_err;
    /**
     * Created in initData through getVideoListAdapter, so it is null until then; loadData checks
     * for that.
     */
    protected VideoListAdapter videoListAdapter;
    /**
     * The last query result. A logged-out call to loadData does not reassign it.
     */
    private List<VideoObject> recentVideos;

    /**
     * LoginStateEvent toggles between the list and the login message. DeleteRecentVideoResultEvent
     * reloads from the local store.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        if (event != null) {
            if (event instanceof LoginStateEvent) {
                LoginStateEvent e = (LoginStateEvent) event;
                if (e.isSuccess) {
                    getListView().setVisibility(View.VISIBLE);
                    tv_count.setVisibility(View.VISIBLE);
                    getFl_content().setVisibility(View.GONE);
                    doRefresh();
                } else {
                    getListView().setVisibility(View.GONE);
                    tv_count.setVisibility(View.GONE);
                    getFl_content().setVisibility(View.VISIBLE);
                }
            } else if (event instanceof DeleteRecentVideoResultEvent) {
                loadData();
            }
        }
    }

    @Override
    public void initView() {
        super.initView();
        if (getListView() != null) {
            // Data is local and read in one piece, so neither pull refresh nor load-more is used.
            getListView().setPullRefreshEnable(false);
            getListView().setPullLoadEnable(false);
            getListView().setVerticalScrollBarEnabled(false);
        }
        view = View.inflate(getActivity(),
                R.layout.layout_videolist_content_top, null);
        tv_err = (TextView) view.findViewById(R.id.tv_err);
        iv_err = (ImageView) view.findViewById(R.id.iv_logo);
        iv_err.setImageResource(R.drawable.default_logo_small);
        btn_err = (Button) view.findViewById(R.id.btn_err);
        btn_err.setVisibility(View.GONE);
        getFl_content().addView(view);
        getFl_content().setVisibility(View.GONE);
        getListView().setVisibility(View.VISIBLE);
        tv_count.setVisibility(View.VISIBLE);
        tv_count.setPadding(tv_count.getPaddingLeft(), tv_count.getPaddingTop(),
                tv_count.getPaddingRight(), tv_count.getPaddingBottom()
                        + AndroidUtils.dip2px(tv_count.getContext(), 5));
    }

    /**
     * Cells come with a delete action that opens the history-delete confirmation; a
     * DeleteRecentVideoResultEvent then triggers the reload.
     */
    protected VideoListAdapter getVideoListAdapter() {
        return new VideoListAdapter<>(getActivity(), getScreenWidth(), true, new VideoCellSmall.OnDeleteClickListener() {
            @Override
            public void onDeleteClick(VideoBean video) {
                new VideoEngine().deleteHistoryConfirm(getActivity(), video);
            }
        });
    }

    @Override
    public void initData() {
        getNavigationBar().setVisibility(View.GONE);
        tv_err.setText("请登录查看");
        videoListAdapter = getVideoListAdapter();
        getListView().setAdapter(videoListAdapter);
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view,
                                     int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    EventBus.getDefault().post(isAdapterViewAttach(view));

                }
        });
        // Removes the list's pull header, which matches the pull refresh turned off in initView.
        getListView().removeHeaderView(getListView().getmHeaderView());

        // Loads at once only when logged in; otherwise only the login message shows.
        if (UserCenter.isLogin()) {
            getFl_content().setVisibility(View.GONE);
            getListView().setVisibility(View.VISIBLE);
            tv_count.setVisibility(View.VISIBLE);
            doRefresh();
        } else {
            getListView().setVisibility(View.GONE);
            tv_count.setVisibility(View.GONE);
            getFl_content().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void loadData() {
        if (UserCenter.isLogin()) {
            // 转义单引号，避免拼接进查询条件时被注入
            String userId = String.valueOf(UserCenter.getUserInfoFromSD().user_id).replace("'", "''");
            // Gets every stored VideoObject whose user_id matches the current user.
            recentVideos = VideoObject.getAll("user_id = '"+userId+"'");
        }
        // A non-empty result replaces the adapter's rows. For example, 3 stored videos fill 3 rows
        // and put 3 into the count tip.
        if (recentVideos != null && recentVideos.size() > 0) {
            if (videoListAdapter != null) {
                videoListAdapter.setDatas(VideoEngine
                        .toVideoBeanList(recentVideos));
            }
            if (getListView() != null) {
                getListView().setPullLoadEnable(false);
            }
            // The count is shown only while the list is visible and a user is logged in.
            if (tv_count != null
                    && getListView().getVisibility() == View.VISIBLE) {
                if (UserCenter.isLogin()) {
                    tv_count.setVisibility(View.VISIBLE);
                    tv_count.setText(getString(R.string._video_count_tip,
                            recentVideos.size()));
                } else {
                    tv_count.setVisibility(View.GONE);
                }
            }
        } else {
            // An empty or missing result clears the rows, shows the empty view with the
            // no-recent-video hint, and hides the count.
            if (videoListAdapter != null) {
                videoListAdapter.clear();
                videoListAdapter.notifyDataSetChanged();
            }
            if (getListView() != null) {
                showEmptyView(R.drawable.null_download);
                setEmptyText(getActivity().getString(R.string._hint_not_recent_video));
            }
            if (tv_count != null) {
                tv_count.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers before super.onCreate, so login and delete events are received from the start;
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Returns true for a null list, for a list with no children, or when the first child's top is
     * at or below the list's top edge (for example, top 0 gives true and -8 gives false).
     */
    public boolean isAdapterViewAttach(AbsListView listView) {
        if (listView == null)
            return true;
        // 子View的数量大于0
        if (listView.getChildCount() > 0) {
            // 第一个Item的顶部在视图中或者第一个条目距离顶部距离大于0
            return listView.getChildAt(0).getTop() >= 0;
        }

        // 子View的数量为空
        return true;
    }

    public void doRefresh() {
        // A refresh is just a fresh local read; there is no cursor to reset.
        loadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads whenever the page becomes visible to the user.
        if (isVisibleToUser) {
            doRefresh();
        }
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

    @Override
    public void showEmptyView() {

    }

}
