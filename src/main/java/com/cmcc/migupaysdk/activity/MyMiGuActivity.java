/*
 * Shows the user's account balances and three tabs of history records: consumption, recharge and
 * gift. onCreate reads the account name, type, URL host and passId from the launching intent,
 * stores the first three in AccountPrefs, and builds one RecordPage per tab. onResume and tab
 * changes reload the balance and the visible tab's records. loadBalance always goes on to
 * loadAccountInfo, whether the balance request succeeds or fails. That second call sets
 * hasPasswordSet and the password-entry label, which decide where a tap on the entry navigates.
 */
package com.cmcc.migupaysdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.cmcc.migupaysdk.record.ConsumeRecordPage;
import com.cmcc.migupaysdk.record.GiftRecordPage;
import com.cmcc.migupaysdk.record.RechargeRecordPage;
import com.cmcc.migupaysdk.record.RecordPage;
import com.cmcc.migupaysdk.widget.PagerSlidingTabStrip;
import com.cmcc.util.AccountLoader;
import com.cmcc.util.AccountPrefs;
import com.cmcc.util.AmountFormatter;
import com.cmcc.util.BalanceLoader;
import com.cmcc.util.ResourceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我的账户余额界面
 * 
 */
@SuppressLint("HandlerLeak")
public class MyMiGuActivity extends BaseActivity {
	/** 消费记录 */
	private ConsumeRecordPage consumeRecordPage;
	/** 充值记录 */
	private RechargeRecordPage rechargeRecordPage;
	/** 赠送记录 */
	private GiftRecordPage giftRecordPage;
	/** 展示赠送余额 */
	private TextView donateMiguText;
	/** 展示充值余额 */
	private TextView chargedMiguText;
	/** 展示总余额 */
	private TextView totalMiguText;
	/** 密码管理入口 */
	TextView keyManageText;
	/** 展示过期数量 */
	private TextView expiredNumText;
	/** 进行充值操作 */
	private Button chargeButton;
	/** 返回 */
	private ImageView backImage;
	/** 上下文 */ 
	Context context;
	/**
	 * Shared by every navigation click handler below; each handler builds a fresh Intent here
	 * before starting the next screen.
	 */
	Intent intent;
	/** 标签式导航栏 */
	private PagerSlidingTabStrip tabStrip;
	/** tab页面容器 */
	ViewPager viewPager;
	/** 显示分辨率 */
	private DisplayMetrics displayMetrics;
	/** tab页面标题 */
	private ArrayList<String> tabTitles;
	/** tab页面数组 */
	ArrayList<RecordPage> tabPages;
	/** 适配viewPage与标签 */
	private TabPagerAdapter pagerAdapter;
	/** 用户名--手机号 */
	String accountName;
	/** 是否已设置支付密码 */
	boolean hasPasswordSet;
	/** tab当前选择位置 */
	int currentPage = 0;
	/** 是否展示过期提醒 */
	boolean canShowExpiredTip = true;
	/** 过期提醒是否已被点击关闭 */
	boolean expiredTipDismissed = false;
	/** 用户账户登录凭证 */
	String passId;
	/** 过期提醒栏 */
	LinearLayout expiredTipLayout;
	/** 总余额 */
	private long totalMigu;
	/** 充值余额 */
	private long chargedMigu;
	/** 赠送余额 */
	private long donatedMigu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		// Every layout, view id, string and color is looked up by name through ResourceUtil, so
		// renaming a resource in XML means changing the matching string here too.
		setContentView(ResourceUtil.getLayoutId(context, "activity_my_migu"));
		// 获取资源文件, 设置界面
		ImageView leftButton = (ImageView) findViewById(ResourceUtil.getId(
				context, "iv_title_back"));
		/** 设置返回键点击响应 */
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click handler first passes the clicked view to
				// MobileDispatcher.monitorListener, together with a class and method signature,
				// and only then does its own work.
				List<Object> list = new ArrayList<>();
				list.add(v);
				MobileDispatcher.monitorListener(list, "com/cmcc/migupaysdk/activity/MyMiGuActivity$1", "onClick",
						"onClick(Landroid/view/View;)V");
				finish();
			}
		});

		TextView title = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_title_name"));
		title.setText(ResourceUtil.getStringId(context, "mymiguactivity"));


		/** 获取界面中的TextView */
		donateMiguText = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_donate_migu"));
		chargedMiguText = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_charged_migu"));
		totalMiguText = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_total_migu"));
		keyManageText = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_key_manage"));
		// 获取过期数量文本
		expiredNumText = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_expired_num"));
		// 获取到点击跳转到过期记录页面界面中的id
		expiredTipLayout = (LinearLayout) findViewById(ResourceUtil.getId(
				context, "ll_tip_expired"));
		// 设置点击事件，实现跳转
		expiredTipLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<>();
				list.add(v);
				MobileDispatcher.monitorListener(list, "com/cmcc/migupaysdk/activity/MyMiGuActivity$2", "onClick",
						"onClick(Landroid/view/View;)V");
				// Setting expiredTipDismissed keeps the tip hidden when loadBalance runs again
				// after a tab scroll, because canShowExpiredTip is already false then. onResume
				// clears the flag, so the tip can show again on the next resume.
				expiredTipDismissed = true;
				expiredTipLayout.setVisibility(View.GONE);
				// Index 2 is the gift record page, given the order in which pages are added to
				// tabPages in onCreate.
				viewPager.setCurrentItem(2);
				tabPages.get(2).loadRecords("20151201000000", formatNow());
			}
		});
		// 获取充值按钮id
		chargeButton = (Button) findViewById(ResourceUtil.getId(context,
				"btn_charge"));
		/** 密码管理点击进行跳转 */

		keyManageText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<>();
				list.add(v);
				MobileDispatcher.monitorListener(list, "com/cmcc/migupaysdk/activity/MyMiGuActivity$3", "onClick",
						"onClick(Landroid/view/View;)V");
				// hasPasswordSet stays false until the loadAccountInfo callback arrives. A tap
				// before then, or after that load fails, takes the set-password branch.
				if (hasPasswordSet) {
					// The account type comes from AccountPrefs, where onCreate stored the intent's
					// accountType (default 1). Types 1 and 3 open the password-change flow; any
					// other type opens the user-center explanation screen with isSetPassword true.
					if (AccountPrefs.getAccountType(context) == 1 || AccountPrefs.getAccountType(context) == 3) {
						// 跳转到验证码修改密码界面
						intent = new Intent(context,
								PasswordManageStepOneActivity.class);
						intent.putExtra("passwordManageType", 1);
						intent.putExtra("passId", passId);
						intent.putExtra("entrance_type", 0);
						startActivity(intent);
					} else {
						// 跳转到用户中心设置密码说明界面
						intent = new Intent(context,
								PasswordByUserCenter.class);
						intent.putExtra("isSetPassword", true);
						startActivity(intent);
					}
				} else {
					// 跳转到设置密码界面
					intent = new Intent(context, PayPasswordManageActivity.class);
					intent.putExtra("entrance_type", 0);
					intent.putExtra("passwordManageType", 2);
					intent.putExtra("passId", passId);
					intent.putExtra("phoneNo", accountName);
					startActivity(intent);
				}
			}

		});
		// 充值按钮的点击事件实现
		chargeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<>();
				list.add(v);
				MobileDispatcher.monitorListener(list, "com/cmcc/migupaysdk/activity/MyMiGuActivity$4", "onClick",
						"onClick(Landroid/view/View;)V");
				intent = new Intent(context, ChargeMiguMoneyActivity.class);
				intent.putExtra("passId", passId);
				intent.putExtra("entrance_type", 0);
				startActivity(intent);
			}
		});
		// 返回
		backImage = (ImageView) findViewById(ResourceUtil.getId(context,
				"iv_title_back"));

		// This looks up the same id as leftButton. setOnClickListener replaces the earlier
		// listener, so this one stays attached; both listeners only finish the activity.
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<>();
				list.add(v);
				MobileDispatcher.monitorListener(list, "com/cmcc/migupaysdk/activity/MyMiGuActivity$5", "onClick",
						"onClick(Landroid/view/View;)V");
				finish();
			}
		});

		tabStrip = (PagerSlidingTabStrip) findViewById(ResourceUtil.getId(
				context, "tabs_budget_details"));
		viewPager = (ViewPager) findViewById(ResourceUtil.getId(context,
				"vp_budget_details"));

		// Titles and pages are matched by index, so title i labels page i. The two lists must be
		// kept in the same order and length.
		tabTitles = new ArrayList<String>();
		tabPages = new ArrayList<RecordPage>();
		tabTitles.add("消费记录");
		tabTitles.add("充值记录");
		tabTitles.add("赠送记录");
		accountName = getIntent().getStringExtra("accountName");

		// Account name, type and URL host go into AccountPrefs before the record pages are built.
		// The pages receive passId directly through their constructors.
		AccountPrefs.setAccountName(context, accountName);
		AccountPrefs.setAccountType(context, getIntent().getIntExtra("accountType", 1));
		AccountPrefs.setUrlHost(context, getIntent().getStringExtra("urlHost"));
		passId = getIntent().getStringExtra("passId");

		consumeRecordPage = new ConsumeRecordPage(context, passId);
		giftRecordPage = new GiftRecordPage(context, passId);
		rechargeRecordPage = new RechargeRecordPage(context, passId);

		tabPages.add(consumeRecordPage);
		tabPages.add(rechargeRecordPage);
		tabPages.add(giftRecordPage);

		pagerAdapter = new TabPagerAdapter(tabPages, tabTitles);
		viewPager.setAdapter(pagerAdapter);
		displayMetrics = getResources().getDisplayMetrics();
		tabStrip.setTabBackground(ResourceUtil.getColorId(context, "main_theme_color"));
		tabStrip.setViewPager(viewPager);
		tabStrip.pageChangeListener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// currentPage is kept so that onResume reloads the tab the user left on. Its
				// default of 0 is the consumption tab.
				currentPage = position;
				// Records are always requested from a fixed start timestamp up to the current
				// time.
				String begin = "20151201000000";
				String end = formatNow();
				tabPages.get(currentPage).loadRecords(begin, end);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// Runs on every scroll-state change, so one swipe can start several balance loads.
				// Clearing canShowExpiredTip leaves the tip's visibility to expiredTipDismissed
				// alone.
				canShowExpiredTip = false;
				loadBalance();
			}
		};
		tabStrip.expandTabs();
		// dp and sp values are converted to pixels for this screen's density, and the cast
		// truncates. For example, 2dp at density 2.0 gives 4 pixels.
		tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics));
		tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2, displayMetrics));
		tabStrip.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 15, displayMetrics));
		tabStrip.hideDivider();
		tabStrip.setIndicatorColor(getResources().getColor(
				ResourceUtil.getColorId(context, "main_theme_color")));
		tabStrip.updateTabStyles();
		tabStrip.setTextColor(getResources().getColor(
				ResourceUtil.getColorId(context, "main_text_color")));
		tabStrip.setSelectedTextColor(getResources().getColor(
				ResourceUtil.getColorId(context, "main_theme_color")));
	}

	/**
	 * Only adds and removes each RecordPage's view. The RecordPage objects themselves stay in the
	 * list for the life of the activity.
	 */
	private final class TabPagerAdapter extends PagerAdapter {
		/** 页面入口 */
		private List<RecordPage> pages;
		/** 页面标签 */
		private List<String> titles;

		/** 构造函数 */
		public TabPagerAdapter(List<RecordPage> pages, List<String> titles) {
			this.pages = pages;
			this.titles = titles;
		}

		/** 获得pages的数量 */
		@Override
		public int getCount() {
			return pages.size();
		}

		/** 判断是否是需要的view */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity comparison works because instantiateItem returns the page view itself as
			// the key object.
			return arg0 == arg1;
		}

		/** 获得每个view的标签 */
		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		/** 销毁每个item的view */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(pages.get(position).getView());
		}

		/** 加载每个view内容 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(pages.get(position).getView());
			return pages.get(position).getView();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only delegates to the superclass. Extras in a new intent are not read, so passId and the
		// account fields keep their onCreate values.
		super.onNewIntent(intent);
	}

	@SuppressLint("SimpleDateFormat")
	static String formatNow() {
		// Produces a 14-digit timestamp (year, month, day, 24-hour hour, minute, second) with no
		// separators, in the default locale and time zone. A new formatter is created on each
		// call.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String currentTimeDateString = sdf.format(new Date(System
				.currentTimeMillis()));
		return currentTimeDateString;
	}

	@Override
	protected void onResume() { 
		super.onResume();
		// Each resume re-enables the expired tip, reloads the balances, and reloads records for
		// the selected tab.
		canShowExpiredTip = true;
		expiredTipDismissed = false;
		loadBalance();
		String begin = "20151201000000";
		String end = formatNow();
		tabPages.get(currentPage).loadRecords(begin, end);
	}

	/**
	 * A new BalanceLoader is created on each call. Its callback stores the three amounts and
	 * writes them into the text views.
	 */
	final void loadBalance() {
		BalanceLoader balanceLoader = new BalanceLoader(context, passId);
		balanceLoader.load(new BalanceLoader.BalanceListener() {
			@Override
			public void onBalanceLoaded(Long totalMigu, Long chargedMigu,
					Long donatedMigu, Long expiredMigu) {
				MyMiGuActivity.this.totalMigu = totalMigu;
				MyMiGuActivity.this.chargedMigu = chargedMigu;
				MyMiGuActivity.this.donatedMigu = donatedMigu;
				chargedMiguText.setText(AmountFormatter
						.format(chargedMigu));
				donateMiguText
						.setText(AmountFormatter.format(donatedMigu));
				totalMiguText.setText(AmountFormatter.format(totalMigu));
				// The tip shows only when the expired amount is non-zero and either flag allows
				// it. After onResume both flags allow it, so it shows. After a scroll with no
				// dismissal, !expiredTipDismissed still allows it. After a dismissal plus a
				// scroll, neither allows it, so it stays hidden.
				if (expiredMigu != 0
						&& (canShowExpiredTip || !expiredTipDismissed)) { 
					expiredTipLayout.setVisibility(View.VISIBLE);
					expiredNumText.setText(getString(ResourceUtil.getStringId(MyMiGuActivity.this.context, 
                    "migusdk_mymigu_tip_expired_head"))
							+ AmountFormatter.format(expiredMigu)
							+ getString(ResourceUtil.getStringId(MyMiGuActivity.this.context, 
                    "migusdk_mymigu_tip_expired_middle")));
				} else {
					expiredTipLayout.setVisibility(View.GONE);
				}

				// Account info is loaded after the balance on both paths, so the password entry
				// refreshes even when the balance request fails.
				loadAccountInfo();
			}

			@Override
			public void onFailure() {
				loadAccountInfo();
			}
		});
	}

	/** 加载账户信息，更新密码管理入口 */
	private void loadAccountInfo() {
		AccountLoader accountLoader = new AccountLoader(
				MyMiGuActivity.this.context, passId);
		accountLoader.load(new AccountLoader.AccountListener() {
			@Override
			public void onFailure() {
				// 账户信息加载失败时不更新界面
			}
			@Override
			public void onAccountLoaded(int accountType, String accountName,
					boolean hasPasswordSet) {

				// The label is chosen in order: "change password" if a password is set, otherwise
				// the no-bound-phone text for account type 2, otherwise "set password".
				MyMiGuActivity.this.hasPasswordSet = hasPasswordSet;
				if (hasPasswordSet) {
					keyManageText.setText(ResourceUtil.getStringId(MyMiGuActivity.this.context, 
                   "passwordmanageactivity_mimazhuye_xiugaimima"));
				} else if (AccountPrefs.getAccountType(MyMiGuActivity.this.context) == 2) {
					keyManageText.setText(ResourceUtil.getStringId(MyMiGuActivity.this.context, 
           			    "no_bind_phone_to_setpassword"));
				} else {
					keyManageText.setText(ResourceUtil.getStringId(MyMiGuActivity.this.context, 
           			       "passwordmanageactivity_mimazhuye_shezhimima"));
				}
			}
		});
	}
}
