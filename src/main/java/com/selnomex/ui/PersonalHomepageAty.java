/*
 * Hosts a single homepage fragment and picks it when the view is initialised. The signed-in user's
 * own id gets the self version, and any other id gets the other-user version. The choice is
 * written back into this activity's intent as flags, before the fragment transaction commits. The
 * base navigation bar is hidden, and resume and pause are reported to MobclickAgent.
 */
package com.selnomex.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zendarel.yiyue.R;
import com.selnomex.base.UserCenter;
import com.selnomex.ui.base.BaseLoadingAty;
import com.selnomex.ui.fragment.PersonalHomepage2Fragment;
import com.selnomex.ui.fragment.PersonalSelfHomepage2Fragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 主播，用户，自己的个人主页
 */
public class PersonalHomepageAty extends BaseLoadingAty {
	public static final String EXTRA_OUT = "out";
	public static final String UserIdFlag = "UserId";
	public static final String IsHideNavFlag = "isHideNav";

	/**
	 * @param user_id
	 *            用户ID
	 */
	public static void startPersonalHomepageAty(Context ctx, String user_id) {
		// Only the user id is passed. Every other flag is set later by initView.
		Intent intent = new Intent(ctx, PersonalHomepageAty.class);
		intent.putExtra(UserIdFlag, user_id);
		ctx.startActivity(intent);
	}

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return that.getLayoutInflater().inflate(R.layout.activity_personalhomepage, null);
	}

	public void initData() {
		// The base class's navigation bar is hidden for every homepage, whichever fragment is
		// shown.
		getNavigationBar().setVisibility(View.GONE);
	}

	public void initView() {
		FragmentManager fm = that.getSupportFragmentManager();
		FragmentTransaction t = fm.beginTransaction();
		Fragment tmpFrag;
		// The self page needs a signed-in user with a non-null id equal to the extra. A missing
		// extra never matches, so it shows the other-user page.
		if (UserCenter.isLogin()
				&& UserCenter.user().user_id != null
				&& UserCenter.user().user_id.equals(getIntent().getStringExtra(
						UserIdFlag))) {
			tmpFrag = new PersonalSelfHomepage2Fragment();
			// Flags go into this activity's own intent, where anything reading getIntent() later
			// can find them.
			this.getIntent().putExtra(IsHideNavFlag, false);
			this.getIntent().putExtra(EXTRA_OUT, true);
		} else {
			tmpFrag = new PersonalHomepage2Fragment();
			this.getIntent().putExtra(IsHideNavFlag, true);
		}
		// replace, not add, so the container holds only the chosen fragment.
		t.replace(R.id.fl_fragment, tmpFrag);
		t.commit();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(that);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(that);
	}
}
