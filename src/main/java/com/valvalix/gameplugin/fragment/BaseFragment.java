package com.valvalix.gameplugin.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvalix.gameplugin.R;
import com.valvalix.loginplugin.bean.Action;

import java.io.Serializable;

/**
 * Base of the plug-in's content fragments: keeps the Action it was created for in its arguments,
 * builds the loading, empty and failed views, and may take the back key first.
 */
public class BaseFragment extends Fragment {

	private static final String ARG_SERIALIZABLE = "serializable";

	public void setSerializable(Serializable serializable) {
		Bundle args = getArguments() == null ? new Bundle() : getArguments();
		args.putSerializable(ARG_SERIALIZABLE, serializable);
		setArguments(args);
	}

	public Serializable getSerializable() {
		return getArguments() == null ? null : getArguments().getSerializable(ARG_SERIALIZABLE);
	}

	protected View createLoadingView() {
		return new ProgressBar(getActivity());
	}

	protected View createEmptyView() {
		TextView text = new TextView(getActivity());
		text.setText(R.string.generic_empty);
		return text;
	}

	protected View createFailedView() {
		TextView text = new TextView(getActivity());
		text.setText(R.string.load_failt);
		return text;
	}

	public boolean isNeedHandleKeyEvent() {
		return false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public void startFragment(Action action, String title) {
		FragmentFactory.startFragment(getActivity(), action, title);
	}
}
