/*
 * Rows of an online book's table of contents (ActivityOnlineChapterList): one chapter title per
 * row.
 */
package com.renlavex.readernovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.model.ModelOnlineChapter;
import com.renlavex.wxreader.R;

import java.util.List;

public class AdapterOnlineChapterList extends AdapterBaseList<ModelOnlineChapter> {

	public AdapterOnlineChapterList(List<ModelOnlineChapter> items, Context context) {
		super(items, context);
	}

	@Override
	protected int getLayResId() {
		return R.layout.wx_item_online_chapter_list;
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected void initViews(View convertView) {
		MyViewHolder h = (MyViewHolder) holder;
		h.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
	}

	@Override
	protected void setValuesForViews(View convertView, int position) {
		MyViewHolder h = (MyViewHolder) holder;
		h.tvTitle.setText(mItems.get(position).getTitle());
	}

	/** The rows do not depend on the book, so it is not kept. */
	public void setBook(ModelBook book) {
	}

	class MyViewHolder extends ViewHolder {
		TextView tvTitle;
	}
}
