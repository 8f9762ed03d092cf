/*
 * Passes its data and image options straight to DataHolder; its view callbacks build and refresh
 * nothing, because onCreateView returns null and onUpdateView has an empty body.
 */
package com.valvalix.gameplugin.bean;

import android.content.Context;
import android.view.View;

import cn.emagsoftware.ui.adapterview.DataHolder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class GameDetailsDataHolder extends DataHolder {


    public GameDetailsDataHolder(Object data, DisplayImageOptions[] displayImageOptions) {
        super(data, displayImageOptions);
    }

    @Override
    public View onCreateView(Context context, int position, Object data) {
        return null;
    }

    @Override
    public void onUpdateView(Context context, int position, View convertView, Object data) {

    }
}
