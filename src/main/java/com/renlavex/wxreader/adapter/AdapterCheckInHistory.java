/*
 * Rows of the check-in history (ActivityCheckInHistoryWx): the coins a check-in gave and when.
 */
package com.renlavex.wxreader.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renlavex.readernovel.adapter.AdapterBaseList;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.model.ModelCheckInHistory;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.List;

/**
 * Its row layout is also used by AdapterVideoReward, which reads the same tvTitle and tvTime ids,
 * so a change to that layout affects both lists.
 */
public class AdapterCheckInHistory extends AdapterBaseList<ModelCheckInHistory> {

	public AdapterCheckInHistory(List<ModelCheckInHistory> items, Context context) {
		super(items, context);
	}

	@Override
	protected int getLayResId() {
		return R.layout.wx_item_check_in_history;
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected void initViews(View view) {
		// The cast needs the inherited holder to be the MyViewHolder from getViewHolder; this row
		// has no price, so only two views are found.
		MyViewHolder holder = (MyViewHolder) this.holder;
		holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
	}

	@Override
	protected void setValuesForViews(View view, int position) {
		MyViewHolder holder = (MyViewHolder) this.holder;
		ModelCheckInHistory history = mItems.get(position);
		// A check-in of 10 coins reads "签到 +10阅币"; the plus sign is literal text, not the sign of
		// the value.
		holder.tvTitle.setText("签到 +" + history.getCoin() + "阅币");
		holder.tvTime.setText(MethodsUtil.formatTimeToString(history.getTime()));
	}

	class MyViewHolder extends ViewHolder {
		TextView tvTitle;
		TextView tvTime;
	}
}
