/*
 * Maps an Action's type to a new fragment that carries that Action, and starts GenericActivity
 * with an Action and a title packed into an intent.
 */
package com.valvalix.gameplugin.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valvalix.gameplugin.R;
import com.valvalix.gameplugin.activity.GenericActivity;
import com.valvalix.loginplugin.bean.Action;

public class FragmentFactory {

    private FragmentFactory() {
    }

    /**
     * Type strings matched exactly, and case-sensitively, against Action.getType().
     */
    public static final class Consts {

        public static final String ACTION_TYPE_NEWGAME_LIST = "action_type_new_game_list";

        public static final String ACTION_TYPE_GAME_DETAIL = "gameDetail";

        public static final String ACTION_TYPE_DOWNLOAD_MANAGER = "action_type_download_manager";
    }

    /**
     * Returns a new fragment holding the action through setSerializable, or null for a null
     * action, a null type or any unknown type; equals is called on the constant, so a null type
     * simply matches nothing.
     */
    public static BaseFragment createFragment(Context context, Action action) {
        if (action != null) {
            String type = action.getType();

            if (Consts.ACTION_TYPE_NEWGAME_LIST.equals(type)) {
                GenericListFragment fragment = new GenericListFragment();
                fragment.setSerializable(action);
                return fragment;
            } else if (Consts.ACTION_TYPE_GAME_DETAIL.equals(type)) {
                GameDetailsFragment fragment = new GameDetailsFragment();
                fragment.setSerializable(action);
                return fragment;
            } else if (Consts.ACTION_TYPE_DOWNLOAD_MANAGER.equals(type)) {
                DownloadManagerFragment downloadManagerFragment = new DownloadManagerFragment();
                downloadManagerFragment .setSerializable(action);
                return downloadManagerFragment ;
            }
        }
        return null;
    }

    /**
     * Puts the title and action under the keys EXTRA_TITLE_NAME and EXTRA_ACTION, then starts
     * GenericActivity. The transition override must follow startActivity to apply to that start.
     */
    public static void startFragment(Activity context, Action action,
                                     String title) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_TITLE_NAME", title);
        intent.putExtra("EXTRA_ACTION", action);
        intent.setClass(context, GenericActivity.class);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.fade_in_left,
                R.anim.push_right_out);
    }
}
