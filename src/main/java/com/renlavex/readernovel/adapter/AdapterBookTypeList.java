/*
 * Rows of the category screen. Each row is one top-level group (男生/女生/...) with its
 * categories (getSubTypes) in a three-column grid. Tapping a category opens its book list,
 * ActivityCateBooksList, with the category under CATE.
 */
package com.renlavex.readernovel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renlavex.readernovel.activity.ActivityCateBooksList;
import com.renlavex.readernovel.control.MyGridView;
import com.renlavex.readernovel.model.ModelBookType;
import com.renlavex.wxreader.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterBookTypeList extends AdapterBaseList<ModelBookType> {

	public AdapterBookTypeList(List<ModelBookType> items, Context context) {
		super(items, context);
	}

	@Override
	protected int getLayResId() {
		return R.layout.wx_item_book_type_list;
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected void initViews(View convertView) {
		MyViewHolder h = (MyViewHolder) holder;
		h.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
		h.gridView = (MyGridView) convertView.findViewById(R.id.gridView);
	}

	@Override
	protected void setValuesForViews(View convertView, int position) {
		MyViewHolder h = (MyViewHolder) holder;
		ModelBookType group = mItems.get(position);
		h.tvTitle.setText(group.getName());

		// Copied into a fresh list, so a group with null sub types gets an empty grid. The final
		// list lets the click listener index the same categories the grid shows.
		final List<ModelBookType> cates = new ArrayList<ModelBookType>();
		if (group.getSubTypes() != null) {
			cates.addAll(group.getSubTypes());
		}
		// names runs parallel to cates, so a grid position is also a cates index; for example,
		// tapping the third cell opens cates.get(2).
		List<String> names = new ArrayList<String>();
		for (ModelBookType cate : cates) {
			names.add(cate.getName());
		}
		// A new adapter is made on every bind because a recycled row may have shown another group.
		h.gridView.setAdapter(new ArrayAdapter<String>(mContext, R.layout.wx_item_book_type_grid, R.id.tvName, names));
		// Replaced on every bind for the same reason, so a recycled row opens the categories of
		// the group it now shows.
		h.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, ActivityCateBooksList.class);
				intent.putExtra(ActivityCateBooksList.CATE, cates.get(position));
				mContext.startActivity(intent);
			}
		});
	}

	class MyViewHolder extends ViewHolder {
		TextView tvTitle;
		MyGridView gridView;
	}
}
