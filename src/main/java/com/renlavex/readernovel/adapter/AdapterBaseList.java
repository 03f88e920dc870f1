/*
 * Base of the list and grid adapters. A subclass names its row layout (getLayResId), makes its
 * holder (getViewHolder), looks the row's views up into it once (initViews) and fills them for a
 * position (setValuesForViews). While those two hooks run, the field holder is the holder of the
 * row being built or bound, so subclasses cast it to their own holder type. The items live in
 * mItems, the caller's own list, so a caller changes that list and calls notifyDataSetChanged.
 */
package com.renlavex.readernovel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class AdapterBaseList<T> extends BaseAdapter {

    protected List<T> mItems;
    protected Context mContext;
    /**
     * Holder of the row currently being built or bound.
     */
    protected ViewHolder holder;

    public AdapterBaseList(List<T> items, Context context) {
        this.mItems = items;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(getLayResId(), parent, false);
            holder = getViewHolder();
            initViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        setValuesForViews(convertView, position);
        return convertView;
    }

    /**
     * Row layout resource.
     */
    protected abstract int getLayResId();

    /**
     * A new, empty holder for one row.
     */
    protected abstract ViewHolder getViewHolder();

    /**
     * Finds the row's views and keeps them in holder. Called once per row view.
     */
    protected abstract void initViews(View convertView);

    /**
     * Shows the item at position in the row's views (reached through holder).
     */
    protected abstract void setValuesForViews(View convertView, int position);

    /**
     * Base of the subclasses' row holders.
     */
    public static class ViewHolder {
    }
}
