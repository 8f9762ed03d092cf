package com.selnomex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's list adapters: holds the rows in arrayList. A subclass makes a row view in
 * createConvertView (once per recycled view) and binds the row's data in freshConvertView (each
 * time the row is shown).
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context ctx;
    protected List<T> arrayList = new ArrayList<T>();

    public BaseListAdapter(Context ctx) {
        this.ctx = ctx;
    }

    public List<T> getList() {
        return arrayList;
    }

    /** Replaces the rows with a copy of datas; null leaves the list empty. */
    public void setDatas(List<T> datas) {
        arrayList = new ArrayList<T>();
        appendData(datas);
    }

    /** Adds datas after the rows already held; null adds nothing. */
    public void appendData(List<T> datas) {
        if (arrayList == null) {
            arrayList = new ArrayList<T>();
        }
        if (datas != null) {
            arrayList.addAll(datas);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        if (arrayList != null) {
            arrayList.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public T getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createConvertView(position, parent);
        }
        freshConvertView(position, convertView, parent);
        return convertView;
    }

    protected abstract View createConvertView(int position, ViewGroup parent);

    protected abstract void freshConvertView(int position, View convertView, ViewGroup parent);
}
