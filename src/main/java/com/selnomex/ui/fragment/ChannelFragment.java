/*
 * Shows the channel list: game tabs fetched from the "channels/games" endpoint, laid out as
 * expandable groups. The base list fragment runs the request. It uses getUrl, getParams and
 * getClazz to build it, then calls onLoadSuccess or loadDataError with the result. initView must
 * run before any load, because it sets up the title bar buttons and attaches the adapter that
 * onLoadSuccess fills. A load starts from initData and again each time the fragment becomes
 * visible to the user. Group and child clicks are only reported, then consumed.
 */
package com.selnomex.ui.fragment;

import android.view.View;
import android.widget.ExpandableListView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.colm.MgAgent;
import com.zendarel.yiyue.R;
import com.selnomex.adapter.ChannelGameAdapter;
import com.selnomex.application.SelnomexApplication;
import com.selnomex.bean.ChannelBeanResponse;
import com.selnomex.bean.GameBean;
import com.selnomex.bean.GameTabBean;
import com.selnomex.bean.GameTagBean;
import com.selnomex.network.OkParams;
import com.selnomex.network.Url;
import com.selnomex.ui.DownloadManagerAty;
import com.selnomex.ui.HomeAty;
import com.selnomex.ui.SearchAty;
import com.selnomex.ui.base.BaseXEListFragment;
import com.selnomex.util.StringUtils;
import com.selnomex.widget.XEListView;
import com.umeng.analytics.MobclickAgent;
import com.velnerix.dynamicload.BasePluginFragmentActivity;
import com.velnerix.dynamicload.internal.WXIntent;

import java.util.ArrayList;
import java.util.List;

public class ChannelFragment extends BaseXEListFragment implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {
    private XEListView xEListView;
    private ChannelGameAdapter channelGameAdapter;

    @Override
    public void initView() {
        super.initView();
        // The resource value replaces the field's default of false, and it decides whether the
        // left title button opens the download manager or is hidden.
        isDownLoadable = getResources().getBoolean(R.bool.isDownLoadable);
        setTitle(R.string._text_common_channel);
        if (isDownLoadable) {
            setLeftDrawable(R.drawable.ic_download_manager, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    List<Object> args = new ArrayList<Object>();
                    args.add(v);
                    MobileDispatcher.monitorListener(args, "com/selnomex/ui/fragment/ChannelFragment$1", "onClick", "onClick(Landroid/view/View;)V");
                    // The download manager opens in the local package as a plugin activity, so the
                    // host activity must be a BasePluginFragmentActivity or the cast fails.
                    WXIntent intent = new WXIntent(SelnomexApplication.getLocaPackageName(), DownloadManagerAty.class);
                    ((BasePluginFragmentActivity) getActivity()).startPluginActivity(intent);
                    MgAgent.onEvent(ChannelFragment.this.getContext(), "ChannelFragment", "ClickDownLoadManager", 1);

                }
            });
        } else {
            hideLeftView(true);
        }
        setRightDrawable(R.drawable.ic_search, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<Object> args = new ArrayList<Object>();
                args.add(v);
                MobileDispatcher.monitorListener(args, "com/selnomex/ui/fragment/ChannelFragment$2", "onClick", "onClick(Landroid/view/View;)V");
                WXIntent wxIntent = new WXIntent(HomeAty.PACKAGE_NAME, SearchAty.class);
                // A searchType of 2 tells SearchAty which kind of search this entry opens.
                wxIntent.putExtra("searchType", 2);
                ((BasePluginFragmentActivity) getActivity()).startPluginActivity(wxIntent);
                MgAgent.onEvent(ChannelFragment.this.getContext(), "ChannelFragment", "clickSearch", 8);
            }
        });
        xEListView = getXListView();
        // The adapter receives the screen width at construction so it can size its rows.
        channelGameAdapter = new ChannelGameAdapter(getActivity(), getScreenWidth());
        xEListView.setPullRefreshEnable(true);
        // Only pull-to-refresh is enabled, because each response brings the whole channel list and
        // there is no further page to load.
        xEListView.setPullLoadEnable(false);
        xEListView.setVerticalScrollBarEnabled(false);
        xEListView.setAdapter(channelGameAdapter);
        xEListView.setOnChildClickListener(this);
        xEListView.setOnGroupClickListener(this);
    }

    @Override
    public void initData() {
        setLoadingView();
        loadData();
    }

    @Override
    public String getUrl() {
        return Url.HOSTNAME + "channels/games";
    }

    @Override
    public OkParams getParams() {
        // No extra request parameters are supplied for this endpoint.
        return null;
    }

    @Override
    public Class getClazz() {
        return ChannelBeanResponse.class;
    }

    /**
     * Holds the raw tab list from the last successful response, including tabs that have no games.
     */
    private ArrayList<GameTabBean> games;

    @Override
    public void onLoadSuccess(Object result, boolean isRefresh) {
        ChannelBeanResponse channelBean = (ChannelBeanResponse) result;
        // On failure only the loading view is hidden, so the adapter keeps the rows it already
        // shows.
        if (channelBean != null && channelBean.isSuccess()) {
            getNew_main_layout().setBackgroundResource(R.color.main_color_bg);
            games = channelBean.data;
            List<GameTagBean> tags = new ArrayList<GameTagBean>();
            List<GameTabBean> childGames = new ArrayList<GameTabBean>();
            for (GameTabBean bean : games) {
                // Only tabs with at least one game become groups, and tags and childGames grow
                // together so group i pairs with child list i. For example, tabs A with 3 games, B
                // with 0 and C with 1 give groups A and C.
                if (bean.games != null && bean.games.size() > 0) {
                    // A null or empty icon_type is stored as "" so the adapter never receives
                    // null.
                    tags.add(new GameTagBean(bean.name, bean.tag_id, StringUtils.isEmpty(bean.icon_type) ? "" : bean.icon_type));
                    childGames.add(bean);
                    for (GameBean g : bean.games) {
                        // Each game records the name of the tab it belongs to.
                        g.gameTagInternal = bean.name;
                    }
                }
            }
            channelGameAdapter.setChildrenList(childGames);
            channelGameAdapter.setGroupsList(tags);
            channelGameAdapter.notifyDataSetChanged();
            int count = channelGameAdapter.getGroupCount();
            // Every group is expanded after the data changes so all games show at once. Two groups
            // means expandGroup(0) and expandGroup(1).
            for (int i = 0; i < count; i++) {
                xEListView.expandGroup(i);
            }
            hideLoadingView();
        } else {
            hideLoadingView();
        }
    }

    @Override
    public void loadDataError(Throwable throwable) {
        super.loadDataError(throwable);
        hideLoadingView();
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        List<Object> args = new ArrayList<Object>();
        args.add(parent);
        args.add(v);
        args.add(groupPosition);
        args.add(id);
        MobileDispatcher.monitorListener(args, "com/selnomex/ui/fragment/ChannelFragment", "onGroupClick",
                "onGroupClick(Landroid/widget/ExpandableListView;Landroid/view/View;IJ)Z");
        // Returning true marks the click as handled, which stops the list from collapsing the
        // group, so groups stay expanded.
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                long id) {
        List<Object> args = new ArrayList<Object>();
        args.add(parent);
        args.add(v);
        args.add(groupPosition);
        args.add(childPosition);
        args.add(id);
        MobileDispatcher.monitorListener(args, "com/selnomex/ui/fragment/ChannelFragment", "onChildClick",
                "onChildClick(Landroid/widget/ExpandableListView;Landroid/view/View;IIJ)Z");
        // Returning true marks the child click as handled, and nothing more happens here.
        return true;
    }

    private boolean isDownLoadable = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment becomes visible it reloads, in addition to the load started by
        // initData.
        if (isVisibleToUser) {
            loadData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
        MgAgent.onPageEnd(this.getClass().getName());
    }

    @Override
    public void onResume() {
        // Page timing starts in both analytics agents before super.onResume, and onPause ends it
        // after super.onPause.
        MobclickAgent.onPageStart(this.getClass().getName());
        MgAgent.onPageStart(this.getClass().getName());
        super.onResume();
    }

    @Override
    public void showEmptyView() {
        // The empty view appears only when no group is loaded, so a failed refresh leaves earlier
        // content in place.
        if (channelGameAdapter.getGroupCount() <= 0) {
            super.showEmptyView();
        }
    }
}
