/*
 * Rows of the 新书 tab of ActivityBookStoreNew: one new-books channel per row, with its title, its
 * books as a full-height list and, when the channel has more, "更多" opening the whole channel in
 * ActivityRecommendNovelList in new-books mode. Tapping a book opens its detail screen.
 */
package com.renlavex.readernovel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renlavex.readernovel.activity.ActivityBookDetail;
import com.renlavex.readernovel.activity.ActivityRecommendNovelList;
import com.renlavex.readernovel.control.MyListView;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.model.ModelRecommendChannel;
import com.renlavex.wxreader.R;

import java.util.List;

public class AdapterNewBookChannelList extends AdapterBaseList<ModelRecommendChannel> {

	public AdapterNewBookChannelList(List<ModelRecommendChannel> items, Context context) {
		super(items, context);
	}

	@Override
	protected int getLayResId() {
		return R.layout.wx_item_new_book_channel_list;
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected void initViews(View convertView) {
		MyViewHolder h = (MyViewHolder) holder;
		h.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
		h.tvMore = (TextView) convertView.findViewById(R.id.tvMore);
		h.listView = (MyListView) convertView.findViewById(R.id.listView);
	}

	@Override
	protected void setValuesForViews(View convertView, int position) {
		MyViewHolder h = (MyViewHolder) holder;
		final ModelRecommendChannel channel = mItems.get(position);
		h.tvTitle.setText(channel.getTitle());

		// The row's list is rebuilt only when the recycled row showed another channel.
		if (h.listView.getTag() != channel) {
			h.listView.setTag(channel);
			final List<ModelBook> books = channel.getBooks();
			h.listView.setAdapter(new AdapterBookList(books, mContext));
			h.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (position >= books.size()) {
						return;
					}
					Intent intent = new Intent(mContext, ActivityBookDetail.class);
					intent.putExtra(ActivityBookDetail.BOOK, books.get(position));
					mContext.startActivity(intent);
				}
			});
		}

		if (channel.isHasMore()) {
			h.tvMore.setVisibility(View.VISIBLE);
			h.tvMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ActivityRecommendNovelList.class);
					intent.putExtra(ActivityRecommendNovelList.CHANNEL_ID, "" + channel.getId());
					intent.putExtra(ActivityRecommendNovelList.CHANNEL_NAME, channel.getTitle());
					intent.putExtra(ActivityRecommendNovelList.NEW_BOOK, true);
					mContext.startActivity(intent);
				}
			});
		} else {
			h.tvMore.setVisibility(View.GONE);
		}
	}

	class MyViewHolder extends ViewHolder {
		TextView tvTitle;
		TextView tvMore;
		MyListView listView;
	}
}
