/*
 * Rows of the reading history (ActivityReadRecord): whether the record is a link or a text, its
 * URL or short text, and when it was read.
 */
package com.renlavex.wxreader.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renlavex.readernovel.adapter.AdapterBaseList;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.model.ModelReadRecord;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.List;

public class AdapterReadRecordList extends AdapterBaseList<ModelReadRecord> {

	public AdapterReadRecordList(List<ModelReadRecord> items, Context context) {
		super(items, context);
	}

	@Override
	protected int getLayResId() {
		return R.layout.wx_item_read_record;
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected void initViews(View view) {
		MyViewHolder holder = (MyViewHolder) this.holder;
		holder.tvType = (TextView) view.findViewById(R.id.tvType);
		holder.tvContent = (TextView) view.findViewById(R.id.tvContent);
		holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
	}

	@Override
	protected void setValuesForViews(View view, int position) {
		MyViewHolder holder = (MyViewHolder) this.holder;
		ModelReadRecord record = mItems.get(position);
		// Type 1 is a web link; every other type is a text.
		if (record.getType() == 1) {
			holder.tvType.setText("网址");
			holder.tvContent.setText("" + record.getUrl());
		} else {
			holder.tvType.setText("文本");
			holder.tvContent.setText("" + record.getShortContent());
		}
		holder.tvTime.setText(MethodsUtil.formatTimeToString(record.getTime()));
	}

	class MyViewHolder extends ViewHolder {
		TextView tvType;
		TextView tvContent;
		TextView tvTime;
	}
}
