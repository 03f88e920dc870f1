/*
 * Shows each downloaded audiobook as a row with its name, author and anchor labels, a
 * chapter-count line and its cover. Both hooks cast the inherited holder to MyViewHolder, so
 * getViewHolder must keep returning that type or binding fails with a ClassCastException.
 */
package com.renlavex.readernovel.wxaudio.download;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavex.readernovel.adapter.AdapterBaseList;
import com.renlavex.readernovel.wxaudio.model.ModelAudioBook;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.List;

public class AdapterBookDownloaded extends AdapterBaseList<ModelAudioBook> {

	public AdapterBookDownloaded(List<ModelAudioBook> items, Context context) {
		super(items, context);
	}

	@Override
	protected void initViews(View convertView) {
		// Looks up the row's child views once and stores them on the holder, so binding does not
		// search the view tree again.
		MyViewHolder vh = (MyViewHolder) holder;
		vh.tvName = (TextView) convertView.findViewById(R.id.tvName);
		vh.tvAnchor = (TextView) convertView.findViewById(R.id.tvAnchor);
		vh.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
		vh.tvDetail = (TextView) convertView.findViewById(R.id.tvDetail);
		vh.ivBookCover = (ImageView) convertView.findViewById(R.id.ivBookCover);
	}

	@Override
	protected void setValuesForViews(View convertView, int position) {
		MyViewHolder vh = (MyViewHolder) holder;
		ModelAudioBook book = mItems.get(position);
		vh.tvName.setText(book.getName());
		vh.tvAuthor.setText("作者：" + book.getAuthor());
		vh.tvAnchor.setText("主播：" + book.getAnchor());
		// The finished count is asked of DownloadManager at every bind rather than stored on the
		// book, so a redraw picks up newly finished chapters. For example, 3 finished out of 20
		// shows "已下载3章/共20章".
		int downloadedChapterCount = DownloadManager.getInstance().getBookFinishFileCount(book.getId());
		vh.tvDetail.setText("已下载" + downloadedChapterCount + "章/共" + mItems.get(position).getChapterCount() + "章");
		MethodsUtil.setBookCoverImage(book.getName(), book.getCoverImage(), vh.ivBookCover);
	}

	@Override
	protected int getLayResId() {
		return R.layout.wx_audio_item_book_downloaded;
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	/**
	 * Holds the views found in initViews and read in setValuesForViews.
	 */
	class MyViewHolder extends ViewHolder {
		TextView tvName;
		TextView tvAnchor;
		TextView tvAuthor;
		TextView tvDetail;
		ImageView ivBookCover;
	}
}
