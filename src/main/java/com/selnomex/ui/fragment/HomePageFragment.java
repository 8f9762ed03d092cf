/*
 * Shows the home screen: an expandable list of video groups with a rotating banner header, plus a
 * set of fixed banners passed to the adapter. At start-up any home response cached in shared
 * preferences is shown first. Fresh data is then requested through the base list fragment, and
 * fixed banners are requested separately; each response is cached again under its own key. The
 * fields num, num_fexed_banner and isReShown hold the retry state for both request paths, so once
 * a failed home load has shown the empty view, fixed-banner retries stop as well. Login and
 * subscription events from EventBus trigger a full refresh.
 */
package com.selnomex.ui.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.valvalix.gameplugin.utils.AccessHelper;
import com.google.gson.Gson;
import com.zendarel.colm.MgAgent;
import com.zendarel.colm.SharedPrefUtil;
import com.zendarel.yiyue.R;
import com.selnomex.adapter.ChoicenessVideoAdapter;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.BannerBean;
import com.selnomex.bean.FixedBannerBean;
import com.selnomex.bean.FixedBannersListResponse;
import com.selnomex.bean.HomeResponse;
import com.selnomex.bean.event.DoSubscribeEvent;
import com.selnomex.bean.event.LoginStateEvent;
import com.selnomex.bean.event.base.Event;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OkParams;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.ui.HomeAty;
import com.selnomex.ui.SearchAty;
import com.selnomex.ui.WebBrowserAty;
import com.selnomex.ui.base.BaseXEListFragment;
import com.selnomex.ui.interfaces.IRefreshable;
import com.selnomex.util.AndroidUtils;
import com.selnomex.util.PrefrenceUtil;
import com.selnomex.util.StringUtils;
import com.selnomex.widget.XEListView;
import com.selnomex.widget.banner.MyBanner;
import com.umeng.analytics.MobclickAgent;
import com.velnerix.dynamicload.BasePluginFragmentActivity;
import com.velnerix.dynamicload.internal.WXIntent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomePageFragment extends BaseXEListFragment implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, IRefreshable {
    private XEListView mXEListView;
    private ChoicenessVideoAdapter mChoicenessVideoAdapter;
    private MyBanner myBanner;
    private List<BannerBean> mBanners;
    private List<FixedBannerBean> mFixedBanners;
    /**
     * Counts home-load retries. It is reset to 0 either by a status 0 response or when the retry
     * limit is reached and the empty view is shown.
     */
    private int num = 0;
    private int num_fexed_banner = 0;
    /**
     * Set once home retries have given up and the empty view is showing. It blocks further home
     * and fixed-banner retries until a status 0 home response clears it.
     */
    private boolean isReShown;
    /**
     * Raw object read from "homedata.bat" at start-up. Failures trigger retries only when this is
     * null or empty, meaning no cached home data existed.
     */
    private Object data;
    /**
     * Written only by initFixedBanners from the cache, never by network responses, so
     * reTryFixedRequest keeps retrying only while no cached fixed banners were found.
     */
    private Object fixedBannerData = null;
    private ImageView ivToAssistant;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy, so the subscription spans the whole fragment
        // lifetime rather than just the view's.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.home_fragment, container,
                false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        if(event != null) {
            if(event instanceof LoginStateEvent) {
                refresh();
            } else if(event instanceof DoSubscribeEvent) {
                refresh();
            }
        }
    }

    @Override
    public void initView() {
        super.initView();
        hideLeftView(true);
        setTitle(getResources().getDrawable(R.drawable.ic_home_title));
        setRightDrawable(R.drawable.ic_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is passed to MobileDispatcher.monitorListener together with the
                // listener's class name and method descriptor before the click is handled; every
                // click callback in this class follows the same pattern.
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "com/selnomex/ui/fragment/HomePageFragment$1", "onClick",
                        "onClick(Landroid/view/View;)V");
                onRightCLick();
                MgAgent.onEvent(getContext(), "HomePageFragment", "clickSearch", 1);
            }
        });
        // Must be assigned before initHeadView, which adds the header to this list, and before
        // initData attaches the adapter.
        mXEListView = getXListView();
        // Reads the key "choiceness_list_updatetime", the same key initData(HomeResponse) writes
        // after each successful display.
        mXEListView.setLastRefreshTime(PrefrenceUtil.getLastUpdateTime(getActivity(),
                "choiceness_list_updatetime"));
        // Only pull-to-refresh is enabled; the home list has no paging.
        mXEListView.setPullLoadEnable(false);
        mXEListView.setPullRefreshEnable(true);
        initHeadView();
        setEmptyText(R.string._home_page_no_net);

        getView().findViewById(R.id.ivToAssistant)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<Object> list = new ArrayList<>();
                        list.add(v);
                        MobileDispatcher.monitorListener(list, "com/selnomex/ui/fragment/HomePageFragment$2", "onClick",
                                "onClick(Landroid/view/View;)V");
                        // If the assistant app is installed it is opened directly. Otherwise a web
                        // page at Url.LIVE_TOOL opens in WebBrowserAty, but only when the host is
                        // a BasePluginFragmentActivity; any other host does nothing.
                        if (AndroidUtils.checkApkExist(getContext(), "com.zendarel.youplay.assistant")) {
                            AndroidUtils.openApp(getContext(), "com.zendarel.youplay.assistant");
                        } else {
                            WXIntent wxIntent = new WXIntent(HomeAty.PACKAGE_NAME, WebBrowserAty.class);
                            wxIntent.putExtra("title", getResources().getString(R.string._download_tool_aty_title));
                            wxIntent.putExtra("url", Url.LIVE_TOOL);
                            if (getActivity() instanceof BasePluginFragmentActivity) {
                                ((BasePluginFragmentActivity) getActivity())
                                        .startPluginActivity(wxIntent);
                            }
                        }
                    }
                });
    }

    private void initHeadView() {
        View root = View.inflate(getActivity(),
                R.layout.header_choiceness, null);

        myBanner = (MyBanner) root.findViewById(R.id.slideshowView);

        mXEListView.addHeaderView(root);
    }

    private void setBannerData(List<BannerBean> list) {
        mBanners = list;
        myBanner.setData((ArrayList) mBanners);
        myBanner.setDurtion(5.0);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
        MgAgent.onPageStart(getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
        MgAgent.onPageEnd(getClass().getName());
    }

    @Override
    public void initData() {
        // The adapter must exist before cached data is shown, because initData(HomeResponse) and
        // useFixedBanners both write into it.
        mChoicenessVideoAdapter = new ChoicenessVideoAdapter(getActivity(), getScreenWidth());
        mXEListView.setAdapter(mChoicenessVideoAdapter);

        // The home cache is read and parsed with Gson on the calling thread. A missing cache or a
        // non-zero status falls back to the loading view.
        data = new SharedPrefUtil(getContext()).getObject("homedata.bat");
        HomeResponse mTempHomeResponse = null;
        if (data != null && !StringUtils.isEmpty(data.toString())) {
            mTempHomeResponse = new Gson().fromJson(data.toString(),
                    HomeResponse.class);
        }

        if (mTempHomeResponse != null && mTempHomeResponse.status == 0) {
            initData(mTempHomeResponse);
        } else {
            setLoadingView();
        }

        // Fixed banners come from cache asynchronously, while loadData starts network requests for
        // both the home data and the fixed banners.
        initFixedBanners();

        loadData();

        // Expands whatever groups the adapter holds now; groups that arrive later from the network
        // are expanded in initData(HomeResponse).
        int count = mChoicenessVideoAdapter.getGroupCount();
        for (int position = 0; position < count; position++)
            mXEListView.expandGroup(position);
        mXEListView.setOnChildClickListener(this);
        mXEListView.setOnGroupClickListener(this);
    }

    /**
     * Returning true consumes the group click, so ExpandableListView does not toggle the group and
     * every group stays expanded.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        List<Object> list = new ArrayList<>();
        list.add(parent);
        list.add(v);
        list.add(Integer.valueOf(groupPosition));
        list.add(Long.valueOf(id));
        MobileDispatcher.monitorListener(list, "com/selnomex/ui/fragment/HomePageFragment", "onGroupClick",
                "onGroupClick(Landroid/widget/ExpandableListView;Landroid/view/View;IJ)Z");
        return true;
    }

    /**
     * Returning true marks the child click as handled, so the list performs no default action for
     * it.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        List<Object> list = new ArrayList<>();
        list.add(parent);
        list.add(v);
        list.add(Integer.valueOf(groupPosition));
        list.add(Integer.valueOf(childPosition));
        list.add(Long.valueOf(id));
        MobileDispatcher.monitorListener(list, "com/selnomex/ui/fragment/HomePageFragment", "onChildClick",
                "onChildClick(Landroid/widget/ExpandableListView;Landroid/view/View;IIJ)Z");
        return true;
    }

    /**
     * getUrl, getClazz and getParams are read by the base class when it builds the home request
     * and parses the reply as a HomeResponse.
     */
    @Override
    public String getUrl() {
        return Url.HOSTNAME + "home";
    }

    @Override
    public Class getClazz() {
        return HomeResponse.class;
    }

    @Override
    public String getMethod() {
        return super.getMethod();
    }

    @Override
    public OkParams getParams() {
        // Sends the logged-in user's ut token, or null when no user is logged in.
        return HttpManager.getEmptyParams(UserCenter.user() == null ? null : UserCenter.user().ut);
    }

    /**
     * isRequesting and isRefresh are fields of the base class. While a request is in flight, this
     * method reschedules itself every 200 ms until that request ends, then starts a refresh load.
     */
    @Override
    public void refresh() {
        if (mXEListView != null) {
            if(!isRequesting) {
                isRefresh = true;
                loadData();
            } else {
                mXEListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                }, 200);
            }
        }
    }

    /**
     * Every home load also sends a fixed-banner request, so pull-to-refresh and event-driven
     * refreshes reload both.
     */
    @Override
    public void loadData() {
        super.loadData();

        fixedBannersRequest();
    }

    /**
     * The raw response is cached even when its status is not 0, so the next start may read a
     * failed response. The retry path is taken only if no cached data was found at startup, and
     * only a status 0 answer resets its count. Nothing is cached or shown once the fragment has no
     * context.
     */
    @Override
    public void onLoadSuccess(Object t, boolean isRefresh) {
        hideLoadingView();
        hideEmptyView();
        HomeResponse mHomeResp = (HomeResponse) t;
        Context context = getContext();
        if (context != null) {
            // Stored as Gson JSON under "homedata.bat", the key initData() reads back at the next
            // start.
            new SharedPrefUtil(context).setObject(
                    "homedata.bat", new Gson().toJson(t));

            if (mHomeResp != null && mHomeResp.status == 0) {
                num = 0;
                isReShown = false;
                initData(mHomeResp);
            } else if (data == null
                    || StringUtils.isEmpty(data.toString())) {
                reTryRequest();
            }
        }
    }

    /**
     * Expects mHomeResp.data to be present; the cached path and the success path reach here only
     * after a status 0 check.
     */
    private void initData(HomeResponse mHomeResp) {
        mXEListView.setLastRefreshTime(System.currentTimeMillis());
        PrefrenceUtil.setLastUpdateTime(getActivity(),
                "choiceness_list_updatetime");
        // A missing or empty banner list leaves the previously shown banners in place.
        if(mHomeResp.data.banners != null && mHomeResp.data.banners.size() != 0) {
            setBannerData(mHomeResp.data.banners);
        }
        mChoicenessVideoAdapter.setDatas(mHomeResp.data);
        int count = mChoicenessVideoAdapter.getGroupCount();
        for (int position = 0; position < count; position++)
            mXEListView.expandGroup(position);

        // A static flag on HomeAty; it is set whenever a response is displayed, including one from
        // the cache.
        HomeAty.HASDATA = true;

        if (mHomeResp != null && mHomeResp.isSuccess()) {
            hideEmptyView();
        }
    }

    private void initFixedBanners() {
        // Reads "fixed_banner.bat" off the main thread. onPostExecute then applies the result on
        // the main thread, but only if parsing produced an object.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // This local data is separate from the home-cache field of the same name; only
                // fixedBannerData is written here.
                Object data = new SharedPrefUtil(getContext()).getObject("fixed_banner.bat");
                if (data != null) {
                    fixedBannerData = new Gson().fromJson(data.toString(), FixedBannersListResponse.class);
                }
                return fixedBannerData != null;
            }

            @Override
            protected void onPostExecute(Boolean b) {
                if(b) {
                    useFixedBanners(fixedBannerData);
                }
            }
        }.execute();
    }

    @Override
    public void loadDataError(Throwable e) {
        super.loadDataError(e);
        // A network failure retries only when no cached home data was found at start-up; otherwise
        // the cached content simply stays on screen.
        if (data == null || StringUtils.isEmpty(data.toString())) {
            reTryRequest();
        }
    }

    /**
     * Example: the first failure moves num from 0 to 1 and puts the list back into its refreshing
     * state, and the second moves it from 1 to 2. The third takes the else branch: num returns to
     * 0, isReShown becomes true and the empty view appears. From then on, every failure goes
     * straight to the empty view until a status 0 response.
     */
    private void reTryRequest() {
        if (!isReShown && num < 2) {
            num++;
            mXEListView.toRefreshing();
            hideEmptyView();
        } else {
            num = 0;
            hideLoadingView();
            isReShown = true;
            showEmptyView();
        }
    }

    private void onLeftCLick() {
        AccessHelper.go2NewGameList(getActivity());
    }

    /**
     * Requires the host activity to be a BasePluginFragmentActivity, because it is cast without a
     * check.
     */
    private void onRightCLick() {
        WXIntent wxIntent = new WXIntent(HomeAty.PACKAGE_NAME, SearchAty.class);
        ((BasePluginFragmentActivity) getActivity()).startPluginActivity(wxIntent);
    }

    @Override
    public void showEmptyView() {
        // The empty view is shown only when the adapter has no groups, so cached or earlier
        // content stays visible after failed loads.
        if (mChoicenessVideoAdapter == null
                || mChoicenessVideoAdapter.getGroupCount() <= 0) {
            super.showEmptyView();
        }
    }

    private void fixedBannersRequest() {
        // The response is cached whatever its status, provided a context exists. A status 0
        // response is applied and resets the retry counter; any other status, or a request error,
        // goes to reTryFixedRequest.
        HttpManager.loadData("get", Url.FIXED_BANNER, HttpManager.getEmptyParams(), new OnRequestListener() {
            @Override
            public void loadDataSuccess(Object t) {
                FixedBannersListResponse response = (FixedBannersListResponse) t;
                Context context = getContext();
                if (context != null) {
                    new SharedPrefUtil(context).setObject(
                            "fixed_banner.bat", new Gson().toJson(t));

                    if (response != null && response.status == 0) {
                        useFixedBanners(response);
                        num_fexed_banner = 0;
                    } else {
                        reTryFixedRequest();
                    }
                }
            }

            @Override
            public void loadDataError(Throwable t) {
                reTryFixedRequest();
            }

        }, FixedBannersListResponse.class);
    }

    /**
     * Retries happen only when no cached fixed banners existed and home retries have not given up.
     * The counter goes 0 to 1 to 2, after which no further retries occur; it is reset only by a
     * successful response.
     */
    private void reTryFixedRequest() {
        if ((fixedBannerData == null
                || StringUtils.isEmpty(fixedBannerData.toString()))
                && !isReShown && num_fexed_banner < 2) {
            num_fexed_banner++;
            fixedBannersRequest();
        }
    }

    /**
     * Takes Object because it receives both the cached value and network responses. Only a
     * FixedBannersListResponse with non-null data is applied, and only once the adapter exists.
     */
    private void useFixedBanners(Object t) {
        if (t != null && !TextUtils.isEmpty(t.toString()) && mChoicenessVideoAdapter != null) {
            if (t instanceof FixedBannersListResponse) {
                FixedBannersListResponse fixedBannersListResponse = (FixedBannersListResponse) t;
                if (fixedBannersListResponse.data != null) {
                    mChoicenessVideoAdapter.setFixedBanners(fixedBannersListResponse.data.banners);
                }
            }
        }
    }
}
