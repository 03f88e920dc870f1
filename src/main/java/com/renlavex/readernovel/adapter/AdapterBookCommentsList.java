/*
 * List adapter for book comments. Each row shows the text, time, rating, device, praise count and
 * reply count. Tapping the praise count records the praise locally and raises the count at once,
 * then sends HttpPraiseComment. Tapping the reply count opens ActivityReplyComment with the
 * comment and the book set through setBook.
 */
package com.renlavex.readernovel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renlavex.readernovel.activity.ActivityReplyComment;
import com.renlavex.readernovel.asynctask.HttpPraiseComment;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.control.RateControl;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.model.ModelBookComment;
import com.renlavex.readernovel.util.PreferencesUtilPraiseComment;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.List;

public class AdapterBookCommentsList extends AdapterBaseList<ModelBookComment> {

	/**
	 * Passed as the "book" extra when replies are opened. It stays null unless setBook was called
	 * first.
	 */
	private ModelBook mBook;
	public AdapterBookCommentsList(List<ModelBookComment> items, Context context) {
		super(items, context);
	}

	@Override
	protected int getLayResId() {
		return R.layout.wx_item_book_comment_list;
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected void initViews(View v) {
		MyViewHolder holder = (MyViewHolder) this.holder;
		holder.tvComment = (TextView) v.findViewById(R.id.tvComment);
		holder.tvPublishTime = (TextView) v.findViewById(R.id.tvPublishTime);
		holder.rateControl = (RateControl) v.findViewById(R.id.rateControl);
		holder.tvDevice = (TextView)v.findViewById(R.id.tvDevice);
		holder.tvPraiseCount = (TextView) v.findViewById(R.id.tvPraiseCount);
		holder.tvReplyCount = (TextView) v.findViewById(R.id.tvReplyCount);
	}

	@Override
	protected void setValuesForViews(View v,final int position) {
		
		MyViewHolder holder = (MyViewHolder) this.holder;
		final ModelBookComment comment = mItems.get(position);
		holder.tvComment.setText(mItems.get(position).getComment().trim());
		holder.tvPublishTime.setText(MethodsUtil.formatTimeToString(mItems.get(position).getPublishTime()));
		// The stored score is doubled before RateControl gets it, so a score of 3 is set as 6.
		holder.rateControl.setScore(mItems.get(position).getScore()*2);
		holder.tvDevice.setText(mItems.get(position).getDevice());
		holder.tvPraiseCount.setText(mItems.get(position).getPraiseCount()+"");
		holder.tvReplyCount.setText(mItems.get(position).getReplyCount()+"");
		// Listeners are bound again on every bind, because recycled row views must act on the
		// comment now at this position.
		holder.tvPraiseCount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A stored value of 1 under the comment's id marks it as already praised on this
				// device, so repeat taps are refused.
				if(PreferencesUtilPraiseComment.getInstance(mContext).getInt(""+comment.getId())==1){
					MethodsUtil.showToast("已经赞过了");
					return;
				}
				
				// The mark and the higher count are applied before the request is sent, so a
				// second tap during the request is already refused.
				PreferencesUtilPraiseComment.getInstance(mContext).putInt(""+comment.getId(), 1);
				comment.setPraiseCount(comment.getPraiseCount()+1);
				notifyDataSetChanged();
				HttpPraiseComment.runTask(comment.getId(), new HttpRequestBaseTask.OnHttpRequestListener<String>(){

					@Override
					public void responseSuccess(String model) {
						//成功
						
						
					}

					@Override
					public void responseFailed(ModelHttpFailed model,
							Object findData) {
						// On failure or exception the stored mark is removed, which lets the
						// user praise again, and the displayed count set earlier is lowered back.
						PreferencesUtilPraiseComment.getInstance(mContext).remove(""+comment.getId());
						comment.setPraiseCount(comment.getPraiseCount()-1);
						notifyDataSetChanged();
					}

					@Override
					public void responseException(Exception e,
							Object findData) {
						PreferencesUtilPraiseComment.getInstance(mContext).remove(""+comment.getId());
						comment.setPraiseCount(comment.getPraiseCount()-1);
						notifyDataSetChanged();
					}

					@Override
					public void responseSuccess(String model,
							HttpRequestBaseTask<String> task) {
						//成功
					}
				});
			}
		});
		
		holder.tvReplyCount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//打开评论回复页
				Intent intent = new Intent(mContext,ActivityReplyComment.class);
				intent.putExtra("book", mBook);
				intent.putExtra("comment", comment);
				mContext.startActivity(intent);
			}
		});

	}

	class MyViewHolder extends ViewHolder {
		private TextView tvComment;
		private TextView tvPublishTime;
		private RateControl rateControl;
		private TextView tvDevice;
		private TextView tvPraiseCount;
		private TextView tvReplyCount;

	}

	public ModelBook getBook() {
		return mBook;
	}

	public void setBook(ModelBook mBook) {
		this.mBook = mBook;
	}
}
