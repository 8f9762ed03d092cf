/*
 * Shows game groups passed in the launching intent as ViewPager pages, one GameTabFragment per
 * GameTabBean, with a GameTabView strip bound to the pager. The activity title follows the checked
 * tab. initView creates the fragments list and the adapter that wraps it, and initData fills that
 * list from the intent and then notifies the adapter. A static button reference lets a
 * storage-permission result replay the click that requested it.
 */
package com.selnomex.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.colm.MgAgent;
import com.zendarel.yiyue.R;
import com.selnomex.adapter.MyFragmentPagerAdapter;
import com.selnomex.application.SelnomexApplication;
import com.selnomex.bean.GameTabBean;
import com.selnomex.ui.base.BaseLoadingAty;
import com.selnomex.ui.fragment.GameTabFragment;
import com.selnomex.widget.GameTabView;
import com.umeng.analytics.MobclickAgent;
import com.velnerix.dynamicload.BasePluginFragmentActivity;
import com.velnerix.dynamicload.internal.WXIntent;

import java.util.ArrayList;
import java.util.List;

public class GameTabAty extends BaseLoadingAty {

	private static final String KEY_GAME_TAB_LIST = "game_tab_list";
	private static final String KEY_GAME_TAB_INDEX = "game_tab_index";

	private GameTabView gameTabView;
	private ViewPager viewPager;
	private MyFragmentPagerAdapter adapter;

	private ArrayList<GameTabFragment> fragments;
	private ArrayList<GameTabBean> gameTabs;

	private String[] tabs;
	/**
	 * Static, so it is shared by every instance; it holds the view only until
	 * onStoragePermissionsResult clears it.
	 */
	private static View sClickedButton;

	/**
	 * ctx must be a BasePluginFragmentActivity, or the cast throws ClassCastException; index
	 * chooses the page shown first.
	 */
	public static void startGameTabAty(Context ctx, ArrayList<GameTabBean> games, int index) {
		WXIntent i = new WXIntent(SelnomexApplication.getLocaPackageName(), GameTabAty.class);
		i.putExtra(KEY_GAME_TAB_LIST, games);
		i.putExtra(KEY_GAME_TAB_INDEX, index);
		((BasePluginFragmentActivity)ctx).startPluginActivity(i);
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
				MobileDispatcher.monitorListener(list, "com/selnomex/ui/GameTabAty$1", "onCheckedChanged",
						"onCheckedChanged(Landroid/widget/RadioGroup;I)V");
				// checkedId is used as a tab position, so ids outside 0..tabs.length−1 leave the
				// title unchanged; with three tabs, id 2 shows tabs[2].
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
		// The list extra is required, because its size is read right away to size tabs.
		gameTabs = (ArrayList<GameTabBean>) getIntent().getSerializableExtra(KEY_GAME_TAB_LIST);
		tabs = new String[gameTabs.size()];
		fragments.clear();
		int len = gameTabs.size();
		for (int i = 0; i < len; i++) {
			GameTabBean gameTab = gameTabs.get(i);
			tabs[i] = gameTab.name;
			GameTabFragment fragment = GameTabFragment.newInstance(gameTab.games);
			fragments.add(fragment);
		}
		gameTabView.setTabs(tabs);
		// Tab names are set first; the adapter is then told the shared fragments list changed so
		// the pager builds the new pages.
		adapter.notifyDataSetChanged();
		int index = getIntent().getIntExtra(KEY_GAME_TAB_INDEX, 0);
		viewPager.setCurrentItem(index);
		// The limit equals the tab count, so every page stays alive while the user swipes; with 4
		// tabs, the limit is 4.
		viewPager.setOffscreenPageLimit(tabs.length);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(that);
		MgAgent.onResume(that);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(that);
		MgAgent.onPause(that);
	}
	
	public static void setClickedButton(View button) {
		sClickedButton = button;
	}

	@Override
	protected boolean onStoragePermissionsResult(boolean allGranted) {
		// On grant, the stored button is clicked again to resume its action; on denial a toast
		// explains it. The reference is cleared on both paths.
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
