/*
 * Base fragment that puts a RecyclerView with a vertical LinearLayoutManager into the title
 * fragment's content area and adds helpers for an empty-state view. The empty view and its text
 * are looked up by id from the root view the first time they are needed and then cached; initView
 * clears that cache. noNetwork combines a toast and the empty view for the offline case.
 */
package com.selnomex.ui.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.yiyue.R;
import com.selnomex.bean.BaseResponse;
import com.selnomex.util.AndroidUtils;

public class BaseRecyclerViewFragment<T extends BaseResponse> extends BaseTitleFragment<T> {
    protected RecyclerView mRecyclerView;
    
    private TextView tv_empty;
    private View empty;

	@Override
	public View onCreateFragmentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching; BaseTitleFragment.onCreateView puts it inside
		// fragment_content.
		View view = inflater.inflate(R.layout.base_recycler_layout,container,false);
		return view;
	}

	@Override
	public void initView() {
		// getView() is set by now because initView runs from onActivityCreated, after
		// onCreateView.
		mRecyclerView = (RecyclerView) getView().findViewById(R.id.recyclerview);
		mRecyclerView.setBackgroundColor(Color.TRANSPARENT);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		// Clears the cached lookups so they are fetched again from the current root view.
		empty = null;
		tv_empty = null;
	}
	
	/**
	 * When offline, this hides loading, shows a toast and the empty view, and returns true so the
	 * caller can stop; otherwise it returns false with no side effects.
	 */
	protected boolean noNetwork() {
		if (!AndroidUtils.isNetworkAvailable(getActivity())) {
			hideLoadingView();
			Toast.makeText(getActivity(), getActivity().getString(R.string.no_net), Toast.LENGTH_SHORT).show();
			showEmptyView();
			return true;
		}
		return false;
	}
	
	protected void hideEmptyView() {
		if (getEmptyView() != null) {
			getEmptyView().setVisibility(View.GONE);
		}
	}
	
	protected void showEmptyView() {
		if (getEmptyView() != null) {
			getEmptyView().setVisibility(View.VISIBLE);
		}
	}
	
	protected void setEmptyText(CharSequence text) {
        if (getEmptyTextView() != null) {
            getEmptyTextView().setText(text);
        }
    }
	
	protected void setEmptyText(int resId) {
        if (getEmptyTextView() != null) {
            getEmptyTextView().setText(resId);
        }
    }
	
	/**
	 * While getView() is null this returns null and caches nothing, so a later call tries the
	 * lookup again.
	 */
	protected View getEmptyView() {
		if (empty == null) {
			empty = getView() == null ? null : getView().findViewById(R.id.rl_empty);
		}
		return empty;
	}
	
	protected TextView getEmptyTextView() {
		if (tv_empty == null) {
			tv_empty = getView() == null ? null : (TextView) getView().findViewById(R.id.tv_empty);
		}
		return tv_empty;
	}

}
