/*
 * Rows of the search home (ActivitySearchMain): one channel per row (历史搜索, 热门搜索, 人气好书,
 * 热门标签) with its keys as a grid of chips. A chip of a label channel opens the books with that
 * tag (ActivityTagBooksList); any other chip searches for the key (ActivitySearchResult). The
 * history channel, always row 0, has "更多" opening the full search history. A channel without
 * keys shows nothing.
 */
package com.renlavex.readernovel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlavex.readernovel.activity.ActivitySearchHistory;
import com.renlavex.readernovel.activity.ActivitySearchResult;
import com.renlavex.readernovel.activity.ActivityTagBooksList;
import com.renlavex.readernovel.control.MyGridView;
import com.renlavex.readernovel.model.ModelSearchChannel;
import com.renlavex.wxreader.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterSearchChannelList extends AdapterBaseList<ModelSearchChannel> {

    /**
     * When false a recycled row that already shows the same channel keeps its grid. The screen sets
     * it to true when a channel's keys change in place (the history, on every resume).
     */
    private boolean forceReload;

    public AdapterSearchChannelList(List<ModelSearchChannel> items, Context context) {
        super(items, context);
    }

    @Override
    protected int getLayResId() {
        return R.layout.wx_item_search_channel_list;
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View convertView) {
        MyViewHolder h = (MyViewHolder) holder;
        h.llContent = (LinearLayout) convertView.findViewById(R.id.llContent);
        h.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        h.tvMore = (TextView) convertView.findViewById(R.id.tvMore);
        h.gridView = (MyGridView) convertView.findViewById(R.id.gridView);
    }

    @Override
    protected void setValuesForViews(View convertView, int position) {
        MyViewHolder h = (MyViewHolder) holder;
        final ModelSearchChannel channel = mItems.get(position);
        if (channel.getKeys() == null || channel.getKeys().size() == 0) {
            h.llContent.setVisibility(View.GONE);
            h.gridView.setTag(null);
            return;
        }
        h.llContent.setVisibility(View.VISIBLE);
        h.tvTitle.setText(channel.getTitle());

        if (position == 0) {
            h.tvMore.setVisibility(View.VISIBLE);
            h.tvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, ActivitySearchHistory.class));
                }
            });
        } else {
            h.tvMore.setVisibility(View.GONE);
        }

        if (forceReload || h.gridView.getTag() != channel) {
            h.gridView.setTag(channel);
            // A copy, so the grid keeps its keys while the screen refills the channel's list.
            final List<String> keys = new ArrayList<String>(channel.getKeys());
            h.gridView.setAdapter(new ArrayAdapter<String>(mContext, R.layout.wx_item_search_key_grid, R.id.tvKey, keys));
            h.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (channel.isLabel()) {
                        Intent intent = new Intent(mContext, ActivityTagBooksList.class);
                        intent.putExtra(ActivityTagBooksList.TAG, keys.get(position));
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, ActivitySearchResult.class);
                        intent.putExtra(ActivitySearchResult.KEYWORD, keys.get(position));
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }

    public void setForceReload(boolean forceReload) {
        this.forceReload = forceReload;
    }

    class MyViewHolder extends ViewHolder {
        LinearLayout llContent;
        TextView tvTitle;
        TextView tvMore;
        MyGridView gridView;
    }
}
