/*
 * Fetches a paged list of videos for one game and one category from the category_videos endpoint
 * and shows them in a pull-to-refresh list. The category comes from the argument bundle written by
 * newInstance, and the game id comes from the hosting activity's "videoItemID" intent extra;
 * initData sets both before it calls toRefreshing, and getParams reads them. Paging state lives in
 * currentPage and maxs: initRefreshParams and doRefresh reset it, and initLoadMoreParams advances
 * it from the last stored response. onLoadSuccess skips an empty page that is not the last one,
 * lets noData set the footer for failed or empty results, and otherwise replaces or extends the
 * adapter contents.
 */
package com.selnomex.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.zendarel.yiyue.R;
import com.selnomex.adapter.VideoListAdapter;
import com.selnomex.bean.VideoCategory;
import com.selnomex.bean.VideosListResponse;
import com.selnomex.network.OkParams;
import com.selnomex.network.Url;
import com.selnomex.ui.base.BaseVideoOfGameListFragment;
import com.selnomex.util.PrefrenceUtil;

import org.greenrobot.eventbus.EventBus;

public class GameVideoCategoriesFragment extends BaseVideoOfGameListFragment {
    /**
     * Bundle key that newInstance writes and getVideoCategory reads.
     */
    private static final String KEY_VIDEO_CATEGORY = "video_category";

    private VideoCategory videoCategory;
    private String gameId;
    private VideoListAdapter videoListAdapter;

    VideoOfGameListType type = VideoOfGameListType.AllGameVideos;
    /**
     * Last response received, kept so initLoadMoreParams can take its maxs cursor for the next
     * request.
     */
    private VideosListResponse result;
    /**
     * Page number sent as "page": it is 1 after a refresh and goes up by one on each load-more.
     */
    int currentPage = 1;
    /**
     * Cursor sent as "maxs": it is "0" on refresh and is then replaced by data.maxs from the
     * previous response.
     */
    private String maxs = "0";

    /**
     * Rejecting null here means the argument bundle built by this factory always holds a category
     * for getVideoCategory to read.
     */
    public static GameVideoCategoriesFragment newInstance(VideoCategory videoCategory) {
        if (videoCategory == null)
            throw new IllegalArgumentException("videoCategory not be null !");

        Bundle args = new Bundle();
        args.putParcelable(KEY_VIDEO_CATEGORY, videoCategory);
        GameVideoCategoriesFragment fragment = new GameVideoCategoriesFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Reads the category from the arguments only once, on first use, and caches it in the field;
     * it returns null if no arguments were set.
     */
    private VideoCategory getVideoCategory() {
        if (videoCategory == null) {
            Bundle args = getArguments();
            if (args != null) {
                videoCategory = args.getParcelable(KEY_VIDEO_CATEGORY);
            }
        }
        return videoCategory;
    }

    /**
     * Example: after page 1 arrives, currentPage goes from 1 to 2 and maxs takes page 1's
     * data.maxs; if no response is stored yet, maxs keeps its previous value.
     */
    @Override
    public void initLoadMoreParams() {
        currentPage++;
        if (result != null && result.data != null)
            maxs = result.data.maxs;
    }

    @Override
    public void initRefreshParams() {
        currentPage = 1;
        maxs = "0";
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void initData() {
        getNavigationBar().setVisibility(View.GONE);
        gameId = getActivity().getIntent().getStringExtra("videoItemID");
        videoCategory = getVideoCategory();

        videoListAdapter = new VideoListAdapter(getActivity(), getScreenWidth());
        getListView().setPullRefreshEnable(true);
        // Load-more stays off until a refresh returns data, which turns it on in onLoadSuccess.
        getListView().setPullLoadEnable(false);
        getListView().setVerticalScrollBarEnabled(false);
        getListView().setAdapter(videoListAdapter);
        // Uses the same preference key that onLoadSuccess updates after each successful refresh.
        getListView().setLastRefreshTime(
                PrefrenceUtil.getLastUpdateTime(getActivity(), "video_category_updatetime"));

        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Posts a Boolean to the default EventBus on every scroll callback, so subscribers
                // learn whether the list is at its top.
                EventBus.getDefault().post(isAdapterViewAttach(view));
            }
        });

        setLoadingView();
        getListView().toRefreshing();

    }

    @Override
    public boolean isAdapterViewAttach(AbsListView listView) {
        // Returns true when the list is null, has no children, or its first visible child's top
        // edge is not above the list's top edge.
        if (listView == null || listView.getChildCount() <= 0
                || listView.getChildAt(0).getTop() >= 0)
            return true;
        return false;
    }

    @Override
    public String getUrl() {
        return Url.HOSTNAME + "videos/category_videos";
    }

    @Override
    public OkParams getParams() {
        // A refresh sends page "1" with maxs "0"; the second page sends page "2" with the maxs
        // from page 1.
        OkParams params = new OkParams();
        params.put("game_id", gameId);
        params.put("category_id", videoCategory.category_id);
        params.put("page", String.valueOf(currentPage));
        params.put("maxs", maxs);
        return params;
    }

    @Override
    public void onLoadSuccess(final VideosListResponse t, boolean isRefresh) {

        // If the new page is empty and not the last, t is stored and another page is requested
        // without drawing anything.
        if (t != null && t.data != null && t.data.videos != null && t.data.videos.size() == 0
                && !t.data.end_page) {
            // Stored so the following load-more can take the maxs cursor from this empty page.
            result = t;
            onLoadMore();
            return;
        }

        hideLoadingView();
        try {

            result = t;

            // noData has already set the footer when it returns true, so returning leaves the
            // adapter untouched. An exception thrown inside noData is swallowed, and rendering
            // continues.
            try {
                if (noData(result, isRefresh))
                    return;
            } catch (Exception e) {
            }

            // A refresh replaces the list contents, records the refresh time and enables
            // load-more; a load-more only appends.
            if (isRefresh) {
                getListView().setLastRefreshTime(System.currentTimeMillis());
                PrefrenceUtil.setLastUpdateTime(getActivity(), "video_category_updatetime");
                videoListAdapter.clear();
                videoListAdapter.appendData(result.data.videos);
                getListView().setPullLoadEnable(true);
            } else {
                videoListAdapter.appendData(result.data.videos);
            }

            // On the last page, load-more is turned off and the footer shows the "no more" hint
            // without an image.
            if (result.data.end_page) {
                getListView().setPullLoadEnable(false);
                getListView().setNoLoadFooterView(
                        getResources().getString(R.string.xlistview_footer_hint_no_more), null);
                getListView().setFooterViewImage(false);
            }

        } catch (Exception e) {

        }

    }

    /**
     * Reports no data when the response, its data or its video list is missing or empty, or when
     * status is nonzero. On refresh it clears the list and shows a fixed empty message with an
     * image. On load-more it shows the "no more" hint if videos are empty, the server's errmsg if
     * videos exist but status is nonzero, and a fixed failure text if the response or its data is
     * missing. When data is present, it hides the content frame.
     */
    @Override
    protected boolean noData(VideosListResponse result, boolean isRefresh) {
        boolean reVal = false;

        if (result == null || result.data == null || result.data.videos == null || result.data.videos.size() <= 0
                || result.status != 0) {
            reVal = true;
            getListView().setPullLoadEnable(false);
            if (isRefresh) {
                videoListAdapter.clear();
                videoListAdapter.notifyDataSetChanged();
                getListView().setNoLoadFooterView("啊哦，没有找到相关视频呦~", null);
                getListView().setFooterViewImage(true);
            } else {
                if (result != null && result.data != null) {
                    if (result.data.videos == null || result.data.videos.size() <= 0) {
                        getListView().setNoLoadFooterView(
                                getResources().getString(R.string.xlistview_footer_hint_no_more),
                                null);
                        getListView().setFooterViewImage(false);
                    } else {
                        getListView().setNoLoadFooterView(result.errmsg, null);
                    }
                } else {
                    getListView().setNoLoadFooterView("请求数据失败", null);
                }
            }
        } else {
            getFl_content().setVisibility(View.GONE);
        }

        return reVal;
    }

    @Override
    public void doRefresh() {
        // Same reset as initRefreshParams; onRefresh comes from the base class.
        maxs = "0";
        currentPage = 1;
        // Calls onRefresh only after the list view exists, so calling this before the view is
        // built just resets the paging fields.
        if (getListView() != null) {
            onRefresh();
        }
    }

}
