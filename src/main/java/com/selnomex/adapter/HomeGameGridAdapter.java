/*
 * Shows HomeGridBean entries, each an icon and a name, in an AdapterView and starts a plugin
 * activity when one is tapped. setGrids replaces the list and redraws. getView inflates a row or
 * reuses a recycled one through the ViewHolder in its tag. ViewHolder.update loads the icon with
 * Universal Image Loader, hides the spacer for the first entry and sets the click listener. A
 * click turns the entry's action string into a WXIntent through CommandUtils and starts it from
 * the context.
 */
package com.selnomex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.selnomex.bean.HomeGridBean;
import com.selnomex.util.CommandUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velnerix.dynamicload.BasePluginFragmentActivity;
import com.velnerix.dynamicload.internal.WXIntent;

import java.util.ArrayList;
import java.util.List;

public class HomeGameGridAdapter extends BaseAdapter {

    private Context context = null;

    private ArrayList<HomeGridBean> grids = null;

    public HomeGameGridAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return null == grids ? 0 : grids.size();
    }

    @Override
    public HomeGridBean getItem(int position) {
        // Not null-checked; getCount is 0 before setGrids, so no row asks for an item.
        return grids.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder;
        if (null == view) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.home_game_grid_item, null);
            viewHolder = new ViewHolder(view);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.update(getItem(position), position);

        return view;
    }

    public void setGrids(ArrayList<HomeGridBean> grids) {
        // Keeps the caller's list itself, not a copy.
        this.grids = grids;
        notifyDataSetChanged();
    }

    class ViewHolder {
        public View view = null;
        public ImageView img = null;
        public TextView title = null;
        public View viewSpace = null;

        public ViewHolder(View view) {
            this.view = view;
            img = (ImageView) view.findViewById(R.id.ivGrid);
            title = (TextView) view.findViewById(R.id.tvRZT);
            viewSpace = view.findViewById(R.id.viewSpace);

            // The holder stores itself as the tag, which getView reads back for recycled views.
            view.setTag(this);
        }

        public void update(final HomeGridBean bean, int index) {
            // An empty icon skips the load and puts back the layout's default image in place of
            // the previous entry's image of a recycled view.
            if (!TextUtils.isEmpty(bean.icon)) {
                ImageLoader.getInstance().displayImage(bean.icon, img);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(img);
                img.setImageResource(R.drawable.default_logo_small);
            }
            title.setText(bean.name);
            // The first entry hides its spacer with INVISIBLE, which keeps its space in the layout
            // but draws nothing; every later entry shows it.
            if (0 == index) {
                viewSpace.setVisibility(View.INVISIBLE);
            } else {
                viewSpace.setVisibility(View.VISIBLE);
            }

            // The listener is replaced on each bind, so it captures the entry now shown.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View aview) {
                    List<Object> list = new ArrayList<>();
                    list.add(aview);
                    MobileDispatcher.monitorListener(list, "com/selnomex/adapter/HomeGameGridAdapter$ViewHolder$1",
                            "onClick", "onClick(Landroid/view/View;)V");
                    // If parseCommand returns null, the tap does nothing.
                    WXIntent intent = CommandUtils.parseCommand(bean.action);
                    if(intent != null) {
                        // The cast sits inside the try, so a context that is not a
                        // BasePluginFragmentActivity, or any failure while starting, is swallowed
                        // and the tap has no effect.
                        try {
                            ((BasePluginFragmentActivity)context).startPluginActivity(intent);
                        } catch (Throwable e) {
                        }
                    }
                }
            });
        }
    }
}
