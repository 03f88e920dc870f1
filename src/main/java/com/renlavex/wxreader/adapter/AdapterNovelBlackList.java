/*
 * Binds blacklist rows that show each entry's nickname and device identifier, with fallback text
 * when either is missing.
 */
package com.renlavex.wxreader.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renlavex.readernovel.adapter.AdapterBaseList;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.model.ModelNovelBlackList;

import java.util.List;

public class AdapterNovelBlackList extends AdapterBaseList<ModelNovelBlackList> {

    public AdapterNovelBlackList(List<ModelNovelBlackList> items,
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
        holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        holder.tvDeviceId = (TextView) view.findViewById(R.id.tvDeviceId);
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        ModelNovelBlackList black = mItems.get(position);
        // A null nickname shows the not-logged-in label instead. An empty nickname still gets the
        // prefix, followed by nothing.
        if (black.getNickName() != null) {
            holder.tvTitle.setText("昵称:" + black.getNickName());
        } else {
            holder.tvTitle.setText("未登录用户");
        }
        // A null device id shows the prefix with a placeholder, so this line is filled on every
        // bind.
        if (black.getDeviceId() != null) {
            holder.tvDeviceId.setText("手机标识:" + black.getDeviceId());
        } else {
            holder.tvDeviceId.setText("手机标识:无");
        }
    }

    @Override
    protected int getLayResId() {
        return R.layout.wx_item_novel_black_list;
    }

    class MyViewHolder extends ViewHolder {
        TextView tvTitle;
        TextView tvDeviceId;
    }

}
