/*
 * Reuses ConfirmDialog with a layout that adds a title view, and keeps the title text so it can be
 * set before or after the dialog is created.
 */
package com.selnomex.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zendarel.yiyue.R;

public class ConfirmDialog2 extends ConfirmDialog {

    private TextView		tvTitle = null;
    private String			strTitle = "";

    public ConfirmDialog2(Context context) {
        super(context);
    }

    @Override
    protected View getContentView(){
        // ConfirmDialog.onCreate calls this, so a title stored earlier is applied as soon as
        // tvTitle is found.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.magicsdk_dialog_confirm2, null);
        // Title View
        tvTitle = (TextView)view.findViewById(R.id.tvTitle);
        updateTitle();
        return view;
    }

    public void setTitle(String strTitle){
        this.strTitle = strTitle;
        updateTitle();
    }

    @Override
    public void setTitle(int strId){
        this.strTitle = getContext().getResources().getString(strId);
        updateTitle();
    }

    private void updateTitle(){
        // An empty title leaves the layout's title text in place.
        if (tvTitle != null && !TextUtils.isEmpty(strTitle)){
            tvTitle.setText(strTitle);
        }
    }

}
