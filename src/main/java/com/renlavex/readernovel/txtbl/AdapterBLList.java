/*
 * Rows of the book lists (书单, ActivityBL): the list's title, its description and the covers of
 * its first three books.
 */
package com.renlavex.readernovel.txtbl;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavex.readernovel.adapter.AdapterBaseList;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.List;

/**
 * initViews and setValuesForViews both cast the inherited holder to MyViewHolder, so getViewHolder
 * must keep returning that type.
 */
public class AdapterBLList extends AdapterBaseList<ModelBL> {

	public AdapterBLList(List<ModelBL> items, Context context) {
		super(items, context);
	}

	@Override
	protected int getLayResId() {
		return R.layout.wxbl_item_bl_list;
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected void initViews(View convertView) {
		MyViewHolder h = (MyViewHolder) holder;
		h.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
		h.tvDetail = (TextView) convertView.findViewById(R.id.tvDetail);
		// Slots are in display order, so ivCovers[i] shows the list's i-th entry.
		h.ivCovers = new ImageView[]{
				(ImageView) convertView.findViewById(R.id.ivCover1),
				(ImageView) convertView.findViewById(R.id.ivCover2),
				(ImageView) convertView.findViewById(R.id.ivCover3)};
	}

	@Override
	protected void setValuesForViews(View convertView, int position) {
		MyViewHolder h = (MyViewHolder) holder;
		ModelBL bl = mItems.get(position);
		h.tvTitle.setText(bl.getTitle());
		h.tvDetail.setText(bl.getDescription());
		List<ModelBLBook> books = bl.getBooks();
		// Every slot is set on each bind, so a reused row never keeps an earlier list's covers;
		// INVISIBLE keeps the slot's space. Example: a list with two books shows slots 0 and 1 and
		// hides slot 2; a null book list hides all three.
		for (int i = 0; i < h.ivCovers.length; i++) {
			// An entry whose book is missing leaves its cover slot empty.
			ModelBook book = null;
			if (books != null && i < books.size()) {
				book = books.get(i).getBook();
			}
			if (book != null) {
				h.ivCovers[i].setVisibility(View.VISIBLE);
				MethodsUtil.setBookCoverImage(book.getBookName(), book.getBookCover(), h.ivCovers[i]);
			} else {
				h.ivCovers[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Holds the title, detail and three cover views found once in initViews.
	 */
	class MyViewHolder extends ViewHolder {
		TextView tvTitle;
		TextView tvDetail;
		ImageView[] ivCovers;
	}
}
