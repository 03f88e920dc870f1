/*
 * Rows of the search history screen: one past keyword per row.
 */
package com.renlavex.readernovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renlavex.readernovel.model.ModelSearchHistory;
import com.renlavex.wxreader.R;

import java.util.List;

/**
 * Shows each ModelSearchHistory as one row holding only its keyword.
 */
public class AdapterSearchHistoryList extends AdapterBaseList<ModelSearchHistory> {

    public AdapterSearchHistoryList(List<ModelSearchHistory> items, Context context) {
        super(items, context);
    }

    @Override
    protected int getLayResId() {
        return R.layout.wx_item_search_history_list;
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View convertView) {
        MyViewHolder h = (MyViewHolder) holder;
        h.tvKeyword = (TextView) convertView.findViewById(R.id.tvKeyword);
    }

    @Override
    protected void setValuesForViews(View convertView, int position) {
        // This cast works because getViewHolder returns a MyViewHolder.
        MyViewHolder h = (MyViewHolder) holder;
        // Only the keyword is read from the item; no other field of ModelSearchHistory reaches the
        // row.
        h.tvKeyword.setText(mItems.get(position).getKeyword());
    }

    /**
     * Keeps the keyword TextView found once in initViews, so rebinding a row only sets its text.
     */
    class MyViewHolder extends ViewHolder {
        TextView tvKeyword;
    }
}
