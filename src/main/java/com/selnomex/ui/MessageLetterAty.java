/*
 * Shows a private letter conversation with one user, who is passed in as a UserBean extra. The
 * screen binds MessageService to get an IMessageController and asks it to sync letters with that
 * user. Meanwhile it reads stored MessageLetterBean rows from the local database on a worker
 * thread and puts each older page in front as the user pulls down. Sending builds a bean from the
 * input box, hands it to the controller when one is bound and the network is up, saves it with a
 * send state, and redraws the list. EventBus events trigger reloads or redraws, and onDestroy
 * unregisters, unbinds and rewrites the send state of some letters.
 */
package com.selnomex.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.colm.MgAgent;
import com.zendarel.yiyue.R;
import com.selnomex.adapter.MessageLetterAdapter;
import com.selnomex.application.SelnomexApplication;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.MessageBean;
import com.selnomex.bean.MessageLetterBean;
import com.selnomex.bean.UserBean;
import com.selnomex.bean.event.MessageHomeEvent;
import com.selnomex.bean.event.MessageLetterListEvent;
import com.selnomex.bean.event.MessageLetterSendEvent;
import com.selnomex.bean.event.base.Event;
import com.selnomex.service.IMessageController;
import com.selnomex.service.MessageService;
import com.selnomex.ui.base.BaseLoadingAty;
import com.selnomex.util.AndroidUtils;
import com.selnomex.util.MD5Util;
import com.selnomex.util.Utility;
import com.selnomex.widget.ConfirmDialog;
import com.selnomex.widget.MyEditText;
import com.selnomex.widget.XListView;
import com.velnerix.dynamicload.BasePluginFragmentActivity;
import com.velnerix.dynamicload.internal.WXIntent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @description:私信界面
 */
public class MessageLetterAty extends BaseLoadingAty {
    
    private Button mSubmitButton;
    private MyEditText mInputView;
    private MessageLetterAdapter mAdapter;
    private List<MessageLetterBean> mLetters;
    private XListView mListView;
    private IMessageController mMessageController;
    /**
     * The conversation partner; the code after initView reads its user_id, so the screen closes at
     * once when it is missing.
     */
    private UserBean mTarget;
    private ServiceConnection mConnection;
    /**
     * Overlay that is visible while the keyboard is up; touching it hides both the overlay and the
     * keyboard.
     */
    private View v_layer_4_send;
    
    public static final String EXTRA_TARGET = "target";
    
    /**
     * Starts the screen through the plugin framework; ctx must be a BasePluginFragmentActivity or
     * the cast throws ClassCastException.
     */
    public static void startMessageLetterAty(Context ctx, UserBean target){
        WXIntent wxIntent = new WXIntent(SelnomexApplication.getLocaPackageName(), MessageLetterAty.class);
        wxIntent.putExtra(EXTRA_TARGET, target);
        ((BasePluginFragmentActivity)ctx).startPluginActivity(wxIntent);
    }
    
    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        View rootView = View.inflate(that, R.layout.activity_letter, null);
        return rootView;
    }

    @Override
    public void initView() {
        mTarget = getIntent().getParcelableExtra(EXTRA_TARGET);
        // With no target or no logged-in user the screen finishes before any view or listener is
        // set up, so nothing below runs.
        if (mTarget == null || !UserCenter.isLogin()) {
            finish();
            return;
        }
        setTitle(mTarget.nickname);
        mSubmitButton = (Button) findViewById(R.id.btn_submit);
        mInputView = (MyEditText) findViewById(R.id.et_input);
        mInputView.setMaxLength(140);
        mInputView.setLengthLimitEnableView(mSubmitButton, 1);
        mListView = (XListView) findViewById(R.id.listview);
        mListView.setRefreshText(R.string._message_letter_refresh_text_normal, R.string._message_letter_refresh_text_ready);
        mListView.setRefreshTimeHide(true);
        // Only pull-down is used, and it loads older pages, so pull-up loading stays off.
        mListView.setPullLoadEnable(false);
        mListView.setCacheColorHint(0);
        mListView.setDivider(null);
        mListView.setFadingEdgeLength(0);
        mAdapter = new MessageLetterAdapter(that);
        mAdapter.setOnFailureClickListener(new MessageLetterAdapter.OnFailureClickListener() {
            
            @Override
            public void OnClick(final MessageLetterBean item) {
                if (item != null) {
                    final ConfirmDialog dialog = new ConfirmDialog(that);
                    dialog.setMessage(R.string._message_letter_send_failure_message);
                    dialog.setPositiveButton(R.string._message_letter_send_failure_resend);
                    dialog.setNegativeButton(R.string._message_letter_send_failure_delete);
                    dialog.setOnClickListener(new ConfirmDialog.OnClickListener() {
                        
                        @Override
                        public void onClick(ConfirmDialog noticeDialog, @ConfirmDialog.ConfirmDialogIndex int buttonIndex) {
                            switch (buttonIndex) {
                                case 1:
                                    sendLetter(item);
                                    MgAgent.onEvent(MessageLetterAty.this, "MessageCenter", "ReSendMessage", 9);
                                    break;
                                case -1:
                                    item.delete();
                                    mLetters.remove(item);
                                    updateUI(false);
                                    MgAgent.onEvent(MessageLetterAty.this, "MessageCenter", "removeMessage", 9);
                                    break;

                                default:
                                    break;
                            }
                        }
                    });
                    dialog.show();
                }
            }
        });
        // The adapter holds this same list object, so later changes to mLetters appear after
        // notifyDataSetChanged.
        mLetters = new ArrayList<MessageLetterBean>();
        mAdapter.setDatas(mLetters);
        mListView.setAdapter(mAdapter);
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            
            @Override
            public void onRefresh() {
                // Pulling down fetches the next older page from the database.
                loadMoreData();
            }
            
            @Override
            public void onLoadMore() {
                
            }
        });
        
        // Detects the soft keyboard from changes in the list's height. The first non-zero height
        // becomes the baseline. For example, a drop from 1200 to 700 (more than 100) shows the
        // overlay and, if the view was at the last letter, scrolls back there; growing from 700
        // back to 1200 hides the overlay. A change of 100 or less, such as 1200 to 1150, only
        // moves the baseline.
        mListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            
            @Override
            public void onGlobalLayout() {
                int height = mListView.getHeight();
                if (height > 0) {
                    if (mListViewHeight == 0) {
                        mListViewHeight = height;
                    }
                    if (mListViewHeight != height) {
                        // 列表高度明显变小/变大时视为输入法弹出/收起
                        if (mListViewHeight - height > 100) {
                            if (mAtLast) {
                                mListView.setSelection(mListView.getCount() - 1);
                            }
                            v_layer_4_send.setVisibility(View.VISIBLE);
                        }else if ((height - mListViewHeight) > 100) {
                            v_layer_4_send.setVisibility(View.GONE);
                        }
                        mListViewHeight = height;
                    }
                }
            }
        });
        mSubmitButton.setOnClickListener(this);
        v_layer_4_send = findViewById(R.id.v_layer_4_send);
        // The view and event are first passed to MobileDispatcher.monitorListener. A press hides
        // the overlay and the keyboard and consumes the event; other actions return false and pass
        // through.
        v_layer_4_send.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                List<Object> args = new ArrayList<Object>();
                args.add(v);
                args.add(event);
                MobileDispatcher.monitorListener(args, "com/selnomex/ui/MessageLetterAty$4", "onTouch",
                        "onTouch(Landroid/view/View;Landroid/view/MotionEvent;)Z");
                boolean ret = false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v_layer_4_send.setVisibility(View.GONE);
                    AndroidUtils.hideInputMethod(that);
                    ret = true;
                }
                return ret;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // A user with a message ban gets a toast and nothing is sent; the check comes
                // before generateBean, so the typed text stays in the box.
                if(UserCenter.user().bans!=null&&UserCenter.user().bans.message){
                    showToast(R.string.account_bans);
                    return;
                }
                MessageLetterBean bean = generateBean();
                sendLetter(bean);
                MgAgent.onEvent(this, "MessageCenter", "SendMessage", 1);
                break;

            default:
                break;
        }
    }

    /**
     * With a bound controller and a network, the bean is dispatched, marked state_send 3,
     * restamped with the current time, saved, and moved to the end with a scroll to the bottom.
     * Otherwise it is saved with state_send 2 and appended only if it is absent, so a failed
     * resend keeps its place, and the list is redrawn without scrolling.
     */
    private void sendLetter(MessageLetterBean bean) {
        if (mMessageController != null && AndroidUtils.isNetworkAvailable(that)) {
            mMessageController.sendLetterMessage(bean);
            bean.state_send = 3;
            bean.create_at = new Date().getTime() / 1000.0;
            bean.insertOrUpdate();
            // Removing before adding moves a resent letter to the end, after the newest entries.
            if (mLetters.contains(bean)) {
                mLetters.remove(bean);
            }
            mLetters.add(bean);
            updateUI(true);
        } else {
            bean.state_send = 2;
            bean.insertOrUpdate();
            if (!mLetters.contains(bean)) {
                mLetters.add(bean);
            }
            updateUI(false);
        }
    }
    
    /**
     * Redraws the list and records whether the view was sent to the last letter; the keyboard
     * listener and MessageLetterSendEvent read that flag to decide whether to scroll.
     */
    private void updateUI(boolean goLast){
        mAdapter.notifyDataSetChanged();
        mAtLast = goLast;
        if (goLast) {
            mListView.setSelection(mListView.getCount() - 1);
        }
    }
    
    /**
     * create_at is in seconds with a fraction, so 1500 ms gives 1.5. msg_id is the MD5 of that
     * value formatted with %f, which ties it to the creation time. The input box is cleared as a
     * side effect.
     */
    private MessageLetterBean generateBean(){
        MessageLetterBean bean = new MessageLetterBean();
        bean.type = 2;
        bean.target = mTarget;
        bean.state_read = 1;
        bean.create_at = new Date().getTime() / 1000.0;
        bean.user_id = UserCenter.user().user_id;
        bean.content = mInputView.getText().toString();
        bean.msg_id = MD5Util.MD5(String.format("%f", bean.create_at));
        bean.state_send = 4;
        mInputView.setText("");
        return bean;
    }

    private int mPageIndex = 0;
    @Override
    public void initData() {
        // The first call binds MessageService. The binder is kept only if it implements
        // IMessageController, and its first task is a letter sync for the target. Later calls with
        // a bound controller sync directly. Either way, local page 1 loads at once without waiting
        // for the service.
        if (mMessageController == null) {
            Intent intent = new Intent(that, MessageService.class);
            mConnection = new ServiceConnection() {
                
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    if (mMessageController == null && service instanceof IMessageController) {
                        mMessageController = (IMessageController) service;
                        mMessageController.updateLetterMessage(mTarget.user_id);
                    }
                }
                
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    mMessageController = null;
                }
            };
            bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } else {
            mMessageController.updateLetterMessage(mTarget.user_id);
        }
        updateMessage();
    }
    
    /**
     * description:(更新阅读状态，更新消息)
     */
    private void updateMessage() {
        // Resetting to 0 makes loadMoreData request page 1, which replaces the list and scrolls to
        // the end.
        mPageIndex = 0;
        loadMoreData();
    }
    
    /**
     * description:(加载更多)
     */
    private void loadMoreData() {
        // Pre-increment: after a reset the first page requested is 1, and each pull asks for the
        // next one.
        final int page = ++mPageIndex;
        // The copy is taken on the calling thread, so the worker reads this snapshot rather than
        // the live mLetters that the UI thread keeps changing.
        final List<MessageLetterBean> letters = new ArrayList<MessageLetterBean>(mLetters);
        new Thread() {
            public void run() {
                final List<MessageLetterBean> list = MessageLetterBean.getLimit(mTarget.user_id, page);
                // If the screen is closing, the results are dropped and no UI work is posted.
                if (null != that && !that.isFinishing()) {
                    if (list != null && !list.isEmpty()) {
                        //更新数据库中的阅读状态
                        MessageLetterBean.updateToRead(mTarget.user_id);
                        MessageBean.updateToRead(MessageLetterBean.class, letters);
                    }
                    that.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (list != null && !list.isEmpty()) {
                                if (page == 1) {
                                    mLetters.clear();
                                }
                                //更新UI
                                for (MessageLetterBean bean : list) {
                                    if (!mLetters.contains(bean)) {
                                        mLetters.add(0, bean);
                                    }
                                }
                                updateUI(page == 1);
                            }else {
                                // An empty page rolls the counter back, so the next pull asks for
                                // the same page again rather than skipping past it.
                                if (mPageIndex > 0) {
                                    --mPageIndex;
                                }
                            }
                            mListView.stopRefresh();
                        }
                    });
                }    
            };
        }.start();
    }

    private boolean mAtLast = false;
    private int mListViewHeight = 0;
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        if (event != null) {
            if (event instanceof MessageHomeEvent){
                MessageHomeEvent e = (MessageHomeEvent) event;
                if (mMessageController != null && e.isSuccess && e.hasNew && MessageLetterBean.getUnreadCount(mTarget.user_id) > 0) {
                    mMessageController.updateLetterMessage(mTarget.user_id);
                }else {
                    mListView.stopRefresh();
                }
            } else if (event instanceof MessageLetterListEvent) {
                mListView.stopRefresh();
                MessageLetterListEvent e = (MessageLetterListEvent) event;
                if (e.hasNew && MessageLetterBean.getUnreadCount(mTarget.user_id) > 0) {
                    updateMessage();
                }
            }else if (event instanceof MessageLetterSendEvent) {
                updateUI(mAtLast);
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here and removal in onDestroy keep events flowing for the whole life of the
        // screen.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // mConnection stays null when initData never bound, and then unbinding is skipped.
        if (mConnection != null) {
            unbindService(mConnection);
        }
        
        // Letters still at state_send 3 for which Utility.isNeedShowTime4Letter(now, create_at)
        // returns true are saved as state_send 2. Any exception is swallowed so that teardown
        // finishes.
        try {
            
            for (MessageLetterBean bean : mLetters) {
                if (bean.state_send == 3) {
                    if (Utility.isNeedShowTime4Letter(new Date().getTime() / 1000.0, bean.create_at)) {
                        bean.state_send = 2;
                        bean.insertOrUpdate();
                    }
                }
            }
        } catch (Throwable e) {}
    }
}
