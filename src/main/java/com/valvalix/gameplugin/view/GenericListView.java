/*
 * A ListView that keeps one scroll listener, mHelper, for callers to fetch and install. Each
 * onScroll it receives goes unchanged to BaseTaskPageLoader.onScroll, and scroll-state changes are
 * ignored.
 */
package com.valvalix.gameplugin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.emagsoftware.ui.BaseTaskPageLoader;

/**
 * The plug-in's list; its helper passes scrolling on to the page loading bound to it
 * (BaseTaskPageLoader.bindPageLoading).
 */
public class GenericListView extends ListView {

	/**
	 * Built once per view; every getHelper call returns this same instance.
	 */
	private final AbsListView.OnScrollListener mHelper = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			BaseTaskPageLoader.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	};

	public GenericListView(Context context) {
		super(context);
	}

	public GenericListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Neither constructor installs the helper, so it acts only after a caller passes it to
	 * setOnScrollListener.
	 */
	public AbsListView.OnScrollListener getHelper() {
		return mHelper;
	}
}
