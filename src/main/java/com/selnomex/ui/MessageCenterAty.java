/*
 * Shows a message center list of three row kinds: operation messages, system messages and one row
 * per private-letter conversation. It binds to MessageService for an IMessageController that asks
 * for fresh messages; each page is read with MessageCenterBean.getCenterMessage on a worker thread
 * and merged into the shared mMessageCenter bean on the UI thread. mPageIndex is shared paging
 * state: updateMessage resets it to 0 and each loadMoreData call increments it before loading.
 * Swipe deletes, resume and a MessageHomeEvent reporting new messages all reload from page one.
 */
package com.selnomex.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.colm.MgAgent;
import com.zendarel.yiyue.R;
import com.zendarel.yiyue.migu.MiGuLoginSDKHelper;
import com.zendarel.yiyue.migu.PostLoginResult;
import com.selnomex.adapter.MessageCenterAdapter;
import com.selnomex.application.SelnomexApplication;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.MessageBean;
import com.selnomex.bean.MessageCenterBean;
import com.selnomex.bean.MessageCenterLetterBean;
import com.selnomex.bean.MessageCenterOperationBean;
import com.selnomex.bean.MessageCenterSystemBean;
import com.selnomex.bean.MessageLetterBean;
import com.selnomex.bean.MessageOperationBean;
import com.selnomex.bean.MessageSystemBean;
import com.selnomex.bean.event.LoginResultEvent;
import com.selnomex.bean.event.MessageHomeEvent;
import com.selnomex.bean.event.base.Event;
import com.selnomex.service.IMessageController;
import com.selnomex.service.MessageService;
import com.selnomex.ui.base.BaseLoadingAty;
import com.selnomex.util.AndroidUtils;
import com.selnomex.widget.XSwipeMenuListView;
import com.selnomex.widget.swipemenulistview.SwipeMenu;
import com.selnomex.widget.swipemenulistview.SwipeMenuCreator;
import com.selnomex.widget.swipemenulistview.SwipeMenuItem;
import com.velnerix.dynamicload.internal.WXIntent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 消息中心界面
 */
public class MessageCenterAty extends BaseLoadingAty {

	/**
	 * 适配器
	 */
	private MessageCenterAdapter mAdapter;

	/**
	 * 消息中心滑动列表控件
	 */
	private XSwipeMenuListView mListView;

	/**
	 * 消息中心的消息对象
	 */
	private MessageCenterBean mMessageCenter;

	/**
	 * 当前页码
	 */
	private int mPageIndex = 0;

	/**
	 * 正在运行的服务消息控制器
	 */
	private IMessageController mMessageController;

	/**
	 * 正在运行的服务和该界面的绑定
	 */
	private ServiceConnection mConnection;

	/**
	 * 私信的对象ID
	 */
	private String mLetterTargetId;

	/**
	 * 删除按钮的背景颜色
	 */
	private final int DELETE_COLOR = Color.parseColor("#ff3b30");

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		// The list view is the whole content and is stored in mListView here, so initView and the
		// load callbacks depend on this running first.
		return mListView = new XSwipeMenuListView(that);
	}

	@Override
	public void initView() {
		setTitle(R.string._message_center_title);
		// Opening contacts needs a logged-in user with a non-null ut; otherwise a login helper is
		// created and its result is posted as a LoginResultEvent with login_result_callback 6, and
		// the click goes no further.
		getNavigationBar().setRightIcon(R.drawable.ic_title_contacts, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Object> params = new ArrayList<Object>();
				params.add(v);
				MobileDispatcher.monitorListener(params,"com/selnomex/ui/MessageCenterAty$1","onClick","onClick(Landroid/view/View;)V");
				if(!UserCenter.isLogin()){
                    MiGuLoginSDKHelper helper = new MiGuLoginSDKHelper(MessageCenterAty.this,false, new PostLoginResult() {
                        @Override
                        public void postLoginResultType(boolean isSuccess) {
                            LoginResultEvent loginResultEvent = new LoginResultEvent(isSuccess);
                            loginResultEvent.login_result_callback = 6;
                            EventBus.getDefault().post(loginResultEvent);
                        }
                    });
                    return;
                } else if (UserCenter.user()==null||UserCenter.user().ut==null) {
                    MiGuLoginSDKHelper helper = new MiGuLoginSDKHelper(MessageCenterAty.this,false, new PostLoginResult() {
                        @Override
                        public void postLoginResultType(boolean isSuccess) {
                            LoginResultEvent loginResultEvent = new LoginResultEvent(isSuccess);
                            loginResultEvent.login_result_callback = 6;
                            EventBus.getDefault().post(loginResultEvent);
                        }
                    });
                    return;
                }
                //WXIntent 跳转到 ContactsAty
                WXIntent wxIntent = new WXIntent(HomeAty.PACKAGE_NAME, ContactsAty.class);
                startPluginActivity(wxIntent);
            }
		});
		setEmptyText(R.string._message_center_empty);
		mListView.setCacheColorHint(0);
		mListView.setDivider(null);
		mListView.setFadingEdgeLength(0);
		mAdapter = new MessageCenterAdapter(that);
		mMessageCenter = new MessageCenterBean();
		// The adapter holds this same bean, so the in-place field changes made later show up after
		// notifyDataSetChanged.
		mAdapter.setData(mMessageCenter);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(new XSwipeMenuListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// The controller only exists once the service is bound; before that the refresh
				// indicator is stopped at once so it does not spin with nothing to end it.
				// Otherwise onEventMainThread stops it when the MessageHomeEvent arrives.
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
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

				// 1：运营消息，2：系统消息，3：私信
				switch (menu.getViewType()) {
				case 1:
				case 2:
				case 3:
					SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
					deleteItem.setBackground(new ColorDrawable(DELETE_COLOR));
					deleteItem.setWidth(AndroidUtils.dip2px(that, 90));
					deleteItem.setTitle(R.string._message_letter_send_failure_delete);
					deleteItem.setTitleColor(Color.WHITE);
					deleteItem.setTitleSize(18);
					menu.addMenuItem(deleteItem);
					break;
				}
			}
		};
		mListView.setMenuCreator(creator);
		mListView.setOnMenuItemClickListener(new XSwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Rows of type 0 and positions outside the adapter are ignored.
				if (position < 0 || position >= mAdapter.getCount() || menu.getViewType() == 0) {
					return;
				}
				switch (menu.getViewType()) {
				case 1:
					// Deleting the operation row removes every operation message, not a single
					// one; the system row works the same way.
					MessageOperationBean.removeAll(MessageOperationBean.class);
					MgAgent.onEvent(MessageCenterAty.this, "MessageCenter", "RemoveOperationMessage", 9);
					break;
				case 2:
					MessageSystemBean.removeAll(MessageSystemBean.class);
					MgAgent.onEvent(MessageCenterAty.this, "MessageCenter", "RemoveSystemMessage", 9);
					break;
				case 3:
					// For a letter row, the target's stored letters are removed and the
					// controller, when bound, is told the target id and the last letter's
					// create_at. A null item returns early and skips the reload.
					MessageCenterLetterBean letterBean = (MessageCenterLetterBean) mAdapter.getItem(position);
					if (letterBean != null) {
						MessageLetterBean letter = letterBean.last_letter;
						MessageLetterBean.remove(letter.getTargetId());
						if (mMessageController != null) {
							mMessageController.removeLetterMessage(letter.getTargetId(), letter.create_at);
						}
						MgAgent.onEvent(MessageCenterAty.this, "MessageCenter", "RemoveLetterMessage", 9);
						break;
					} else {
						return;
					}
				default:
					break;
				}
				// Reloading from page one makes the list match the deletion.
				updateMessage();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArrayList<Object> params = new ArrayList<Object>();
				params.add(parent);
				params.add(view);
				params.add(position);
				params.add(id);
				MobileDispatcher.monitorListener(params,"com/selnomex/ui/MessageCenterAty$5","onItemClick","onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
				// Header views shift adapter positions, so the header count is subtracted before
				// the range check.
				position = position - mListView.getHeaderViewsCount();
				if (position < 0 || position >= mAdapter.getCount() || mAdapter.getItemViewType(position) == 0) {
					return;
				}
				Object itemObj = mAdapter.getItem(position);
				if (itemObj == null) {
					return;
				}
				switch (mAdapter.getItemViewType(position)) {
				case 1:
					WXIntent intent = new WXIntent(SelnomexApplication.getLocaPackageName(), MessageOperationAty.class);
					startPluginActivity(intent);
					((MessageCenterOperationBean) itemObj).unreadCount = 0;
					mAdapter.notifyDataSetChanged();
					MgAgent.onEvent(MessageCenterAty.this, "MessageCenter", "OperationMessage", 1);
					break;
				case 2:
					WXIntent sysIntent = new WXIntent(SelnomexApplication.getLocaPackageName(),MessageSystemAty.class);
					startPluginActivity(sysIntent);
					((MessageCenterSystemBean) itemObj).unreadCount = 0;
					mAdapter.notifyDataSetChanged();
					MgAgent.onEvent(MessageCenterAty.this, "MessageCenter", "SystemMessage", 1);
					break;
				case 3:
					MessageCenterLetterBean letter = (MessageCenterLetterBean) itemObj;
					MessageLetterAty.startMessageLetterAty(that, letter.last_letter.getTarget());
					// Remembered so the next load clears this conversation's unread count even if
					// the loaded data still counts it.
					mLetterTargetId = letter.last_letter.getTargetId();
					letter.unreadCount = 0;
					mAdapter.notifyDataSetChanged();
					MgAgent.onEvent(MessageCenterAty.this, "MessageCenter", "LetterMessage", 1);
					break;
				}
			}
		});
	}

	@Override
	public void initData() {
		// Only the first call binds; the binder is kept only if it implements IMessageController
		// and none is held yet, and then asks for a full update. Later calls ask the existing
		// controller directly.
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
		// The page-one load runs whether or not the service is bound yet.
		updateMessage();
	}

	/**
	 * 从第一页重新加载消息
	 */
	private void updateMessage() {
		// Reset to 0 because loadMoreData increments first, so the next load is page 1.
		mPageIndex = 0;
		loadMoreData();
	}

	/**
	 * 加载更多数据
	 */
	private void loadMoreData() {
		// Pre-increment: after updateMessage this gives 1, and each later load-more call gives 2,
		// 3 and so on.
		final int page = ++mPageIndex;
		// Captured before the thread starts because onResume clears mLetterTargetId right after
		// calling updateMessage.
		final String letterTargetId = mLetterTargetId;
		new Thread() {
			@Override
			public void run() {
				// 加载消息中心下一页数据
				final MessageCenterBean centerMessage = MessageCenterBean.getCenterMessage(page);
				// 运行到主界面提示和适配器数据刷新
				if (that != null && !that.isFinishing()) {
					that.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							int curPageIndex = page;
							// 如果消息中心数据中存在消息
							if (centerMessage.hasMessage()) {
								// 第一页：重置私信列表，并更新运营消息和系统消息
								if (curPageIndex == 1) {
									// Page one empties the letters list instead of replacing it,
									// and takes the operation and system rows from the fresh data.
									if (mMessageCenter.letters == null) {
										mMessageCenter.letters = new ArrayList<MessageCenterLetterBean>();
									} else {
										mMessageCenter.letters.clear();
									}
									mMessageCenter.operation = centerMessage.operation;
									mMessageCenter.system = centerMessage.system;
								}
								// 将每个消息条目更新信息
								if (centerMessage.letters != null) {
									for (MessageCenterLetterBean bean : centerMessage.letters) {
										// 刚打开过的私信对象，未读数清零
										if (!TextUtils.isEmpty(letterTargetId)
												&& letterTargetId.equals(bean.last_letter.getTargetId())) {
											bean.unreadCount = 0;
										}
										// Matching uses the beans' equals: a known conversation
										// only has its unread count refreshed, and a new one is
										// appended.
										if (mMessageCenter.letters.contains(bean)) {
											mMessageCenter.letters.get(mMessageCenter.letters.indexOf(bean)).unreadCount = bean.unreadCount;
										} else {
											mMessageCenter.letters.add(bean);
										}
									}
								}
								// 再次刷新ListView
								mAdapter.notifyDataSetChanged();
							} else {
								// 没有数据，页码回退
								if (mPageIndex > 0) {
									// An empty page rolls the counter back so the next load-more
									// asks for the same page again; for example, an empty page 3
									// leaves mPageIndex at 2.
									mPageIndex--;
								}
								if (curPageIndex == 1) {
									// An empty first page clears every section so stale rows
									// disappear.
									mMessageCenter.operation = null;
									mMessageCenter.system = null;
									mMessageCenter.letters = null;
									mAdapter.notifyDataSetChanged();
								}
							}
							mListView.stopRefresh();
							mListView.stopLoadMore();
							// 判断，如果数据加载进来(可能只存在部分数据)
							if (centerMessage.hasMessage() && mMessageCenter.letters.size() >= curPageIndex * MessageBean.PAGE_SIZE) {
								mListView.setPullLoadEnable(true);
							} else {
								mListView.setPullLoadEnable(false);
							}
							// The empty view appears only when page one has nothing; an empty
							// later page keeps the loaded rows visible.
							if (curPageIndex == 1 && !centerMessage.hasMessage()) {
								showEmptyView(R.drawable.null_search);
							} else {
								hideEmptyView();
							}
						}
					});
				}
			}
		}.start();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(Event event) {
		// Any other Event type is ignored; every MessageHomeEvent stops the refresh indicator, but
		// only a successful one with new messages reloads the list.
		if (event == null || !(event instanceof MessageHomeEvent)) {
			return;
		}
		mListView.stopRefresh();
		MessageHomeEvent e = (MessageHomeEvent) event;
		if (e.isSuccess && e.hasNew) {
			updateMessage();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so events keep arriving while the
		// activity is in the background.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 更新本地消息
		updateMessage();
		if (!TextUtils.isEmpty(mLetterTargetId)) {
			// Cleared after updateMessage has captured it, so only that one load zeroes the
			// conversation's unread count.
			mLetterTargetId = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// mConnection is set only when initData bound the service, so the unbind call matches that
		// bind.
		if (mConnection != null) {
			unbindService(mConnection);
		}
	}
}
