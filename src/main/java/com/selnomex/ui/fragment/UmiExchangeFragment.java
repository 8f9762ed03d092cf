/*
 * Shows the user's credit balance in a header above an expandable list of exchangeable goods and
 * lotteries. initData fires three independent requests: the balance through CreditEngine, goods
 * from Url.EXCHANGES and lotteries from Url.LOTTERIES. Each stores its result in a field and calls
 * initAdapter. initAdapter builds the list only when all three fields are set, so whichever reply
 * arrives last draws it, whatever the order of arrival. The data reloads after a successful
 * UmiConsumeEvent and on every resume after the first.
 */
package com.selnomex.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.selnomex.adapter.UmiExchangeAdapter;
import com.selnomex.bean.CreditUserResponse;
import com.selnomex.bean.StoresBean;
import com.selnomex.bean.StoresResponse;
import com.selnomex.bean.event.UmiConsumeEvent;
import com.selnomex.bean.event.base.Event;
import com.selnomex.engine.CreditEngine;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.ui.UmiDeclareAty;
import com.selnomex.ui.base.BaseXEListFragment;
import com.selnomex.widget.XEListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @classname UmiExchangeFragment
 * @description 友米兑换
 */

public class UmiExchangeFragment extends BaseXEListFragment implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

    private XEListView mXEListView;
    private UmiExchangeAdapter mAdapter;
    /**
     * Set to the activity in initView, and used by the header, its click and the adapter.
     */
    private Context context;
    private TextView tv_umi_balance;
    private TextView tv_umi_declare;

    /**
     * goods, lotteries and gold start unset (null, null, -1), and initAdapter waits on all three.
     * A reload does not clear them, so values from an earlier load still count as arrived.
     */
    private List<StoresBean> goods;
    private List<StoresBean> lotteries;
    private long gold = -1;
    /**
     * False until the first onResume finishes, so the first resume skips the reload and every
     * later resume calls initData.
     */
    private boolean lotBackRefresh = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only a successful UmiConsumeEvent reloads the balance and both lists; anything else is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        if (event instanceof UmiConsumeEvent) {
            UmiConsumeEvent consumeEvent = (UmiConsumeEvent) event;
            if (consumeEvent.isSuccess) {
                initData();
            }
        }
    }

    /**
     * Fetches only the balance and updates gold and the header. Its callback is empty, so the list
     * is not rebuilt.
     */
    public void reloadData() {
        getYoumi(new LoadSuccessListener() {
            @Override
            public void UmiInitData() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (lotBackRefresh) {
            initData();
        }
        lotBackRefresh = true;
    }


    @Override
    public void initView() {
        super.initView();
        context = getActivity();
        getNavigationBar().setVisibility(View.GONE);
        mXEListView = getXListView();
        mXEListView.setPullLoadEnable(false);
        mXEListView.setPullRefreshEnable(false);
        mXEListView.setOnGroupClickListener(this);
        mXEListView.setVerticalScrollBarEnabled(false);
        // The balance header is added here in initView, before initAdapter sets any adapter.
        mXEListView.addHeaderView(getHeadView());
    }

    /**
     * Inflates the balance header and keeps its two text views in fields, so getYoumi can write
     * the balance. Tapping the declare text opens UmiDeclareAty.
     */
    private View getHeadView() {
        View convertView = View.inflate(context, R.layout.umi_balance_headview, null);
        tv_umi_balance = (TextView) convertView.findViewById(R.id.tv_umi_balance);
        tv_umi_declare = (TextView) convertView.findViewById(R.id.tv_umi_declare);
        tv_umi_declare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "com/selnomex/ui/fragment/UmiExchangeFragment$2", "onClick",
                        "onClick(Landroid/view/View;)V");
                Intent intent = new Intent(context, UmiDeclareAty.class);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    @Override
    public void initData() {
        // The loading view stays up until initAdapter expands the groups or a request fails. Each
        // failure hides it and shows a refresh-failed toast, so up to three toasts can appear.
        setLoadingView();
        getYoumi(new LoadSuccessListener() {
            @Override
            public void UmiInitData() {
                initAdapter();
            }
        });

        getGoodsData(new OnRequestListener<StoresResponse>() {
            @Override
            public void loadDataSuccess(StoresResponse storesResponse) {
                // An unsuccessful reply without an exception hides the loading view and shows a
                // toast.
                if (storesResponse != null && storesResponse.isSuccess() && storesResponse.data != null) {
                    goods = storesResponse.data.stores;
                    initAdapter();
                } else {
                    hideLoadingView();
                    showToast("数据刷新失败，请重试");
                }
            }

            @Override
            public void loadDataError(Throwable t) {
                hideLoadingView();
                showToast("数据刷新失败，请重试");
            }
        });

        getLotteriesData(new OnRequestListener<StoresResponse>() {
            @Override
            public void loadDataSuccess(StoresResponse storesResponse) {
                if (storesResponse != null && storesResponse.isSuccess() && storesResponse.data != null) {
                    lotteries = storesResponse.data.stores;
                    initAdapter();
                } else {
                    hideLoadingView();
                    showToast("数据刷新失败，请重试");
                }
            }

            @Override
            public void loadDataError(Throwable t) {
                hideLoadingView();
                showToast("数据刷新失败，请重试");
            }
        });

    }

    // Builds the list only once balance, goods and lotteries have all arrived
    private void initAdapter() {
        // gold at -1 or below means no balance yet. Example: goods arrive first and lotteries are
        // null, so it returns; the balance then sets gold to 20 and it returns again; when
        // lotteries arrive, the list is built.
        if (goods == null || lotteries == null || gold <= -1) {
            return;
        }
        // A new adapter is made on each complete set of data, so a reload replaces the list
        // instead of updating it. Lotteries are passed before goods.
        mAdapter = new UmiExchangeAdapter(context, lotteries, goods);
        mXEListView.setAdapter(mAdapter);
        int groupCount = mAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            mXEListView.expandGroup(i);
            // hideLoadingView is called inside the loop, so with zero groups the loading view
            // stays visible.
            hideLoadingView();
        }
    }

    /**
     * Left empty because this screen's data comes through the listeners passed in initData.
     */
    @Override
    public void loadDataSuccess(Object o) {

    }

    private void getGoodsData(OnRequestListener<StoresResponse> listener) {
        // A GET with no parameters; the reply is parsed as StoresResponse and passed to listener.
        HttpManager.loadData("get", Url.EXCHANGES, null, listener, StoresResponse.class);
    }

    private void getLotteriesData(OnRequestListener<StoresResponse> listener) {
        HttpManager.loadData("get", Url.LOTTERIES, null, listener, StoresResponse.class);
    }

    /**
     * On success it stores gold, writes the value into the header and then calls listener. A
     * failure or unsuccessful reply hides the loading view and shows a toast without calling
     * listener, so initAdapter never sees the balance.
     */
    private void getYoumi(final LoadSuccessListener listener) {
        CreditEngine.getUserCredit(new OnRequestListener<CreditUserResponse>() {
            @Override
            public void loadDataSuccess(CreditUserResponse response) {
                if (response != null && response.isSuccess() && response.data != null) {
                    gold = response.data.gold;
                    tv_umi_balance.setText("" + response.data.gold);
                    listener.UmiInitData();
                } else {
                    hideLoadingView();
                    showToast("数据刷新失败，请重试");
                }
            }

            @Override
            public void loadDataError(Throwable t) {
                hideLoadingView();
                showToast("数据刷新失败，请重试");
            }
        });
    }


    /**
     * Reports the click and returns false, leaving the child click to ExpandableListView's default
     * handling.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        List<Object> list = new ArrayList<>();
        list.add(parent);
        list.add(v);
        list.add(Integer.valueOf(groupPosition));
        list.add(Integer.valueOf(childPosition));
        list.add(Long.valueOf(id));
        MobileDispatcher.monitorListener(list, "com/selnomex/ui/fragment/UmiExchangeFragment", "onChildClick",
                "onChildClick(Landroid/widget/ExpandableListView;Landroid/view/View;IIJ)Z");
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        List<Object> list = new ArrayList<>();
        list.add(parent);
        list.add(v);
        list.add(Integer.valueOf(groupPosition));
        list.add(Long.valueOf(id));
        MobileDispatcher.monitorListener(list, "com/selnomex/ui/fragment/UmiExchangeFragment", "onGroupClick",
                "onGroupClick(Landroid/widget/ExpandableListView;Landroid/view/View;IJ)Z");
        return true;
    }

    /**
     * getYoumi calls this after the balance is stored. initData uses it to try building the list,
     * while reloadData passes an empty one.
     */
    public interface LoadSuccessListener {
        void UmiInitData();
    }
}
