package cn.emagsoftware.ui.adapterview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the emagsoftware UI framework's GenericAdapter (not served): an adapter over
 * DataHolders; a new row comes from onCreateView, a recycled one is rebound by onUpdateView (only
 * when a holder of the same class built it).
 */
public class GenericAdapter extends BaseAdapter {

    private Context mContext;
    private List<DataHolder> mHolders = new ArrayList<DataHolder>();
    private int mViewTypeCount = 1;
    private final Map<View, Class<?>> mCreators = new WeakHashMap<View, Class<?>>();

    public GenericAdapter(Context context) {
        mContext = context;
    }

    public GenericAdapter(Context context, List<DataHolder> holders) {
        this(context);
        if (holders != null) mHolders.addAll(holders);
    }

    public GenericAdapter(Context context, List<DataHolder> holders, int viewTypeCount) {
        this(context, holders);
        mViewTypeCount = viewTypeCount;
    }

    public void addDataHolders(List<DataHolder> holders) {
        mHolders.addAll(holders);
        notifyDataSetChanged();
    }

    public void setDataHolders(List<DataHolder> holders) {
        mHolders = new ArrayList<DataHolder>(holders);
        notifyDataSetChanged();
    }

    public DataHolder queryDataHolder(int position) {
        return mHolders.get(position);
    }

    @Override
    public int getCount() {
        return mHolders.size();
    }

    @Override
    public Object getItem(int position) {
        return mHolders.get(position).getData();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return mViewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        return mHolders.get(position).getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DataHolder holder = mHolders.get(position);
        if (convertView == null || mCreators.get(convertView) != holder.getClass()) {
            View view = holder.onCreateView(mContext, position, holder.getData());
            mCreators.put(view, holder.getClass());
            return view;
        }
        holder.onUpdateView(mContext, position, convertView, holder.getData());
        return convertView;
    }
}
