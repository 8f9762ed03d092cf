/*
 * Shows the same tabbed game pager as GameTabAty, but fetches the tab list from the server. The
 * getUrl, getMethod, getClazz and getParams_2 overrides describe a GET to channels/games parsed as
 * ChannelBeanResponse with no params. initData shows the loading view and calls loadData, and the
 * reply arrives in loadDataSuccess or loadDataError. The start index is read from the intent in
 * onCreate and applied once pages exist.
 */
package com.selnomex.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.selnomex.adapter.MyFragmentPagerAdapter;
import com.selnomex.bean.ChannelBeanResponse;
import com.selnomex.bean.GameTabBean;
import com.selnomex.network.OkParams;
import com.selnomex.network.Url;
import com.selnomex.ui.base.BaseLoadingAty;
import com.selnomex.ui.fragment.GameTabFragment;
import com.selnomex.widget.GameTabView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class GameTabAty1 extends BaseLoadingAty {

	/**
	 * The value is GameTabAty's simple name, not this class's.
	 */
	public static final String TAG = GameTabAty.class.getSimpleName();
	public static final String KEY_GAME_TAB_INDEX = "game_tab_index";

	private GameTabView gameTabView;
	private ViewPager viewPager;
	private MyFragmentPagerAdapter adapter;

	/**
	 * initView replaces this list with a new one, and the adapter holds that replacement, which
	 * loadDataSuccess fills.
	 */
	private ArrayList<GameTabFragment> fragments = new ArrayList<GameTabFragment>();
	private ArrayList<GameTabBean> gameTabs;

	private String[] tabs;
	private int index = 0;
	private static View sClickedButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept in a field because the pages it selects do not exist until the response arrives.
		index = getIntent().getIntExtra(KEY_GAME_TAB_INDEX, 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the static button reference, so a destroyed activity's view is not clicked by a
		// later permission result.
		sClickedButton = null;
	}

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return View.inflate(that, R.layout.activity_game_tab, null);
	}

	@Override
	public void initView() {
		setTitle(R.string._game_tab_title);
		gameTabView = (GameTabView) findViewById(R.id.giv);
		viewPager = (ViewPager) findViewById(R.id.vp);
		// 设置选中监听
		gameTabView.addOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				List<Object> list = new ArrayList<>();
				list.add(group);
				list.add(Integer.valueOf(checkedId));
				MobileDispatcher.monitorListener(list, "com/selnomex/ui/GameTabAty1$1", "onCheckedChanged",
						"onCheckedChanged(Landroid/widget/RadioGroup;I)V");
				if (tabs != null && checkedId >= 0 && checkedId < tabs.length) {
					setTitle(tabs[checkedId]);
				}
			}
		});
		fragments = new ArrayList<GameTabFragment>();
		adapter = new MyFragmentPagerAdapter<GameTabFragment>(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(adapter);
		gameTabView.setViewPager(viewPager);
	}

	@Override
	public void initData() {
		setLoadingView();
		loadData();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(that);
	}

	@Override
	public void onStop() {
		super.onStop();
		// The loading overlay is hidden whenever the screen stops, even if the request has not
		// answered.
		hideLoadingView();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(that);
	}

	@Override
	public String getUrl() {
		return Url.HOSTNAME + "channels/games";
	}

	@Override
	public String getMethod() {
		return "get";
	}

	@Override
	public Class getClazz() {
		return ChannelBeanResponse.class;
	}

	@Override
	public OkParams getParams_2() {
		return null;
	}

	@Override
	public void loadDataSuccess(Object t) {
		super.loadDataSuccess(t);
		// State is reset before parsing, so a failed, empty or null response leaves zero tabs and
		// an empty pager instead of the previous pages.
		gameTabs = null;
		fragments.clear();
		tabs = new String[0];
		ChannelBeanResponse channelBean = (ChannelBeanResponse) t;
		if (channelBean != null && channelBean.isSuccess()) {
			gameTabs = channelBean.data;
			if (gameTabs != null && gameTabs.size() > 0) {
				tabs = new String[gameTabs.size()];
				int i = 0;
				for (GameTabBean gameTabBean : gameTabs) {
					// tabs is sized from the same list, so this bound holds for every item; each
					// name at position i pairs with fragment i.
					if (i < tabs.length) {
						tabs[i++] = gameTabBean.name;
						GameTabFragment gameTabFragment = GameTabFragment.newInstance(gameTabBean.games);
						fragments.add(gameTabFragment);
					}
				}
			}
			hideLoadingView();
		} else {
			hideLoadingView();
		}
		// Runs for success and failure alike. With no tabs, setOffscreenPageLimit(0) is raised by
		// ViewPager to its minimum of 1.
		adapter.notifyDataSetChanged();
		gameTabView.setTabs(tabs);
		viewPager.setCurrentItem(index);
		viewPager.setOffscreenPageLimit(tabs.length);
	}

	@Override
	public void loadDataError(Throwable t) {
		super.loadDataError(t);
		hideLoadingView();
	}
	
	public static void setClickedButton(View button) {
		sClickedButton = button;
	}

	/**
	 * The button is replayed only when every storage permission was granted; the static reference
	 * is cleared on both paths.
	 */
	@Override
	protected boolean onStoragePermissionsResult(boolean allGranted) {
		if (allGranted) {
			if (sClickedButton != null) {
				sClickedButton.performClick();
			}
		} else {
			showToast(R.string._permission_sdcard_denied_download_game);
		}
		sClickedButton = null;
		return true;
	}

}
