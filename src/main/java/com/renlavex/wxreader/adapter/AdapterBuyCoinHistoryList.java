/*
 * Rows of the coin order history (ActivityBuyCoinHistoryList): the coins bought, the amount paid
 * and the order time.
 */
package com.renlavex.wxreader.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renlavex.readernovel.adapter.AdapterBaseList;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.model.ModelBuyCoinHistory;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.List;

/**
 * Shares its row layout with AdapterRechargeHistoryList, so the tvTitle, tvPrice and tvTime ids
 * read here must stay in wx_item_recharge_history_list for both lists to work.
 */
public class AdapterBuyCoinHistoryList extends AdapterBaseList<ModelBuyCoinHistory> {

	public AdapterBuyCoinHistoryList(List<ModelBuyCoinHistory> items, Context context) {
		super(items, context);
	}

	@Override
	protected int getLayResId() {
		return R.layout.wx_item_recharge_history_list;
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected void initViews(View view) {
		// The cast holds only while the inherited holder is the MyViewHolder that getViewHolder
		// makes; the views are found here so setValuesForViews only has to set their text.
		MyViewHolder holder = (MyViewHolder) this.holder;
		holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		holder.tvPrice = (TextView) view.findViewById(R.id.tvPrice);
		holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
	}

	@Override
	protected void setValuesForViews(View view, int position) {
		MyViewHolder holder = (MyViewHolder) this.holder;
		ModelBuyCoinHistory history = mItems.get(position);
		// The coin count is placed between the fixed words as the getter returns it, e.g. 100
		// coins gives "购买100阅币".
		holder.tvTitle.setText("购买" + history.getCoin() + "阅币");
		holder.tvPrice.setText(history.getPrice() + "元");
		holder.tvTime.setText(MethodsUtil.formatTimeToString(history.getTime()));
	}

	class MyViewHolder extends ViewHolder {
		TextView tvTitle;
		TextView tvPrice;
		TextView tvTime;
	}
}
