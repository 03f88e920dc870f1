/*
 * Rows of the bookshelf (ActivityWxBookShelf): cover, name and one line that depends on the kind of
 * book: reading progress for a local txt book, the anchor for an audio book, the latest chapter
 * title for an online book, marked [有更新] while the server has more chapters than the book had
 * when it was last read.
 */
package com.renlavex.readernovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.util.PreferencesUtilNewChapterCount;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.List;

public class AdapterBookShelfList extends AdapterBaseList<ModelBook> {

	public AdapterBookShelfList(List<ModelBook> items, Context context) {
		super(items, context);
	}

	@Override
	protected int getLayResId() {
		return R.layout.wx_item_book_shelf_list;
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected void initViews(View v) {
		MyViewHolder h = (MyViewHolder) holder;
		h.ivBookCover = (ImageView) v.findViewById(R.id.ivBookCover);
		h.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
		h.tvLastChapter = (TextView) v.findViewById(R.id.tvLastChapter);
	}

	@Override
	protected void setValuesForViews(View v, int position) {
		MyViewHolder h = (MyViewHolder) holder;
		ModelBook book = mItems.get(position);
		h.tvTitle.setText(book.getBookName());
		String line;
		if (book.isLocalBook()) {
			line = "本地书籍  已读" + (book.getPercent() == null ? "0.00%" : book.getPercent());
		} else if (book.getIsAudioBook() == 1) {
			line = "有声书" + (book.getExt() == null ? "" : "  " + book.getExt());
		} else if (book.getLastChapterName() != null && book.getLastChapterName().length() > 0) {
			line = "最新: " + book.getLastChapterName();
		} else {
			line = book.getAuthor() == null ? "" : book.getAuthor() + " 著";
		}
		// More chapters on the server (HttpGetLastChapterTitles) than when the book was last read
		if (!book.isLocalBook() && book.getIsAudioBook() != 1 && PreferencesUtilNewChapterCount
				.getInstance(mContext).getInt("" + book.getBookId()) > book.getChapterCount()) {
			line = "[有更新] " + line;
		}
		h.tvLastChapter.setText(line);
		MethodsUtil.setBookCoverImage(book.getBookName(), book.getBookCover(), h.ivBookCover);
	}

	class MyViewHolder extends ViewHolder {
		ImageView ivBookCover;
		TextView tvTitle;
		TextView tvLastChapter;
	}
}
