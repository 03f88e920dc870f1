/*
 * Cells of the head image grid (ActivityManageUserHead): each uploaded head, round, with "当前头像"
 * under the one the account uses now.
 */
package com.renlavex.wxreader.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavex.readernovel.adapter.AdapterBaseList;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.model.ModelUserHead;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.List;

/**
 * Which cell is current is worked out from the cached account each time a cell is filled, not
 * stored in the list items.
 */
public class AdapterManageUserHead extends AdapterBaseList<ModelUserHead> {

	public AdapterManageUserHead(List<ModelUserHead> items, Context context) {
		super(items, context);
	}

	@Override
	protected int getLayResId() {
		return R.layout.wx_item_manage_user_head;
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected void initViews(View view) {
		MyViewHolder holder = (MyViewHolder) this.holder;
		holder.ivHead = (ImageView) view.findViewById(R.id.ivHead);
		holder.tvCurrent = (TextView) view.findViewById(R.id.tvCurrent);
	}

	@Override
	protected void setValuesForViews(View view, int position) {
		MyViewHolder holder = (MyViewHolder) this.holder;
		ModelUserHead head = mItems.get(position);
		MethodsUtil.setImageViewImageRound(head.getImageUrl(), holder.ivHead);
		// With no signed-in user, headerUrl stays null, so no cell is marked current.
		String headerUrl = null;
		if (AccountManager.getInstance().getUserInfo() != null) {
			headerUrl = AccountManager.getInstance().getUserInfo().getHeaderUrl();
		}
		// The match is exact string equality with the account's header URL, so the same picture
		// under a different URL is not marked.
		if (headerUrl != null && headerUrl.equals(head.getImageUrl())) {
			holder.tvCurrent.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the label's space, so every cell keeps one height.
			// Setting visibility in both branches stops a reused view from keeping an earlier
			// cell's mark.
			holder.tvCurrent.setVisibility(View.INVISIBLE);
		}
	}

	class MyViewHolder extends ViewHolder {
		ImageView ivHead;
		TextView tvCurrent;
	}
}
