/*
 * Extends the library ViewHolder with the SingleGame bound to a row and a String id; the
 * overridden params and tag methods only forward to the superclass. SingleGameDataHolder builds it
 * from the row's nine views and sets the game whenever it binds a row.
 */
package com.valvalix.gameplugin.bean;

import android.view.View;

import cn.emagsoftware.ui.adapterview.ViewHolder;

public class SingleGameViewHolder extends ViewHolder {
    private SingleGame singleGame;

    private String id;
    public SingleGameViewHolder() {
        super();
    }

    public SingleGameViewHolder(View... params) {
        super(params);
    }

    @Override
    public View[] getParams() {
        return super.getParams();
    }

    @Override
    public Object getTag() {
        return super.getTag();
    }

    @Override
    public void setParams(View... params) {
        super.setParams(params);
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
    }

    public SingleGame getSingleGame() {
        return singleGame;
    }

    public void setSingleGame(SingleGame singleGame) {
        this.singleGame = singleGame;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
