/*
 * Shows LiveAuthorLeavingFragment for the author given as a Parcelable UserBean extra. The
 * navigation bar is hidden and the layout's own back view closes the screen. start builds the
 * plugin intent. initData, which onNewIntent also calls, re-reads the extra and finishes the
 * activity when it holds no author.
 */
package com.selnomex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.selnomex.bean.UserBean;
import com.selnomex.ui.base.BaseLoadingAty;
import com.selnomex.ui.fragment.LiveAuthorLeavingFragment;
import com.velnerix.dynamicload.BasePluginFragmentActivity;
import com.velnerix.dynamicload.internal.WXIntent;

import java.util.ArrayList;
import java.util.List;

/**
 * 主播不在线的启动主界面
 */
public class LiveAuthorLeavingActivity extends BaseLoadingAty {
    public static final String FRAGMENT = "FRAGMENT";
    public static final String KEY_AUTHOR = "author";
    /**
     * user must implement Parcelable, or the cast throws ClassCastException.
     */
    public static void start(BasePluginFragmentActivity activity, UserBean user) {
        WXIntent intent = new WXIntent(activity.getPackageName(), LiveAuthorLeavingActivity.class);
        intent.putExtra(KEY_AUTHOR, (Parcelable) user);
        activity.startPluginActivity(intent);
    }

    private UserBean author;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        // Read here so author is already set when initView copies it into the fragment's
        // arguments.
        author = getIntent().getParcelableExtra(KEY_AUTHOR);
        return View.inflate(that, R.layout.activity_live_author_leaving, null);
    }

    @Override
    public void initView() {
        getNavigationBar().setVisibility(View.GONE);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "com/selnomex/ui/LiveAuthorLeavingActivity$1", "onClick",
                        "onClick(Landroid/view/View;)V");
                finish();
            }
        });
        FragmentTransaction t = that.getSupportFragmentManager().beginTransaction();
        LiveAuthorLeavingFragment liveAuthorLeavingFragment = new LiveAuthorLeavingFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_AUTHOR, author);
        liveAuthorLeavingFragment.setArguments(bundle);
        // Tagged FRAGMENT so the fragment can be found by that tag in the fragment manager.
        t.replace(R.id.fl_fragment, liveAuthorLeavingFragment, FRAGMENT);
        t.commit();
    }

    @Override
    public void initData() {
        UserBean user = getIntent().getParcelableExtra(KEY_AUTHOR);
        // The extra is compared by reference, and only a different object replaces author. That
        // updates only this field; the fragment keeps the arguments it was given, and a null
        // author ends the activity unless it is already finishing.
        if (author != user) {
			author = user;
			if (author == null && !isFinishing()) {
				finish();
			}
		}
    }

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initData();
	}

	public void update(boolean isShow) {
	}
}
