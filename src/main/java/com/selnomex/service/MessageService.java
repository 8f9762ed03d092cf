/*
 * Keeps a long-polling connection to an async message endpoint and acts on what it reports. New
 * messages trigger a fetch of the message home data, new followers or tasks set tip flags, and
 * each outcome is posted on EventBus. Fetched messages are saved locally and then cleared on the
 * server by timestamp. Clients bind to reach the same fetch, letter, delete and send requests
 * through MessageBinder. The connection, the current token and the error count are shared by the
 * lifecycle callbacks, the poll listener and the EventBus handler. Restarts are posted to mHandler
 * so they run on the main thread.
 */
package com.selnomex.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;

import com.selnomex.base.UserCenter;
import com.selnomex.bean.EmptyResponse;
import com.selnomex.bean.MessageAsyncResponse;
import com.selnomex.bean.MessageHomeResponse;
import com.selnomex.bean.MessageLetterBean;
import com.selnomex.bean.MessageLetterListResponse;
import com.selnomex.bean.MessageLetterSendResponse;
import com.selnomex.bean.event.LoginStateEvent;
import com.selnomex.bean.event.LongPollingEnableEvent;
import com.selnomex.bean.event.MessageFollowEvent;
import com.selnomex.bean.event.MessageHomeEvent;
import com.selnomex.bean.event.MessageLetterListEvent;
import com.selnomex.bean.event.MessageLetterSendEvent;
import com.selnomex.bean.event.MessageTaskEvent;
import com.selnomex.bean.event.NetworkStateEvent;
import com.selnomex.bean.event.base.Event;
import com.selnomex.config.LongPollingConfig;
import com.selnomex.engine.FollowEngine;
import com.selnomex.engine.LetterEngine;
import com.selnomex.engine.TaskEngine;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.LongPolling;
import com.selnomex.network.OkParams;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.util.LogTools;
import com.selnomex.util.PrefUtils;
import com.selnomex.util.StringUtils;
import com.selnomex.util.Utility;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Locale;

public class MessageService extends Service {

    private final static String TAG = "MessageService";
    /**
     * Created on the first onBind and returned again to every later bind.
     */
    private MessageBinder mBinder;
    /**
     * Made in onCreate, which runs on the main thread, so runnables posted here run there.
     */
    private Handler mHandler;
    private LongPolling mLongPolling;
    /**
     * Counts consecutive poll failures; a good response resets it to zero, and a count of five
     * stops automatic retries.
     */
    private int countError;
    /**
     * The token sent with the current poll; it is compared on login changes to tell whether the
     * connection must be rebuilt.
     */
    private String mCurUt = "";

    @Override
    @NonNull
    public IBinder onBind(Intent intent) {
        if (mBinder == null) {
            mBinder = new MessageBinder();
        }
        // Each bind also starts polling again, so a client that binds after polling stopped brings
        // it back when polling is enabled.
        startLongPolling();
        LogTools.e(TAG, "onBind");
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration lets onEventMainThread receive network, login and polling-enable events;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        mHandler = new Handler();
        // Fetches once at creation, before any poll has reported new messages.
        getAllMessage();
        startLongPolling();
        LogTools.e(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startLongPolling();
        LogTools.e(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        LogTools.e(TAG, "onRebind");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogTools.e(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    private void startLongPolling() {
        // When the config disables polling, any open connection is closed instead of started; the
        // LongPolling object itself is kept for reuse.
        if (!LongPollingConfig.isLongPollingEnable()) {
            endLongPolling();
        } else {
            if (mLongPolling == null) {
                mLongPolling = new LongPolling();
            }
            OkParams params = new OkParams();
            mCurUt = Utility.getUt();
            // A logged-out poll leaves out the ut parameter rather than sending an empty one.
            if (!StringUtils.isEmpty(mCurUt)) {
                params.put("ut", mCurUt);
            }
            mLongPolling.startConnection("https://api.service.example/async/msg", params, new OnRequestListener() {
                @Override
                public void loadDataSuccess(Object t) {
                    // Any result that is not a successful MessageAsyncResponse with data falls
                    // through to loadDataError(null) below and counts as a failure.
                    if (t instanceof MessageAsyncResponse) {
                        MessageAsyncResponse response = (MessageAsyncResponse) t;
                        if (response.isSuccess() && response.data != null) {
                            if (response.data.has_new_msg) {
                                // The fetch is posted to the main-thread handler rather than run
                                // from inside the listener.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        getAllMessage();
                                    }
                                });
                            }
                            // Follow and task notices are acted on only for a logged-in user;
                            // otherwise the flags are ignored.
                            if (response.data.has_new_follow && UserCenter.isLogin()) {
                                FollowEngine.setFansNewTip(MessageService.this, true);
                                EventBus.getDefault().post(new MessageFollowEvent(response.data.has_new_follow));
                            }
                            if (response.data.has_new_task && UserCenter.isLogin()) {
                                TaskEngine.setTaskNewTip(MessageService.this, true);
                                EventBus.getDefault().post(new MessageTaskEvent(response.data.has_new_task));
                            }
                            // Every good response resets the failure count and re-arms the poll,
                            // so requests follow one after another.
                            countError = 0;
                            startLongPollingOnMainThread();
                            return;
                        }
                    }
                    loadDataError(null);
                }

                @Override
                public void loadDataError(Throwable t) {
                    countError++;
                    // Retries stop once countError reaches 5, and only a good response resets it.
                    // If a restart from outside then fails, the count becomes 6, which is still at
                    // or above 5, so no retry follows.
                    if (countError < 5) {
                        startLongPollingOnMainThread();
                    }
                }
            }, MessageAsyncResponse.class);
        }
    }

    private void startLongPollingOnMainThread() {
        // Posting defers the restart until the current callback has returned and runs it on the
        // main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                startLongPolling();
            }
        });
    }

    private void endLongPolling() {
        if (mLongPolling != null) {
            // Only disconnects; mLongPolling is kept so startLongPolling can reuse it.
            mLongPolling.disconnect();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        endLongPolling();
        LogTools.e(TAG, "onDestroy");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        if (event != null) {
            if (event instanceof NetworkStateEvent) {
                NetworkStateEvent e = (NetworkStateEvent) event;
                // The switch has no default, so other network states leave polling as it is.
                switch (e.state) {
                    case Mobile:
                    case Wifi:
                        startLongPolling();
                        break;
                    case NoNetwork:
                        endLongPolling();
                        break;
                }
            } else if (event instanceof LoginStateEvent) {
                // A changed token, for example going from empty to a new token after login, means
                // the open poll still carries the old ut. It is closed and all messages are
                // fetched again before polling restarts with the new token.
                if (!Utility.getUt().equals(mCurUt)) {
                    endLongPolling();
                    getAllMessage();
                }
                // Polling is restarted even when the token is unchanged.
                startLongPolling();
            } else if (event instanceof LongPollingEnableEvent) {
                startLongPolling();
            }
        }
    }

    /**
     * Each binder call forwards to the matching private method of the service.
     */
    class MessageBinder extends Binder implements IMessageController {

        @Override
        public void updateAllMessage() {
            getAllMessage();
        }

        @Override
        public void updateLetterMessage(String targetId) {
            getLetterMessage(targetId);
        }

        @Override
        public void removeLetterMessage(String targetId, double createAt) {
            // Note the argument order: the service method takes the timestamp first, then the
            // sender id.
            deleteLetterMessage4Server(createAt, targetId);
        }

        @Override
        public void sendLetterMessage(MessageLetterBean messageLetters) {
            sendLetter(messageLetters);
        }
    }

    /**
     * Sends the saved system-message timestamp as lrt when there is one, plus ut when logged in,
     * and reports the outcome as a MessageHomeEvent.
     */
    private void getAllMessage() {
        OkParams params = new OkParams();
        if (UserCenter.isLogin()) {
            params.put("ut", Utility.getUt());
        }
        String lrt = PrefUtils.getInstance(this).getString("message_system_timestamp", "");
        if (!StringUtils.isEmpty(lrt)) {
            params.put("lrt", lrt);
        }
        HttpManager.loadData("get", Url.MESSAGE_HOME, params, new OnRequestListener() {
            @Override
            public void loadDataSuccess(Object t) {
                if (t != null && t instanceof MessageHomeResponse) {
                    MessageHomeResponse response = (MessageHomeResponse) t;
                    if (response.isSuccess()) {
                        try {
                            boolean hasNew = response.data != null && response.data.hasMessage();
                            if (hasNew) {
                                // Operation messages are deleted on the server only after save()
                                // reports success, using the create_at of the first entry in msgs.
                                if (response.data.save()) {
                                    deleteOperationMessage4Server(response.data.msgs.get(0).create_at);
                                }
                                if (response.data.sys_msgs != null && !response.data.sys_msgs.isEmpty()) {
                                    // Stores the first system message's formatted create_at so the
                                    // next fetch sends it as lrt.
                                    PrefUtils.getInstance(MessageService.this).addString("message_system_timestamp", getFormatLrt(response.data.sys_msgs.get(0).create_at));
                                }
                            }
                            EventBus.getDefault().post(new MessageHomeEvent(true, hasNew));
                            // The return skips the failure event below; any exception inside the
                            // try is logged and ends in MessageHomeEvent(false) instead.
                            return;
                        } catch (Throwable throwable) {
                            LogTools.e(TAG, throwable);
                        }
                    }
                }
                EventBus.getDefault().post(new MessageHomeEvent(false));
            }

            @Override
            public void loadDataError(Throwable t) {
                EventBus.getDefault().post(new MessageHomeEvent(false));
            }
        }, MessageHomeResponse.class);
    }

    private void getLetterMessage(final String targetId) {
        // When logged out or when targetId is empty, nothing is requested and no event is posted.
        if (UserCenter.isLogin() && !StringUtils.isEmpty(targetId)) {
            OkParams params = new OkParams();
            params.put("ut", Utility.getUt());
            params.put("sender", targetId);
            HttpManager.loadData("get", Url.LETTER_DETAIL, params, new OnRequestListener() {
                @Override
                public void loadDataSuccess(Object t) {
                    if (t != null && t instanceof MessageLetterListResponse) {
                        MessageLetterListResponse response = (MessageLetterListResponse) t;
                        if (response.isSuccess()) {
                            try {
                                boolean hasNew = response.data.hasMessage();
                                if (hasNew) {
                                    response.data.save();
                                    MessageLetterBean bean = response.data.letters.get(0);
                                    // Clears this sender's letters on the server using the
                                    // create_at of the first saved letter.
                                    deleteLetterMessage4Server(bean.create_at, bean.getTargetId());
                                }
                                EventBus.getDefault().post(new MessageLetterListEvent(true, hasNew));
                                return;
                            } catch (Throwable throwable) {
                                LogTools.e(TAG, throwable);
                            }
                        }
                    }
                    EventBus.getDefault().post(new MessageLetterListEvent(false));
                }

                @Override
                public void loadDataError(Throwable t) {
                    EventBus.getDefault().post(new MessageLetterListEvent(false));
                }
            }, MessageLetterListResponse.class);
        }
    }

    /**
     * The reply is ignored because the listener is null, and nothing is sent when logged out.
     */
    private void deleteOperationMessage4Server(double lrt) {
        if (UserCenter.isLogin()) {
            OkParams params = new OkParams();
            params.put("ut", Utility.getUt());
            params.put("lrt", getFormatLrt(lrt));
            HttpManager.loadData("post", Url.MESSAGE_DELETE, params, null, EmptyResponse.class);
        }
    }

    private void deleteLetterMessage4Server(double lrt, String targetId) {
        if (UserCenter.isLogin()) {
            OkParams params = new OkParams();
            params.put("ut", Utility.getUt());
            params.put("lrt", getFormatLrt(lrt));
            params.put("sender", targetId);
            HttpManager.loadData("post", Url.LETTER_DELETE, params, null, EmptyResponse.class);
        }
    }

    private String getFormatLrt(double lrt) {
        // Locale.US fixes '.' as the decimal separator, and %f prints six decimals after 0.00001
        // is added; for example, 12.5 becomes "12.500010".
        return String.format(Locale.US, "%f", lrt + 0.00001);
    }

    /**
     * On success the local bean is updated from the server's letter, and a success event is posted
     * even if that update throws. Any other result sets state_send to 2 on the bean, writes it
     * back and posts a failure event.
     */
    private void sendLetter(final MessageLetterBean bean) {
        LetterEngine.sendLetterMessage(this, bean.getTargetId(), bean.content, new OnRequestListener() {
            @Override
            public void loadDataSuccess(Object t) {
                if (t instanceof MessageLetterSendResponse) {
                    MessageLetterSendResponse response = (MessageLetterSendResponse) t;
                    if (response.isSuccess() && response.data != null && response.data.letter != null) {
                        try {
                            response.data.updateLetter(bean);
                        } catch (Throwable e) {
                            LogTools.e(TAG, e);
                        }
                        MessageLetterSendEvent event = new MessageLetterSendEvent(true);
                        EventBus.getDefault().post(event);
                        return;
                    }
                }
                loadDataError(null);
            }

            @Override
            public void loadDataError(Throwable t) {
                bean.state_send = 2;
                bean.insertOrUpdate();
                EventBus.getDefault().post(new MessageLetterSendEvent(false));
            }
        });
    }
}
