/*
 * Binds player rows with avatar, VIP flag, nickname, city and signature, and opens the player's
 * home page when the avatar is tapped. The top flag, set from outside through setTop, switches
 * nicknames to a numbered ranking based on row position.
 */
package com.renlavex.wxreader.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavex.readernovel.adapter.AdapterBaseList;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.activity.ActivityPlayerHomePage;
import com.renlavex.wxreader.model.ModelPlayer;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.List;

public class AdapterPlayerList extends AdapterBaseList<ModelPlayer> {

    /**
     * When true, names are prefixed with their 1-based rank. Changing it affects only rows bound
     * afterwards.
     */
    private boolean top = false;// 是否有排名

    public AdapterPlayerList(List<ModelPlayer> items, Context context) {
        super(items, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder holder = (MyViewHolder) this.holder;

        holder.ivHeader = (ImageView) view.findViewById(R.id.ivHeader);
        holder.ivUserFlag = (ImageView) view.findViewById(R.id.ivUserFlag);
        holder.tvNickName = (TextView) view.findViewById(R.id.tvNickName);
        holder.tvCity = (TextView) view.findViewById(R.id.tvCity);
        holder.tvSign = (TextView) view.findViewById(R.id.tvSign);
    }

    @Override
    protected void setValuesForViews(View view, final int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        final ModelPlayer player = mItems.get(position);
        MethodsUtil.setImageViewImageRound(player.getHeaderUrl(),
                holder.ivHeader);

        BusinessUtil.setUserFlagView(0, player.isVip(), holder.ivUserFlag);

        if (player.isVip())
            holder.tvNickName.setTextColor(Color.parseColor("#eb3d00"));
        else
            holder.tvNickName.setTextColor(Color.parseColor("#444444"));

        // The rank is position plus one, so the row at position 0 reads "1. " followed by the
        // name.
        if (top)
            holder.tvNickName.setText((position + 1) + ". "
                    + player.getNickName());
        else
            holder.tvNickName.setText("" + player.getNickName());
        // Only sex 0 gets the male icon; every other value gets the female icon.
        if (player.getSex() == 0) {
            holder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.wx_icon_male, 0);
        } else {
            holder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.wx_icon_female, 0);
        }
        // Commas are removed from the city and brackets added, so "A,B" shows as "[AB]". A null or
        // empty city hides the view.
        if (player.getUserCity() != null && player.getUserCity().length() > 0) {
            holder.tvCity.setVisibility(View.VISIBLE);
            holder.tvCity
                    .setText("["
                            + player.getUserCity().replace(",", "") + "]");
        } else {
            holder.tvCity.setVisibility(View.GONE);
        }
        // A null or empty signature is replaced by fixed placeholder text.
        if (player.getSignature() == null || player.getSignature().length() == 0) {
            holder.tvSign.setText("TA还什么都没有说!");
        } else {
            holder.tvSign.setText("" + player.getSignature());
        }

        holder.ivHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires the adapter's context to be an ActivityFrame. The player is passed as
                // the "player" extra, so ModelPlayer must be Serializable or Parcelable.
                ActivityFrame context = (ActivityFrame) mContext;
                Intent intent = new Intent(context, ActivityPlayerHomePage.class);
                intent.putExtra("player", player);
                context.startActivity(intent);
            }
        });

    }

    @Override
    protected int getLayResId() {
        return R.layout.wx_item_player_list;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    class MyViewHolder extends ViewHolder {
        private ImageView ivHeader;
        private ImageView ivUserFlag;
        private TextView tvNickName;
        private TextView tvCity;
        private TextView tvSign;
    }

}
