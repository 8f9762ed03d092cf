/*
 * Shows a details screen for one game whose data is loaded from the URL carried by the Action the
 * fragment receives. onCreate reads that Action, and onCreateView returns a wrapper that first
 * holds a loading view; the loader callback then swaps in either a failure view or the inflated
 * detail layout and fills it. The filled layout includes screenshots, a fading title bar,
 * certificates, download state, a collapsible description, version details and recommended games.
 * initState and the download listeners share one positional ViewHolder to drive the action button
 * and progress views. onResult replays a click on that button once storage permission is granted.
 */
package com.valvalix.gameplugin.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.emagsoftware.ui.BaseLoaderCallbacks;
import cn.emagsoftware.ui.LoaderResult;
import cn.emagsoftware.ui.adapterview.DataHolder;
import cn.emagsoftware.ui.adapterview.GenericAdapter;
import cn.emagsoftware.ui.adapterview.ViewHolder;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.valvalix.gameplugin.R;
import com.valvalix.gameplugin.bean.Game;
import com.valvalix.gameplugin.bean.GameDetail;
import com.valvalix.gameplugin.bean.SingleGame;
import com.valvalix.gameplugin.listener.GameDetailClearButtonClickListener;
import com.valvalix.gameplugin.listener.GameDetailDownloadClickListener;
import com.valvalix.gameplugin.listener.GameDetailDownloadListener;
import com.valvalix.gameplugin.loader.GameDetailLoader;
import com.valvalix.gameplugin.utils.PackagerManager;
import com.valvalix.gameplugin.utils.Utilities;
import com.valvalix.gameplugin.view.GenericViewPager;
import com.valvalix.gameplugin.view.IndexLayout;
import com.valvalix.gameplugin.view.MyGridView;
import com.valvalix.loginplugin.bean.Action;
import com.valvalix.loginplugin.bean.TrialMark;
import com.valvalix.loginplugin.bean.WhiteApp;
import com.zendarel.youplay.download.DownloadManager;
import com.zendarel.youplay.download.bean.DownloadTaskInfo;
import com.zendarel.youplay.interfaces.OnRequestSDPermissionResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GameDetailsFragment extends BaseFragment implements OnRequestSDPermissionResult {

    /**
     * Views found in onCreateView and filled in onLoadSuccess, so they are null until a view has
     * been created.
     */
    private ImageView ivLogo;
    private TextView tvName;
    private LinearLayout sizeAndDownloadLayout, mCertificateLayout, mGameProgressLayout, llVersion, llgameDetailDesc;
    private Button mDetailsAction, mBtnShowMore;
    private View mSelfActionBar;
    private TextView mActionTitle;
    private ImageView mActionShare, mActionBackImage;
    /**
     * Action read from the fragment's serializable argument in onCreate; its URL is what the
     * loader fetches, so it must be set before onCreateView runs.
     */
    private Action mSerializable;
    private LinearLayout mllShowMore, mllContentMore;
    /**
     * Click counter for the description toggle: shrinkMethod expands on even values and collapses
     * on odd values, so the first tap expands.
     */
    private int mCount = 0;
    private ScrollView mSvEditer;
    /**
     * Image options are chosen per use: certificate icons, rounded recommended-game logos,
     * transparent white-sign overlays, square screenshots, and the category icon (the only one
     * built with false).
     */
    private DisplayImageOptions mDefalutImageOptions_certificate = Utilities.createNoRoundedDisplayImageOptions(R.drawable.gamedetail_certificate, true);
    private DisplayImageOptions mDefalutImageOptions = Utilities.createRoundedDisplayImageOptions(R.drawable.default_icon, true);
    private DisplayImageOptions mDefalutImageOptions_transparent = Utilities.createNoRoundedDisplayImageOptions(R.color.generic_dialog_bg_transparent, true);
    private DisplayImageOptions mDefalutNoRoundImageOptions = Utilities.createNoRoundedDisplayImageOptions(R.drawable.default_icon, true);
    private DisplayImageOptions mDefaultSortImageOptions = Utilities.createNoRoundedDisplayImageOptions(R.drawable.default_icon_sort, false);


    /**
     * Set only when the loader delivers a non-null result; the screenshot click handler reads it
     * later.
     */
    private GameDetail mGameDetail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView in the fragment lifecycle, so the loader factory below
        // can rely on this value.
        mSerializable = (Action) getSerializable();
    }

    /**
     * Binds the title bar views that the scroll listener later recolours, and makes the back area
     * close the hosting activity.
     */
    private void handleTopBar(View gameDetail) {
        // 设置Action Bar
        mSelfActionBar = gameDetail.findViewById(R.id.layout_titlebar);
        mActionTitle = (TextView) gameDetail.findViewById(R.id.title);
        mActionBackImage = (ImageView) gameDetail.findViewById(R.id.ivBack);
        mActionShare = (ImageView) gameDetail.findViewById(R.id.ivRightShare);
        ViewGroup back = (ViewGroup) gameDetail.findViewById(R.id.llGameDetailBack);
        ViewGroup group = (ViewGroup) gameDetail.findViewById(R.id.llGameDetailShare);
        // Each click handler in this class first reports its arguments and a class/method
        // descriptor string to MobileDispatcher.monitorListener, then does its own work.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<Object>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "com/valvalix/gameplugin/fragment/GameDetailsFragment$1",
                        "onClick", "onClick(Landroid/view/View;)V");
                getActivity().finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The wrapper is what the fragment returns; it shows the loading view until the loader
        // answers, and its children are replaced rather than the fragment's root.
        final LinearLayout wrapper = new LinearLayout(getActivity());
        wrapper.setGravity(Gravity.CENTER);
        wrapper.addView(createLoadingView());
        // Inflated without a parent so it can be attached to the wrapper only after a successful
        // load.
        final RelativeLayout detailLayout = (RelativeLayout) inflater.inflate(R.layout.game_detail, null);

        handleTopBar(detailLayout);

        mGameProgressLayout = (LinearLayout) detailLayout.findViewById(R.id.llGameDetailProgress);
        ivLogo = (ImageView) detailLayout.findViewById(R.id.ivGameDetailLogo);
        tvName = (TextView) detailLayout.findViewById(R.id.tvGameDetailName);
        sizeAndDownloadLayout = (LinearLayout) detailLayout.findViewById(R.id.llGamedetailSizeAndDownload);
        mCertificateLayout = (LinearLayout) detailLayout.findViewById(R.id.llGameDetailCertificate);
        mGameProgressLayout = (LinearLayout) detailLayout.findViewById(R.id.llGameDetailProgress);
        llgameDetailDesc = (LinearLayout) detailLayout.findViewById(R.id.llGameDetailDescription);
        llVersion = (LinearLayout) detailLayout.findViewById(R.id.llGameDetailVersion);
        mDetailsAction = (Button) detailLayout.findViewById(R.id.btnGameDetailAction);
        mSvEditer = (ScrollView) detailLayout.findViewById(R.id.svGameDetailsShrink);
        mBtnShowMore = (Button) detailLayout.findViewById(R.id.btnGameDetailDescriptionContentShrink);
        mllShowMore = (LinearLayout) detailLayout.findViewById(R.id.llGameDetailDescriptionContentShrink);
        mllContentMore = (LinearLayout) detailLayout.findViewById(R.id.llGameDetailDescriptionContent);

        //试试悬浮滚动布局
        final IndexLayout index = (IndexLayout) detailLayout.findViewById(R.id.main);
        // Example of the floating layout numbers: with a 300 px screenshot area and a 48 px title
        // bar, offset is 300*7/10 = 210 and the start offset is 300-210-48 = 42. Integer division
        // truncates.
        final int screenShotHeight = getResources().getDimensionPixelSize(R.dimen.game_detail_shots_height);
        final int titleBarHeight = getResources().getDimensionPixelSize(R.dimen.game_detail_topbar_height);
        final int offset = screenShotHeight * 7 / 10;
        index.setTopBarHeight(titleBarHeight);
        index.setStartOffset(screenShotHeight - offset - titleBarHeight);

        // Loader id 0 is restarted rather than initialised, so each new view triggers a fresh
        // fetch instead of reusing a previous result.
        getActivity().getSupportLoaderManager().restartLoader(0, null, new BaseLoaderCallbacks<GameDetail>() {
            @Override
            public Loader<LoaderResult<GameDetail>> onCreateLoader(int id, Bundle args) {
                return new GameDetailLoader(getActivity(), mSerializable.getUrl());
            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<GameDetail>> loader, Exception exception, boolean fromCache) {
                // A failure replaces the loading view with the failed view; the detail layout is
                // never attached in this case.
                wrapper.removeAllViews();
                wrapper.addView(createFailedView());
            }

            @Override
            protected void onLoadSuccess(Loader<LoaderResult<GameDetail>> loader, final GameDetail game, boolean fromCache) {

                wrapper.removeAllViews();
                // A successful load that yields no object is treated the same as a failure.
                if (game == null) {
                    wrapper.addView(createFailedView());
                } else {
                    mGameDetail = game;
                    wrapper.addView(detailLayout);

                    //设置标题
                    mActionTitle.setText(mGameDetail.getName());
                    final GenericViewPager genericViewPager = (GenericViewPager) detailLayout.findViewById(R.id.myGameDetailScreenShots);
                    final ArrayList<String> screenList = game.getScreenList();
                    // With no screenshots the pager gets no adapter and the dot strip keeps its
                    // layout visibility.
                    if (screenList != null && screenList.size() > 0) {

                        final int screenCount = screenList.size();
                        final LinearLayout screenShotNav = (LinearLayout) detailLayout.findViewById(R.id.llScreenshotNav);
                        // One ImageView is created per page and removed in destroyItem;
                        // isViewFromObject works because instantiateItem returns the view itself
                        // as the page key.
                        genericViewPager.setAdapter(new PagerAdapter() {

                            @Override
                            public boolean isViewFromObject(View arg0, Object arg1) {
                                return arg0 == arg1;
                            }

                            @Override
                            public int getCount() {
                                return screenCount;
                            }

                            @Override
                            public Object instantiateItem(ViewGroup container, final int position) {
                                ImageView adv = new ImageView(getActivity());
                                ImageLoader.getInstance().displayImage(screenList.get(position), adv, mDefalutNoRoundImageOptions);
                                adv.setScaleType(ImageView.ScaleType.FIT_XY);
                                adv.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        List<Object> list = new ArrayList<Object>();
                                        list.add(v);
                                        MobileDispatcher.monitorListener(list,
                                                "com/valvalix/gameplugin/fragment/GameDetailsFragment$2$1$1", "onClick",
                                                "onClick(Landroid/view/View;)V");
                                        // Only the last screenshot is clickable in effect: it
                                        // opens the screenshot advert action when one exists with
                                        // a non-empty type.
                                        if (position == screenCount - 1) {
                                            Action action = mGameDetail.getScreenshotAdvAction();
                                            if (action != null && !TextUtils.isEmpty(action.getType())) {
                                                startFragment(action, null);
                                            }
                                        }
                                    }

                                });
                                container.addView(adv);

                                return adv;
                            }

                            @Override
                            public void destroyItem(ViewGroup container, int position, Object object) {
                                container.removeView((View) object);
                            }

                        });
                        final int advsCount = screenCount;
                        int selection = 0;
                        // Dots are built only for two or more screenshots; the nav strip's tag
                        // holds the index of the currently highlighted dot.
                        if (advsCount > 1) {
                            screenShotNav.setVisibility(View.VISIBLE);
                            genericViewPager.setCurrentItem(selection, false);
                            screenShotNav.setTag(selection);
                            for (int j = 0; j < advsCount; j++) {
                                ImageView advPoint = new ImageView(getActivity());
                                if (j == selection) {
                                    advPoint.setBackgroundResource(R.drawable.generic_advs_nav_point_selected);
                                } else {
                                    advPoint.setBackgroundResource(R.drawable.generic_advs_nav_point);
                                }
                                LinearLayout.LayoutParams advPointLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                // Every dot but the first gets a 10 px left margin so the dots are
                                // spaced without leading space.
                                if (j != 0) {
                                    advPointLp.leftMargin = 10;
                                }
                                screenShotNav.addView(advPoint, advPointLp);
                            }
                            genericViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                                @Override
                                public void onPageSelected(int index) {
                                    // Reads the previously selected index from the tag, resets
                                    // that dot, highlights the new one and stores the new index,
                                    // keeping exactly one dot selected.
                                    int preIndex = (Integer) screenShotNav.getTag();
                                    ((ImageView) screenShotNav.getChildAt(preIndex)).setBackgroundResource(R.drawable.generic_advs_nav_point);
                                    ((ImageView) screenShotNav.getChildAt(index)).setBackgroundResource(R.drawable.generic_advs_nav_point_selected);
                                    screenShotNav.setTag(index);
                                }

                                @Override
                                public void onPageScrolled(int arg0, float arg1, int arg2) {

                                }

                                @Override
                                public void onPageScrollStateChanged(int arg0) {

                                }
                            });
                            // The initial scroll to the offset happens only in the
                            // multi-screenshot branch.
                            index.scrollToPosition(offset);
                        } else {
                            screenShotNav.setVisibility(View.GONE);
                        }
                    }

                    //将标题背景图设透明
                    // 实现悬浮滚动布局效果
                    index.setOnScrollListener(new IndexLayout.OnScrollListener() {
                        @Override
                        public void onScroll(int l) {
                            // percent is the scrolled fraction and d the distance left to the
                            // bottom. Example: max 400 and l 350 give percent 0.875 and d 50; if
                            // 50 is below screenShotHeight-titleBarHeight, alpha becomes
                            // (int)(0.875*255) = 223.
                            float percent = (float) l / index.getMaxScrollY();
                            int d = index.getMaxScrollY() - l;
                            if (d < screenShotHeight - titleBarHeight && d >= 0) {
                                // Between the band's edge and 78% scrolled neither branch runs, so
                                // the bar keeps whatever look it had last.
                                if (percent >= 0.78) {
                                    int alhp = (int) (percent * 255);
                                    int color = Color.parseColor("#3CB6E4");
                                    color = Color.argb(alhp, Color.red(color), Color.green(color), Color.blue(color));
                                    mSelfActionBar.setBackgroundColor(color);

                                    // The share icon's LayoutParams object is resized and then set
                                    // on the back image, so both views end up holding the same
                                    // params instance.
                                    ViewGroup.LayoutParams param = mActionShare.getLayoutParams();
                                    param.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    param.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                                    mActionBackImage.setLayoutParams(param);
                                    mActionBackImage.setImageResource(R.drawable.game_listview_back);
                                    mActionShare.setImageResource(R.drawable.generic_share_white);
                                }
                            } else {
                                int color = Color.parseColor("#3CB6E4");
                                color = Color.argb(0, Color.red(color), Color.green(color), Color.blue(color));
                                mSelfActionBar.setBackgroundColor(color);

                                ViewGroup.LayoutParams param = mActionShare.getLayoutParams();
                                param.width = Utilities.dp2px(getActivity(), 28);
                                param.height = Utilities.dp2px(getActivity(), 28);

                                mActionBackImage.setLayoutParams(param);
                                mActionBackImage.setImageResource(R.drawable.index_nav_normal);
                                mActionShare.setImageResource(R.drawable.index_share_normal);
                            }
                        }
                    });

                    //设置logo图标和游戏名称
                    String url = game.getLogo();
                    ImageLoader.getInstance().displayImage(url, ivLogo);
                    tvName.setText(game.getName());

                    //获取并设置下载量和应用包的大小信息
                    TextView tvDownloadTimes = (TextView) detailLayout.findViewById(R.id.tvGameDetailDownloadTimes);
                    String downloadTimesStr;
                    // Games without a visit URL show the download count and the file size; games
                    // with one show a service number string instead and leave the size text
                    // untouched.
                    if (TextUtils.isEmpty(mGameDetail.getVisitUrl())) {
                        downloadTimesStr = mGameDetail.getDownloadTimes();
                        //设置文件大小
                        TextView tvSize = (TextView) detailLayout.findViewById(R.id.tvGameDetailSize);
                        String sizeStr = mGameDetail.getFileSize();
                        if (!TextUtils.isEmpty(sizeStr)) {
                            tvSize.setText(sizeStr);
                        }
                    } else {
                        downloadTimesStr = mGameDetail.getServieNumStr();
                    }
                    if (!TextUtils.isEmpty(downloadTimesStr)) {
                        // The count is shown only when non-empty, with a fixed Chinese suffix
                        // appended.
                        tvDownloadTimes.setText(downloadTimesStr + "人下载");
                    }


                    //设置应用的合法和安全性相关的信息
                    ArrayList<Game> legalizeList = game.getLegalizeList();
                    WhiteApp whiteApp = game.getWhiteApp();
                    TrialMark trialMark = game.getTrialMark();
                    //如果不存在合法性验证的应用信息，则隐藏这个模块
                    if (whiteApp == null && legalizeList.size() <= 0 && trialMark == null) {
                        mCertificateLayout.setVisibility(View.GONE);
                    } else {
                        mCertificateLayout.setVisibility(View.VISIBLE);

                        // The white-list row shows only when the title is non-empty; otherwise it
                        // is hidden even though the section is visible.
                        if (whiteApp != null) {
                            String whiteTitle = whiteApp.getTitle();
                            LinearLayout llLegalizeWhite = (LinearLayout) mCertificateLayout.findViewById(R.id.llLegalizeWhite);
                            if (!TextUtils.isEmpty(whiteTitle)) {
                                llLegalizeWhite.setVisibility(View.VISIBLE);
                                TextView tvWhiteName = (TextView) llLegalizeWhite.findViewById(R.id.tvLegalizeWhite);
                                tvWhiteName.setText(whiteTitle);
                                ImageView ivWhiteLogo = (ImageView) llLegalizeWhite.findViewById(R.id.ivLegalizeWhite);
                                ImageLoader.getInstance().displayImage(whiteApp.getIcon(), ivWhiteLogo, mDefalutImageOptions_certificate);
                            } else {
                                llLegalizeWhite.setVisibility(View.GONE);
                            }

                        }
                        // Position decides the row: entry 0 fills the genuine row, entry 1 fills
                        // the safe row, and any further entries are ignored.
                        for (int i = 0; i < legalizeList.size(); i++) {
                            Game lgame = legalizeList.get(i);
                            switch (i) {
                                case 0:
                                    LinearLayout llLegalizeGenuine = (LinearLayout) mCertificateLayout.findViewById(R.id.llLegalizeGenuine);
                                    llLegalizeGenuine.setVisibility(View.VISIBLE);
                                    TextView tvGenuineName = (TextView) llLegalizeGenuine.findViewById(R.id.tvLegalizeGenuine);
                                    tvGenuineName.setText(lgame.getName());
                                    ImageView ivGenuineLogo = (ImageView) llLegalizeGenuine.findViewById(R.id.ivLegalizeGenuine);
                                    ImageLoader.getInstance().displayImage(lgame.getLogo(), ivGenuineLogo, mDefalutImageOptions_certificate);
                                    break;
                                case 1:
                                    LinearLayout llLegalizeSafe = (LinearLayout) mCertificateLayout.findViewById(R.id.llLegalizeSafe);
                                    llLegalizeSafe.setVisibility(View.VISIBLE);
                                    TextView tvSafeName = (TextView) llLegalizeSafe.findViewById(R.id.tvLegalizeSafe);
                                    tvSafeName.setText(lgame.getName());
                                    ImageView ivSafeLogo = (ImageView) llLegalizeSafe.findViewById(R.id.ivLegalizeSafe);
                                    ImageLoader.getInstance().displayImage(lgame.getLogo(), ivSafeLogo, mDefalutImageOptions_certificate);
                                    break;
                            }
                        }
                    }

                    //设置应用按钮的事件处理
                    final DownloadTaskInfo downloadRecord = DownloadManager.Default(getActivity()).queryDownloadTaskByDownloadId(game.getId());


                    final ProgressBar progressBar = (ProgressBar) detailLayout.findViewById(R.id.pbGameDetailPercent);

                    final TextView rate = (TextView) detailLayout.findViewById(R.id.tvGameDetailRate);

                    final TextView percent = (TextView) detailLayout.findViewById(R.id.tvGameDetailPercent);

                    final ImageView deleteButton = (ImageView) detailLayout.findViewById(R.id.pbGameDetailDelete);

                    //初始化是下载进度字段对应的视图
                    ViewHolder cvh = new ViewHolder(deleteButton, mCertificateLayout, mGameProgressLayout, mDetailsAction, sizeAndDownloadLayout, progressBar, percent);
                    //添加清除下载任务的按钮点击事件
                    GameDetailClearButtonClickListener clearListener = new GameDetailClearButtonClickListener(getActivity(), cvh, game);
                    deleteButton.setOnClickListener(clearListener);


                    // initState reads this holder by index (0 button, 1 bar, 3 percent, 4
                    // certificate, 5 progress layout, 6 size/download, 7 delete), so reordering
                    // these arguments breaks it.
                    final ViewHolder vh = new ViewHolder(mDetailsAction, progressBar, rate, percent, mCertificateLayout, mGameProgressLayout, sizeAndDownloadLayout, deleteButton);
                    //初始化下载进度及按钮状态按钮，如果当前应用已存在于下载队列中，则应该即时显示该应用的下载状态
                    initState(getActivity(), game, downloadRecord, vh);
                    //设置应用操作按钮的下载监听事件
                    GameDetailDownloadClickListener clickListener = new GameDetailDownloadClickListener(getActivity(), vh, game, downloadRecord);
                    mDetailsAction.setOnClickListener(clickListener);

                    //设置详细描述
                    String gameDetailDescStr = game.getDescription();

                    if (!TextUtils.isEmpty(gameDetailDescStr)) {
                        llgameDetailDesc.setVisibility(View.VISIBLE);
                        //设置动画及文字描述
                        final TextView tvGameDetailDesc = (TextView) llgameDetailDesc.findViewById(R.id.tvGameDetailDescriptionContent);
                        tvGameDetailDesc.setText(gameDetailDescStr);
                        // Posting defers the measurement until after layout; before layout
                        // TextView reports zero lines, so the clamp would never apply.
                        detailLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                final int lineCount = tvGameDetailDesc.getLineCount();
                                // Three lines or fewer leaves the description fully shown, with no
                                // toggle.
                                if (lineCount > 3) {
                                    //设置动画
                                    int padding = getActivity().getResources().getDimensionPixelSize(R.dimen.gamedetail_introduction_content_marginTop);
                                    final int lineHeight = tvGameDetailDesc.getLineHeight();
                                    // Example: a 40 px line height and 12 px padding give a
                                    // 40*3+12 = 132 px viewport.
                                    final int temHeight = lineHeight * 3 + padding;
                                    mSvEditer.setLayoutParams(new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT, temHeight));
                                    //禁用掉ScrllView的滚动事件
                                    mSvEditer.setOnTouchListener(new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View v, MotionEvent event) {
                                            List<Object> list = new ArrayList<Object>();
                                            list.add(v);
                                            list.add(event);
                                            MobileDispatcher.monitorListener(list,
                                                    "com/valvalix/gameplugin/fragment/GameDetailsFragment$2$4$1",
                                                    "onTouch",
                                                    "onTouch(Landroid/view/View;Landroid/view/MotionEvent;)Z");
                                            // Returning true consumes every touch, so the clamped
                                            // ScrollView cannot be scrolled by hand and only the
                                            // toggle changes its height.
                                            return true;
                                        }
                                    });
                                    mllShowMore.setVisibility(View.VISIBLE);
                                    // Both the content area and the show-more strip run the same
                                    // toggle, so tapping either one expands or collapses the text.
                                    mllContentMore.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            List<Object> list = new ArrayList<Object>();
                                            list.add(v);
                                            MobileDispatcher.monitorListener(list,
                                                    "com/valvalix/gameplugin/fragment/GameDetailsFragment$2$4$2",
                                                    "onClick", "onClick(Landroid/view/View;)V");
                                            shrinkMethod(mSvEditer, mBtnShowMore, tvGameDetailDesc, temHeight);
                                        }
                                    });
                                    mllShowMore.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            List<Object> list = new ArrayList<Object>();
                                            list.add(v);
                                            MobileDispatcher.monitorListener(list,
                                                    "com/valvalix/gameplugin/fragment/GameDetailsFragment$2$4$3",
                                                    "onClick", "onClick(Landroid/view/View;)V");
                                            shrinkMethod(mSvEditer, mBtnShowMore, tvGameDetailDesc, temHeight);
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        llgameDetailDesc.setVisibility(View.GONE);
                    }

                    //设置版本相关的描述
                    final String versionViewStr = mGameDetail.getVersionView();
                    final String versionCp = mGameDetail.getCpName();
                    final String versionType = mGameDetail.getCategoryName();
                    final String versionTypeUrl = mGameDetail.getCategoryIcon();
                    mGameDetail.getCategoryAction();
                    // The version block hides only when the version string, category icon URL and
                    // developer name are all empty; the category name alone does not keep it
                    // visible.
                    if (TextUtils.isEmpty(versionViewStr) && TextUtils.isEmpty(versionTypeUrl) && TextUtils.isEmpty(versionCp)) {
                        llVersion.setVisibility(View.GONE);
                    } else {
                        //设置版本描述
                        if (TextUtils.isEmpty(versionViewStr)) {
                            View tvVersionViewParent = llVersion.findViewById(R.id.llGamedetailVersionView);
                            tvVersionViewParent.setVisibility(View.GONE);
                        } else {
                            TextView tvVersionView = (TextView) llVersion.findViewById(R.id.tvGamedetailVersionView);
                            if (!TextUtils.isEmpty(versionViewStr)) {
                                tvVersionView.setText(versionViewStr);
                            } else {
                                tvVersionView.setText("");
                            }
                        }
                        //设置版本类别
                        if (TextUtils.isEmpty(versionTypeUrl)) {
                            View tvVersionTypeParent = llVersion.findViewById(R.id.llGamedetailVersionType);
                            tvVersionTypeParent.setVisibility(View.GONE);
                        } else {
                            TextView tvVersionType = (TextView) llVersion.findViewById(R.id.tvGamedetailVersionType);
                            ImageView ivVersionType = (ImageView) llVersion.findViewById(R.id.ivGamedetailVersionType);
                            if (!TextUtils.isEmpty(versionTypeUrl)) {
                                ImageLoader.getInstance().displayImage(versionTypeUrl, ivVersionType, mDefaultSortImageOptions);
                                ivVersionType.setVisibility(View.VISIBLE);
                                tvVersionType.setVisibility(View.GONE);
                                //如果显示的是图标，的则设置点击事件
                                ivVersionType.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        List<Object> list = new ArrayList<Object>();
                                        list.add(v);
                                        MobileDispatcher.monitorListener(list,
                                                "com/valvalix/gameplugin/fragment/GameDetailsFragment$2$5", "onClick",
                                                "onClick(Landroid/view/View;)V");
                                    }
                                });
                            } else {
                                if (!TextUtils.isEmpty(versionType)) {
                                    tvVersionType.setText(versionType);
                                } else {
                                    tvVersionType.setText("");
                                }
                                ivVersionType.setVisibility(View.GONE);
                                tvVersionType.setVisibility(View.VISIBLE);
                            }
                        }
                        //恢复显示版本相关的信息视图
                        llVersion.setVisibility(View.VISIBLE);
                        TextView tvVersionCp = (TextView) llVersion.findViewById(R.id.tvGamedetailVersionCp);
                        if (!TextUtils.isEmpty(versionCp)) {
                            tvVersionCp.setText(versionCp);
                        } else {
                            tvVersionCp.setText("");
                        }
                    }

                    //设置其它推荐游戏
                    final ArrayList<Game> recommendList = game.getRecommendList();
                    LinearLayout llRecommend = (LinearLayout) detailLayout.findViewById(R.id.llGameDetailGuess);
                    // Only a null list hides the section; an empty list still shows it with an
                    // empty grid.
                    if (recommendList == null) {
                        llRecommend.setVisibility(View.GONE);
                    } else {
                        MyGridView gvRecommend = (MyGridView) llRecommend.findViewById(R.id.gvGameDetailsGameRecommend);
                        // Keeping the grid unfocusable stops it from taking focus and pulling the
                        // enclosing scroll position toward itself.
                        gvRecommend.setFocusable(false);
                        final List<DataHolder> recommendHolder = new ArrayList<DataHolder>();
                        for (int i = 0; i < recommendList.size(); i++) {
                            final Game recommend = recommendList.get(i);
                            // Each holder captures its own Game, so both view callbacks read that
                            // captured game and ignore the data argument.
                            recommendHolder.add(new DataHolder(recommend) {

                                @Override
                                public View onCreateView(Context context, int position, Object data) {
                                    String recommedGameName = recommend.getName();
                                    View view = LayoutInflater.from(context).inflate(R.layout.grid_item_fun_pack_game, null);
                                    ImageView ivLogo = (ImageView) view.findViewById(R.id.ivFunPackGameLogo);
                                    TextView tvName = (TextView) view.findViewById(R.id.tvFunPackGameName);
                                    tvName.setText(recommedGameName);
                                    ImageLoader.getInstance().displayImage(recommend.getLogo(), ivLogo, mDefalutImageOptions);
                                    ImageView ivWhiteSign = (ImageView) view.findViewById(R.id.ivFunPackGameWhiteSign);
                                    ImageLoader.getInstance().displayImage(recommend.getWhiteSign(), ivWhiteSign, mDefalutImageOptions_transparent);
                                    // Tag layout read back in onUpdateView: index 0 logo, 1 name,
                                    // 2 white-sign image.
                                    ViewHolder viewHolder = new ViewHolder(ivLogo, tvName, ivWhiteSign);
                                    view.setTag(viewHolder);
                                    return view;
                                }

                                @Override
                                public void onUpdateView(Context context, int position, View convertView, Object data) {
                                    // Recycled item views are rebound through the tagged holder
                                    // instead of looking the child views up again.
                                    ViewHolder viewHolder = (ViewHolder) convertView.getTag();
                                    ImageView imageViewGrid = (ImageView) viewHolder.getParams()[0];
                                    TextView tv = (TextView) viewHolder.getParams()[1];
                                    ImageLoader.getInstance().displayImage(recommend.getLogo(), imageViewGrid, mDefalutImageOptions);
                                    String recommedGameName = recommend.getName();
                                    tv.setText(recommedGameName);
                                    ImageView ivWhiteSign = (ImageView) viewHolder.getParams()[2];
                                    ImageLoader.getInstance().displayImage(recommend.getWhiteSign(), ivWhiteSign, mDefalutImageOptions_transparent);
                                }
                            });
                        }
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        final GenericAdapter gridRecommendAdapter = new GenericAdapter(inflater.getContext());
                        gridRecommendAdapter.addDataHolders(recommendHolder);
                        gvRecommend.setAdapter(gridRecommendAdapter);
                        gvRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                List<Object> list = new ArrayList<Object>();
                                list.add(parent);
                                list.add(view);
                                list.add(Integer.valueOf(position));
                                list.add(Long.valueOf(id));
                                MobileDispatcher.monitorListener(list,
                                        "com/valvalix/gameplugin/fragment/GameDetailsFragment$2$7", "onItemClick",
                                        "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
                                // The clicked game comes from the adapter's holder at that
                                // position and opens its own action, titled with its name.
                                Game game = (Game) gridRecommendAdapter.queryDataHolder(position).getData();
                                startFragment(game.getAction(), game.getName());
                            }
                        });
                    }
                }
            }
        });

        return wrapper;
    }

    /**
     * Builds a SingleGame from the loaded detail, copying name, icon, id, description and package
     * name, with a single-action list holding the download action.
     */
    private SingleGame retriveSingleGame(GameDetail game) {
        SingleGame g = new SingleGame();
        g.setName(game.getName());
        List<Action> actions = new ArrayList<Action>();
        actions.add(game.getDownloadAction());
        g.setActions(actions);
        g.setIcon(game.getLogo());
        g.setId(game.getId());
        g.setIntro(game.getDescription());
        g.setPkgName(game.getPkgName());
        return g;
    }


    /**
     * Toggles the description viewport between temHeight and the text's full height. Each step
     * posts a runnable with the same 100 ms delay, so they all run in posting order about 100 ms
     * later and the last posted height wins.
     */
    private void shrinkMethod(final ScrollView svEditer, Button btnShrink, final TextView tvGameContent, final int temHeight) {
        final ViewGroup.LayoutParams llPar = svEditer.getLayoutParams();
        // Even count expands. Example: temHeight 132 and text height 300 post heights 133 through
        // 300, ending at 300.
        if (mCount % 2 == 0) {
            btnShrink.setBackgroundResource(R.drawable.arrow_up_normal);
            for (int i = temHeight; i < tvGameContent.getHeight(); i++) {
                int height = i + 1;
                final int lastHeight = height;
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        llPar.height = lastHeight;
                        svEditer.setLayoutParams(llPar);
                    }
                }, 100);
            }
        } else {
            btnShrink.setBackgroundResource(R.drawable.arrow_down_normal);
            tvGameContent.requestFocus();
            // Odd count collapses: heights run from one below the text height down to temHeight,
            // ending at temHeight. Requesting focus on the text happens first.
            for (int i = tvGameContent.getHeight(); i > temHeight; i--) {
                int height = i - 1;
                final int lastHeight = height;
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        llPar.height = lastHeight;
                        svEditer.setLayoutParams(llPar);
                    }
                }, 100);
            }
        }
        // Incrementing after either branch keeps the parity toggle alternating.
        mCount++;
    }

    /**
     * Sets the action button and progress views from the install status and the stored download
     * record. The checks run in order and the first match wins, so an installed package shows
     * "open" whatever its record says.
     */
    private void initState(Context context, GameDetail game, DownloadTaskInfo downloadRecord, ViewHolder vh) {
        Button b = (Button) vh.getParams()[0];
        LinearLayout llLegalize = (LinearLayout) vh.getParams()[4];
        LinearLayout llProgress = (LinearLayout) vh.getParams()[5];
        LinearLayout llSizeAndDown = (LinearLayout) vh.getParams()[6];
        ProgressBar pb = (ProgressBar) vh.getParams()[1];
        TextView tvProgressPercent = (TextView) vh.getParams()[3];
        ImageView deleteButton = (ImageView) vh.getParams()[7];
        String pName = game.getPkgName();

        if (PackagerManager.isPackageInstalled(getActivity(), pName)) {
            b.setText(R.string.open);
        } else if (downloadRecord == null) {
            b.setText(R.string.download);
        } else if (downloadRecord.isSuccess()) {
            // A finished download offers install unless the package is installed by now.
            if (PackagerManager.isPackageInstalled(context, pName)) {
                b.setText(R.string.open);
            } else {
                b.setText(R.string.install);
            }
        } else if (downloadRecord.isRunning()) {
            // A running task gets a listener registered under the game id so later progress
            // reaches these views; onRunning is called at once so the progress UI appears without
            // waiting for the next event.
            GameDetailDownloadListener listener = new GameDetailDownloadListener(context, game, vh, GameDetailsFragment.class.getName());
            DownloadManager.Default(context).addListener(game.getId(), listener);
            listener.onRunning();
        } else if (downloadRecord.isInsufficientMemory()) {
            b.setText(R.string.wait_to_retry);
        } else if (downloadRecord.isError()) {
            b.setText(R.string.wait_to_retry);
        } else if (downloadRecord.isPause()) {
            // A paused task swaps the size and certificate rows for the progress row and delete
            // button, showing the saved progress.
            llSizeAndDown.setVisibility(View.GONE);
            llLegalize.setVisibility(View.GONE);
            llProgress.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            long dlTotalBytes = downloadRecord.dlTotalBytes;
            long dlCurrentBytes = downloadRecord.dlCurrentBytes;
            // the total size may still be unknown for a paused task
            int curProgress = dlTotalBytes > 0 ? (int) (dlCurrentBytes * 100 / dlTotalBytes) : 0;
            pb.setProgress(curProgress);
            tvProgressPercent.setText(curProgress + "%");
            b.setText(R.string.wait_to_go_on);
        } else if (downloadRecord.isPending()) {
            b.setText(R.string.wait_to_download);
        } else {
            // Any state not matched above falls back to the download label.
            b.setText(R.string.download);
        }
    }

    @Override
    public void onResult(boolean granted) {
        if (granted) {
            // The button is null before a view has been created, and then the click is skipped.
            if (mDetailsAction != null)
                mDetailsAction.performClick();
        } else {
            Toast.makeText(getActivity(), R.string._permission_sdcard_denied_download_game, Toast.LENGTH_LONG).show();
        }
    }
}
