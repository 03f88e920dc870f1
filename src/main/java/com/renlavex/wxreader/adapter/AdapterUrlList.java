/*
 * Rows of the public link lists (ActivityUrls, 最新 and 最热): title, tags, link and read count.
 * The books the server sends with a page (setBooks) are shown one under every fifth link (rows
 * 5, 10, ...); tapping one opens its detail screen.
 */
package com.renlavex.wxreader.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlavex.readernovel.activity.ActivityBookDetail;
import com.renlavex.readernovel.adapter.AdapterBaseList;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.model.ModelUrl;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

public class AdapterUrlList extends AdapterBaseList<ModelUrl> {

	private List<ModelBook> books = new ArrayList<ModelBook>();

	public AdapterUrlList(List<ModelUrl> items, Context context) {
		super(items, context);
	}

	@Override
	protected int getLayResId() {
		return R.layout.wx_item_url_list;
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected void initViews(View view) {
		MyViewHolder holder = (MyViewHolder) this.holder;
		holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		holder.tvTags = (TextView) view.findViewById(R.id.tvTags);
		holder.tvUrl = (TextView) view.findViewById(R.id.tvUrl);
		holder.tvReadCount = (TextView) view.findViewById(R.id.tvReadCount);
		holder.llBook = (LinearLayout) view.findViewById(R.id.llBook);
		holder.ivBookCover = (ImageView) view.findViewById(R.id.ivBookCover);
		holder.tvBookName = (TextView) view.findViewById(R.id.tvBookName);
		holder.tvBookBrief = (TextView) view.findViewById(R.id.tvBookBrief);
	}

	@Override
	protected void setValuesForViews(View view, int position) {
		MyViewHolder holder = (MyViewHolder) this.holder;
		ModelUrl url = mItems.get(position);
		holder.tvTitle.setText("" + url.getTitle());
		holder.tvTags.setText("标签: " + url.getTags());
		holder.tvUrl.setText("链接: " + url.getUrl());
		// Counts of 10000 and up in units of ten thousand, e.g. 12345 gives "1.2万".
		if (url.getReadCount() >= 10000) {
			holder.tvReadCount.setText(String.format("%.1f万", url.getReadCount() / 10000.0));
		} else {
			holder.tvReadCount.setText("" + url.getReadCount());
		}

		// Row 4 (the fifth) shows book 0, row 9 book 1, and so on while books last.
		int bookIndex = (position + 1) / 5 - 1;
		if ((position + 1) % 5 == 0 && bookIndex < books.size()) {
			final ModelBook book = books.get(bookIndex);
			holder.llBook.setVisibility(View.VISIBLE);
			holder.tvBookName.setText(book.getBookName());
			String brief = book.getAllInfo();
			// The brief is stored as escaped HTML, so it is decoded twice: "&lt;p&gt;简介" gives
			// "<p>简介" and then "简介".
			holder.tvBookBrief.setText(brief == null ? "" : Html.fromHtml(Html.fromHtml(brief).toString()).toString().trim());
			MethodsUtil.setBookCoverImage(book.getBookName(), book.getBookCover(), holder.ivBookCover);
			holder.llBook.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ActivityBookDetail.class);
					intent.putExtra(ActivityBookDetail.BOOK, book);
					mContext.startActivity(intent);
				}
			});
		} else {
			holder.llBook.setVisibility(View.GONE);
			holder.llBook.setOnClickListener(null);
		}
	}

	public void setBooks(List<ModelBook> books) {
		this.books = books;
	}

	class MyViewHolder extends ViewHolder {
		TextView tvTitle;
		TextView tvTags;
		TextView tvUrl;
		TextView tvReadCount;
		LinearLayout llBook;
		ImageView ivBookCover;
		TextView tvBookName;
		TextView tvBookBrief;
	}
}
