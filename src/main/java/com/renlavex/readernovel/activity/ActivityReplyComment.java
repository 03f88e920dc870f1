/*
 * The replies to one book comment (extras "comment", and "book" which may be null), opened from
 * the reply count of a comment row. The comment is shown on top and its replies below, pages of
 * 20 (HttpGetCommentReplyList), each numbered by its floor. A reply that answers another floor
 * opens, on a tap, the conversation between the two floors (HttpGetCommentReplyConversation).
 */
package com.renlavex.readernovel.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renlavex.readernovel.adapter.AdapterBaseList;
import com.renlavex.readernovel.asynctask.HttpGetCommentReplyConversation;
import com.renlavex.readernovel.asynctask.HttpGetCommentReplyList;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.readernovel.control.RateControl;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.model.ModelBookComment;
import com.renlavex.readernovel.model.ModelCommentReply;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityReplyComment extends ActivityFrame {

	private ModelBook mBook;
	private ModelBookComment mComment;

	private TextView tvComment, tvPublishTime, tvDevice;
	private RateControl rateControl;
	private LoadMoreListView listView;

	private List<ModelCommentReply> mReplys;
	private AdapterReplyList mAdapter;
	/**
	 * The next page to ask for, starting at 0. It advances only after a page arrives, so a failed
	 * page is requested again with the same index.
	 */
	private int mPageIndex;
	/**
	 * Set while a page request is running, so load-more triggers that fire during a request are
	 * dropped instead of fetching the same page twice.
	 */
	private boolean isRequesting;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_reply_comment);
	}

	@Override
	protected void initValues() {
		mBook = (ModelBook) getIntent().getSerializableExtra("book");
		// The comment extra is required: setValuesForViews and requestReplys call its getters
		// without a null check, unlike mBook, which may be null and only affects the title.
		mComment = (ModelBookComment) getIntent().getSerializableExtra("comment");
		mReplys = new ArrayList<>();
		// The adapter keeps a reference to mReplys rather than a copy, so pages appended in
		// requestReplys appear once notifyDataSetChanged is called.
		mAdapter = new AdapterReplyList(mReplys, mActivityFrame);
	}

	@Override
	protected void initViews() {
		tvComment = (TextView) findViewById(R.id.tvComment);
		tvPublishTime = (TextView) findViewById(R.id.tvPublishTime);
		tvDevice = (TextView) findViewById(R.id.tvDevice);
		rateControl = (RateControl) findViewById(R.id.rateControl);
		listView = (LoadMoreListView) findViewById(R.id.listView);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText(mBook != null ? mBook.getBookName() + "的书评" : "书评回复");
		tvComment.setText(mComment.getComment() == null ? "" : mComment.getComment().trim());
		tvPublishTime.setText(MethodsUtil.formatTimeToString(mComment.getPublishTime()));
		tvDevice.setText(mComment.getDevice());
		// The control gets twice the comment's score; for example, a score of 4 is passed as 8.
		rateControl.setScore(mComment.getScore() * 2);
		listView.getTvEmpty().setText("还没有回复");
	}

	@Override
	protected void setListeners() {
		listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void doLoadData() {
				// The list calls this when more rows are wanted; the isRequesting check in
				// requestReplys drops calls made while a page is loading.
				requestReplys();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or past the number of replies belong to no reply, such as a row the
				// list adds below them, and are ignored.
				if (position >= mReplys.size()) {
					return;
				}
				ModelCommentReply reply = mReplys.get(position);
				// Only a reply that answers another floor has a conversation; a reply floor of 0
				// or less is a direct answer to the comment.
				if (reply.getReplyFloor() > 0) {
					showConversation(reply);
				}
			}
		});
	}

	@Override
	protected void setAdapters() {
		listView.setAdapter(mAdapter);
	}

	@Override
	protected void initOver() {
		requestReplys();
	}

	private void requestReplys() {
		if (isRequesting) {
			return;
		}
		isRequesting = true;
		listView.setEmptyViewPbLoading();
		// The page size 20 must match the full-page test below.
		HttpGetCommentReplyList.runTask(mPageIndex, 20, mComment.getId(),
				new HttpRequestBaseTask.OnHttpRequestListener<List<ModelCommentReply>>() {
					@Override
					public void responseSuccess(List<ModelCommentReply> replys) {
						isRequesting = false;
						if (isFinishing()) {
							return;
						}
						mReplys.addAll(replys);
						// A full page means more may follow. For example, with 27 replies, page 0
						// returns 20 and keeps the footer, and page 1 returns 7 and removes it.
						// With exactly 40, the third request returns 0 and only then removes the
						// footer.
						if (replys.size() >= 20) {
							listView.addFooterLoadMore();
						} else {
							listView.removeFooterLoadMore();
						}
						mPageIndex++;
						mAdapter.notifyDataSetChanged();
						// Switched only after a page arrives, so a comment with no replies shows
						// the empty text set in setValuesForViews instead of the spinner.
						listView.setEmptyViewEmpty();
					}

					@Override
					public void responseSuccess(List<ModelCommentReply> replys, HttpRequestBaseTask<List<ModelCommentReply>> task) {
					}

					@Override
					public void responseFailed(ModelHttpFailed failed, Object extra) {
						requestFailed();
					}

					@Override
					public void responseException(Exception e, Object extra) {
						requestFailed();
					}
				});
	}

	/**
	 * mPageIndex is left unchanged, so the refresh offered here retries the same page.
	 */
	private void requestFailed() {
		isRequesting = false;
		if (isFinishing()) {
			return;
		}
		listView.setEmptyViewRefresh();
		listView.showRefresh();
	}

	/** The replies exchanged between the reply's floor and the floor it answers. */
	private void showConversation(ModelCommentReply reply) {
		showProgressDialog("正在获取数据...", null);
		// Asks for page 0 with up to 50 replies, identified by the comment id, this reply's floor
		// and id, and the floor it answers.
		HttpGetCommentReplyConversation.runTask(0, 50, mComment.getId(), reply.getFloor(), reply.getId(),
				reply.getReplyFloor(), new HttpRequestBaseTask.OnHttpRequestListener<List<ModelCommentReply>>() {
					@Override
					public void responseSuccess(List<ModelCommentReply> replys) {
						if (isFinishing()) {
							return;
						}
						// The progress dialog is dismissed in each of the three callbacks, but not
						// once the activity is finishing.
						dismissProgressDialog();
						// One dialog line per returned reply, in the server's order, formatted the
						// same way as the list rows.
						String[] lines = new String[replys.size()];
						for (int i = 0; i < replys.size(); i++) {
							lines[i] = replyText(replys.get(i));
						}
						new AlertDialog.Builder(mActivityFrame).setTitle("对话").setItems(lines, null)
								.setPositiveButton("关闭", null).show();
					}

					@Override
					public void responseSuccess(List<ModelCommentReply> replys, HttpRequestBaseTask<List<ModelCommentReply>> task) {
					}

					@Override
					public void responseFailed(ModelHttpFailed failed, Object extra) {
						if (isFinishing()) {
							return;
						}
						dismissProgressDialog();
						MethodsUtil.showToast("" + failed.getValue());
					}

					@Override
					public void responseException(Exception e, Object extra) {
						if (isFinishing()) {
							return;
						}
						dismissProgressDialog();
						MethodsUtil.showToast("获取数据失败,请检查网络");
					}
				});
	}

	/**
	 * Static so that the list rows and the conversation dialog format replies the same way. For
	 * floor 5 answering floor 2 with content " hi ", the result is "5楼  回复2楼: hi". A direct reply
	 * on floor 3 gives "3楼  hi".
	 */
	private static String replyText(ModelCommentReply reply) {
		String text = reply.getContent() == null ? "" : reply.getContent().trim();
		if (reply.getReplyFloor() > 0) {
			text = "回复" + reply.getReplyFloor() + "楼: " + text;
		}
		return reply.getFloor() + "楼  " + text;
	}

	/** Rows of the replies: floor and text, who and when. */
	private static class AdapterReplyList extends AdapterBaseList<ModelCommentReply> {

		AdapterReplyList(List<ModelCommentReply> items, Context context) {
			super(items, context);
		}

		@Override
		protected int getLayResId() {
			return R.layout.wx_item_comment_reply_list;
		}

		@Override
		protected ViewHolder getViewHolder() {
			return new MyViewHolder();
		}

		@Override
		protected void initViews(View convertView) {
			// holder was set by AdapterBaseList.getView to the holder of the row being built, so
			// this cast always sees a MyViewHolder from getViewHolder.
			MyViewHolder h = (MyViewHolder) holder;
			h.tvReply = (TextView) convertView.findViewById(R.id.tvReply);
			h.tvDevice = (TextView) convertView.findViewById(R.id.tvDevice);
			h.tvPublishTime = (TextView) convertView.findViewById(R.id.tvPublishTime);
		}

		@Override
		protected void setValuesForViews(View convertView, int position) {
			MyViewHolder h = (MyViewHolder) holder;
			ModelCommentReply reply = mItems.get(position);
			h.tvReply.setText(replyText(reply));
			// The view named tvDevice shows the replier's nickname in these rows.
			h.tvDevice.setText(reply.getNickName());
			h.tvPublishTime.setText(MethodsUtil.formatTimeToString(reply.getPublishTime()));
		}

		static class MyViewHolder extends ViewHolder {
			TextView tvReply, tvDevice, tvPublishTime;
		}
	}
}
