/*
 * Binds ModelBook entries to rows of the online book list layout for a purchase list.
 * getViewHolder supplies a MyViewHolder, initViews fills it with the row's views, and
 * setValuesForViews casts the shared holder back and writes one book's title, author, cleaned
 * brief, score and type, tags, serial state with chapter count, and cover. The brief and tag rows
 * share the row's height: the brief keeps two lines when tags show and three when they are hidden.
 */
package com.renlavex.readernovel.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.List;

public class AdapterPurchaseBookList extends AdapterBaseList<ModelBook> {

	public AdapterPurchaseBookList(List<ModelBook> items, Context context) {
		super(items, context);
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected int getLayResId() {
		return R.layout.wx_item_online_book_list;
	}

	@Override
	protected void initViews(View contentView) {
		// holder is the base class's holder created by getViewHolder, so this cast holds only
		// while getViewHolder returns a MyViewHolder.
		MyViewHolder myHolder = (MyViewHolder) holder;
		myHolder.tvDetail = (TextView) contentView.findViewById(R.id.tvDetail);
		myHolder.tvTitle = (TextView) contentView.findViewById(R.id.tvTitle);
		myHolder.tvAuthor = (TextView) contentView.findViewById(R.id.tvAuthor);
		myHolder.tvExt = (TextView) contentView.findViewById(R.id.tvExt);
		myHolder.tvBrief = (TextView) contentView.findViewById(R.id.tvBrief);
		myHolder.tvState = (TextView) contentView.findViewById(R.id.tvState);
		myHolder.tvTags = (TextView) contentView.findViewById(R.id.tvTags);
		myHolder.ivBookCover = (ImageView) contentView.findViewById(R.id.ivBookCover);
		myHolder.ivSignFlag = (ImageView) contentView.findViewById(R.id.ivSignFlag);
	}

	@Override
	protected void setValuesForViews(View contentView, int position) {
		MyViewHolder myHolder = (MyViewHolder) holder;
		ModelBook book = (ModelBook) mItems.get(position);
		
		String bookName = book.getBookName();
		String author = book.getAuthor();
		myHolder.tvTitle.setText(Html.fromHtml(bookName));
		myHolder.tvAuthor.setText(Html.fromHtml(author + " 著"));
		String brief = book.getAllInfo() == null ? "" : book.getAllInfo();
		
		// Dropping "amp;" first turns "&amp;lt;" into "&lt;", which the next step turns into "<",
		// so double-escaped markup is unwrapped before the block tags below are flattened to
		// spaces; the full-width space is also turned into a plain one so trim can remove it at
		// the ends.
		brief = brief.replace("amp;", "");
		brief = brief.replace("&lt;", "<");
		brief = brief.replace("&gt;", ">");
		brief = brief.replace("<div>", " ");
		brief = brief.replace("</div>", " ");
		brief = brief.replace("<p>", " ");
		brief = brief.replace("</p>", " ");
		brief = brief.replace("<br>", " ");
		brief = brief.replace("</br>", " ");
		brief = brief.replace("<br/>", " ");
		brief = brief.replace("　", " ");
		brief = brief.trim();
		
		myHolder.tvBrief.setText(Html.fromHtml(brief));
		
		String typeName = book.getTypeName();
		
		if (typeName == null) {
			typeName = "";
		}
		
		// The stored score is doubled for display, e.g. 4.35 gives "8.7分" followed by the type
		// name, or nothing after the separator when the type is null.
		String detailStr = String.format("%.1f分　%s", book.getAverageScore()*2, typeName);
		myHolder.tvDetail.setText(detailStr);
		
		String tagsStr = "";
		if (book.getTags() != null) {
			String tags[] = book.getTags().split(",");
			int tagsCnt = 0;
			for (String tag : tags) {
				if (tagsCnt >= 4) {
					break;
				}
				
				if (tag.trim().length() == 0) {
					continue;
				}
				
				if (tagsStr.length() > 0) {
					tagsStr += "　";
				}
				
				tagsStr += "[" + tag + "]";
				
				tagsCnt++;
			}
		}
		
		if (tagsStr.length() > 0) {
			myHolder.tvTags.setText(tagsStr);
			myHolder.tvTags.setVisibility(View.VISIBLE);
			myHolder.tvBrief.setMaxLines(2);
		} else {
			myHolder.tvTags.setVisibility(View.GONE);
			myHolder.tvBrief.setMaxLines(3);
		}
		
		// Only an end value of 1 counts as finished; any other value shows the serial label.
		String endStr = book.getEnd() == 1 ? "完本" : "连载";
		myHolder.tvState.setText(endStr + "　" + book.getChapterCount() + "章");
		
		
		MethodsUtil.setBookCoverImage(book.getBookName(), book.getBookCover(), myHolder.ivBookCover);
	}

	/**
	 * Caches the row's views so each bind reuses them instead of looking them up again.
	 */
	class MyViewHolder extends ViewHolder {
		TextView tvDetail;
		TextView tvTitle;
		TextView tvAuthor;
		TextView tvExt;
		TextView tvBrief;
		TextView tvState;
		
		TextView tvTags;

		ImageView ivBookCover;
		ImageView ivSignFlag;
	}
}
