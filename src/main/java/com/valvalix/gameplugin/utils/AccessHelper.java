/*
 * Static shortcuts for opening screens: the two game helpers start NewGamesActivity with a
 * Const.TYPE extra that selects the list or the detail view, adding a URL extra for detail. The
 * download-manager helper passes a typed Action to FragmentFactory.
 */
package com.valvalix.gameplugin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valvalix.gameplugin.activity.NewGamesActivity;
import com.valvalix.gameplugin.fragment.FragmentFactory;
import com.valvalix.loginplugin.bean.Action;

public class AccessHelper {
	public static void go2NewGameList(Context context) {
		Intent i = new Intent(context, NewGamesActivity.class);
		i.putExtra(Const.TYPE, Const.TYPE_VALUE_NEWGAME_LIST);
		context.startActivity(i);
	}

	public static void go2NewGameDetail(Context context, String url) {
		Intent i = new Intent(context, NewGamesActivity.class);
		i.putExtra(Const.TYPE, Const.TYPE_VALUE_NEWGAME_DETAIL);
		i.putExtra(Const.URL, url);
		context.startActivity(i);
	}

	public static void go2DownloadManager(Activity context) {
		Action action = new Action();
		action.setType("action_type_download_manager");
		FragmentFactory.startFragment(context, action, "");
	}
}
