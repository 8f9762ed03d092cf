/*
 * Base for fragments that page data into a WaterfallflowView with pull-to-refresh and load-more.
 * onRefresh and onLoadMore set isRefresh and call loadData, which checks the network, runs the
 * matching parameter hook, sets isRequesting and passes the request to BaseTitleFragment.
 * loadDataSuccess and loadDataError stop both indicators, clear the request state, and on success
 * call onLoadSuccess with the refresh flag. Subclasses supply the adapter through getListAapter
 * and override the parameter hooks and onLoadSuccess.
 */
package com.selnomex.ui.base;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.yiyue.R;
import com.selnomex.adapter.BaseListAdapter;
import com.selnomex.bean.BaseResponse;
import com.selnomex.util.AndroidUtils;
import com.selnomex.util.AnimationUtil;
import com.velnerix.widget.waterfallflow.WaterfallflowView;

public class BaseWaterfallflowFragment<T extends BaseResponse> extends BaseTitleFragment<T> implements
        WaterfallflowView.IXListViewListener {
    private BaseListAdapter adapter;
    private View empty;
    private TextView mMarkedToastTxtView;
    private TextView tv_empty;
    private FrameLayout fl_content;

    /**
     * Set by onRefresh only when no request is running, and cleared after every reply, so it
     * describes the request in flight.
     */
    public boolean isRefresh = false;

    private WaterfallflowView waterfallflow;
    private View new_main_layout;
    /**
     * Guards against overlapping requests: while true, loadData sends nothing.
     */
    private boolean isRequesting = false;

    public BaseWaterfallflowFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater,
                                     ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_waterfallflow_layout,
                container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initView() {
        // Needs getView() to be non-null, so it must run after onCreateFragmentView has returned a
        // view.
        initListView(getView());
    }

    @Override
    public void initData() {
        adapter = getListAapter();
        // A null adapter leaves the view without one; the base implementation returns null.
        if (adapter != null) {
            waterfallflow.setAdapter(adapter);
        }
    }

    public void initListView(View view) {
        new_main_layout = view.findViewById(R.id.new_main_layout);
        mMarkedToastTxtView = (TextView) view.findViewById(R.id.marked_toast);
        fl_content = (FrameLayout) view.findViewById(R.id.fl_content);
        waterfallflow = (WaterfallflowView) view
                .findViewById(R.id.waterfallflow);
        waterfallflow.setXListViewListener(this);
        // Load-more starts off; subclasses turn it on once there is data to page.
        waterfallflow.setPullLoadEnable(false);
        waterfallflow.setBackgroundColor(Color.TRANSPARENT);
    }

    public View getNew_main_layout() {
        return new_main_layout;
    }

    public WaterfallflowView getXListView() {
        return waterfallflow;
    }

    public BaseListAdapter getListAapter() {
        return null;
    }

    @Override
    public void onRefresh() {
        // During a running request the flag is left as it is and loadData sends nothing, so the
        // pull is dropped.
        if (!isRequesting) {
            isRefresh = true;
        }
        loadData();
    }

    @Override
    public void onLoadMore() {
        // Clears the refresh flag whether or not a request is running.
        isRefresh = false;
        loadData();
    }

    @Override
    public void loadData() {
        if (getActivity() != null) {
            // Offline, both indicators stop, a toast and the empty view are shown, and
            // isRequesting is left unchanged.
            if (!AndroidUtils.isNetworkAvailable(getActivity())) {
                getXListView().stopRefresh();
                getXListView().stopLoadMore();

                hideLoadingView();
                Toast.makeText(getActivity(),
                        getActivity().getString(R.string.no_net),
                        Toast.LENGTH_SHORT).show();

                showEmptyView();
            } else {
                hideEmptyView();
                if (!isRequesting) {
                    // The hook is chosen before isRequesting is set, so the parameters match the
                    // request about to be sent.
                    if (isRefresh) {
                        initRefreshParams();
                    } else {
                        initLoadMoreParams();
                    }
                    isRequesting = true;
                    super.loadData();
                }
            }
        }
    }

    @Override
    public void loadDataError(Throwable t) {
        super.loadDataError(t);
        waterfallflow.stopLoadMore();
        waterfallflow.stopRefresh();

        // Both flags are cleared so the next pull or scroll can send a new request.
        isRequesting = false;
        isRefresh = false;
    }

    @Override
    public void loadDataSuccess(T t) {
        super.loadDataSuccess(t);
        waterfallflow.stopLoadMore();
        waterfallflow.stopRefresh();

        isRequesting = false;
        // The flag is passed on before being cleared, so onLoadSuccess knows whether to replace or
        // append.
        if (isRefresh) {
            onLoadSuccess(t, true);
        } else {
            onLoadSuccess(t, false);
        }
        isRefresh = false;
    }

    public void initRefreshParams() {
    }

    public void initLoadMoreParams() {
    }

    public void onLoadSuccess(Object t, boolean isRefresh) {
    }


    public WaterfallflowView getFragmentListView() {
        return getXListView();
    }

    /**
     * 显示喜欢
     *
     * @param content
     */
    public void markedToastAnimation(String content) {
        // The toast view takes no clicks; the animation is skipped when the fragment has no
        // activity.
        mMarkedToastTxtView.setClickable(false);
        if (getActivity() != null)
            AnimationUtil.downAnimation(getActivity(), mMarkedToastTxtView,
                    content);

    }

    public FrameLayout getFl_content() {
        return fl_content;
    }

    public void setFl_content(FrameLayout fl_content) {
        this.fl_content = fl_content;
    }

    protected void hideEmptyView() {
        // Looks up rl_empty on every call with no null check on getView(), so call it only while
        // the view exists.
        empty = getView().findViewById(R.id.rl_empty);
        if (empty != null)
            empty.setVisibility(View.GONE);
    }

    public void showEmptyView() {
        empty = getView().findViewById(R.id.rl_empty);
        if (empty != null)
            empty.setVisibility(View.VISIBLE);
    }

    protected void setEmptyText(int resId) {
        tv_empty = (TextView) getView().findViewById(R.id.tv_empty);
        if (tv_empty != null)
            tv_empty.setText(resId);
    }

}
