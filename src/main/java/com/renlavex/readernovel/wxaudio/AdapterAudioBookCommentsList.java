/*
 * Binds audio book comments into list rows through AdapterBaseList's holder pattern. getViewHolder
 * supplies a MyViewHolder, initViews looks the row views up into it, and setValuesForViews fills
 * them for each position from mItems. Praise and reply counts are hidden in every row, although
 * their text is still set.
 */
package com.renlavex.readernovel.wxaudio;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renlavex.readernovel.adapter.AdapterBaseList;
import com.renlavex.readernovel.control.RateControl;
import com.renlavex.readernovel.wxaudio.model.ModelAudioBookComment;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.List;

public class AdapterAudioBookCommentsList extends AdapterBaseList<ModelAudioBookComment> {

    public AdapterAudioBookCommentsList(List<ModelAudioBookComment> items, Context context) {
        super(items, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        // The cast relies on getViewHolder always returning a MyViewHolder.
        MyViewHolder holder=(MyViewHolder) this.holder;

        holder.tvComment= (TextView) view.findViewById(R.id.tvComment);
        holder.tvPublishTime= (TextView) view.findViewById(R.id.tvPublishTime);
        holder.rateControl= (RateControl) view.findViewById(R.id.rateControl);
        holder.tvDevice= (TextView) view.findViewById(R.id.tvDevice);

        holder.tvPraiseCount= (TextView) view.findViewById(R.id.tvPraiseCount);
        holder.tvReplyCount= (TextView) view.findViewById(R.id.tvReplyCount);

        //隐藏掉点赞和回复
        holder.tvPraiseCount.setVisibility(View.GONE);
        holder.tvReplyCount.setVisibility(View.GONE);
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder holder=(MyViewHolder) this.holder;

        ModelAudioBookComment model=mItems.get(position);
        // Surrounding whitespace is trimmed, and getComment is dereferenced without a null check.
        holder.tvComment.setText(model.getComment().trim());
        holder.tvPublishTime.setText(MethodsUtil.formatTimeToString(model.getPublishTime()));
        // The score is doubled before it goes to the rate control, so a score of 4 is passed as 8.
        holder.rateControl.setScore(model.getScore()*2);
        holder.tvDevice.setText(model.getDevice());

        // Concatenating with "" turns the int count into text; this is set even though the view is
        // hidden.
        holder.tvPraiseCount.setText(""+model.getPraiseCount());
        holder.tvReplyCount.setText(""+model.getReplyCount());
        holder.tvPraiseCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        holder.tvReplyCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    protected int getLayResId() {
        return R.layout.wx_item_book_comment_list;
    }

    /**
     * Holds the row views that initViews finds, so that setValuesForViews can reuse them.
     */
    class MyViewHolder extends ViewHolder{
        private TextView tvComment;
        private TextView tvPublishTime;
        private RateControl rateControl;
        private TextView tvDevice;
        private TextView tvPraiseCount;
        private TextView tvReplyCount;
    }
}
