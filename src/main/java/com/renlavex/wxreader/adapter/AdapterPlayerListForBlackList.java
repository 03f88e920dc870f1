/*
 * Binds player search results on the blacklist screen. Each row shows the player's avatar, VIP
 * state, name, city and signature, plus either an add button or a state label. Whether a player is
 * already blacklisted is read from GlobalManager every time the row is bound. Tapping the button
 * passes the player's id to the hosting ActivitySearchPlayerForBlackList.
 */
package com.renlavex.wxreader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavex.readernovel.adapter.AdapterBaseList;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivitySearchPlayerForBlackList;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.model.ModelPlayer;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.List;

public class AdapterPlayerListForBlackList extends AdapterBaseList<ModelPlayer> {

    public AdapterPlayerListForBlackList(List<ModelPlayer> items,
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

        holder.ivHeader = (ImageView) view.findViewById(R.id.ivHeader);
        holder.ivUserFlag = (ImageView) view.findViewById(R.id.ivUserFlag);
        holder.tvNickName = (TextView) view.findViewById(R.id.tvNickName);
        holder.tvCity = (TextView) view.findViewById(R.id.tvCity);
        holder.tvSign = (TextView) view.findViewById(R.id.tvSign);
        holder.tvState = (TextView) view.findViewById(R.id.tvState);
        holder.btnVite = (Button) view.findViewById(R.id.btnVite);
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        final ModelPlayer player = mItems.get(position);
        MethodsUtil.setImageViewImageRound(player.getHeaderUrl(), holder.ivHeader);
        // The VIP value drives both the flag view and the name colour: VIP names get a highlight
        // colour and the rest are grey.
        BusinessUtil.setUserFlagView(0, player.isVip(), holder.ivUserFlag);
        if (player.isVip()) {
            holder.tvNickName.setTextColor(Color.parseColor("#eb3d00"));
        } else {
            holder.tvNickName.setTextColor(Color.parseColor("#444444"));
        }
        holder.tvNickName.setText("" + player.getNickName());
        // Only sex 0 gets the male icon; any other value gets the female icon.
        if (player.getSex() == 0) {
            holder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.wx_icon_male, 0);
        } else {
            holder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.wx_icon_female, 0);
        }
        // Commas are removed from the city and brackets added. A null or empty city hides the view
        // so no empty brackets appear.
        if (player.getUserCity() != null && player.getUserCity().length() > 0) {
            holder.tvCity.setVisibility(View.VISIBLE);
            holder.tvCity
                    .setText("["
                            + player.getUserCity().replace(",", "") + "]");
        } else {
            holder.tvCity.setVisibility(View.GONE);
        }
        // A null or empty signature is replaced by fixed placeholder text.
        if (player.getSignature() == null
                || player.getSignature().length() == 0) {
            holder.tvSign.setText("TA还什么都没有说!");
        } else {
            holder.tvSign.setText("" + player.getSignature());
        }

        // The click goes back to the hosting activity, so the adapter must be built with an
        // ActivitySearchPlayerForBlackList context or the tap throws ClassCastException. The final
        // player is captured so the tap adds the player currently shown in this row.
        holder.btnVite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivitySearchPlayerForBlackList) mContext).startAddToBlackList(player.getId());
            }
        });
        // Exactly one of the button and the state label is visible. Both are set on every bind so
        // a recycled row shows the right one. After the blacklist changes, a row updates only when
        // it is bound again.
        if (GlobalManager.getInstance().isInBlackList(player.getId())) {
            holder.btnVite.setVisibility(View.GONE);
            holder.tvState.setVisibility(View.VISIBLE);
        } else {
            holder.btnVite.setVisibility(View.VISIBLE);
            holder.tvState.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayResId() {
        return R.layout.wx_item_player_list_for_blacklist;
    }

    class MyViewHolder extends ViewHolder {
        private ImageView ivHeader;
        private ImageView ivUserFlag;
        private TextView tvNickName;
        private TextView tvCity;
        private TextView tvSign;
        private Button btnVite;
        private TextView tvState;
    }

}
