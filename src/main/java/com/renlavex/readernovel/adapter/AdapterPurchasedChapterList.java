/*
 * Binds purchased-chapter records to rows showing title, purchase time and price, using the same
 * holder pattern as the other list adapters. It also carries a ModelBook and a current chapter
 * index that callers set and read through its accessors; neither affects how rows are drawn here.
 */
package com.renlavex.readernovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.model.ModelPurchasedChapter;
import com.renlavex.wxreader.R;

import java.util.List;

public class AdapterPurchasedChapterList extends AdapterBaseList<ModelPurchasedChapter> {

	/**
	 * Book handed in by setBook; null until then.
	 */
	private ModelBook mBook;
	
	/** 	当前章节序列
	 * 
	 */
	private int curChapterIndex = -1;
	
	public AdapterPurchasedChapterList(List<ModelPurchasedChapter> items,
			Context context) {
		super(items, context);
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected int getLayResId() {
		return R.layout.wx_item_purchased_chapter_list;
	}

	@Override
	protected void initViews(View contentView) {
		MyViewHolder myHolder = (MyViewHolder) holder;
		myHolder.tvTime = (TextView) contentView.findViewById(R.id.tvTime);
		myHolder.tvTitle = (TextView) contentView.findViewById(R.id.tvTitle);
		myHolder.tvPrice = (TextView) contentView.findViewById(R.id.tvPrice);
	}

	@Override
	protected void setValuesForViews(View contentView, int position) {
		MyViewHolder myHolder = (MyViewHolder) holder;
		ModelPurchasedChapter item = mItems.get(position);
		
		myHolder.tvTitle.setText(item.getTitle());
		myHolder.tvTime.setText(item.getTime());
			
		// The price is shown with the 阅币 unit appended directly, e.g. 5 becomes "5阅币".
		myHolder.tvPrice.setText(item.getPrice() + "阅币");
	}

	public ModelBook getBook() {
		return mBook;
	}

	public void setBook(ModelBook book) {
		this.mBook = book;
	}

	public int getCurChapterIndex() {
		return curChapterIndex;
	}

	/**
	 * No range check: any int, including the -1 start value, is stored as given.
	 */
	public void setCurChapterIndex(int curChapterIndex) {
		this.curChapterIndex = curChapterIndex;
	}

	class MyViewHolder extends ViewHolder {
		TextView tvTime;
		TextView tvTitle;
		TextView tvPrice;
	}
	
}
