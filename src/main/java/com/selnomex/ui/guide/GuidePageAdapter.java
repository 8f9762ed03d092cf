/*
 * Shows one guide page per entry of PAGE_TEXTS in a ViewPager. Each page is a freshly inflated
 * layout whose view object is also the key the pager keeps. Only the last page shows the enter
 * button, and its click leaves the guide for HomeAty.
 */
package com.selnomex.ui.guide;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.selnomex.ui.HomeAty;

import java.util.ArrayList;
import java.util.List;

/**
 * The first-run guide pages. The last page's button opens HomeAty and closes the guide.
 */
public class GuidePageAdapter extends PagerAdapter implements View.OnClickListener {

	private static final String[] PAGE_TEXTS = {"精彩游戏视频，随时看", "关注玩家，动态不错过", "游戏直播，边看边玩"};
	private final FragmentActivity activity;

	public GuidePageAdapter(FragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return PAGE_TEXTS.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = View.inflate(activity, R.layout.layout_guide, null);
		((TextView) page.findViewById(R.id.tv_guide)).setText(PAGE_TEXTS[position]);
		View enter = page.findViewById(R.id.btn_guide_enter);
		// With three texts, only position 2 shows the button; the other pages hide it without
		// leaving empty space.
		enter.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);
		enter.setOnClickListener(this);
		// The page is added to the pager and returned as its key, so isViewFromObject compares by
		// identity and destroyItem removes this same view.
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void onClick(View v) {
		List<Object> list = new ArrayList<>();
		list.add(v);
		MobileDispatcher.monitorListener(list, "com/selnomex/ui/guide/GuidePageAdapter", "onClick",
				"onClick(Landroid/view/View;)V");
		activity.startActivity(new Intent(activity, HomeAty.class));
		// Finishing the hosting activity keeps the back key from returning to the guide.
		activity.finish();
	}
}
