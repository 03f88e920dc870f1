/*
 * Rows of the reading queue (ActivityReadWait), oldest first: the history's rows (link or text,
 * its URL or short text), with the place in the queue where the history shows the time.
 */
package com.renlavex.wxreader.adapter;

import android.content.Context;
import android.view.View;

import com.renlavex.wxreader.model.ModelReadRecord;

import java.util.List;

public class AdapterReadWaitList extends AdapterReadRecordList {

	public AdapterReadWaitList(List<ModelReadRecord> items, Context context) {
		super(items, context);
	}

	@Override
	protected void setValuesForViews(View view, int position) {
		super.setValuesForViews(view, position);
		((MyViewHolder) holder).tvTime.setText("第" + (position + 1) + "位");
	}
}
