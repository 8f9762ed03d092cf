/*
 * Shows live-room chat messages in a list whose header is an author info view that appears for a
 * while on each author update. Messages and the author can arrive before initView creates the
 * adapter and header. In that case updateChatContent queues messages in notAddList, and update
 * only stores the author. initData then adds a connecting notice, runs an optional deferred
 * Runnable, reapplies the stored author and replays the queue.
 */
package com.selnomex.ui.fragment;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zendarel.yiyue.R;
import com.selnomex.adapter.LiveroomChatAdapter;
import com.selnomex.bean.LiveDanMu;
import com.selnomex.bean.UserBean;
import com.selnomex.ui.base.BaseListFragment;
import com.selnomex.util.LogTools;
import com.selnomex.widget.VideoAuthorInfoView;

import java.util.ArrayList;

/**
 * 直播间聊天
 */
public class LiveChatFragment extends BaseListFragment{
    private LiveroomChatAdapter liveroomDanmuAdapter;
    /**主播相关信息**/
    private VideoAuthorInfoView videoAuthorInfoView;
    private UserBean author;

    /**
     * Holds messages that came before the adapter existed, plus type-1 messages that came while
     * the adapter was still empty.
     */
    private ArrayList<LiveDanMu> notAddList = new ArrayList<>();

    //延迟初始化
    private Runnable initDataRunnable;
    /**
     * The Runnable is kept, not cleared. It runs inside every initData call, after the connecting
     * notice and before the stored author and the queue are applied.
     */
    public void setInitDataRunanble(Runnable initDataRunnable){
        this.initDataRunnable = initDataRunnable;
    }

    /**
     * Hides the author header. Every update(author) call posts one of these messages, 3 seconds
     * later.
     */
    private Handler handler = new Handler(){
        // Any message hides the header, no matter which update posted it. Earlier messages are not
        // removed, so after updates at 0 s and 2 s the header disappears at 3 s.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            videoAuthorInfoView.setVisibility(View.GONE);
        }
    };

    @Override
    public void initView() {
        super.initView();
        getNavigationBar().setVisibility(View.GONE);

        // The header is built in code and starts hidden. It only becomes visible through update().
        videoAuthorInfoView = new VideoAuthorInfoView(getActivity());
        getListView().setPullLoadEnable(false);
        getListView().setPullRefreshEnable(false);

        getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);

        getListView().setPadding(0,0,0,0);
        videoAuthorInfoView.setVisibility(View.GONE);
        getListView().addHeaderView(videoAuthorInfoView);

        liveroomDanmuAdapter = new LiveroomChatAdapter(getActivity());
        getListView().setAdapter(liveroomDanmuAdapter);
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        super.initData();
        // The connecting notice is type 1, so with an empty adapter it goes to notAddList rather
        // than into the list.
        LiveDanMu danMu = new LiveDanMu(1, getActivity().getString(R.string._live_danmu_connecting));
        updateChatContent(danMu);

        if(initDataRunnable != null){
            initDataRunnable.run();
        }

        // Applies an author that update() stored before the header view existed.
        if(author != null){
            update(author);
        }

        if(!notAddList.isEmpty()){
            // The loop walks a copy because updateChatContent can add back to notAddList. Anything
            // added back during the loop is discarded by the clear() that follows.
            for(LiveDanMu d : new ArrayList<>(notAddList)){
                updateChatContent(d);
            }
            notAddList.clear();
        }
    }

    public void updateChatContent(LiveDanMu danmu) {
        LogTools.e("BaseTitleFragment", "danmu:" + danmu.text + ";liveroomDanmuAdapter:" + liveroomDanmuAdapter);
        if(liveroomDanmuAdapter == null){
            notAddList.add(danmu);
        } else if(danmu.type == 1 && liveroomDanmuAdapter.getCount() < 1){
            notAddList.add(danmu);
        } else {
            liveroomDanmuAdapter.appendData(danmu);
            liveroomDanmuAdapter.notifyDataSetChanged();
            // smoothScrollToPositionFromTop needs API 11, so older devices append without
            // scrolling. With 5 messages, pos is 4.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                int pos = liveroomDanmuAdapter.getCount() - 1;
                getListView().smoothScrollToPositionFromTop(pos, 0);
            }
        }
    }

    public void update(UserBean author) {
        if (author != null && videoAuthorInfoView != null) {
            videoAuthorInfoView.updateView(author);
            videoAuthorInfoView.setVisibility(View.VISIBLE);
            // The header shows for 3 * 1000 ms = 3 s, then the handler hides it.
            handler.sendMessageDelayed(Message.obtain(),3 * 1000);
        }
        // The author is stored even when the view isn't ready, so initData can reapply it. Passing
        // null clears it.
        this.author = author;
    }

    public void clear() {
        // Only the shown messages are cleared. Anything still waiting in notAddList is kept.
        if(liveroomDanmuAdapter != null) {
            liveroomDanmuAdapter.clear();
            liveroomDanmuAdapter.notifyDataSetChanged();
        }
    }
}
