/*
 * Builds the home channel page from the "games/home" endpoint, sending the user token when someone
 * is logged in. A header holds a banner, a row of shortcut cells and a list of mainstay games.
 * Below it, ChannelGameAdapter2 fills the expandable groups. initView builds the title bar and the
 * header. initData then creates the adapter and starts the first load, and onLoadSuccess feeds
 * each response to the private initData overload. The fragment is an EventBus subscriber from
 * onCreate to onDestroy. Login and subscription events trigger refresh, which retries every 200 ms
 * while a request is running. Download list events update the count badge on the download button.
 */
package com.selnomex.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.valvalix.gameplugin.view.MyListView;
import com.zendarel.colm.MgAgent;
import com.zendarel.yiyue.R;
import com.zendarel.youplay.download.DownloadManager;
import com.selnomex.adapter.ChannelGameAdapter2;
import com.selnomex.adapter.SFGameAdapter;
import com.selnomex.application.SelnomexApplication;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.HomeGameResponse;
import com.selnomex.bean.HomeGridBean;
import com.selnomex.bean.event.DoSubscribeEvent;
import com.selnomex.bean.event.DownloadListEvent;
import com.selnomex.bean.event.LoginStateEvent;
import com.selnomex.bean.event.base.Event;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OkParams;
import com.selnomex.network.Url;
import com.selnomex.ui.DownloadManagerAty;
import com.selnomex.ui.HomeAty;
import com.selnomex.ui.SearchAty;
import com.selnomex.ui.base.BaseXEListFragment;
import com.selnomex.ui.interfaces.IRefreshable;
import com.selnomex.util.CommandUtils;
import com.selnomex.util.PrefrenceUtil;
import com.selnomex.widget.XEListView;
import com.selnomex.widget.banner.MyBanner;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.velnerix.dynamicload.BasePluginFragmentActivity;
import com.velnerix.dynamicload.internal.WXIntent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChannelFragment2 extends BaseXEListFragment implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, IRefreshable {
    private XEListView mXEListView;
    private ChannelGameAdapter2 mChannelGameAdapter;
    private boolean isDownLoadable = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration here is paired with unregister in onDestroy, so events are received for the
        // fragment's whole lifetime, even while its view is gone.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Supplies this fragment's own layout in place of the base class view.
        View v = inflater.inflate(R.layout.channel_fragment2, container, false);
        return v;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        // Only LoginStateEvent and DoSubscribeEvent cause a reload, and all other Event types are
        // ignored.
        if (event != null) {
            if (event instanceof LoginStateEvent) {
                refresh();
            } else if (event instanceof DoSubscribeEvent) {
                refresh();
            }
        }
    }

    @Override
    public void initView() {
        super.initView();
        isDownLoadable = getResources().getBoolean(R.bool.isDownLoadable);

        setTitle(R.string._text_common_channel);

        // The left title view is a download icon with a count badge. It is as wide as the title
        // bar is high and fills its height.
        View tipView = LayoutInflater.from(getContext()).inflate(R.layout.tip_title_bar, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.title_height), RelativeLayout.LayoutParams.MATCH_PARENT);
        ImageView ivTip = (ImageView) tipView.findViewById(R.id.ivTip);
        ivTip.setImageResource(R.drawable.ic_download_manager);
        // tvTip stays null until initView runs, which is why updateDownloadCountTip checks for
        // null.
        tvTip = (TextView) tipView.findViewById(R.id.tvTip);
        getNavigationBar().setLeftView(tipView, params);

        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> args = new ArrayList<Object>();
                args.add(v);
                MobileDispatcher.monitorListener(args, "com/selnomex/ui/fragment/ChannelFragment2$1", "onClick", "onClick(Landroid/view/View;)V");
                WXIntent intent = new WXIntent(SelnomexApplication.getLocaPackageName(), DownloadManagerAty.class);
                ((BasePluginFragmentActivity) getActivity()).startPluginActivity(intent);
                MgAgent.onEvent(ChannelFragment2.this.getContext(), "ChannelFragment", "ClickDownLoadManager", 1);
            }
        });

        // The download button is always built and wired, and only hidden afterwards when downloads
        // are disabled.
        if (!isDownLoadable) {
            hideLeftView(true);
        }

        setRightDrawable(R.drawable.ic_search, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Object> args = new ArrayList<Object>();
                args.add(view);
                MobileDispatcher.monitorListener(args, "com/selnomex/ui/fragment/ChannelFragment2$2", "onClick", "onClick(Landroid/view/View;)V");
                WXIntent wxIntent = new WXIntent(HomeAty.PACKAGE_NAME, SearchAty.class);
                wxIntent.putExtra("searchType", 2);
                ((BasePluginFragmentActivity) getActivity()).startPluginActivity(wxIntent);
                MgAgent.onEvent(ChannelFragment2.this.getContext(), "ChannelFragment", "clickSearch", 8);
            }
        });


        mXEListView = getXListView();
        // The last refresh time is read from the same preference key that the initData overload
        // writes after each successful load.
        mXEListView.setLastRefreshTime(PrefrenceUtil.getLastUpdateTime(getActivity(), "home_channel_updatetime"));
        mXEListView.setPullLoadEnable(false);
        mXEListView.setPullRefreshEnable(true);

        // The header is added here, before initData sets the adapter, because older Android
        // versions reject a ListView header added after setAdapter.
        initHeadView();

        setEmptyText(R.string._home_page_no_net);
    }

    private MyBanner myBanner;
    private LinearLayout layoutGrid;
    private MyListView myListView;

    private void initHeadView() {
        View rootView = View.inflate(getActivity(), R.layout.channel_fragment2_header, null);
        myBanner = (MyBanner) rootView.findViewById(R.id.slideshowView);
        layoutGrid = (LinearLayout) rootView.findViewById(R.id.layoutGrid);
        myListView = (MyListView) rootView.findViewById(R.id.myListView);

        mXEListView.addHeaderView(rootView);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName());
        MgAgent.onPageStart(this.getClass().getName());
        // The badge is refreshed on every resume, since downloads may have changed while the page
        // was hidden.
        updateDownloadCountTip(DownloadManager.Default(getContext()).getDownloadingCount());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
        MgAgent.onPageEnd(this.getClass().getName());
    }

    @Override
    public void initData() {
        // The adapter only exists from this point on, so code that runs earlier, such as
        // showEmptyView, must allow for it being null.
        mChannelGameAdapter = new ChannelGameAdapter2(getActivity());
        mXEListView.setAdapter(mChannelGameAdapter);
        setLoadingView();
        loadData();
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        List<Object> args = new ArrayList<Object>();
        args.add(parent);
        args.add(v);
        args.add(groupPosition);
        args.add(id);
        MobileDispatcher.monitorListener(args, "com/molizhen/ui/fragment/ChannelFragment2", "onGroupClick",
                "onGroupClick(Landroid/widget/ExpandableListView;Landroid/view/View;IJ)Z");
        // Returning true consumes the click, which keeps groups from collapsing.
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        List<Object> args = new ArrayList<Object>();
        args.add(parent);
        args.add(v);
        args.add(groupPosition);
        args.add(childPosition);
        args.add(id);
        MobileDispatcher.monitorListener(args, "com/molizhen/ui/fragment/ChannelFragment2", "onChildClick",
                "onChildClick(Landroid/widget/ExpandableListView;Landroid/view/View;IIJ)Z");
        // Returning true consumes the child click, and no navigation happens here.
        return true;
    }


    @Override
    public String getUrl() {
        return Url.HOSTNAME + "games/home";
    }

    @Override
    public Class getClazz() {
        return HomeGameResponse.class;
    }

    private SFGameAdapter sfGameAdapter;

    @Override
    public String getMethod() {
        // Only delegates, so the request uses the base class's method.
        return super.getMethod();
    }

    @Override
    public void onLoadSuccess(Object result, boolean isRefresh) {
        // Both overlay views are cleared first, and the empty view comes back only on a failed
        // response with no groups loaded.
        hideLoadingView();
        hideEmptyView();
        HomeGameResponse homeResponse = (HomeGameResponse) result;
        if (homeResponse != null && homeResponse.isSuccess()) {
            initData(homeResponse);
        } else {
            showEmptyView();
        }
    }

    private void initData(HomeGameResponse homeResponse) {
        // The refresh time is shown and stored after each successful load, so the next launch
        // shows it.
        mXEListView.setLastRefreshTime(System.currentTimeMillis());
        PrefrenceUtil.setLastUpdateTime(getActivity(), "home_channel_updatetime");

        // The banner is updated only when ads are present, and it advances every 5 units of its
        // duration setting. An empty ads list leaves the previous banner untouched.
        if (homeResponse.data.ads != null && homeResponse.data.ads.size() != 0) {
            myBanner.setData(homeResponse.data.ads);
            myBanner.setDurtion(5);
        }

        if (homeResponse.data.grids != null && homeResponse.data.grids.size() != 0) {
            layoutGrid.setVisibility(View.VISIBLE);
            // The old cells are removed before the grid is rebuilt, so repeated refreshes do not
            // pile up duplicate cells.
            layoutGrid.removeAllViews();
            for (final HomeGridBean bean : homeResponse.data.grids) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.home_game_grid_item, null);
                // A width of 0 with weight 1 splits the row equally, so 4 grid items each take a
                // quarter of the width.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                layoutGrid.addView(view, params);

                ImageView img = (ImageView) view.findViewById(R.id.ivGrid);
                TextView title = (TextView) view.findViewById(R.id.tvRZT);

                // The icon is loaded only for a non-empty URL, while the title is always set.
                if (!TextUtils.isEmpty(bean.icon)) ImageLoader.getInstance().displayImage(bean.icon, img);
                title.setText(bean.name);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<Object> args = new ArrayList<Object>();
                        args.add(v);
                        MobileDispatcher.monitorListener(args, "com/selnomex/ui/fragment/ChannelFragment2$3", "onClick", "onClick(Landroid/view/View;)V");
                        // The cell's action string becomes an intent. A null result does nothing,
                        // and any error while starting the activity is swallowed so a bad action
                        // cannot crash the page.
                        WXIntent intent = CommandUtils.parseCommand(bean.action);
                        if (intent != null) {
                            try {
                                ((BasePluginFragmentActivity) getContext()).startPluginActivity(intent);
                            } catch (Throwable e) {
                            }
                        }
                    }
                });
            }
        } else {
            layoutGrid.setVisibility(View.GONE);
        }

        if (homeResponse.data.mainstays != null && homeResponse.data.mainstays.size() != 0) {
            myListView.setVisibility(View.VISIBLE);
            // A new adapter is made for each successful load and gets the current mainstay list.
            sfGameAdapter = new SFGameAdapter(getContext());
            myListView.setAdapter(sfGameAdapter);
            sfGameAdapter.setGames(homeResponse.data.mainstays);
        } else {
            myListView.setVisibility(View.GONE);
        }

        // The whole response goes to the group adapter, and every group it reports is then
        // expanded.
        mChannelGameAdapter.setDatas(homeResponse);

        int count = mChannelGameAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            mXEListView.expandGroup(i);
        }
    }

    @Override
    public void loadDataError(Throwable throwable) {
        super.loadDataError(throwable);
        // After the base class handles the error, the empty view is requested, and it appears only
        // if no groups were loaded.
        showEmptyView();
    }

    @Override
    public OkParams getParams() {
        // The token is null when no user is logged in.
        return HttpManager.getEmptyParams(UserCenter.user() == null ? null : UserCenter.user().ut);
    }

    @Override
    public void refresh() {
        // Before initView has set the list, refresh does nothing.
        if (mXEListView != null) {
            // If a request is running, refresh checks again every 200 ms until it is free. A
            // request still running for 450 ms leads to checks at 200 and 400 ms and a load at
            // about 600 ms.
            if (!isRequesting) {
                isRefresh = true;
                loadData();
            } else {
                // a request is still running, try again shortly
                mXEListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                }, 200);
            }
        }
    }

    @Override
    public void showEmptyView() {
        // A null adapter means initData has not run yet, which counts as empty.
        if (mChannelGameAdapter == null || mChannelGameAdapter.getGroupCount() <= 0) {
            super.showEmptyView();
        }
    }

    private TextView tvTip;


    /**
     * A count of 0 hides the badge, 1 to 99 is shown exactly, and anything larger shows "99+". For
     * example, 120 displays "99+".
     */
    private void updateDownloadCountTip(int count) {
        if (tvTip != null) {
            if (count == 0) {
                tvTip.setText("0");
                tvTip.setVisibility(View.GONE);
            } else {
                if (count > 99) {
                    tvTip.setText("99+");
                } else {
                    tvTip.setText(String.valueOf(count));
                }

                tvTip.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdate(DownloadListEvent event) {
        // The count is read again from the download manager rather than taken from the event
        // itself.
        updateDownloadCountTip(DownloadManager.Default(getContext()).getDownloadingCount());
    }
}
