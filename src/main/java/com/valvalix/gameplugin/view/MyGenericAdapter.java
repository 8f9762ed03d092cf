/*
 * A GenericAdapter subclass that adds nothing; its one constructor passes the context straight to
 * GenericAdapter.
 */
package com.valvalix.gameplugin.view;

import android.content.Context;

import cn.emagsoftware.ui.adapterview.GenericAdapter;

/**
 * The plug-in's GenericAdapter, started empty.
 */
public class MyGenericAdapter extends GenericAdapter {

	public MyGenericAdapter(Context context) {
		super(context);
	}
}
