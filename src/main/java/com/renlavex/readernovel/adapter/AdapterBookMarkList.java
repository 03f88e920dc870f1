/*
 * Rows of a local book's bookmarks or reading history (ActivityLocalBookMenu uses one instance for
 * each). A row shows the text saved at the mark and when it was saved.
 */
package com.renlavex.readernovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renlavex.readernovel.model.ModelBookMark;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.List;

public class AdapterBookMarkList extends AdapterBaseList<ModelBookMark> {

	public AdapterBookMarkList(List<ModelBookMark> items, Context context) {
		super(items, context);
	}

	@Override
	protected int getLayResId() {
		return R.layout.wx_item_book_mark_list;
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected void initViews(View convertView) {
		MyViewHolder h = (MyViewHolder) holder;
		h.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
		h.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
	}

	@Override
	protected void setValuesForViews(View convertView, int position) {
		MyViewHolder h = (MyViewHolder) holder;
		ModelBookMark mark = mItems.get(position);
		String content = mark.getContent();
		h.tvContent.setText(content == null ? "" : content.trim());
		h.tvTime.setText(MethodsUtil.formatTimeToString(mark.getTime()));
	}

	class MyViewHolder extends ViewHolder {
		TextView tvContent;
		TextView tvTime;
	}
}
