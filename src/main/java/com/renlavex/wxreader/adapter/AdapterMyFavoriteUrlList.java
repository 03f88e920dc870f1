/*
 * Binds favourite URL rows. Type 1 entries show only their content text. Other entries show the
 * title, tags, link, public/private state, praise count and read count. The holder fields are
 * filled in initViews and read in setValuesForViews.
 */
package com.renlavex.wxreader.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renlavex.readernovel.adapter.AdapterBaseList;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.model.ModelFaviriteUrl;

import java.util.List;

public class AdapterMyFavoriteUrlList extends AdapterBaseList<ModelFaviriteUrl> {

    public AdapterMyFavoriteUrlList(List<ModelFaviriteUrl> items,
                                    Context context) {
        super(items, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.tvPraiseCount = (TextView) view.findViewById(R.id.tvPraiseCount);
        holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        holder.tvTags = (TextView) view.findViewById(R.id.tvTags);
        holder.tvUrl = (TextView) view.findViewById(R.id.tvUrl);
        holder.tvPraiseCount = (TextView) view.findViewById(R.id.tvPraiseCount);
        holder.tvOpen = (TextView) view.findViewById(R.id.tvOpen);
        holder.tvReadCount = (TextView) view.findViewById(R.id.tvReadCount);
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        ModelFaviriteUrl url = mItems.get(position);
        // Type 1 hides every field except the title. tvOpen is set to INVISIBLE rather than GONE,
        // so it still takes up its space in the layout.
        if (url.getType() == 1) {
            holder.tvPraiseCount.setVisibility(View.GONE);
            holder.tvReadCount.setVisibility(View.GONE);
            holder.tvTags.setVisibility(View.GONE);
            holder.tvUrl.setVisibility(View.GONE);
            holder.tvOpen.setVisibility(View.INVISIBLE);
            holder.tvTitle.setText("" + url.getContent());
            return;
        }
        // Visibility is restored here because a recycled row may last have shown a type 1 entry.
        holder.tvPraiseCount.setVisibility(View.VISIBLE);
        holder.tvReadCount.setVisibility(View.VISIBLE);
        holder.tvTags.setVisibility(View.VISIBLE);
        holder.tvUrl.setVisibility(View.VISIBLE);
        holder.tvOpen.setVisibility(View.VISIBLE);
        // Only the value 1 means public; any other value shows the not-public label.
        if (url.getOpen() == 1) {
            holder.tvOpen.setText("公开");
        } else {
            holder.tvOpen.setText("不公开");
        }

        holder.tvPraiseCount.setText("" + url.getPraiseCount());

        // Counts of 10000 and up are shown in units of ten thousand with one decimal: 12345 gives
        // 1.2345 and prints as 1.2 followed by the unit, while 9999 prints as is. String.format
        // uses the default locale, which decides the decimal separator.
        if (url.getReadCount() >= 10000) {
            holder.tvReadCount.setText(String.format("%.1f万",
                    ((double) url.getReadCount() / (double) 10000)));
        } else {
            holder.tvReadCount.setText("" + url.getReadCount());
        }
        holder.tvTitle.setText("" + url.getTitle());

        holder.tvTags.setText("标签: " + url.getTags());
        holder.tvUrl.setText("链接: " + url.getUrl());
    }

    @Override
    protected int getLayResId() {
        return R.layout.wx_item_my_favorite_url_list;
    }

    public class MyViewHolder extends ViewHolder {
        TextView tvTitle;
        TextView tvTags;
        TextView tvUrl;
        TextView tvPraiseCount;
        TextView tvOpen;
        TextView tvReadCount;
    }
}
