package cn.emagsoftware.ui.adapterview;

import android.view.View;

/** Stand-in for the emagsoftware UI framework's ViewHolder (not served): a row's views and a tag. */
public class ViewHolder {

    private View[] mParams;
    private Object mTag;

    public ViewHolder() {
    }

    public ViewHolder(View... params) {
        mParams = params;
    }

    public View[] getParams() {
        return mParams;
    }

    public void setParams(View... params) {
        mParams = params;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }
}
