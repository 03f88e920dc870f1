/*
 * The comments of one audio book ("全部评论" on ActivityAudioBookDetail, extra "book"). No task
 * of this app lists an audio book's comments page by page, so the screen shows the comments the
 * book's detail reply carries (HttpGetAudioBookDetailById, "hotComments") with
 * AdapterAudioBookCommentsList. A failed load shows the list's refresh view, whose tap loads again.
 */
package com.renlavex.readernovel.wxaudio;

import android.view.View;
import android.widget.AbsListView;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.readernovel.wxaudio.http.HttpGetAudioBookDetailById;
import com.renlavex.readernovel.wxaudio.model.ModelAudioBook;
import com.renlavex.readernovel.wxaudio.model.ModelAudioBookComment;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;

import java.util.ArrayList;
import java.util.List;

/**
 * 有声书评论列表
 */
public class ActivityAudioBookComments extends ActivityFrame {
	public static final String BOOK = "book";

	private LoadMoreListView listView;
	private ModelAudioBook mBook;
	/** Shared with the adapter, so it is only cleared and refilled. */
	private List<ModelAudioBookComment> mComments;
	private AdapterAudioBookCommentsList mAdapter;
	private boolean isRequesting;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_audio_activity_book_comments);
	}

	@Override
	protected void initValues() {
		mBook = (ModelAudioBook) getIntent().getSerializableExtra(BOOK);
		mComments = new ArrayList<>();
		mAdapter = new AdapterAudioBookCommentsList(mComments, mActivityFrame);
	}

	@Override
	protected void initViews() {
		listView = (LoadMoreListView) findViewById(R.id.listView);
	}

	@Override
	protected void setValuesForViews() {
		btnBack.setVisibility(View.VISIBLE);
		tvTitle.setText("《" + mBook.getName() + "》评论");
		listView.getTvEmpty().setText("还没有评论");
	}

	@Override
	protected void setListeners() {
		listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
			@Override
			public void doLoadData() {
				// Only the refresh view calls this: the list has no further pages.
				requestComments();
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	protected void setAdapters() {
		listView.setAdapter(mAdapter);
	}

	@Override
	protected void initOver() {
		requestComments();
	}

	private void requestComments() {
		if (isRequesting) {
			return;
		}
		isRequesting = true;
		listView.setEmptyViewPbLoading();
		HttpGetAudioBookDetailById.runTask(mBook.getId(), false, new HttpRequestBaseTask.OnHttpRequestListener<ModelAudioBook>() {
			@Override
			public void responseSuccess(ModelAudioBook result) {
			}

			@Override
			public void responseSuccess(ModelAudioBook result, HttpRequestBaseTask<ModelAudioBook> task) {
				if (isFinishing()) {
					return;
				}
				isRequesting = false;
				List<ModelAudioBookComment> comments = ((HttpGetAudioBookDetailById) task).getHotComment();
				mComments.clear();
				if (comments != null) {
					mComments.addAll(comments);
				}
				mAdapter.notifyDataSetChanged();
				listView.setEmptyViewEmpty();
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object extra) {
				if (isFinishing()) {
					return;
				}
				isRequesting = false;
				listView.setEmptyViewRefresh();
			}

			@Override
			public void responseException(Exception e, Object extra) {
				if (isFinishing()) {
					return;
				}
				isRequesting = false;
				listView.setEmptyViewRefresh();
			}
		});
	}
}
