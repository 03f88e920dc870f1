/*
 * Rows of the full-text search in a local book (ActivitySearchBookContent). Each match is a
 * paragraph (ModelChapter name) with the keyword in red, and where it lies in the book as a
 * percentage of the file's size (setTotalWord gives the size in bytes; the match's start position
 * is its byte offset).
 */
package com.renlavex.readernovel.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renlavex.readernovel.model.ModelChapter;
import com.renlavex.wxreader.R;

import java.util.List;

public class AdapterSearchBookContentList extends AdapterBaseList<ModelChapter> {

    private String keyword;
    private int totalWord;

    public AdapterSearchBookContentList(List<ModelChapter> items, Context context) {
        super(items, context);
    }

    @Override
    protected int getLayResId() {
        return R.layout.wx_item_search_book_content_list;
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View convertView) {
        MyViewHolder h = (MyViewHolder) holder;
        h.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
        h.tvPercent = (TextView) convertView.findViewById(R.id.tvPercent);
    }

    @Override
    protected void setValuesForViews(View convertView, int position) {
        MyViewHolder h = (MyViewHolder) holder;
        ModelChapter chapter = mItems.get(position);
        // The paragraph is escaped before the keyword is wrapped, so text like "<" shows as is.
        String text = TextUtils.htmlEncode(chapter.getChapterName());
        if (keyword != null && keyword.length() > 0) {
            String key = TextUtils.htmlEncode(keyword);
            text = text.replace(key, "<font color=\"#ff0000\">" + key + "</font>");
        }
        h.tvContent.setText(Html.fromHtml(text));
        if (totalWord > 0) {
            h.tvPercent.setText(String.format("%.1f%%", chapter.getStartPos() * 100.0 / totalWord));
        } else {
            h.tvPercent.setText("");
        }
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setTotalWord(int totalWord) {
        this.totalWord = totalWord;
    }

    class MyViewHolder extends ViewHolder {
        TextView tvContent;
        TextView tvPercent;
    }
}
