/*
 * Binds system message rows and turns links in HTML content into custom spans that open an in-app
 * web page. A tap elsewhere on the text opens the message detail instead. setValuesForViews picks
 * one of three renderings by type and content. MyURLSpan and the row's click listener coordinate
 * through the mIsBeClick flag on the shared MyViewHolder, so a single tap on a link does not also
 * open the detail.
 */
package com.renlavex.wxreader.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.renlavex.readernovel.adapter.AdapterBaseList;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityMessageSystemDetail;
import com.renlavex.wxreader.activity.ActivityWeb;
import com.renlavex.wxreader.model.ModelMessageSystem;
import com.renlavex.wxreader.model.ModelWeb;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.List;

public class AdapterMessageSystem extends AdapterBaseList<ModelMessageSystem> {

    public AdapterMessageSystem(List<ModelMessageSystem> items, Context context) {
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
        holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
        holder.tvContent = (TextView) view.findViewById(R.id.tvContent);
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        final MyViewHolder holder = (MyViewHolder) this.holder;
        final ModelMessageSystem msg = mItems.get(position);
        holder.tvContent.setOnClickListener(null);
        holder.tvContent.setMovementMethod(null);
        if (msg.getType() == 1 && msg.getContent() != null && msg.getContent().contains("http://")) {
            Spannable spannable = (Spannable) Html.fromHtml(msg.getContent() + "");
            // Span positions are read from the parsed text before the builder's spans are cleared,
            // so each replacement covers exactly the characters of the link it replaces.
            URLSpan[] urlSpans = spannable.getSpans(0, spannable.length(), URLSpan.class);
            SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(spannable);
            spannableBuilder.clearSpans();// should clear old spans
            // Clearing also drops the platform URLSpans, which would otherwise open the link on
            // their own alongside the replacement. Each replacement is given this row's holder so
            // that its click can set the flag.
            for (URLSpan urlSpan : urlSpans) {
                MyURLSpan myURLSpan = new MyURLSpan(urlSpan.getURL());
                myURLSpan.mMyViewHolder = holder;
                spannableBuilder.setSpan(myURLSpan, spannable.getSpanStart(urlSpan), spannable.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.tvContent.setText(spannableBuilder);
            // LinkMovementMethod is what delivers touches to the spans' onClick; without it the
            // links would not respond.
            holder.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            holder.tvContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // a link click has already been handled by the span
                    if (holder.mIsBeClick) {
                        holder.mIsBeClick = false;
                        return;
                    }
                    Intent intent = new Intent(mContext, ActivityMessageSystemDetail.class);
                    intent.putExtra("message", msg);
                    mContext.startActivity(intent);
                }
            });
        } else if (msg.getType() == 1 && msg.getContent() != null) {
            holder.tvContent.setText(Html.fromHtml(msg.getContent()));
        } else {
            holder.tvContent.setText(msg.getContent() + "");
        }
        holder.tvTitle.setText(msg.getTitle() + "");
        holder.tvTime.setText(MethodsUtil.formatTimeToString(msg.getCreateTime()));

    }

    @Override
    protected int getLayResId() {
        return R.layout.wx_item_message_system_list;
    }

    class MyViewHolder extends ViewHolder {
        TextView tvTitle;
        TextView tvTime;
        TextView tvContent;
        /**
         * Set by a link span and cleared by the next row click, so it lives per row rather than
         * per adapter.
         */
        private boolean mIsBeClick = false;
    }

    private class MyURLSpan extends URLSpan {
        public MyURLSpan(String url) {
            super(url);
        }

        public MyViewHolder mMyViewHolder = null;

        @Override
        public void updateDrawState(TextPaint ds) {
            // Draws links in a fixed colour with no underline. Because super is not called, the
            // default link styling is never applied.
            ds.setColor(Color.parseColor("#22acec"));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // Setting the flag first makes the TextView's own click listener, which fires after
            // the span, return without opening the detail screen.
            mMyViewHolder.mIsBeClick = true;
            String url = getURL();
            // The URL serves as both the title and the address of the web screen.
            ModelWeb web = new ModelWeb();
            web.setTitle(url);
            web.setUrl(url);
            Intent intent = new Intent(mContext, ActivityWeb.class);
            intent.putExtra("web", web);
            mContext.startActivity(intent);
        }
    }
}
