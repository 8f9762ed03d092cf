package com.cmcc.migupaysdk.record;

/*
 * Stand-in for the payment SDK's RecordPage: one tab of the migu money records, a list view. The records
 * come from the payment server, which does not exist here, so every list stays empty.
 */

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class RecordPage {
    private final ListView view;
    private final ArrayAdapter<String> adapter;

    public RecordPage(Context context, String passId) {
        view = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        view.setAdapter(adapter);
    }

    public void loadRecords(String begin, String end) {
        adapter.clear();
    }

    public View getView() {
        return view;
    }
}
