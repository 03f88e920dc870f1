/*
 * Shows home-screen recommendation channels, one row per channel, each with a grid of its books.
 * Binding a row builds a fresh AdapterAudioBookGrid over the channel's book list and wires three
 * actions. A grid tap opens the book's detail screen, "more" opens the full channel list, and
 * "change" fetches a new set of books for the channel. changeBooks swaps a spinner in for the
 * change label while the request runs and puts the label back on every outcome.
 */
package com.renlavex.readernovel.wxaudio;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlavex.readernovel.adapter.AdapterBaseList;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.control.MyGridView;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.readernovel.wxaudio.http.HttpChangeHomeRecommendAudioList;
import com.renlavex.readernovel.wxaudio.model.ModelAudioBook;
import com.renlavex.readernovel.wxaudio.model.ModelAudioRecommendChannel;
import com.renlavex.wxreader.R;

import java.util.List;

public class AdapterAudioRecommendChannelList extends AdapterBaseList<ModelAudioRecommendChannel>{

	public AdapterAudioRecommendChannelList(List<ModelAudioRecommendChannel> items, Context context) {
		super(items, context);
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}
	
	class MyViewHolder extends ViewHolder{
    	MyGridView gridView;
		View flChange;
		ProgressBar pbLoadingChangeBook;
		TextView tvChange;
		TextView tvMore;
		TextView tvTitle;
    }

	@Override
	protected void initViews(View view) {
		MyViewHolder holder = (MyViewHolder) this.holder;
		holder.pbLoadingChangeBook = (ProgressBar) view.findViewById(R.id.pbLoadingChangeBook);
		holder.flChange = (FrameLayout) view.findViewById(R.id.flChange);
		holder.tvChange = (TextView) view.findViewById(R.id.tvChange);
		holder.tvMore = (TextView) view.findViewById(R.id.tvMore);
		holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		holder.gridView = (MyGridView) view.findViewById(R.id.gridView);
	}

	@Override
	protected void setValuesForViews(View view, final int position) {
		final MyViewHolder viewHolder = (MyViewHolder) holder;
		final ModelAudioRecommendChannel channel = mItems.get(position);
		viewHolder.tvTitle.setText(channel.getTitle());
		
		// A new grid adapter is made on every bind, so after notifyDataSetChanged the grid is
		// rebuilt from the channel's current books.
		AdapterAudioBookGrid adapter = new AdapterAudioBookGrid(channel.getBooks(),mContext);
		viewHolder.gridView.setAdapter(adapter);
		viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int itemPosition, long id) {
				// The book is looked up when the tap happens, so after a change the tap resolves
				// against the replaced list.
				ModelAudioBook book = channel.getBooks().get(itemPosition);
				Intent intent = new Intent(mContext,ActivityAudioBookDetail.class);
				intent.putExtra(ActivityAudioBookDetail.BOOK, book);
				mContext.startActivity(intent);
			}
		});
		// The "more" link appears only for channels flagged as having more books; its listener is
		// set either way.
		if(channel.isHasMore()){
			viewHolder.tvMore.setVisibility(View.VISIBLE);
		}else{
			viewHolder.tvMore.setVisibility(View.GONE);
		}
		viewHolder.tvMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						ActivityAudioBookList.class);
				// The channel id goes as a String, since it is concatenated with "" before being
				// put in the intent.
				intent.putExtra(ActivityAudioBookList.CHANNEL_ID, ""+channel.getId());
				intent.putExtra(ActivityAudioBookList.CHANNEL_NAME, channel.getTitle());
				mContext.startActivity(intent);
			}
		});
		
		// The change control is shown only for channels that allow changing; otherwise it is
		// hidden.
		if(channel.isChange()){
			viewHolder.flChange.setVisibility(View.VISIBLE);
		}else{
			viewHolder.flChange.setVisibility(View.GONE);
		}
		viewHolder.flChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The holder is captured so the callback can restore this row's label and spinner.
				changeBooks(channel,viewHolder);
			}
		});
	}

	private void changeBooks(final ModelAudioRecommendChannel channel,final MyViewHolder viewHolder){
		// Hiding the label while the spinner shows also signals that a request is running.
		viewHolder.tvChange.setVisibility(View.GONE);
		viewHolder.pbLoadingChangeBook.setVisibility(View.VISIBLE);
		HttpChangeHomeRecommendAudioList.runTask(channel, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelAudioBook>>() {
			@Override
			public void responseSuccess(List<ModelAudioBook> result,HttpRequestBaseTask<List<ModelAudioBook>> task) {
				// The channel's book list is cleared and refilled in place rather than replaced,
				// then put in order by BusinessUtil before the list is redrawn.
				channel.getBooks().clear();
				channel.getBooks().addAll(result);
				BusinessUtil.resortAudioBooks(channel);
				notifyDataSetChanged();
				
				viewHolder.tvChange.setVisibility(View.VISIBLE);
				viewHolder.pbLoadingChangeBook.setVisibility(View.GONE);
			}
			
			@Override
			public void responseFailed(ModelHttpFailed value,Object object) {
				// A failure keeps the old books and only restores the change label.
				viewHolder.tvChange.setVisibility(View.VISIBLE);
				viewHolder.pbLoadingChangeBook.setVisibility(View.GONE);
			}
			
			@Override
			public void responseSuccess(List<ModelAudioBook> result) {
				
			}
			
			@Override
			public void responseException(Exception e,Object object) {
				// Exceptions are handled like failures: the books stay as they were and the
				// control returns to idle.
				viewHolder.tvChange.setVisibility(View.VISIBLE);
				viewHolder.pbLoadingChangeBook.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	protected int getLayResId() {
		return R.layout.wx_audio_item_recommend_channel_list;
	}
}
