/*
 * Shows the user's system messages in a paged pull-to-refresh list, reading each page from local
 * storage on a background thread and marking that page read. It binds MessageService so that
 * pulling down asks the service to update all messages. The outcome comes back as a
 * MessageHomeEvent on the EventBus, and a successful update with new unread messages reloads from
 * page 1. A generation counter makes the main-thread callback drop results from loads started
 * before the latest reload. onCreateView must run before initView, because initView configures the
 * list it creates.
 */
package com.selnomex.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import com.zendarel.yiyue.R;
import com.selnomex.adapter.MessageSystemAdapter;
import com.selnomex.bean.MessageBean;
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

public class MessageSystemAty extends BaseLoadingAty {

	/**
	 * Number of the last page requested. It is 0 before any load, so the first query asks for page
	 * 1.
	 */
	private int mPageIndex = 0;
	/**
	 * Bumped on every full reload, and each background load captures the value it started with. A
	 * result whose captured value no longer matches is ignored.
	 */
	private int mLoadGeneration = 0;
	private MessageSystemAdapter mAdapter;
	private ArrayList<MessageSystemBean> mSystems;
	private IMessageController mMessageController;
	private ServiceConnection mConnection;
	private XListView mListView;

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return mListView = new XListView(that);
	}

	public void initView() {
		setTitle(R.string._message_center_system_title);
		setEmptyText(R.string._message_center_empty);
		mListView.setCacheColorHint(0);
		mListView.setDivider(null);
		mListView.setFadingEdgeLength(0);
		mAdapter = new MessageSystemAdapter(that);
		mSystems = new ArrayList<MessageSystemBean>();
		mAdapter.setDatas(mSystems);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// The service's update result arrives later through onEventMainThread, which stops
				// the refresh spinner. If the service is not bound yet, the spinner is stopped
				// here instead.
				if (mMessageController != null) {
					mMessageController.updateAllMessage();
				} else {
					mListView.stopRefresh();
				}
			}
			@Override
			public void onLoadMore() {
				loadMoreData();
			}
		});
	}

	public void initData() {
		if (mMessageController == null) {
			Intent intent = new Intent(that, MessageService.class);
			mConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					// Keeps only the first binder, and only if it implements IMessageController. A
					// repeated connection does not trigger a second update.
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
			bindService(intent, mConnection, BIND_AUTO_CREATE);
		} else {
			// The service is already bound, so its update is requested directly.
			mMessageController.updateAllMessage();
		}
		// Page 1 is loaded from local storage at once, without waiting for the service to bind or
		// update.
		updateMessage();
	}
	
	/**
	 * Resetting to 0 makes the next load query page 1, which clears the list before filling it.
	 * Bumping the generation discards any page still in flight.
	 */
	private void updateMessage() {
		mPageIndex = 0;
		mLoadGeneration++;
		loadMoreData();
	}
	
	private void loadMoreData() {
		// The page number is bumped on the calling thread before the query, so pages start at 1.
		final int page = ++mPageIndex;
		final int generation = mLoadGeneration;
		new Thread() {
			@Override
			public void run() {
				// The storage query and the read-marking run on this worker thread. Only the list
				// changes are posted to the main thread.
				final List<MessageSystemBean> list = MessageSystemBean.getLimit(MessageSystemBean.class, page);
				if (that != null && !that.isFinishing()) {
					// 标记消息已读
					if (list != null && !list.isEmpty()) {
						MessageBean.updateToRead(MessageSystemBean.class, list);
					}
					
					// 更新页面(在主线程)
					that.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Example: page 2 is loading under generation 1 when an event triggers
							// updateMessage, which moves the generation to 2. The page-2 result is
							// then dropped, so it cannot be mixed into the fresh list.
							if (generation != mLoadGeneration) {
								return;
							}
							if (list == null || list.isEmpty()) {
								// An empty page gives back the page number, so the next load-more
								// asks for the same page again. This happens only if no later page
								// was requested meanwhile.
								if (mPageIndex == page) {
									mPageIndex--;
								}
							} else {
								// Page 1 means a fresh load, so the old rows are replaced, not
								// appended to.
								if (page == 1) {
									mSystems.clear();
								}
								for (MessageSystemBean bean : list) {
									// Duplicates are filtered by MessageSystemBean equality, so a
									// row already shown is not added twice.
									if (!mSystems.contains(bean)) {
										mSystems.add(bean);
									}
								}
								mAdapter.notifyDataSetChanged();
							}
							mListView.stopRefresh();
							mListView.stopLoadMore();
							// With a page size of 20 after loading page 2, 40 rows keep load-more
							// on. With 35 rows the last page was short, so load-more is turned off
							// and the no-more footer is shown.
							if (mSystems.size() >= (page * MessageBean.PAGE_SIZE)) {
								mListView.setPullLoadEnable(true);
							} else {
								mListView.setPullLoadEnable(false);
								mListView.setNoLoadFooterView(getString(R.string.xlistview_footer_hint_no_more), null);
							}
						}
					});
				}
			}
		}.start();
		
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(Event event) {
		if (event == null || !(event instanceof MessageHomeEvent)) {
			return;
		}
		
		// 刷新
		mListView.stopRefresh();
		// A reload happens only when the update succeeded, reported new messages and local storage
		// still counts unread system messages.
		MessageHomeEvent e = (MessageHomeEvent) event;
		// 如果更新成功，并且有新的消息,并且有数据
		if (e.isSuccess && e.hasNew && MessageSystemBean.getUnreadCount(MessageSystemBean.class) > 0) {
			updateMessage();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so events reach this screen only while it
		// exists.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// mConnection is set only when initData bound the service, so this unbinds only a binding
		// that was made.
		if (mConnection != null) {
			unbindService(mConnection);
		}
	}
}
