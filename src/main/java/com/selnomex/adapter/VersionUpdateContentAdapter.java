/*
 * Shows each string of a version update's content as one text row, on top of the two-step view
 * creation in BaseListAdapter. createConvertView inflates the row and tags it with a holder.
 * freshConvertView reads that tag back and sets the text.
 */
package com.selnomex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendarel.yiyue.R;

public class VersionUpdateContentAdapter extends BaseListAdapter<String> {

    public VersionUpdateContentAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    protected View createConvertView(int position, ViewGroup parent) {
        VersionUpdateContentHolder versionContentHolder = new VersionUpdateContentHolder();
        // Inflated with a null parent, so the root layout_ attributes of the item XML are not
        // applied.
        View convertView = View.inflate(ctx, R.layout.item_version_update_content, null);
        versionContentHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
        convertView.setTag(versionContentHolder);
        return convertView;
    }

    @Override
    protected void freshConvertView(int position, View convertView, ViewGroup parent) {
        // The cast depends on createConvertView having tagged the row with this holder type.
        VersionUpdateContentHolder versionContentHolder = (VersionUpdateContentHolder) convertView
                .getTag();
        String item = getItem(position);
        // Joining with "" turns a null item into the text "null".
        versionContentHolder.tv_content.setText(item + "");
    }

    static class VersionUpdateContentHolder {
        TextView tv_content;
    }

}
