/*
 * Shows a paged list of games described by an Action and loads its pages through
 * GenericListLoader. onCreateView shows a loading view in a wrapper and calls loadData, which
 * inflates the list layout, wires its top bar and restarts loader 0. The first successful delivery
 * replaces the loading view with the list, footer and adapter, or with an empty view; later
 * deliveries only swap the adapter data. Failures show either a failed view or a retry footer, and
 * onDestroyView clears the view references so the next delivery builds the list again. A static
 * clicked button is stored before an SD-card permission request and replayed or dropped in
 * onResult.
 */
package com.valvalix.gameplugin.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.emagsoftware.ui.BaseLoaderCallbacks;
import cn.emagsoftware.ui.BaseTaskPageLoader;
import cn.emagsoftware.ui.LoaderResult;
import cn.emagsoftware.ui.adapterview.DataHolder;
import cn.emagsoftware.ui.adapterview.GenericAdapter;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.valvalix.gameplugin.R;
import com.valvalix.gameplugin.bean.SingleGame;
import com.valvalix.gameplugin.bean.SingleGameDataHolder;
import com.valvalix.gameplugin.loader.GenericListLoader;
import com.valvalix.gameplugin.view.GenericListView;
import com.valvalix.gameplugin.view.MyGridView;
import com.valvalix.loginplugin.bean.Action;
import com.zendarel.youplay.interfaces.OnRequestSDPermissionResult;

import java.util.ArrayList;
import java.util.List;

public class GenericListFragment extends BaseFragment implements OnRequestSDPermissionResult {

    private GenericListView list = null;
    private MyGridView grid = null;
    /**
     * Null until the first successful non-empty load; its presence tells later callbacks that the
     * list is already built.
     */
    private GenericAdapter listAdapter = null;
    /**
     * Footer shown while more pages remain; it is null once every page is loaded, or when no
     * footer was ever needed. footLoading and footFailure are its spinner and its retry text.
     */
    private View foot = null;
    private View footLoading = null;
    private TextView footFailure = null;

    private Action serializable;
    private View mLayoutView;
    private LinearLayout mWrapper;

    /**
     * Separate from the field of the same name in DownloadManagerFragment; shared by every
     * instance of this class and cleared after each onResult.
     */
    private static View sClickedDownloadButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The Action set through setSerializable, as FragmentFactory.createFragment does, handed
        // to the loader as its request.
        serializable = (Action) getSerializable();
        mWrapper = new LinearLayout(getActivity());
        mWrapper.setGravity(Gravity.CENTER);
        // The loading view stays until the first loader callback replaces the wrapper's content.
        mWrapper.addView(createLoadingView());
        loadData(getActivity());

        return mWrapper;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebinds the rows on every resume once an adapter exists; before the first load there is
        // nothing to refresh.
        if (this.listAdapter != null) {
            this.listAdapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("InflateParams")
    private void loadData(final Context context) {
        mLayoutView = LayoutInflater.from(context).inflate(
                R.layout.game_listview, null);
        list = (GenericListView) mLayoutView
                .findViewById(R.id.lvGenericListView);
        grid = (MyGridView) mLayoutView.findViewById(R.id.gvIndexFuncSpan);

        showSelfTopBar(mLayoutView, true);

        getLoaderManager().restartLoader(0, null,
                new BaseLoaderCallbacks<List<DataHolder>>() {

                    @Override
                    public Loader<LoaderResult<List<DataHolder>>> onCreateLoader(
                            int id, Bundle args) {
                        return new GenericListLoader(getActivity(),
                                serializable, GenericListFragment.this);
                    }

                    @Override
                    protected void onLoadSuccess(
                            Loader<LoaderResult<List<DataHolder>>> loader,
                            List<DataHolder> datas, boolean arg2) {
                        final GenericListLoader gLoader = (GenericListLoader) loader;
                        // On later deliveries the rows are replaced by datas, and the footer is
                        // removed once the loader reports that every page is loaded.
                        if (list != null && listAdapter != null
                                && datas != null) {
                            listAdapter.setDataHolders(datas);
                            if (gLoader.isLoadedAll()
                                    && foot != null) {
                                list.removeFooterView(foot);
                                foot = null;
                                footLoading = null;
                                footFailure = null;
                            }
                        } else {
                            // Reached on the first delivery or on any null result; the wrapper's
                            // content is replaced, so a null datas after the list exists also
                            // shows the empty view.
                            mWrapper.removeAllViews();
                            if (datas == null || datas.isEmpty()) {
                                mWrapper.addView(createEmptyView());
                            } else {

                                list.setOnScrollListener(new AbsListView.OnScrollListener() {

                                    @Override
                                    public void onScrollStateChanged(
                                            AbsListView view, int scrollState) {
                                        list.getHelper()
                                                .onScrollStateChanged(view,
                                                        scrollState);
                                    }

                                    @Override
                                    public void onScroll(AbsListView view,
                                                         int firstVisibleItem, int visibleItemCount,
                                                         int totalItemCount) {
                                        list.getHelper().onScroll(view,
                                                firstVisibleItem,
                                                visibleItemCount,
                                                totalItemCount);
                                    }
                                });
                                // Scrolling to the end requests a page only when none is in
                                // flight, not all pages are loaded and the last page did not fail.
                                // After a page failure, only the footer's retry text calls
                                // forcePageLoad.
                                BaseTaskPageLoader.bindPageLoading(list,
                                        new BaseTaskPageLoader.OnPageLoading() {

                                            @Override
                                            public void onPageLoading(
                                                    AdapterView<? extends Adapter> arg0) {
                                                if (!gLoader.isLoading()
                                                        && !gLoader
                                                        .isLoadedAll()
                                                        && !gLoader
                                                        .isPageException()) {
                                                    gLoader.forcePageLoad();
                                                }
                                            }
                                        }, 0);

                                // The footer is built only when more pages remain. It is added
                                // before setAdapter, since ListView on older platform versions
                                // rejects footers added after an adapter is set; false makes it
                                // unselectable.
                                if (!gLoader.isLoadedAll()) {
                                    foot = LayoutInflater.from(context)
                                            .inflate(
                                                    R.layout.loading_footer,
                                                    null);
                                    footLoading = foot
                                            .findViewById(R.id.loading);
                                    footFailure = (TextView) foot
                                            .findViewById(R.id.failure);
                                    footFailure
                                            .setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    List<Object> monitorArgs = new ArrayList<Object>();
                                                    monitorArgs.add(v);
                                                    MobileDispatcher.monitorListener(monitorArgs,
                                                            "com/valvalix/gameplugin/fragment/GenericListFragment$1$3",
                                                            "onClick", "onClick(Landroid/view/View;)V");
                                                    // Retry swaps the failure text back to the spinner
                                                    // before requesting the page again, so that
                                                    // onLoadFailure can reverse the swap if the page
                                                    // fails again.
                                                    footLoading
                                                            .setVisibility(View.VISIBLE);
                                                    footFailure
                                                            .setVisibility(View.GONE);
                                                    gLoader.forcePageLoad();
                                                }
                                            });
                                    // Full width and 40 pixels high.
                                    foot.setLayoutParams(new AbsListView.LayoutParams(
                                            AbsListView.LayoutParams.MATCH_PARENT,
                                            40));
                                    list.addFooterView(foot, null, false);
                                }

                                listAdapter = new GenericAdapter(
                                        getActivity(), datas, 20);
                                list.setAdapter(listAdapter);
                                // A transparent cache color hint stops the list from painting a
                                // solid background behind rows while scrolling.
                                list.setCacheColorHint(getActivity()
                                        .getResources().getColor(
                                                android.R.color.transparent));
                                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(
                                            AdapterView<?> parent,
                                            View v,
                                            int position, long id) {
                                        List<Object> monitorArgs = new ArrayList<Object>();
                                        monitorArgs.add(parent);
                                        monitorArgs.add(v);
                                        monitorArgs.add(Integer.valueOf(position));
                                        monitorArgs.add(Long.valueOf(id));
                                        MobileDispatcher.monitorListener(monitorArgs,
                                                "com/valvalix/gameplugin/fragment/GenericListFragment$1$4",
                                                "onItemClick",
                                                "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
                                        // Item positions count header views, so the header count
                                        // is subtracted to get the adapter index.
                                        DataHolder singleGameDataHolder = listAdapter
                                                .queryDataHolder(position
                                                        - list.getHeaderViewsCount());
                                        Object data = singleGameDataHolder
                                                .getData();
                                        // Only game rows react; each of a game's actions of the
                                        // game-detail type starts a detail screen titled with the
                                        // game name, so a game with two such actions opens two
                                        // screens.
                                        if (singleGameDataHolder instanceof SingleGameDataHolder) {
                                            SingleGame singleGame = (SingleGame) data;
                                            ArrayList<Action> actions = (ArrayList<Action>) singleGame
                                                    .getActions();
                                            for (Action action : actions) {
                                                if (FragmentFactory.Consts.ACTION_TYPE_GAME_DETAIL
                                                        .equals(action.getType())) {
                                                    FragmentFactory.startFragment(getActivity(), action, singleGame.getName());
                                                }
                                            }
                                        }

                                    }
                                });
                                mLayoutView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.MATCH_PARENT));
                                mWrapper.addView(mLayoutView);
                            }
                        }
                    }

                    @Override
                    protected void onLoadFailure(
                            Loader<LoaderResult<List<DataHolder>>> arg0,
                            Exception arg1, boolean arg2) {
                        // No adapter yet means the first load failed, so the failed view replaces
                        // the loading view. Otherwise a failed page turns the footer spinner into
                        // the retry text, and with no footer nothing changes.
                        if (list == null || listAdapter == null) {
                            mWrapper.removeAllViews();
                            mWrapper.addView(createFailedView());
                        } else if (foot != null) {
                            footLoading.setVisibility(View.GONE);
                            footFailure.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        list = null;
        grid = null;
        listAdapter = null;
        foot = null;
        footLoading = null;
        footFailure = null;
    }

    /**
     * Wires the inflated layout's own toolbar: the title opens the download manager screen with an
     * empty title, and back finishes the activity. When isShowSelfTopBar is true, the activity's
     * toolbar with the same id is hidden and the layout shown, otherwise the reverse; loadData
     * passes true.
     */
    private void showSelfTopBar(View gwNewsOutter, boolean isShowSelfTopBar) {

        final Activity activity = getActivity();
        // Looked up in the activity, so this is the host's toolbar, while selfTopView below comes
        // from the inflated layout.
        final View orignTopView = activity
                .findViewById(R.id.llgenericToolbar);
        final View selfTopView = gwNewsOutter
                .findViewById(R.id.llgenericToolbar);
        View back = selfTopView.findViewById(R.id.game_listview_back);
        View title = selfTopView.findViewById(R.id.title);

        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> monitorArgs = new ArrayList<Object>();
                monitorArgs.add(v);
                MobileDispatcher.monitorListener(monitorArgs,
                        "com/valvalix/gameplugin/fragment/GenericListFragment$2",
                        "onClick", "onClick(Landroid/view/View;)V");
                Action action = new Action();
                action.setType(FragmentFactory.Consts.ACTION_TYPE_DOWNLOAD_MANAGER);
                FragmentFactory.startFragment(getActivity(), action, "");
            }
        });

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<Object> monitorArgs = new ArrayList<Object>();
                monitorArgs.add(v);
                MobileDispatcher.monitorListener(monitorArgs,
                        "com/valvalix/gameplugin/fragment/GenericListFragment$3",
                        "onClick", "onClick(Landroid/view/View;)V");
                activity.finish();
            }
        });

        if (isShowSelfTopBar) {
            if (orignTopView.getVisibility() != View.GONE) {
                orignTopView.setVisibility(View.GONE);
            }

            if (gwNewsOutter.getVisibility() != View.VISIBLE) {
                gwNewsOutter.setVisibility(View.VISIBLE);
            }
        } else {
            if (gwNewsOutter.getVisibility() != View.GONE) {
                gwNewsOutter.setVisibility(View.GONE);
            }

            if (orignTopView.getVisibility() != View.VISIBLE) {
                orignTopView.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Stored before an SD-card permission request so that onResult can repeat the click.
     */
    public static void setClickedDownloadButton(View view) {
        sClickedDownloadButton = view;
    }

    @Override
    public void onResult(boolean hasPermission) {
        if (hasPermission) {
            if (sClickedDownloadButton != null) {
                sClickedDownloadButton.performClick();
            }
        } else {
            Toast.makeText(
                    getActivity(),
                    R.string._permission_sdcard_denied_download_game,
                    Toast.LENGTH_LONG).show();
        }
        sClickedDownloadButton = null;
    }
}
