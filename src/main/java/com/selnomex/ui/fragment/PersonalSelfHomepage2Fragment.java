/*
 * Builds its page from a header and a footer layout stacked inside a ScrollView and registers for
 * EventBus events when the view is created. initView connects the header and footer buttons to one
 * click listener, and initData reads the user id once. The user data is fetched again on every
 * resume, on every return from hidden, and on follow events; refreshUser then fills the header and
 * keeps the result in perInfo for the counts passed to later screens. The red tips are recomputed
 * from stored flags and unread message counts on resume, on message events and after a tip is
 * clicked.
 */
package com.selnomex.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.makeramen.RoundedImageView;
import com.zendarel.yiyue.R;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.MessageBean;
import com.selnomex.bean.MessageLetterBean;
import com.selnomex.bean.MessageOperationBean;
import com.selnomex.bean.MessageSystemBean;
import com.selnomex.bean.UserBean;
import com.selnomex.bean.UserBeanResponse;
import com.selnomex.bean.event.DoAttentionEvent;
import com.selnomex.bean.event.MessageFollowEvent;
import com.selnomex.bean.event.MessageHomeEvent;
import com.selnomex.bean.event.MessageTaskEvent;
import com.selnomex.bean.event.base.Event;
import com.selnomex.engine.CreditEngine;
import com.selnomex.engine.FollowEngine;
import com.selnomex.engine.TaskEngine;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.ui.AccountAty;
import com.selnomex.ui.HomeAty;
import com.selnomex.ui.MessageCenterAty;
import com.selnomex.ui.PersonFansAndIdolAty;
import com.selnomex.ui.SettingAty;
import com.selnomex.ui.SingleFragmentAty;
import com.selnomex.ui.TaskAty;
import com.selnomex.ui.UserCollectVideoAty;
import com.selnomex.ui.UserRecentVideoAty;
import com.selnomex.ui.UserSelfVideoAty;
import com.selnomex.ui.base.BaseTitleFragment;
import com.umeng.analytics.MobclickAgent;
import com.velnerix.dynamicload.BasePluginFragmentActivity;
import com.velnerix.dynamicload.internal.WXIntent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的: the logged-in user's own page. The header shows the user and opens the account, messages,
 * follows, fans and tasks; the list below opens the user's videos, favourites, history and settings.
 * The red tips come from MessageService's long poll (fans, tasks) and the unread stored messages.
 */
public class PersonalSelfHomepage2Fragment extends BaseTitleFragment {

    private RoundedImageView img_head_portrait;
    private TextView txt_user_name, tv_user_sign, tvAttention, tvFollow;
    private View v_user_fans_tip, v_user_message_tip, v_user_task_tip;
    private View xHeader, xFooter;
    /**
     * Null until the first successful fetch; the click paths then pass 0 as the count.
     */
    private UserBean perInfo;
    /**
     * Set once in initData and used to build the fetch URL and the "userId" extra.
     */
    private String userId;

    @Override
    protected View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A ScrollView takes only one direct child, so the header and footer go into a vertical
        // LinearLayout first.
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        xHeader = inflater.inflate(R.layout.item_mine_homepage_header2, content, false);
        xFooter = inflater.inflate(R.layout.item_mine_homepage_footer2, content, false);
        content.addView(xHeader);
        content.addView(xFooter);
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(content);
        // Registered when the view is built and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        return scrollView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        // Follow changes alter the counts, so the user is fetched again; a MessageFollowEvent also
        // updates the tips below.
        if (event instanceof MessageFollowEvent || event instanceof DoAttentionEvent) {
            fetchPerInfo();
        }
        if (event instanceof MessageFollowEvent || event instanceof MessageTaskEvent || event instanceof MessageHomeEvent) {
            updateTips();
        }
    }

    @Override
    public void initView() {
        super.initView();
        img_head_portrait = (RoundedImageView) xHeader.findViewById(R.id.img_mine_head_portrait);
        txt_user_name = (TextView) xHeader.findViewById(R.id.txt_user_name);
        tv_user_sign = (TextView) xHeader.findViewById(R.id.tv_user_sign);
        tvAttention = (TextView) xHeader.findViewById(R.id.tvAttention);
        tvFollow = (TextView) xHeader.findViewById(R.id.tvFollow);
        v_user_fans_tip = xHeader.findViewById(R.id.v_user_fans_tip);
        v_user_message_tip = xHeader.findViewById(R.id.v_user_message_tip);
        v_user_task_tip = xHeader.findViewById(R.id.v_user_task_tip);
        // Every id must exist in the header layout, otherwise findViewById returns null and
        // setting the listener throws.
        int[] headerIds = {R.id.rl_mine_user_name, R.id.img_mine_head_portrait, R.id.img_mine_head_edit,
                R.id.iv_user_message, R.id.viewFollow, R.id.viewFans, R.id.viewTask};
        for (int id : headerIds) {
            xHeader.findViewById(id).setOnClickListener(clickListener);
        }
        int[] footerIds = {R.id.viewArchive, R.id.viewCollect, R.id.viewHistory, R.id.viewSetting};
        for (int id : footerIds) {
            xFooter.findViewById(id).setOnClickListener(clickListener);
        }
    }

    @Override
    public void initData() {
        // As a tab of the home screen there is nothing to go back to.
        hideLeftView(getActivity() instanceof HomeAty);
        hideRightView(true);
        setTitle(R.string._home_buttom_mine);
        // Requires a logged-in user, since user() is dereferenced here; HomeAty.selectTab checks
        // the login before creating this page.
        userId = UserCenter.user().user_id;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page statistics, paired with onPageEnd in onPause.
        MobclickAgent.onPageStart(getClass().getName());
        // Counts and tips catch up after returning from the screens this page opens.
        fetchPerInfo();
        updateTips();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // HomeAty switches its tabs by hide and show, which does not resume this page.
        if (!hidden) {
            fetchPerInfo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }

    public void fetchPerInfo() {
        // For example userId "42" requests HOSTNAME + "users/42"; the ut is attached only when
        // someone is logged in.
        HttpManager.loadData("get", Url.HOSTNAME + "users/" + userId,
                HttpManager.getEmptyParams(UserCenter.user() == null ? null : UserCenter.user().ut),
                new OnRequestListener() {
                    @Override
                    public void loadDataSuccess(Object t) {
                        // The listener is raw, so the result is cast to UserBeanResponse. Only
                        // status 0 is applied, and only while the activity is alive; errors are
                        // ignored, and the last shown data stays.
                        UserBeanResponse pir = (UserBeanResponse) t;
                        if (pir != null && pir.status == 0 && getActivity() != null && !getActivity().isFinishing()) {
                            refreshUser(pir.data);
                        }
                    }

                    @Override
                    public void loadDataError(Throwable t) {
                    }
                }, UserBeanResponse.class);
    }

    /**
     * Expects non-null data, because every field is read without a check.
     */
    private void refreshUser(UserBean data) {
        perInfo = data;
        img_head_portrait.setAsyncCacheImage(perInfo.photo, R.drawable.ic_default_head);
        txt_user_name.setText(perInfo.nickname);
        tv_user_sign.setText(perInfo.signature);
        // An empty signature hides the line instead of leaving a blank one.
        tv_user_sign.setVisibility(TextUtils.isEmpty(perInfo.signature) ? View.GONE : View.VISIBLE);
        // tvAttention shows how many users this user follows and tvFollow how many follow this
        // user, matching the counts toFansAndIdol passes as attention_num and funs_num.
        tvAttention.setText(getString(R.string.txt_fanandidol_num1, CreditEngine.getCredit4Show(perInfo.following_count)));
        tvFollow.setText(getString(R.string.txt_fanandidol_num2, CreditEngine.getCredit4Show(perInfo.follower_count)));
    }

    private void updateTips() {
        v_user_fans_tip.setVisibility(FollowEngine.hasFansNewTip(getActivity()) ? View.VISIBLE : View.GONE);
        // The task dot shows if either the stored flag or TaskEngine.newTip() is true, so both
        // must be false to hide it.
        v_user_task_tip.setVisibility(TaskEngine.hasTaskNewTip(getActivity()) || TaskEngine.newTip() ? View.VISIBLE : View.GONE);
        // The message dot sums the unread counts of three message types; e.g. 0 operation + 2
        // system + 0 letter = 2 shows it.
        int unread = MessageBean.getUnreadCount(MessageOperationBean.class) + MessageBean.getUnreadCount(MessageSystemBean.class)
                + MessageBean.getUnreadCount(MessageLetterBean.class);
        v_user_message_tip.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The host must be a BasePluginFragmentActivity, such as HomeAty; any other host makes this
     * cast throw.
     */
    private void start(WXIntent intent) {
        ((BasePluginFragmentActivity) getActivity()).startPluginActivity(intent);
    }

    /**
     * currentItem 0 opens the follows list and 1 the fans list; both counts fall back to 0 before
     * the first fetch.
     */
    private void toFansAndIdol(int currentItem) {
        WXIntent intent = new WXIntent(HomeAty.PACKAGE_NAME, PersonFansAndIdolAty.class);
        intent.putExtra("userId", userId);
        intent.putExtra("current_item", currentItem);
        intent.putExtra("attention_num", perInfo == null ? 0 : perInfo.following_count);
        intent.putExtra("funs_num", perInfo == null ? 0 : perInfo.follower_count);
        start(intent);
    }

    /** Opens one of the user's video lists: a SingleFragmentAty showing the named fragment. */
    private void toVideoList(Class<?> aty, int titleId, Class<?> fragment, int count) {
        WXIntent intent = new WXIntent(HomeAty.PACKAGE_NAME, aty);
        // The target screen gets the title text and the fragment's class name, which it shows as
        // its single page.
        intent.putExtra(SingleFragmentAty.SINGLE_INFO, new SingleFragmentAty.SingleViewInfo(getString(titleId), fragment.getName()));
        intent.putExtra("count", count);
        start(intent);
    }

    /**
     * A field initializer, so the listener exists before initView hands it to the buttons.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            List<Object> list = new ArrayList<>();
            list.add(v);
            MobileDispatcher.monitorListener(list, "com/selnomex/ui/fragment/PersonalSelfHomepage2Fragment$1", "onClick",
                    "onClick(Landroid/view/View;)V");
            switch (v.getId()) {
                case R.id.rl_mine_user_name:
                case R.id.img_mine_head_portrait:
                case R.id.img_mine_head_edit:
                    start(new WXIntent(HomeAty.PACKAGE_NAME, AccountAty.class));
                    break;
                case R.id.iv_user_message:
                    start(new WXIntent(HomeAty.PACKAGE_NAME, MessageCenterAty.class));
                    break;
                case R.id.viewFollow:
                    toFansAndIdol(0);
                    break;
                case R.id.viewFans:
                    // The fans flag is cleared and the tips redrawn before the list opens, so the
                    // dot disappears right away instead of on return.
                    FollowEngine.setFansNewTip(getActivity(), false);
                    updateTips();
                    toFansAndIdol(1);
                    break;
                case R.id.viewTask:
                    // The click is reported to TaskEngine and the stored task flag is cleared
                    // before updateTips recomputes the dot from both sources.
                    TaskEngine.onNewTipClick();
                    TaskEngine.setTaskNewTip(getActivity(), false);
                    updateTips();
                    start(new WXIntent(HomeAty.PACKAGE_NAME, TaskAty.class));
                    break;
                case R.id.viewArchive:
                    toVideoList(UserSelfVideoAty.class, R.string.mine_my_videos, UserSelfVideosFragment2.class,
                            perInfo == null ? 0 : perInfo.video_count);
                    break;
                case R.id.viewCollect:
                    toVideoList(UserCollectVideoAty.class, R.string.mine_my_collect, UserCollectVideosFragment2.class,
                            perInfo == null ? 0 : perInfo.favor_count);
                    break;
                case R.id.viewHistory:
                    // perInfo has no history count, so 0 is passed.
                    toVideoList(UserRecentVideoAty.class, R.string.mine_history, UserRecentVideosFragment2.class, 0);
                    break;
                case R.id.viewSetting:
                    start(new WXIntent(HomeAty.PACKAGE_NAME, SettingAty.class));
                    break;
                default:
                    break;
            }
        }
    };
}
