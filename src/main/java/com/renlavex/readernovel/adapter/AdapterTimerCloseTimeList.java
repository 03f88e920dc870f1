/*
 * Rows of the stop-reading timer screen (ActivityTimerClose). Each item is "label,minutes"; the row
 * shows the label. Row 0 is the "添加自定义时间" action. The entry equal to the selected time
 * (constructor argument or setSelectedTime; null for none) is shown ticked.
 */
package com.renlavex.readernovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavex.wxreader.R;

import java.util.List;

public class AdapterTimerCloseTimeList extends AdapterBaseList<String> {

	private String selectedTime;

	public AdapterTimerCloseTimeList(List<String> items, Context context, String selectedTime) {
		super(items, context);
		this.selectedTime = selectedTime;
	}

	@Override
	protected int getLayResId() {
		return R.layout.wx_item_timer_close_time_list;
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected void initViews(View convertView) {
		MyViewHolder h = (MyViewHolder) holder;
		h.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
		h.ivCheck = (ImageView) convertView.findViewById(R.id.ivCheck);
	}

	@Override
	protected void setValuesForViews(View convertView, int position) {
		MyViewHolder h = (MyViewHolder) holder;
		String item = mItems.get(position);
		// "1小时15分钟,75" shows as "1小时15分钟".
		int comma = item.indexOf(',');
		h.tvTime.setText(comma >= 0 ? item.substring(0, comma) : item);
		if (position == 0) {
			h.tvTime.setTextColor(0xff3f7fd0);
			h.ivCheck.setVisibility(View.GONE);
		} else {
			h.tvTime.setTextColor(0xff333333);
			h.ivCheck.setVisibility(View.VISIBLE);
			h.ivCheck.setSelected(item.equals(selectedTime));
		}
	}

	public void setSelectedTime(String selectedTime) {
		this.selectedTime = selectedTime;
	}

	class MyViewHolder extends ViewHolder {
		TextView tvTime;
		ImageView ivCheck;
	}
}
