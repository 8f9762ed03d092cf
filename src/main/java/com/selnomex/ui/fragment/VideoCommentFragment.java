/*
 * Shows the comment list for the video passed in the activity intent, and loads replies for single
 * comments on demand. Paging uses the maxs cursor: a refresh resets it to "0", and load-more
 * copies it from the last response. onLoadSuccess skips pages that are empty but not the last,
 * then fills the list and expands every group. EventBus delivers login results and reply requests.
 * Every scroll posts a Boolean saying whether the list is at its top.
 */
package com.selnomex.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.zendarel.yiyue.R;
import com.selnomex.adapter.CommentAdapter;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.CommentBean;
import com.selnomex.bean.CommentsListResponse;
import com.selnomex.bean.ReplyListResponse;
import com.selnomex.bean.VideoBean;
import com.selnomex.bean.event.LoginResultEvent;
import com.selnomex.bean.event.ReplyGetEvent;
import com.selnomex.bean.event.base.Event;
import com.selnomex.engine.ReplyEngine;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OkParams;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.ui.base.BaseXEListFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoCommentFragment extends BaseXEListFragment {
    public static final String TAG = "BaseVideoListFragment";

    private CommentAdapter commentListAdapter;

    private List<CommentBean> list;

    /**
     * Paging cursor sent with each request; "0" requests the first page.
     */
    private String maxs = "0";

    /**
     * Holds the last response, which initLoadMoreParams reads to get the next cursor.
     */
    CommentsListResponse result;

    VideoBean videoBean;

    public CommentAdapter getCommentListAdapter() {
        return commentListAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers before super.onCreate, so events posted during setup can reach this fragment;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        if (event != null) {
            if (event instanceof LoginResultEvent) {
                // Only login result code 5 triggers this; the adapter's doCommentLove then
                // receives the now logged-in user's token.
                if (((LoginResultEvent) event).login_result_callback == 5) {
                    if (commentListAdapter != null) {
                        commentListAdapter.doCommentLove(UserCenter.user().ut);
                    }
                }
            } else if (event instanceof ReplyGetEvent) {
                String commentId = ((ReplyGetEvent) event).commentId;
                getReplyList(commentId);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void initData() {
        getNavigationBar().setVisibility(View.GONE);
        // videoBean must be set before onRefresh below, because getUrl and getParams read its
        // video_id.
        videoBean = getActivity().getIntent().getParcelableExtra("videoItem");
        list = new ArrayList<CommentBean>();
        commentListAdapter = new CommentAdapter(getActivity(), list);
        getNew_main_layout().setBackgroundResource(R.color.main_color_white);
        getXListView().setPullRefreshEnable(false);
        getXListView().setPullLoadEnable(false);
        getXListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Posts a plain Boolean on every scroll callback, so subscribers learn whether the
                // list is at its top.
                EventBus.getDefault().post(isAdapterViewAttach(view));
            }
        });
        getXListView().setVerticalScrollBarEnabled(false);
        getXListView().setFooterBackground(R.color.main_color_white);
        getXListView().setAdapter(commentListAdapter);
        getXListView().removeHeaderView(getXListView().getmHeaderView());
        /**关掉 展开/收起 按钮*/
        getXListView().setOnGroupClickListener(null);
        onRefresh();
    }

    public boolean isAdapterViewAttach(AbsListView listView) {
        // Returns true for a null or empty list, or when the first visible child's top is at or
        // below the list's top edge.
        return listView == null || listView.getChildCount() <= 0 || listView.getChildAt(0).getTop() >= 0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("videoItem", videoBean);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the saved video only when the intent did not already supply one.
        if (null != savedInstanceState && (videoBean == null)) {
            videoBean = savedInstanceState.getParcelable("videoItem");
        }

    }

    @Override
    public String getUrl() {
        return Url.getCommentListUrl(videoBean.video_id);
    }

    @Override
    public OkParams getParams() {
        // A logged-out user sends a null token.
        OkParams params = HttpManager.getCommentParams(maxs, videoBean.video_id, UserCenter.user() == null ? null : UserCenter.user().ut);
        return params;
    }

    @Override
    public void initLoadMoreParams() {
        if (result != null && result.data != null) {
            maxs = result.data.maxs;
        }
    }

    @Override
    public void initRefreshParams() {
        maxs = "0";
    }

    @Override
    public Class getClazz() {
        return CommentsListResponse.class;
    }

    @Override
    public void onLoadSuccess(Object response, boolean isRefresh) {
        // When the new response is empty but not the last page, it is stored and the next page
        // requested; a refresh clears the list first.
        CommentsListResponse newResult = response instanceof CommentsListResponse ? (CommentsListResponse) response : null;
        // The empty-page skip needs a parseable response with a non-null comments list; anything
        // else falls through to noData.
        if (newResult != null && newResult.data != null && newResult.data.comments != null) {
            // For example, an empty page with end_page false stores its cursor in result, and
            // onLoadMore then requests the following page without hiding the loading view.
            if (newResult.data.comments.size() == 0 && !newResult.data.end_page) { // 本页为空且未到末页时继续加载
                result = newResult;
                if (isRefresh) {
                    list.clear();
                    commentListAdapter.notifyDataSetChanged();
                }
                onLoadMore();
                return;
            }
        }

        hideLoadingView();
        try {
            result = (CommentsListResponse) response;
            try {
                // Returns early when noData has already set the footer, so the list stays
                // unchanged.
                if (noData(result, isRefresh)){
                    return;
                }
            } catch (Exception e) {

            }
            if (isRefresh) {
                list.clear();
                list.addAll(result.data.comments);
                // Load-more is turned on only after a refresh succeeds, because initData turned it
                // off.
                getXListView().setPullLoadEnable(true);
            } else {
                list.addAll(result.data.comments);
            }
            commentListAdapter.notifyDataSetChanged();
            int count = commentListAdapter.getGroupCount();
            // Expands every group, so each comment's replies show without a tap.
            for (int i = 0; i < count; i++) {
                getXListView().expandGroup(i);
            }
            // On the last page, load-more is turned off and the no-more footer is shown.
            if (result.data.end_page) {
                getXListView().setPullLoadEnable(false);
                getXListView().setNoLoadFooterView(getResources().getString(R.string.xlistview_footer_hint_no_more), null);
                getXListView().setFooterViewImage(false);
            }
        } catch (Exception e) {
        }
    }

    public List<CommentBean> getData() {
        return list;
    }

    @Override
    public void loadDataError(Throwable error) {
        super.loadDataError(error);
        hideLoadingView();
    }

    protected boolean noData(CommentsListResponse result, boolean isRefresh) {
        // A non-zero status counts as no data, even when comments are present.
        if (result == null || result.data == null || result.data.comments == null || result.data.comments.size() <= 0 || result.status != 0) {
            getXListView().setPullLoadEnable(false);
            // A refresh clears the list and shows the no-comments footer. A load-more keeps the
            // rows and shows the no-more text, the server's errmsg, or a fixed message when there
            // is no data at all.
            if (isRefresh) {
                list.clear();
                commentListAdapter.notifyDataSetChanged();
                getXListView().setNoLoadFooterView(getResources().getString(R.string.null_comments), null);
                getXListView().setFooterViewImage(false);
            } else {
                if (result != null && result.data != null) {
                    if (result.data.end_page) {
                        getXListView().setNoLoadFooterView(getResources().getString(R.string.xlistview_footer_hint_no_more), null);
                        getXListView().setFooterViewImage(false);
                    } else {
                        getXListView().setNoLoadFooterView(result.errmsg, null);
                    }
                } else {
                    getXListView().setNoLoadFooterView("\u8bf7\u6c42\u6570\u636e\u5931\u8d25", null);
                }
            }
            return true;
        }

        return false;
    }
    public void doRefresh() {
        // Resets the cursor before triggering the refresh, so the first page is fetched.
        maxs = "0";
        if (getXListView() != null)
            getXListView().toRefreshing();
    }

    public void getReplyList(final String commentId) {
        // Fetches the replies of one comment; the results are merged into the matching CommentBean
        // in list.
        ReplyEngine.getReplyList(getActivity(), commentId, "0", null, "1000", new OnRequestListener() {
            @Override
            public void loadDataSuccess(Object data) {
                if (data == null) {
                    loadDataError(null);
                    return;
                }
                ReplyListResponse response = (ReplyListResponse) data;
                if (response.isSuccess()) {
                    if (list == null) {
                        return;
                    }
                    for (CommentBean c : list) {
                        // Only entries of type "comment" with the same comment_id are updated; the
                        // loop stops at the first match.
                        if (c.type.equals("comment") && c.comment_id.equals(commentId)) {
                            c.replies = response.data.replies;
                            // reply is a numeric string, and it is raised to the fetched count
                            // when lower: "2" with 5 fetched replies becomes "5".
                            if (Integer.valueOf(c.reply) < c.replies.size()) {
                                c.reply = String.valueOf(c.replies.size()); // 回复列表数大于回复数时更新回复数
                            }
                            // replyCount4Show grows to the fetched size only when it is already
                            // above 3: 4 with 6 fetched becomes 6, while 3 stays 3.
                            if (c.replyCount4Show > 3 && c.replyCount4Show < c.replies.size()) {
                                c.replyCount4Show = c.replies.size();
                            }
                            break;
                        }
                    }
                    if (commentListAdapter != null) {
                        commentListAdapter.notifyDataSetChanged();
                    }
                } else {
                    showToast(response.errmsg);
                }
            }

            @Override
            public void loadDataError(Throwable error) {
                showToast(R.string._reply_get_failure);
            }
        });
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
}
