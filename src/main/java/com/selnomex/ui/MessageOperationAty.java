/*
 * Lists operation messages page by page from the local database and opens the related video when a
 * row is tapped. initData binds MessageService to get an IMessageController that syncs all
 * messages. Local pages are read and marked read on a worker thread, then appended on the UI
 * thread. Pulling down asks the controller to sync, and pulling up loads the next page. A
 * MessageHomeEvent that reports new, unread operations reloads from page 1, and onDestroy
 * unregisters from EventBus and unbinds.
 */
package com.selnomex.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.selnomex.adapter.MessageOperationAdapter;
import com.selnomex.bean.MessageBean;
import com.selnomex.bean.MessageOperationBean;
import com.selnomex.bean.MessageSystemBean;
import com.selnomex.bean.event.MessageHomeEvent;
import com.selnomex.bean.event.base.Event;
import com.selnomex.service.IMessageController;
import com.selnomex.service.MessageService;
import com.selnomex.ui.base.BaseLoadingAty;
import com.selnomex.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageOperationAty extends BaseLoadingAty {
    
    private XListView mListView;
    private MessageOperationAdapter mAdapter;
    private IMessageController mMessageController;
    private ArrayList<MessageOperationBean> mOperations;
    private ServiceConnection mConnection;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        // The list view is the whole content, and initView configures this same instance.
        return mListView = new XListView(that);
    }

    @Override
    public void initView() {
        setTitle(R.string._message_center_operation_title);
        setEmptyText(R.string._message_center_empty);
        mListView.setCacheColorHint(0);
        mListView.setDivider(null);
        mListView.setFadingEdgeLength(0);
        mAdapter = new MessageOperationAdapter(that);
        mOperations = new ArrayList<MessageOperationBean>();
        mAdapter.setDatas(mOperations);
        mListView.setAdapter(mAdapter);
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            
            // Pulling down asks the bound controller for a full sync, whose outcome arrives as a
            // MessageHomeEvent; while no controller is bound, the indicator stops at once.
            @Override
            public void onRefresh() {
                if (mMessageController != null) {
                    mMessageController.updateAllMessage();
                }else {
                    mListView.stopRefresh();
                }
            }
            
            @Override
            public void onLoadMore() {
                loadMoreData();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            // The click and its arguments are first passed to MobileDispatcher.monitorListener.
            // Header rows shift positions: with one header, position 3 maps to adapter item 2. A
            // tap on the header gives a negative index and is ignored, as are positions past the
            // adapter's end.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<Object> args = new ArrayList<Object>();
                args.add(parent);
                args.add(view);
                args.add(Integer.valueOf(position));
                args.add(Long.valueOf(id));
                MobileDispatcher.monitorListener(args, "com/selnomex/ui/MessageOperationAty$2", "onItemClick",
                        "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
                int realPosition = position - mListView.getHeaderViewsCount();
                if (realPosition >= 0 && realPosition < mAdapter.getCount()) {
                    MessageOperationBean bean = mAdapter.getItem(realPosition);
                    if (bean != null) {
                        VideoDetailsAty.StartVideoDetailsAty(that, bean.getVideoId());
                    }
                }
            }
        });
    }

    @Override
    public void initData() {
        // The first call binds the service and syncs once the binder turns out to be an
        // IMessageController; later calls sync directly. Local page 1 loads right away in both
        // cases.
        if (mMessageController == null) {
            Intent intent = new Intent(that, MessageService.class);
            mConnection = new ServiceConnection() {
                
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    if (mMessageController == null && service instanceof IMessageController) {
                        mMessageController = (IMessageController) service;
                        mMessageController.updateAllMessage();
                    }
                }
                
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    mMessageController = null;
                }
            };
            bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } else {
            mMessageController.updateAllMessage();
        }
        updateMessage();
    }
    
    /**
     * description:(更新阅读状态，更新消息)
     */
    private void updateMessage() {
        // Resetting to 0 makes the next load request page 1, which replaces the list.
        mPageIndex = 0;
        loadMoreData();
    }
    
    private int mPageIndex = 0;
    /**
     * description:(加载更多)
     */
    private void loadMoreData() {
        // Pre-increment gives page 1 after a reset; the UI-thread check below compares against
        // this shared counter.
        final int page = ++mPageIndex;
        new Thread() {
            public void run() {
                // The query and the read marking run off the UI thread, and only the rows actually
                // returned are marked.
                final List<MessageOperationBean> list = MessageSystemBean.getLimit(MessageOperationBean.class, page);
                if (null != that && !that.isFinishing()) {
                    if (list != null && !list.isEmpty()) {
                        //更新数据库中的阅读状态
                        MessageBean.updateToRead(MessageOperationBean.class, list);
                    }
                    that.runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            // A reply for a page other than the latest one requested is dropped. The
                            // size check below uses the page just requested, not one rolled back.
                            if (page != mPageIndex) {
                                return;
                            }
                            if (list != null && !list.isEmpty()) {
                                if (page == 1) {
                                    mOperations.clear();
                                }
                                //更新UI
                                for (MessageOperationBean bean : list) {
                                    if (!mOperations.contains(bean)) {
                                        mOperations.add(bean);
                                    }
                                }
                                mAdapter.notifyDataSetChanged();
                            }else {
                                // An empty page rolls the counter back so the next pull-up retries
                                // the same page.
                                if (mPageIndex > 0) {
                                    --mPageIndex;
                                }
                            }
                            mListView.stopRefresh();
                            mListView.stopLoadMore();
                            // 每页 20 条，不足则说明没有更多数据
                            if (mOperations.size() >= (page * MessageBean.PAGE_SIZE)) {
                                mListView.setPullLoadEnable(true);
                            }else {
                                mListView.setPullLoadEnable(false);
                                mListView.setNoLoadFooterView(getString(R.string.xlistview_footer_hint_no_more), null);
                            }
                        }
                    });
                }
            };
        }.start();
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        if (event != null) {
            if (event instanceof MessageHomeEvent){
                mListView.stopRefresh();
                MessageHomeEvent e = (MessageHomeEvent) event;
                if (e.isSuccess && e.hasNew && MessageOperationBean.getUnreadCount(MessageOperationBean.class) > 0) {
                    updateMessage();
                }
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // mConnection is null if the service was never bound, and then unbinding is skipped.
        if (mConnection != null) {
            unbindService(mConnection);
        }
    }
}
