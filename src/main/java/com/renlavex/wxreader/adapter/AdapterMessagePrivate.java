/*
 * Binds private message rows in a list. initViews stores the row's views in a MyViewHolder, and
 * setValuesForViews fills them from the ModelMessagePrivate at the given position. Both methods
 * reach the holder through the base class's holder field and the items through mItems, so the cast
 * relies on getViewHolder returning a MyViewHolder. The message type picks the label and the
 * prefix for the quoted source text. The sender's VIP flag, sex and city style the name line, and
 * two click listeners open a reply screen or request the sender's profile.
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
import com.renlavex.wxreader.activity.ActivityReplyMessage;
import com.renlavex.wxreader.model.ModelMessagePrivate;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.List;

public class AdapterMessagePrivate extends AdapterBaseList<ModelMessagePrivate> {

    public AdapterMessagePrivate(List<ModelMessagePrivate> items, Context context) {
        super(items, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.tvType = (TextView) view.findViewById(R.id.tvType);
        holder.tvReply = (TextView) view.findViewById(R.id.tvReply);
        holder.tvTime = (TextView) view.findViewById(R.id.tvPublishTime);
        holder.ivHead = (ImageView) view.findViewById(R.id.ivHead);
        holder.ivUserFlag = (ImageView) view.findViewById(R.id.ivUserFlag);
        holder.tvSourceContent = (TextView) view.findViewById(R.id.tvSourceContent);
        holder.tvContent = (TextView) view.findViewById(R.id.tvContent);
        holder.tvDevice = (TextView) view.findViewById(R.id.tvDevice);
        holder.tvCity = (TextView) view.findViewById(R.id.tvCity);
        // Caps the name line at the screen width minus 120 times the screen density, leaving room
        // for what sits beside it. For example, a width of 1080 with density 3.0 gives 1080 - 360
        // = 720 pixels.
        holder.tvDevice.setMaxWidth((int) (MethodsUtil.getScreenWidth() - (MethodsUtil.getScreenDensity() * 120)));
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        final ModelMessagePrivate msg = mItems.get(position);
        // Type 0 quotes the source with a book-title prefix. Types 1 to 3 all quote it as the
        // user's own words and differ only in the type label.
        if (msg.getType() == 0) {
            holder.tvType.setText("书评");
            holder.tvSourceContent.setText("书名:" + msg.getSourceContent());
        } else if (msg.getType() == 1) {
            holder.tvType.setText("书评回复");
            holder.tvSourceContent.setText("我说:" + msg.getSourceContent());
        } else if (msg.getType() == 2) {
            holder.tvType.setText("动态回复");
            holder.tvSourceContent.setText("我说:" + msg.getSourceContent());
        } else if (msg.getType() == 3) {
            holder.tvType.setText("圈子动态回复");
            holder.tvSourceContent.setText("我说:" + msg.getSourceContent());
        }
        MethodsUtil.setImageViewImageRound(msg.getHeadUrl(), holder.ivHead);
        holder.tvContent.setText("TA说:" + msg.getContent());
        // The same VIP value drives both the flag view and the name colour below: VIP names get a
        // highlight colour and the rest are grey.
        BusinessUtil.setUserFlagView(mItems.get(position).getUserIsSigned(), mItems.get(position).isUserIsVip(), holder.ivUserFlag);
        if (mItems.get(position).isUserIsVip())
            holder.tvDevice.setTextColor(Color.parseColor("#eb3d00"));
        else
            holder.tvDevice.setTextColor(Color.parseColor("#888888"));
        // The sender's nickname is shown in tvDevice, whose width was capped in initViews.
        holder.tvDevice.setText("" + mItems.get(position).getNickName());
        // Sex 0 and 1 put a male or female icon to the right of the name. Any other value clears
        // the drawable, so a recycled row keeps no icon from the previous message.
        if (msg.getUserSex() == 0) {
            holder.tvDevice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wx_icon_male, 0);
        } else if (msg.getUserSex() == 1) {
            holder.tvDevice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wx_icon_female, 0);
        } else {
            holder.tvDevice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // A city is shown with its commas removed and wrapped in brackets, so "A,B" becomes
        // "[AB]". A null or empty city hides the view entirely.
        if (msg.getUserCity() != null && msg.getUserCity().length() > 0) {
            holder.tvCity.setVisibility(View.VISIBLE);
            holder.tvCity.setText("[" + msg.getUserCity().replace(",", "") + "]");
        } else {
            holder.tvCity.setVisibility(View.GONE);
        }
        holder.tvTime.setText(MethodsUtil.formatTimeToString(msg.getCreateTime()));
        // Listeners are attached again on every bind, so a recycled row always acts on the message
        // it now shows. The message goes to the reply screen as the "message" extra, which
        // requires ModelMessagePrivate to be Serializable or Parcelable.
        holder.tvReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ActivityReplyMessage.class);
                intent.putExtra("message", msg);
                mContext.startActivity(intent);
            }
        });
        holder.ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires the adapter's context to be an ActivityFrame; any other context throws
                // ClassCastException when the avatar is tapped.
                BusinessUtil.requestPlayerInfo((ActivityFrame)mContext, msg.getFromUserId());
            }
        });
    }

    @Override
    protected int getLayResId() {
        return R.layout.wx_item_message_private_list;
    }

    /**
     * Holds the row views that initViews looks up, for setValuesForViews to fill.
     */
    class MyViewHolder extends ViewHolder {
        TextView tvType;
        TextView tvReply;
        TextView tvTime;
        TextView tvSourceContent;
        TextView tvDevice;
        TextView tvCity;
        TextView tvContent;
        ImageView ivHead;
        private ImageView ivUserFlag;
    }
}
