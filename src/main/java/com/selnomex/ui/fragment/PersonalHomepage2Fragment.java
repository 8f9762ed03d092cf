/*
 * Shows another user's profile page: a collapsible header with avatar, name, signature, gender,
 * live state and follow counts, above three tabbed child fragments. initView builds the header and
 * the navigation bar, and initData builds the pager and tabs. Each onResume refetches the profile
 * by userId; a successful response is stored in perInfo, and refreshCountBar pushes it into the
 * header and the tab titles. Header clicks and private messaging are ignored until perInfo is
 * loaded. EventBus carries login results back into doFollow, Boolean touch-mode toggles into the
 * drag layout, and follow changes out to other screens.
 */
package com.selnomex.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
import com.selnomex.engine.CreditEngine;
import com.selnomex.engine.LiveEngine;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.ui.HomeAty;
import com.selnomex.ui.MessageLetterAty;
import com.selnomex.ui.PersonFansAndIdolAty;
import com.selnomex.ui.base.BaseTitleFragment;
import com.selnomex.util.CommonUnity;
import com.selnomex.util.StringUtils;
import com.selnomex.widget.DragTopLayout;
import com.selnomex.widget.ExpandableTextView;
import com.selnomex.widget.NavigationBar;
import com.selnomex.widget.TopNavigationTabIndicator.TabPageIndicator;
import com.umeng.analytics.MobclickAgent;
import com.velnerix.dynamicload.BasePluginFragmentActivity;
import com.velnerix.dynamicload.internal.WXIntent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PersonalHomepage2Fragment extends BaseTitleFragment {

    /**
     * Holds the header above the tabs and reports drag progress to sliding(), which recolours the
     * navigation bar.
     */
    private DragTopLayout drag_layout;

    private Button tv_attention, tv_live;
    private ExpandableTextView tv_user_sign;
    private TextView txt_user_name, tvAttention, tvFollow;
    private RoundedImageView img_head_portrait;
    private View xHeader1;
    private ArrayList<Fragment> fragmentsList;
    private NavigationBar navBar;
    /**
     * One drawable behind the right nav icon. sliding() recolours it on every drag step and sets
     * it on the bar again.
     */
    private GradientDrawable rightBackground = null;
    private LinearLayout top_view;

    private ViewPager mPager;
    private TabPageIndicator indicator;
    View mRootView;
    /**
     * These are placeholder labels only. refreshCountBar overwrites each slot in place with a
     * formatted count, so the order must match the page order in initData.
     */
    private String[] tabTitles = {"作品", "收藏", "订阅" };
    private ImageView ivSex;

    @Override
    protected View onCreateFragmentView(LayoutInflater inflater, ViewGroup container,
                                        Bundle savedInstanceState) {
        // Inflating through a cloner of the inflater with this themed context makes the
        // StyledMiddleIndicators style apply to every view in the layout.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.StyledMiddleIndicators);
        mRootView = inflater.cloneInContext(contextThemeWrapper).inflate(R.layout.activity_gamedetailvideolist, null);
        // This registration is paired with the unregister in onDestroy, so events such as login
        // results still arrive while the fragment is paused.
        EventBus.getDefault().register(this);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event){
        if(event == null){
            return;
        }
        if(event instanceof LoginResultEvent){
            switch (((LoginResultEvent) event).login_result_callback){
                case 3:
                    LoginResultEvent resultEvent = (LoginResultEvent) event;
                    if(resultEvent.isSuccess){
                        doFollow();
                    }
                    break;
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Inflates the profile header into top_view and keeps references to its widgets. It needs
     * top_view and drag_layout, so initView must have looked them up before calling it.
     */
    private void initPersionalHead() {
        xHeader1 = View.inflate(getActivity(), R.layout.item_personal_homepage_header2, null);
        img_head_portrait = (RoundedImageView) xHeader1.findViewById(R.id.img_head_portrait);
        img_head_portrait.setOnClickListener(clickListener);
        txt_user_name = (TextView) xHeader1.findViewById(R.id.tvName);
        tv_attention = (Button) xHeader1.findViewById(R.id.btnAttention);
        tvAttention = (TextView) xHeader1.findViewById(R.id.tvAttention);
        tvAttention.setOnClickListener(clickListener);
        tvFollow = (TextView) xHeader1.findViewById(R.id.tvFollow);
        tvFollow.setOnClickListener(clickListener);
        tv_user_sign = (ExpandableTextView) xHeader1.findViewById(R.id.tvDesc);
        // While the signature expands or collapses, the drag layout's flag is set between before()
        // and after(). This lets the layout tell the text view's own animation apart from a drag.
        tv_user_sign.setmExpandTVTnterceptor(new ExpandableTextView.ExpandTVTnterceptorListener() {
            @Override
            public void before() {
                drag_layout.setExpandableTextViewGrigger(true);
            }
            @Override
            public void after() {
                drag_layout.setExpandableTextViewGrigger(false);
            }
        });
        tv_live = (Button) xHeader1.findViewById(R.id.btnInLive);
        ivSex = (ImageView) xHeader1.findViewById(R.id.ivSex);


        tv_attention.setOnClickListener(clickListener);
        tv_live.setOnClickListener(clickListener);

        top_view.addView(xHeader1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Checks run in this order: profile loaded, logged in, account bound, not banned from
     * messaging. Only when all pass does it open the letter screen. An unbound account is sent to
     * binding, and a guest gets a toast.
     */
    private void sendMessage(){
        if(perInfo != null){
            if (UserCenter.isLogin()) {
                if (UserCenter.isBinding()) {
                    if (UserCenter.user().bans != null && UserCenter.user().bans.message) {
                        showToast(R.string.account_bans);
                    } else {
                        MessageLetterAty.startMessageLetterAty(getActivity(), perInfo);
                    }
                } else {
                    UserCenter.toBinding((BasePluginFragmentActivity)getActivity());
                }
            } else {
                showToast(R.string._need_login);
            }
        }
    }
    /**
     * Expects perInfo to be loaded. The endpoint follows the current state: when already followed,
     * the request unfollows, otherwise it follows. A guest is sent through the login helper
     * instead, and a successful login brings control back here through onEventMainThread.
     */
    public void doFollow() {
        if (UserCenter.isLogin()) {
            setLoadingView();
            String follow_api = Url.HOSTNAME + "user/opt/follow-user";
            if (perInfo.is_followed) {
                follow_api = Url.HOSTNAME + "user/opt/unfollow-user";
            }
            HttpManager.loadData("get", follow_api, HttpManager.getFollowParams(UserCenter.user().ut, perInfo.user_id, UserCenter.user().user_id), new OnRequestListener() {
                @Override
                public void loadDataSuccess(Object t) {
                    hideLoadingView();
                    BaseResponse response = (BaseResponse) t;
                    // On status 0 the state is toggled and follower_count is changed locally by
                    // plus or minus one. The header updates without a refetch: a count of 10
                    // becomes 11 after following or 9 after unfollowing.
                    if (response.status == 0) {
                        perInfo.is_followed = !perInfo.is_followed;
                        if (perInfo.is_followed) {
                            perInfo.is_followed = true;
                            tv_attention.setText(R.string._text_attention_cancel);
                            tv_attention.setSelected(true);
                            perInfo.follower_count += 1;
                        } else {
                            tv_attention.setText(R.string._text_attention);
                            tv_attention.setSelected(false);
                            perInfo.follower_count -= 1;
                        }
                        // Formatting the counts calls getString, which needs the fragment to be
                        // attached, so it is skipped if the screen is already gone.
                        if (getActivity() != null)
                            fanandidolNumSetText();
                        // Other screens learn the new follow state and the target user id without
                        // reloading.
                        EventBus.getDefault().post(new DoAttentionEvent(perInfo.is_followed, perInfo.user_id));
                    } else {
                        // is_followed is unchanged on failure. When it is false a follow was
                        // attempted, so the message reports a failed follow, otherwise a failed
                        // unfollow.
                        if (!perInfo.is_followed) {
                            showToast("关注失败");
                        } else {
                            showToast("取消关注失败");
                        }
                    }
                }

                @Override
                public void loadDataError(Throwable t) {
                    hideLoadingView();
                    if (!perInfo.is_followed) {
                        showToast("关注失败");
                    } else {
                        showToast("取消关注失败");
                    }
                }
            }, BaseResponse.class);
        } else {
            new MiGuLoginSDKHelper(getContext(), false, new PostLoginResult() {
                @Override
                public void postLoginResultType(boolean isSuccess) {
                    LoginResultEvent loginResultEvent= new LoginResultEvent(isSuccess);
                    // Tag 3 is the marker onEventMainThread matches to route this login result
                    // back into doFollow.
                    loginResultEvent.login_result_callback = 3;
                    EventBus.getDefault().post(loginResultEvent);
                }
            });

        }
    }

    @Override
    public void initView() {
        super.initView();
        ((ViewGroup) getNavigationBar().getParent()).removeView(getNavigationBar());
        rightBackground = ((GradientDrawable) getResources().getDrawable(R.drawable.bg_msg_background));
        drag_layout = (DragTopLayout) mRootView.findViewById(R.id.drag_layout);
        top_view = (LinearLayout) mRootView.findViewById(R.id.top_view);
        top_view.setOnClickListener(clickListener);
        initPersionalHead();
        indicator = (TabPageIndicator) mRootView.findViewById(R.id.indicator);
        mPager = (ViewPager) mRootView.findViewById(R.id.view_pager);
        drag_layout.setOverDrag(false);
        navBar = (NavigationBar) mRootView.findViewById(R.id.navigation_bar_new);
        navBar.setBackgroundColor(TITLE_BG_COLOR_4_OPEN);
        navBar.setVisibility(View.VISIBLE);
        // Each nav icon listener passes its view to MobileDispatcher before acting. Back finishes
        // the hosting activity.
        navBar.setLeftIcon(R.drawable.icon_head_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Object> list = new ArrayList<>();
                list.add(view);
                MobileDispatcher.monitorListener(list, "com/selnomex/ui/fragment/PersonalHomepage2Fragment$5",
                        "onClick", "onClick(Landroid/view/View;)V");
                getActivity().finish();
            }
        });
        navBar.setRightIcon(R.drawable.icon_msg_no_bg, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Object> list = new ArrayList<>();
                list.add(view);
                MobileDispatcher.monitorListener(list, "com/selnomex/ui/fragment/PersonalHomepage2Fragment$6",
                        "onClick", "onClick(Landroid/view/View;)V");
                sendMessage();
            }
        });
        navBar.setRightIconBackground(rightBackground);
        /**滑动折叠回调*/
        titleBgColor4Close = getResources().getColor(R.color.main_color);
        drag_layout.setCollapseOffset(getResources().getDimensionPixelOffset(R.dimen.title_height));
        drag_layout.listener(new DragTopLayout.SimplePanelListener(){
            @Override
            public void onSliding(float ratio) {
                sliding(ratio);
            }
        });
        // Applies the ratio-1 (open) colours once, so the bar looks right before the first drag
        // event.
        sliding(1f);
    }
    
    /**
     * Blends each colour linearly by ratio: 0 gives the close colours and 1 the open ones. At 0.5
     * the title text alpha is (int)(255*0.5 + 0*0.5) = 0x7F, so the white text is about half
     * faded. The icon background goes from transparent at 0 to alpha 0x66 at 1.
     */
    private void sliding(float ratio){
        int bgColor = ColorUtils.blendARGB(titleBgColor4Close, TITLE_BG_COLOR_4_OPEN, ratio);
        int textColor = ColorUtils.blendARGB(TITLE_TEXT_COLOR_4_CLOSE, TITLE_TEXT_COLOR_4_OPEN, ratio);
        navBar.setBackgroundColor(bgColor);
        navBar.setTitleTextColor(textColor);
        int rightIconColor = ColorUtils.blendARGB(RIHGT_HAS_BG, RIHGT_HAS_NO_BG, ratio);
        rightBackground.setColor(rightIconColor);
        navBar.setRightIconBackground(rightBackground);
    }
    /**
     * Alpha-0 white, so the title text is invisible at ratio 1 and fully opaque white at ratio 0.
     */
    private int TITLE_TEXT_COLOR_4_OPEN = 0x00FFFFFF;
    private int TITLE_TEXT_COLOR_4_CLOSE = 0xFFFFFFFF;
    private int TITLE_BG_COLOR_4_OPEN = 0x00000000;
    private int RIHGT_HAS_BG = 0;
    private int RIHGT_HAS_NO_BG = 0x66000000;
    /**
     * This is replaced by main_color in initView before any blending happens.
     */
    private int titleBgColor4Close = 0x00000000;

    @Override
    public void initData() {
        // The page order here (own videos, collections, game subscriptions) lines up with
        // tabTitles slots 0, 1 and 2.
        fragmentsList = new ArrayList<Fragment>();
        userCollectVideosFragment = new UserCollectVideosFragment();
        userGameAttentionFragment = new UserGameAttentionFragment2();
        userSelfVideosFragment = new UserSelfVideosFragment();
        fragmentsList.add(userSelfVideosFragment);
        fragmentsList.add(userCollectVideosFragment);
        fragmentsList.add(userGameAttentionFragment);

        mPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentsList));
        mPager.setCurrentItem(0);
        indicator.setViewPager(mPager, tabTitles);
        // Must run before the next line, because it creates onTabSelecteListener; otherwise null
        // would be passed.
        initOnTabReselectedListener();
        indicator.setOnTabSelectedListener(onTabSelecteListener);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {

            }
        });

        hideLeftView(false);

        hideRightView(true);

        setTitle(R.string._home_buttom_mine);
        // The profile owner's id comes from the hosting activity's intent. fetchPerInfo and the
        // fans/idols screen both read it.
        userId = getActivity().getIntent().getStringExtra("UserId");

    }
    @Subscribe
    public void onEvent(Boolean b) {
        drag_layout.setTouchMode(b);
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
        // Refetching on every resume refreshes counts and follow state after returning from the
        // fans, letter or live screens.
        fetchPerInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }

    /**
     * Stays null until the first successful profile load; clickListener and sendMessage check it
     * before doing anything.
     */
    private UserBean perInfo;

    /**
     * Becomes true after one successful load. Later failures, such as a failed refetch on resume,
     * are then silent instead of closing the page.
     */
    private boolean isLoadingFinish;

    public void fetchPerInfo() {
        // The user token is sent when a user is logged in and null otherwise, so guests can still
        // view the profile.
        HttpManager.loadData("get", Url.HOSTNAME + "users/" + userId,
                HttpManager.getEmptyParams(UserCenter.user() == null ? null
                        : UserCenter.user().ut), perInfoCallBack,UserBeanResponse.class);
    }

    private OnRequestListener perInfoCallBack = new OnRequestListener() {

        @Override
        public void loadDataSuccess(Object t) {
            UserBeanResponse pir = (UserBeanResponse) t;
            // A null response or a non-zero status is handled as an error, through the same path
            // as a network failure.
            if (pir != null && pir.status == 0) {
                isLoadingFinish = true;
                refreshCountBar(pir.data);
            } else {
                loadDataError(null);
            }
        }

        @Override
        public void loadDataError(Throwable t) {
            // Only a failure before any profile has been shown is fatal: it toasts and finishes
            // the activity, because an empty header has nothing to show.
            if (!isLoadingFinish) {
                showToast(R.string._personal_network_err);
                if(getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().finish();
                }
            }
        }
    };

    private void refreshCountBar(final UserBean data) {
        // Network callbacks may arrive after the user left, so no views or resources are touched
        // once the activity is finishing or gone.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        perInfo = data;
        setTitle(""+ perInfo.nickname);
        img_head_portrait.setAsyncCacheImage(perInfo.photo, R.drawable.ic_default_head);
        txt_user_name.setText(perInfo.nickname);
        navBar.setTitle(perInfo.nickname);
        // An empty signature leaves the text view's visibility as the layout set it.
        if (!TextUtils.isEmpty(perInfo.signature)) {
            tv_user_sign.setVisibility(View.VISIBLE);
            tv_user_sign.setText(perInfo.signature);
        }
        if (perInfo.is_followed) {
            tv_attention.setText(R.string._text_attention_cancel);
            tv_attention.setSelected(true);
        } else {
            tv_attention.setText(R.string._text_attention);
            tv_attention.setSelected(false);
        }
        // A non-empty live_id marks the user as live, which sets the live button's colour and
        // label.
        if (!StringUtils.isEmpty(perInfo.live_id)) {
            tv_live.setBackgroundResource(R.color.in_live);
            tv_live.setText(getString(R.string.in_live));
        } else {
            tv_live.setBackgroundResource(R.color.out_live);
            tv_live.setText(getString(R.string.out_live));
        }
        fanandidolNumSetText();
        // Gender 2 shows the female icon; every other value, including unset, shows the male icon.
        if(perInfo.gender == 2){
            ivSex.setImageResource(R.drawable.ic_videocell_female);
        }else {
            ivSex.setImageResource(R.drawable.ic_videocell_male);
        }

        // Each tab title is a format string filled with its count. Because the array is updated in
        // place, the indicator must be told to redraw.
        tabTitles[0] = getString(R.string._my_self, data.video_count);
        tabTitles[1] = getString(R.string._my_attention, data.favor_count);
        tabTitles[2] = getString(R.string._game, data.subscriptions);
        indicator.notifyDataSetChanged();
        // The child fragments may not exist yet, hence the null checks before resetting their
        // counts to 0.
        if(userCollectVideosFragment != null){
            userCollectVideosFragment.setVideoCount(0);
        }
        if(userSelfVideosFragment != null){
            userSelfVideosFragment.setVideoCount(0);
        }
        if(userGameAttentionFragment != null){
            userGameAttentionFragment.setGameCount(0);
        }
    }

    /**
     * One listener serves every clickable header view, dispatching on view id.
     */
    View.OnClickListener  clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            List<Object> list = new ArrayList<>();
            list.add(v);
            MobileDispatcher.monitorListener(list, "com/selnomex/ui/fragment/PersonalHomepage2Fragment$2", "onClick",
                    "onClick(Landroid/view/View;)V");
            // Every action here needs the loaded profile, so taps before the first load do nothing.
            if (perInfo == null) {
                return;
            }
            switch (v.getId()){
                // This case has no break, so it falls through into tvAttention and both open the
                // same fans/idols screen.
                case R.id.tvFollow:{
                }
                case R.id.tvAttention:{
                    WXIntent intent = new WXIntent(com.selnomex.ui.HomeAty.PACKAGE_NAME, PersonFansAndIdolAty.class);
                    intent.putExtra("userId", userId);
                    //如果是关注
                    int currentItem = v.getId() == R.id.tvAttention ? 0:1;
                    // Selects the starting tab there: 0 when the following count was tapped, 1
                    // when the follower count was tapped. Both counts are passed along so that
                    // screen can label its tabs.
                    intent.putExtra("current_item", currentItem);
                    intent.putExtra("attention_num", perInfo.following_count);
                    intent.putExtra("funs_num", perInfo.follower_count);
                    ((BasePluginFragmentActivity) getActivity()).startPluginActivity(intent);
                    return;
                }
                case R.id.img_head_portrait:{
                    CommonUnity.showDialog(getActivity(), perInfo.photo);
                    break;
                }
                // Uses the same login and binding gate as sendMessage. A guest here only gets a
                // toast, even though doFollow could start a login.
                case R.id.btnAttention:{
                    if (UserCenter.isLogin()) {
                        if(UserCenter.isBinding()){
                            doFollow();
                        } else {
                            UserCenter.toBinding((BasePluginFragmentActivity)getActivity());
                        }
                    } else {
                        showToast(R.string._need_login);
                    }
                    break;
                }
                case R.id.btnInLive:{
                    // The whole profile is passed along with live_id, so the live screen gets the
                    // streamer's details as well.
                    LiveEngine.startLiveActivity((BasePluginFragmentActivity)getActivity(),perInfo.live_id,perInfo);
                    break;
                }
                default:
                    break;
            }
        }
    };
    private String userId;
    private UserCollectVideosFragment userCollectVideosFragment;
    private UserSelfVideosFragment userSelfVideosFragment;
    private UserGameAttentionFragment2 userGameAttentionFragment;

    /**
     * tvAttention shows following_count and tvFollow shows follower_count, each formatted by
     * CreditEngine.getCredit4Show before going into its template string. This needs perInfo to be
     * loaded.
     */
    private void fanandidolNumSetText() {
        tvAttention.setText(getString(R.string.txt_fanandidol_num1,
                CreditEngine.getCredit4Show(perInfo.following_count)));
        tvFollow.setText(getString(R.string.txt_fanandidol_num2,
                CreditEngine.getCredit4Show(perInfo.follower_count)));
    }

    TabPageIndicator.OnTabSelectedListener onTabSelecteListener;
    /**
     * Creates the tab-selected callback that initData hands to the indicator; it takes no action
     * when a tab is selected.
     */
    private void initOnTabReselectedListener() {
        onTabSelecteListener = new TabPageIndicator.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {

            }
        };
    }
}
