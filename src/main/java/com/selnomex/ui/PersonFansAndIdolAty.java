/*
 * Shows two tabs in a ViewPager, the following list at position 0 and the fans list at position 1,
 * with counts taken from intent extras and shown in the tab titles. initView must run before
 * initData, because initData uses the pager and indicator that initView looks up. While the screen
 * exists, a RelationCountChangeEvent on the EventBus changes the following count and redraws the
 * first tab title. Tab selections are reported to MgAgent, and resume and pause are reported to
 * MobclickAgent.
 */
package com.selnomex.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zendarel.colm.MgAgent;
import com.zendarel.yiyue.R;
import com.selnomex.adapter.MyFragmentPagerAdapter;
import com.selnomex.bean.event.RelationCountChangeEvent;
import com.selnomex.bean.event.base.Event;
import com.selnomex.ui.base.BaseLoadingAty;
import com.selnomex.ui.fragment.PersonFansFragment;
import com.selnomex.ui.fragment.PersonIdolFragment;
import com.selnomex.widget.TopNavigationTabIndicator.TabPageIndicator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 关系列表（关注和粉丝列表）
 */
public class PersonFansAndIdolAty extends BaseLoadingAty {
	/**
	 * Counts from the intent extras. Only attention_num changes afterwards, through relation
	 * events.
	 */
	private int funs_num, attention_num;
	public static final String USER_ID = "userId";
	private ArrayList<Fragment> fragmentsList;
	private ViewPager mPager;
	Fragment personIdolFragment, personFansFragment;
	/**
	 * Intent extra keys read in initData. A missing extra becomes 0.
	 */
	public static final String Relation_Funs_Num = "funs_num";
	public static final String Relation_Attention_Num = "attention_num";
	/**
	 * Which tab opens first: 0 for following, 1 for fans.
	 */
	public static final String CurrentItem = "current_item";
	private TabPageIndicator indicator;
	/**
	 * Titles by tab position, which must match the order of fragmentsList. initData replaces both
	 * with titles that include the counts.
	 */
	private String[] tabTitles = { "关注", "粉丝" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so relation events update the tab only
		// while the screen exists.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(Event event) {
		if (event != null && (event instanceof RelationCountChangeEvent)) {
			// changeNum is a delta, not a total. For example, 10 followed plus a changeNum of -1
			// gives 9. The fans title is left unchanged.
			attention_num += ((RelationCountChangeEvent)event).changeNum;
			// The indicator must already be set up by initView and initData, because it is redrawn
			// from tabTitles.
			tabTitles[0] = getString(R.string.txt_relation_attentions, attention_num);
			indicator.notifyDataSetChanged();
		}
	}

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		// The screen builds its content from local extras, so the base class's empty view is
		// hidden from the start.
		hideEmptyView();
		return that.getLayoutInflater().inflate(
				R.layout.activity_person_fans_idol, null);
	}

	TabPageIndicator.OnTabSelectedListener onTabSelecteListener;
	private void initOnTabReselectedListener() {
		// Reports which tab was chosen to MgAgent. Position 0 is following and 1 is fans, and any
		// other position reports nothing.
		onTabSelecteListener = new TabPageIndicator.OnTabSelectedListener() {
			@Override
			public void onTabSelected(int position) {
				switch (position) {
				case 0:
					MgAgent.onEvent(that, "PersonFansAndIdolAty", "FollowSelected", 8);
					break;
				case 1:
					MgAgent.onEvent(that, "PersonFansAndIdolAty", "FansSelected", 8);
					break;
				}
			}
		};
	}

	@Override
	public void initData() {
		hideLoadingView();
		// With no extra, currentItem is 0 and the following tab opens.
		int currentItem = that.getIntent().getIntExtra(CurrentItem, 0);
		funs_num = that.getIntent().getIntExtra(Relation_Funs_Num, 0);
		attention_num = that.getIntent().getIntExtra(Relation_Attention_Num, 0);
		fragmentsList = new ArrayList<Fragment>();
		personIdolFragment = new PersonIdolFragment();
		personFansFragment = new PersonFansFragment();
		// The order of adding sets the page positions. The following fragment must come first to
		// match tabTitles[0].
		fragmentsList.add(personIdolFragment);
		fragmentsList.add(personFansFragment);
		mPager.setAdapter(new MyFragmentPagerAdapter<Fragment>(
				getSupportFragmentManager(), fragmentsList));
		// The pager is moved first, and then the indicator is moved to the same item, so tab and
		// page agree on open.
		mPager.setCurrentItem(currentItem);
		
		// Titles must be filled before setViewPager, so the indicator shows the counts when it
		// first draws.
		tabTitles[0] = getString(R.string.txt_relation_attentions, attention_num);
		tabTitles[1] = getString(R.string.txt_relation_funs, funs_num);
		indicator.setViewPager(mPager, tabTitles);
		indicator.setCurrentItem(currentItem);

		initOnTabReselectedListener();
		indicator.setOnTabSelectedListener(onTabSelecteListener);
		
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		setTitle("关系");
	}

	@Override
	public void initView() {
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		mPager = (ViewPager) findViewById(R.id.vp_content);
	}

	public void onResume() {
		// MobclickAgent needs onResume and onPause in pairs to measure the time spent on this
		// screen.
		super.onResume();
		MobclickAgent.onResume(that);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(that);
	}
}
