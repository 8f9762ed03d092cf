/*
 * Base for list-row holders that store themselves as their view's tag and refill from a
 * Serializable item.
 */
package com.selnomex.adapter.holder;

import android.view.View;

import java.io.Serializable;

public abstract class ViewHolder {
    
    protected View container;
    
    public ViewHolder(View view){
        this.container = view;
        view.setTag(this);
    }
    
    public abstract void update(Serializable serializableItem);
}
