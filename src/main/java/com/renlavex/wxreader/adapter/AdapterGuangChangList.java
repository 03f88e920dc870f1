/*
 * Rows of a plain function list (the about screen): each ModelFunction's name with an arrow; the
 * screen runs the function's listener when a row is tapped.
 */
package com.renlavex.wxreader.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renlavex.readernovel.adapter.AdapterBaseList;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.model.ModelFunction;

import java.util.List;

public class AdapterGuangChangList extends AdapterBaseList<ModelFunction> {

	public AdapterGuangChangList(List<ModelFunction> items, Context context) {
		super(items, context);
	}

	@Override
	protected int getLayResId() {
		return R.layout.wx_item_guang_chang_list;
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected void initViews(View view) {
		MyViewHolder holder = (MyViewHolder) this.holder;
		holder.tvName = (TextView) view.findViewById(R.id.tvName);
	}

	@Override
	protected void setValuesForViews(View view, int position) {
		MyViewHolder holder = (MyViewHolder) this.holder;
		holder.tvName.setText(mItems.get(position).getName());
	}

	class MyViewHolder extends ViewHolder {
		TextView tvName;
	}
}
