/*
 * List adapter that shows one title per book, using the same layout as the guangchang list. Its
 * hooks work on the MyViewHolder returned by getViewHolder.
 */
package com.renlavex.readernovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.wxreader.R;

import java.util.List;

public class AdapterAutoBuyBookList extends AdapterBaseList<ModelBook>{

	public AdapterAutoBuyBookList(List<ModelBook> items, Context context) {
		super(items, context);
	}

	@Override
	protected int getLayResId() {
		return R.layout.wx_item_guangchang_list;
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected void initViews(View v) {
		MyViewHolder hh = (MyViewHolder)holder;
		hh.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
	}

	@Override
	protected void setValuesForViews(View v,int position) {
		MyViewHolder hh = (MyViewHolder)holder;
		// When a book has no name, the list shows its id so the row is never blank.
		if(mItems.get(position).getBookName()!=null){
			hh.tvTitle.setText(mItems.get(position).getBookName()+"");
		}else{
			hh.tvTitle.setText(mItems.get(position).getBookId()+"");
		}

	}

	public class MyViewHolder extends ViewHolder{
		public TextView tvTitle;

	}

}
