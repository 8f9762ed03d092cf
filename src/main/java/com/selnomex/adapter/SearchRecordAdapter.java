package com.selnomex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnomex.ui.SearchAty;
import com.zendarel.yiyue.R;

import java.util.List;

/**
 * The search history of SearchAty, newest first. The delete mark of a row takes the keyword out of
 * the list shown and out of the stored history (SearchAty.delRecord).
 */
public class SearchRecordAdapter extends BaseListAdapter<String> {

    public SearchRecordAdapter(Context ctx, List<String> records) {
        super(ctx);
        // The screen's own list, so the screen sees what is deleted here.
        arrayList = records;
    }

    @Override
    protected View createConvertView(int position, ViewGroup parent) {
        return View.inflate(ctx, R.layout.search_record_layout, null);
    }

    @Override
    protected void freshConvertView(int position, View convertView, ViewGroup parent) {
        final String record = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_search_record)).setText(record);
        convertView.findViewById(R.id.iv_search_record_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                arrayList.remove(record);
                notifyDataSetChanged();
                if (ctx instanceof SearchAty) {
                    ((SearchAty) ctx).delRecord(record);
                }
            }
        });
    }
}
