package cn.emagsoftware.ui.adapterview;

import android.content.Context;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Stand-in for the emagsoftware UI framework's DataHolder (not served): one adapter row's data,
 * its image options, and how to build (onCreateView) or rebind (onUpdateView) its view.
 */
public abstract class DataHolder {

    private Object mData;
    private DisplayImageOptions[] mOptions;

    public DataHolder(Object data, DisplayImageOptions... options) {
        mData = data;
        mOptions = options;
    }

    public Object getData() {
        return mData;
    }

    public DisplayImageOptions[] getDisplayImageOptions() {
        return mOptions;
    }

    /** The view type of this row (GenericAdapter.getItemViewType). */
    public int getType() {
        return 0;
    }

    public abstract View onCreateView(Context context, int position, Object data);

    public abstract void onUpdateView(Context context, int position, View view, Object data);
}
