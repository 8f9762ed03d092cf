/*
 * Shows a paged guide screen and asks for storage permission when it opens. onCreate sets the
 * layout and gives the ViewPager a GuidePageAdapter bound to this activity, then starts the
 * permission request. The result comes back through onRequestPermissionsResult. Each lifecycle
 * method calls MobileDispatcher.enterActivityLifeCycleMethod before its super call and
 * insertActivityLifeCycleMethod, with the method's name, after its body.
 */
package com.selnomex.ui.guide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.selnomex.util.CommonUnity;
import com.selnomex.util.PermissionUtils;

public class GuideActivity extends FragmentActivity {

	private ViewPager viewpager_guide;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		MobileDispatcher.enterActivityLifeCycleMethod(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_guide);

		viewpager_guide = (ViewPager) findViewById(R.id.viewpager_guide);
		viewpager_guide.setAdapter(new GuidePageAdapter(this));
		// Any Throwable from the check or request is printed and swallowed, so the closing
		// dispatcher call still runs and startup finishes.
		try{
		    PermissionUtils.checkAndRequestStoragePermission(this);
		}catch (Throwable e){
			e.printStackTrace();
		}
		MobileDispatcher.insertActivityLifeCycleMethod(this, false, "onCreate");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
			// storage permission request
			case PermissionUtils.PERMISSION_STORAGE_CODE:
				// A toast appears only when verifyPermissions accepts the results; otherwise
				// nothing is shown.
				if (PermissionUtils.verifyPermissions(grantResults)) {
					CommonUnity.showToast(this, R.string._permission_sdcard_granted);
				}
				break;
			default:
				break;
		}
	}


	@Override
	public void onStart() {
		MobileDispatcher.enterActivityLifeCycleMethod(this);
		super.onStart();
		MobileDispatcher.insertActivityLifeCycleMethod(this, false, "onStart");
	}

	@Override
	public void onStop() {
		MobileDispatcher.enterActivityLifeCycleMethod(this);
		super.onStop();
		MobileDispatcher.insertActivityLifeCycleMethod(this, false,"onStop");
	}
}
