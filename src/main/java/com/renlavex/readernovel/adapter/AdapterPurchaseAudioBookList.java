/*
 * Rows of the audio tab of the purchased books screen: cover, name, author, anchor, overview and
 * the finished/serial state with the chapter count, in the audio book row layout.
 */
package com.renlavex.readernovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavex.readernovel.wxaudio.model.ModelAudioBook;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.List;

/**
 * Binds each purchased ModelAudioBook to one row of the audio book row layout; the views are
 * looked up once in initViews and filled again in setValuesForViews for each position.
 */
public class AdapterPurchaseAudioBookList extends AdapterBaseList<ModelAudioBook> {

	public AdapterPurchaseAudioBookList(List<ModelAudioBook> items, Context context) {
		super(items, context);
	}

	@Override
	protected int getLayResId() {
		return R.layout.wx_audio_item_book_list;
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected void initViews(View convertView) {
		// The cast works because getViewHolder returns a MyViewHolder for this adapter.
		MyViewHolder h = (MyViewHolder) holder;
		h.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
		h.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
		h.tvAnchor = (TextView) convertView.findViewById(R.id.tvAnchor);
		h.tvBrief = (TextView) convertView.findViewById(R.id.tvBrief);
		h.tvState = (TextView) convertView.findViewById(R.id.tvState);
		h.ivBookCover = (ImageView) convertView.findViewById(R.id.ivBookCover);
	}

	@Override
	protected void setValuesForViews(View convertView, int position) {
		MyViewHolder h = (MyViewHolder) holder;
		ModelAudioBook book = mItems.get(position);
		h.tvTitle.setText(book.getName());
		h.tvAuthor.setText("作者：" + book.getAuthor());
		h.tvAnchor.setText("主播：" + book.getAnchor());
		h.tvBrief.setText(book.getOverView());
		String end = book.getEnd() == 1 ? "完本" : "连载";
		h.tvState.setText(end + "　" + book.getChapterCount() + "章");
		MethodsUtil.setBookCoverImage(book.getName(), book.getCoverImage(), h.ivBookCover);
	}

	/**
	 * Keeps the six views found in initViews, so binding a row sets text and the cover without
	 * calling findViewById again.
	 */
	class MyViewHolder extends ViewHolder {
		TextView tvTitle;
		TextView tvAuthor;
		TextView tvAnchor;
		TextView tvBrief;
		TextView tvState;
		ImageView ivBookCover;
	}
}
