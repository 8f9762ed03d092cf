/*
 * Shows a user's profile page: a header with avatar, name, signature, live state, follow button
 * and clickable follow/fan counts, above three tabbed child lists paged by a ViewPager. initView
 * builds the header, initData wires the pager and reads the target user id from the host
 * activity's intent, and each onResume reloads the profile so that refreshCountBar can fill the
 * header and pass counts to the child lists. Follow actions go through doFollow, which flips the
 * shared perInfo on server success and broadcasts the change on EventBus. If the user is not
 * logged in, a login result posted back on the bus with callback code 3 re-triggers the follow.
 */
package com.selnomex.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.makeramen.RoundedImageView;
import com.zendarel.yiyue.R;
import com.zendarel.yiyue.migu.MiGuLoginSDKHelper;
import com.zendarel.yiyue.migu.PostLoginResult;
import com.selnomex.adapter.MyFragmentPagerAdapter;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.BaseResponse;
import com.selnomex.bean.UserBean;
import com.selnomex.bean.UserBeanResponse;
import com.selnomex.bean.event.DoAttentionEvent;
import com.selnomex.bean.event.LoginResultEvent;
import com.selnomex.bean.event.base.Event;
import com.selnomex.engine.LiveEngine;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.ui.AccountAty;
import com.selnomex.ui.HomeAty;
import com.selnomex.ui.MessageLetterAty;
import com.selnomex.ui.PersonFansAndIdolAty;
import com.selnomex.ui.base.BaseListFragment;
import com.selnomex.ui.base.BaseTitleFragment;
import com.selnomex.util.StringUtils;
import com.selnomex.widget.DragTopLayout;
import com.selnomex.widget.TopNavigationTabIndicator.TabPageIndicator;
import com.umeng.analytics.MobclickAgent;
import com.velnerix.dynamicload.BasePluginFragmentActivity;
import com.velnerix.dynamicload.internal.WXIntent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人主页
 */
public class PersonalHomepageFragment extends BaseTitleFragment {

    private DragTopLayout drag_layout;
    private TabPageIndicator indicator;
    private ViewPager mPager;
    private LinearLayout top_view;
    /**
     * Holds the pager pages in tab order; onRefreshList indexes it with the pager's current item.
     */
    private ArrayList<Fragment> fragmentsList;
    private RoundedImageView img_head_portrait;
    private TextView txt_user_name;
    private UserCollectVideosFragment userCollectVideosFragment;
    private UserSelfVideosFragment userSelfVideosFragment;
    private UserGameAttentionFragment userGameAttentionFragment;
    /**
     * Target user id, read from the "UserId" intent extra in initData and used to build the
     * profile URL in fetchPerInfo and passed on to the fans/idols screen.
     */
    private String userId;
    /**
     * Following and follower counts forwarded as extras when the fans/idols screen is opened;
     * mFunsCount is also updated after each successful follow or unfollow.
     */
    private int mAttentionsCount;
    private int mFunsCount;
    View mRootView;
    TextView tv_attention, tv_sendmessage,tv_fanandidol_num;

    TextView tv_user_sign ,tv_live;

    /**
     * Profile of the user being shown; it stays null until the first successful fetch, so the
     * click handlers and doFollow do nothing for live, message and follow before then.
     */
    UserBean perInfo;

    /** header view */
    private View xHeader1;

    /**
     * Shared by the live, message and follow buttons and by top_view; top_view's id matches no
     * case, so its clicks are only reported to the monitor.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            List<Object> list = new ArrayList<Object>();
            list.add(v);
            // Passes the clicked view and a method descriptor to MobileDispatcher before any
            // handling, so every click is reported even when the switch below ignores it.
            MobileDispatcher.monitorListener(list, "com/selnomex/ui/fragment/PersonalHomepageFragment$1", "onClick",
                    "onClick(Landroid/view/View;)V");
            switch (v.getId()) {
                case R.id.tv_live:
                    if (perInfo != null) {
                        // Opens the live screen with the profile's live_id whether or not
                        // refreshCountBar marked the user as live.
                        LiveEngine.startLiveActivity((BasePluginFragmentActivity) getActivity(),perInfo.live_id,perInfo);
                    }
                    break;
                case R.id.tv_sendmessage:
                    if (perInfo != null) {
                        // Sending a message needs both a login and a bound account; a logged-in
                        // but unbound user is sent to the binding flow instead.
                        if (UserCenter.isLogin()) {
                            if (UserCenter.isBinding())
                                MessageLetterAty.startMessageLetterAty(getActivity(), perInfo);
                            else
                                UserCenter.toBinding((BasePluginFragmentActivity) getActivity());
                        } else {
                            showToast(R.string._need_login);
                        }
                    }
                    break;
                case R.id.tv_attention:
                    if (UserCenter.isLogin()) {
                        if (UserCenter.isBinding())
                            doFollow();
                        else
                            UserCenter.toBinding((BasePluginFragmentActivity) getActivity());
                    } else {
                        showToast(R.string._need_login);
                    }
                    break;
            }
        }
    };

    @Override
    protected View onCreateFragmentView(LayoutInflater inflaterParam, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a clone of the inflater wrapped in the StyledMiddleIndicators theme, so
        // the tab indicator in this layout picks up that style.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.StyledMiddleIndicators);
        LayoutInflater inflater = inflaterParam.cloneInContext(contextThemeWrapper);
        mRootView = inflater.inflate(R.layout.activity_gamedetailvideolist, null);
        // Registration here is paired with unregistration in onDestroy; the bus handlers below
        // touch views, so they must not run after the fragment is destroyed.
        EventBus.getDefault().register(this);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives the login result posted by doFollow's login helper; only callback code 3 with
     * success retries the follow, so a follow started while logged out completes after login.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        if (event != null) {
            if (event instanceof LoginResultEvent) {
                switch (((LoginResultEvent) event).login_result_callback) {
                    case 3:
                        if(((LoginResultEvent) event).isSuccess)
                            doFollow();
                        break;
                }
            }
        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private void initPersionalHead() {
        // Header inflation needs top_view to be found first, because the inflated header is added
        // to it at the end of this method.
        xHeader1 = View.inflate(getActivity(), R.layout.item_personal_homepage_header, null);
        img_head_portrait = (RoundedImageView) xHeader1.findViewById(R.id.img_head_portrait);
        txt_user_name = (TextView) xHeader1.findViewById(R.id.txt_user_name);
        tv_attention = (TextView) xHeader1.findViewById(R.id.tv_attention);
        tv_sendmessage = (TextView) xHeader1.findViewById(R.id.tv_sendmessage);
        tv_fanandidol_num = (TextView) xHeader1.findViewById(R.id.tv_fanandidol_num);
        tv_user_sign = (TextView) xHeader1.findViewById(R.id.tv_user_sign);
        tv_live = (TextView) xHeader1.findViewById(R.id.tv_live);
        tv_sendmessage.setOnClickListener(clickListener);
        tv_attention.setOnClickListener(clickListener);
        tv_live.setOnClickListener(clickListener);
        top_view.addView(xHeader1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 跳转到关注
     *
     */
    private void toFan_and_idol(int currentItem) {
        // Opens the fans/idols screen as a plugin activity; current_item is the index of the
        // clicked count span (0 or 1), which selects the starting page there.
        WXIntent wxIntent2 = new WXIntent(HomeAty.PACKAGE_NAME, PersonFansAndIdolAty.class);
        wxIntent2.putExtra("userId", userId);
        wxIntent2.putExtra("current_item", currentItem);
        wxIntent2.putExtra("attention_num", mAttentionsCount);
        wxIntent2.putExtra("funs_num", mFunsCount);
        ((BasePluginFragmentActivity) getActivity()).startPluginActivity(wxIntent2);
    }

    /**
     * 跳转到我的账户页面
     */
    private void toMyAccount() {
        // Starts the account screen through the host plugin activity.
        WXIntent wxIntent = new WXIntent(HomeAty.PACKAGE_NAME, AccountAty.class);
        ((BasePluginFragmentActivity) getActivity()).startPluginActivity(wxIntent);
    }

    /**
     * 执行关注和取消关注
     */
    public void doFollow() {
        // When logged out, the else branch starts the login helper rather than sending a request.
        if (UserCenter.isLogin()) {
            if (perInfo == null)
                return;
            String url = Url.HOSTNAME + "user/opt/follow-user";
            // The current follow state picks the endpoint: a followed user gets the unfollow URL,
            // otherwise the follow URL.
            if (perInfo.is_followed)
                url = Url.HOSTNAME + "user/opt/unfollow-user";
            HttpManager.loadData("get", url,
                    HttpManager.getFollowParams(UserCenter.user().ut, perInfo.user_id, UserCenter.user().user_id),
                    new OnRequestListener() {

                        @Override
                        public void loadDataSuccess(Object response) {
                            // Status 0 means the server applied the change; only then is local
                            // state flipped, so failures leave perInfo and the button as they
                            // were.
                            BaseResponse baseResponse = (BaseResponse) response;
                            if (baseResponse.status == 0) {
                                perInfo.is_followed = !perInfo.is_followed;
                                if (perInfo.is_followed) {
                                    perInfo.is_followed = true;
                                    tv_attention.setText("已关注");
                                    tv_attention.setSelected(true);
                                    // Follower count is adjusted locally instead of refetched, for
                                    // example 12 becomes 13 after a follow and back to 12 after an
                                    // unfollow.
                                    perInfo.follower_count++;
                                } else {
                                    tv_attention.setText("关注TA");
                                    tv_attention.setSelected(false);
                                    perInfo.follower_count--;
                                }
                                mFunsCount = perInfo.follower_count;
                                // The callback can arrive after the fragment has detached, and
                                // fanandidolNumSetText reads resources through getActivity.
                                if (getActivity() != null)
                                    fanandidolNumSetText();
                                // Lets other screens sync their follow state for this user id.
                                EventBus.getDefault().post(new DoAttentionEvent(perInfo.is_followed, perInfo.user_id));
                            } else {
                                // is_followed is unchanged on failure, so false means a follow
                                // attempt failed and true means an unfollow failed.
                                if (!perInfo.is_followed) {
                                    showToast("关注失败");
                                } else {
                                    showToast("取消关注失败");
                                }
                            }
                        }

                        @Override
                        public void loadDataError(Throwable e) {
                            if (!perInfo.is_followed) {
                                showToast("关注失败");
                            } else {
                                showToast("取消关注失败");
                            }
                        }
                    }, BaseResponse.class);
        }else
            new MiGuLoginSDKHelper(getContext(), false, new PostLoginResult() {
                @Override
                public void postLoginResultType(boolean isSuccess) {
                    LoginResultEvent loginResultEvent = new LoginResultEvent(isSuccess);
                    // Code 3 tags this result so that onEventMainThread knows to call doFollow
                    // again.
                    loginResultEvent.login_result_callback = 3 ;
                    EventBus.getDefault().post(loginResultEvent);
                }
            });
    }

    private void toLogin() {
    }

    /**
     * Tab titles match the fragmentsList order built in initData: own videos, collected videos,
     * subscriptions.
     */
    private String[] tabTitles = {"作品", "收藏", "订阅"};

    @Override
    public void initView() {
        super.initView();
        drag_layout = (DragTopLayout) mRootView.findViewById(R.id.drag_layout);
        top_view = (LinearLayout) mRootView.findViewById(R.id.top_view);
        top_view.setOnClickListener(clickListener);
        initPersionalHead();
        indicator = (TabPageIndicator) mRootView.findViewById(R.id.indicator);
        mPager = (ViewPager) mRootView.findViewById(R.id.view_pager);
        // Disables over-dragging of the draggable header.
        drag_layout.setOverDrag(false);
    }

    @Override
    public void initData() {
        // Each child fragment is created fresh here and kept in a field, so refreshCountBar can
        // pass counts to it once the profile arrives.
        fragmentsList = new ArrayList<Fragment>();
        userCollectVideosFragment = new UserCollectVideosFragment();
        userGameAttentionFragment = new UserGameAttentionFragment();
        userSelfVideosFragment = new UserSelfVideosFragment();
        fragmentsList.add(userSelfVideosFragment);
        fragmentsList.add(userCollectVideosFragment);
        fragmentsList.add(userGameAttentionFragment);
        mPager.setAdapter(new MyFragmentPagerAdapter<Fragment>(getChildFragmentManager(), fragmentsList));
        mPager.setCurrentItem(0);
        indicator.setViewPager(mPager, tabTitles);
        // Must run before setOnTabSelectedListener, since it assigns the listener field that is
        // passed there.
        initOnTabReselectedListener();
        indicator.setOnTabSelectedListener(onTabSelecteListener);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        hideLeftView(false);
        hideRightView(true);
        setTitle(R.string._home_buttom_mine);
        // Read after the pager setup, but before onResume, whose fetchPerInfo uses it to build the
        // request URL.
        userId = getActivity().getIntent().getStringExtra("UserId");
    }

    public void onRefreshList(){
        try {
            // Refreshes only the visible page; any exception, such as a failed cast, is printed
            // and ignored.
            BaseListFragment fragment = (BaseListFragment) fragmentsList.get(mPager.getCurrentItem());
            if (fragment != null && fragment.getListView() != null) {
                ((BaseListFragment) fragmentsList.get(mPager.getCurrentItem())).getListView().toRefreshing();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Any Boolean posted on the bus toggles the drag layout's touch handling; it runs on the
     * posting thread because no thread mode is given.
     */
    @Subscribe
    public void onEvent(Boolean event) {
        drag_layout.setTouchMode(event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so the time counted covers only when the page is
        // visible.
        MobclickAgent.onPageStart(getClass().getName());   //统计app使用时长。
        // Refetched on every resume, so follow counts changed on other screens show when the user
        // returns.
        fetchPerInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }

    public void fetchPerInfo() {
        // The login token is sent when a user is logged in, and null otherwise.
        HttpManager.loadData("get", Url.HOSTNAME + "users/" + userId, HttpManager.getEmptyParams(UserCenter.user() == null ? null : UserCenter.user().ut),
                perInfoCallBack, UserBeanResponse.class);
    }

    private OnRequestListener perInfoCallBack = new OnRequestListener() {
        @Override
        public void loadDataSuccess(Object response) {
            UserBeanResponse pir = (UserBeanResponse) response;
            // A null body or non-zero status is handled the same way as a network error.
            if (pir != null && pir.status == 0) {
                isLoadingFinish = true;
                refreshCountBar(pir.data);
            } else {
                loadDataError(null);
            }
        }

        @Override
        public void loadDataError(Throwable e) {
            // Only a failure before any successful load closes the screen; once a profile has been
            // shown, later refresh failures are ignored.
            if (!isLoadingFinish) {
                showToast(R.string._personal_network_err);
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().finish();
                }
            }
        }
    };
    /**
     * Set by the first successful profile load and never cleared.
     */
    private boolean isLoadingFinish;

    private void refreshCountBar(UserBean data) {
        // Skips updates once the host activity is gone or finishing, since the header views and
        // getString need a live activity.
        if (getActivity() != null && !getActivity().isFinishing()) {
        perInfo = data;
        setTitle("" + perInfo.nickname);
        img_head_portrait.setAsyncCacheImage(perInfo.photo,R.drawable.ic_default_head);
        txt_user_name.setText(perInfo.nickname);
        // The signature row is only ever made visible here, never hidden again when the signature
        // becomes empty.
        if (!TextUtils.isEmpty(perInfo.signature)) {
            tv_user_sign.setVisibility(View.VISIBLE);
            tv_user_sign.setText(perInfo.signature);
        }
        if (perInfo.is_followed) {
            tv_attention.setText("已关注");
            tv_attention.setSelected(true);
        } else {
            tv_attention.setText("关注TA");
            tv_attention.setSelected(false);
        }
        // A non-empty live_id marks the user as live now, which switches the live button's
        // background and text.
        if(!StringUtils.isEmpty(perInfo.live_id)) {
            tv_live.setBackgroundResource(R.drawable.ic_in_live);
            tv_live.setText(getString(R.string.in_live));
        }else {
            tv_live.setBackgroundResource(R.drawable.ic_out_live);
            tv_live.setText(getString(R.string.out_live));
        }
        mAttentionsCount = perInfo.following_count;
        mFunsCount = perInfo.follower_count;
        fanandidolNumSetText();
        // Null checks guard against a response that arrives before initData has created the child
        // fragments.
        if (userCollectVideosFragment != null)
            userCollectVideosFragment.setVideoCount(perInfo.favor_count);
        if (userSelfVideosFragment != null)
            userSelfVideosFragment.setVideoCount(perInfo.video_count);
        if (userGameAttentionFragment != null)
            userGameAttentionFragment.setGameCount(perInfo.subscriptions);
    }
    }

    private void fanandidolNumSetText() {
        // Formats the following and follower counts into one string and splits it on the
        // full-width bar, so a text like "A｜B" gives two parts, each turned into a span that
        // remembers its index.
        String[] likeUsers = getActivity().getResources().getString(R.string.txt_fanandidol_num, perInfo.following_count, perInfo.follower_count).split("｜");
        // Clears old text first, because the parts are appended and a refresh after a follow would
        // otherwise duplicate them.
        tv_fanandidol_num.setText("");
        if(likeUsers.length > 0) {
            for (int i = 0; i < likeUsers.length; i++) {
                SpannableString spSpan = new SpannableString(likeUsers[i]);
                ClickableSpan clickSpan = new mySpanClicked(i);
                spSpan.setSpan(clickSpan, 0, likeUsers[i].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tv_fanandidol_num.append(spSpan);
                // split removes the separator, so it is added back after the first part only; with
                // two parts the text reads "A｜B" again.
                if (i == 0) {
                    tv_fanandidol_num.append("｜");
                }
            }
        }
        // LinkMovementMethod is required for taps on the ClickableSpans to reach onClick.
        tv_fanandidol_num.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initOnTabReselectedListener() {
        // The selection callback is left empty, so tab taps only switch pages through the
        // indicator's ViewPager link.
        onTabSelecteListener = new TabPageIndicator.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
            }
        };
    }


    /**
     * Assigned in initOnTabReselectedListener; it is null until initData calls that.
     */
    TabPageIndicator.OnTabSelectedListener onTabSelecteListener;

    // 自定义的用于分割的点击事件
    class mySpanClicked extends ClickableSpan {
        /**
         * Index of the count part this span covers, forwarded as the fans/idols screen's starting
         * page.
         */
        private int part;
        public mySpanClicked(int part) {
            this.part = part;
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Draws the span in the theme's dark color without the default link underline, so the
            // counts look like plain text.
            ds.setColor(getResources().getColor(R.color.main_color_dark_level2)); // 设置文本颜色
            // 去掉下划线
            ds.setUnderlineText(false);
        }
        @Override
        public void onClick(View widget) {
            toFan_and_idol(part);
        }
    }


}
