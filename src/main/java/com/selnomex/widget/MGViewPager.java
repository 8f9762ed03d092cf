/*
 * A ViewPager that treats any nested ViewPager or HorizontalListView as scrollable, so horizontal
 * drags over them move that child instead of this pager.
 */
package com.selnomex.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class MGViewPager extends ViewPager
{

	public MGViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public MGViewPager(Context context)
	{
		super(context);
	}
	
	
	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y)
	{
		// Excludes this pager itself, which super handles.
		if (v != this && ((v instanceof ViewPager)  || (v instanceof HorizontalListView))) {
			return true;
		}
		return super.canScroll(v, checkV, dx, x, y);
	}

}
