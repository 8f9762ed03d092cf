/*
 * Builds and rebinds the header row that separates downloading and finished tasks in the download
 * manager list. onCreateView inflates the header, attaches the clear listener, stores the title
 * and clear views in a ViewHolder tag, and then calls onUpdateView. onUpdateView reads the views
 * back from the tag and sets the title from the group's count. Clicking clear asks the
 * DownloadManagerFragment for finished download ids, removes those tasks through DownloadManager
 * and reloads the fragment.
 */
package com.valvalix.gameplugin.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.emagsoftware.ui.adapterview.DataHolder;
import cn.emagsoftware.ui.adapterview.ViewHolder;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.valvalix.gameplugin.R;
import com.valvalix.gameplugin.fragment.BaseFragment;
import com.valvalix.gameplugin.fragment.DownloadManagerFragment;
import com.zendarel.youplay.download.DownloadManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class DownloadManagerGroupDataHolder extends DataHolder {
    private TextView       groupTitle;
    private TextView    groupClear;
    /**
     * Null unless the constructor got a DownloadManagerFragment; clearing and refresh do nothing
     * while it is null.
     */
    private DownloadManagerFragment mFragment;

    public DownloadManagerGroupDataHolder(Object data, BaseFragment fragment) {
        super(data);
        if (fragment instanceof  DownloadManagerFragment) {
            mFragment = (DownloadManagerFragment) fragment;
        } else {
            mFragment = null;
        }
    }


    /**
     * This constructor is private and never sets mFragment, so a holder made this way cannot clear
     * records.
     */
    private DownloadManagerGroupDataHolder(Object data, DisplayImageOptions... options) {
        super(data, options);
    }

    @Override
    public View onCreateView(final Context context, int position, Object data) {
        RelativeLayout groupLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.downloadmanger_list_item_group, null);
        groupTitle = (TextView) groupLayout.findViewById(R.id.download_group_title);
        groupClear = (TextView) groupLayout.findViewById(R.id.download_group_clear);
        groupClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "com/valvalix/gameplugin/bean/DownloadManagerGroupDataHolder$1",
                        "onClick", "onClick(Landroid/view/View;)V");
                removeFinishedRecords(context);
            }
        });

        groupLayout.setTag(new ViewHolder(groupTitle, groupClear));
        // Binding through onUpdateView keeps the first display and recycled display on one code
        // path.
        onUpdateView(context, position, groupLayout, data);
        return groupLayout;
    }

    /**
     * Sets the title and the clear button from the group, on a new header or a recycled one.
     */
    @Override
    public void onUpdateView(Context context, int position, View view, Object o) {
        // These casts assume the view came from onCreateView: the tag must be a ViewHolder with
        // the title at index 0 and the clear view at index 1, and o must be a
        // DownloadManagerGroup.
        View[] views = ((ViewHolder) view.getTag()).getParams();
        groupTitle = (TextView) views[0];
        groupClear = (TextView) views[1];
        DownloadManagerGroup group = (DownloadManagerGroup) o;
        int num = group.number;
        // A type value other than the two constants leaves the title and clear button as they are.
        switch (group.type) {
            case DownloadManagerGroup.GROUP_DOWNLOADING:
                groupClear.setVisibility(View.INVISIBLE);
                // The count is passed as the format argument of the string resource.
                groupTitle.setText(context.getString(R.string.downloadmanager_downloading, num));
                break;

            case DownloadManagerGroup.GROUP_FINISH:
                groupTitle.setText(context.getString(R.string.downloadmanager_finished, num));
                groupClear.setVisibility(View.VISIBLE);
                groupClear.setText(R.string.clear_history_records);
                break;
        }
    }

    private void removeFinishedRecords(Context c) {
        if (mFragment != null) {
            String[] ids = mFragment.getDownloadFinishedIds();
            // With null or no finished ids the method returns before refresh, so a clear click
            // with nothing to remove does not reload the list.
            if (ids != null && ids.length > 0) {
                DownloadManager.Default(c).removeDownloadTaskByDownloadIds(ids);
            } else {
                return;
            }

            refresh();
        }
    }

    public void refresh() {
        if (mFragment != null) {
            mFragment.reloadDatas();
        }
    }
}
