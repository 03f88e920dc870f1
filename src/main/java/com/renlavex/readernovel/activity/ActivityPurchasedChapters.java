/*
 * Lists the chapters bought for a single book, which arrives as a serialized ModelBook extra.
 * Chapters are fetched 50 per page for that book's id, with duplicate ids filtered out, and
 * appended to the adapter's list. A load-more footer triggers the next page. Tapping a chapter
 * opens the book's detail screen.
 */
package com.renlavex.readernovel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.renlavex.readernovel.adapter.AdapterPurchasedChapterList;
import com.renlavex.readernovel.asynctask.HttpGetPurchasedChapters;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.model.ModelPurchasedChapter;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;

import java.util.ArrayList;
import java.util.List;

public class ActivityPurchasedChapters extends ActivityFrame{
	/**
	 * Same key as the "book" extra set by ActivityPurchasedBooks.
	 */
	public static final String BOOK = "book";
	
	private LoadMoreListView listView;
	
	/**
	 * String chapter ids already in mChapters, kept in step with it for deduplication.
	 */
	private List<String> mChapterIds;
	private List<ModelPurchasedChapter> mChapters;
	private AdapterPurchasedChapterList mAdapter;
	private ModelBook mBook;
	
	private int pageIndex;
	private boolean isRequesting;
	
	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_purchased_chapter_list);
	}
	@Override
	protected void initValues() {
		mChapterIds = new ArrayList<String>();
		// The extra must be present, since setValuesForViews and every request read from mBook.
		mBook = (ModelBook) getIntent().getSerializableExtra(BOOK);
		mChapters = new ArrayList<ModelPurchasedChapter>();
		mAdapter = new AdapterPurchasedChapterList(mChapters, mActivityFrame);
	}
	@Override
	protected void initViews() {
		listView = (LoadMoreListView) findViewById(R.id.listView);
	}
	@Override
	protected void setValuesForViews() {
		tvTitle.setText(mBook.getBookName()+"购买过的章节");
	}
	@Override
	protected void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions beyond mChapters are ignored. A valid tap passes the whole book, not
				// the chapter, to ActivityBookDetail.
				if(position >= mChapters.size()) return;
				Intent intent = new Intent(mActivityFrame, ActivityBookDetail.class);
				intent.putExtra(ActivityBookDetail.BOOK, mBook);
				startActivity(intent);
			}
		});
		listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
			@Override
			public void doLoadData() {
				requestChapters();
			}
		});
	}
	@Override
	protected void setAdapters() {
		listView.setAdapter(mAdapter);
	}
	@Override
	protected void initOver() {
		requestChapters();
	}
	
	private void requestChapters(){
		// Ignores calls while a request is in flight; the flag is cleared on success, failure and
		// exception.
		if(isRequesting) return;
		isRequesting = true;
		listView.setEmptyViewPbLoading();
		HttpGetPurchasedChapters.runTask(pageIndex, 50, mBook.getBookId(), 
				new HttpRequestBaseTask.OnHttpRequestListener<List<ModelPurchasedChapter>>() {
			@Override
			public void responseSuccess(List<ModelPurchasedChapter> t,
					HttpRequestBaseTask<List<ModelPurchasedChapter>> task) {
				listView.setVisibility(View.VISIBLE);
				// A page of 50 or more keeps the load-more footer. A shorter one, say 12 chapters,
				// removes it.
				if(t.size() >= 50){
					listView.addFooterLoadMore();
				}else{
					listView.removeFooterLoadMore();
				}
				// Chapters whose id is already listed are skipped, so overlapping pages never show
				// duplicates.
				for (ModelPurchasedChapter chapter : t) {
					if(!mChapterIds.contains(""+chapter.getChapterId())){
						mChapterIds.add(""+chapter.getChapterId());
						mChapters.add(chapter);
					}
				}
				mAdapter.notifyDataSetChanged();
				// Incremented only on success, so a failed page is requested again on the next
				// load.
				pageIndex++;
				listView.setEmptyViewEmpty();
				isRequesting = false;
			}
			@Override
			public void responseFailed(ModelHttpFailed httpFailed, Object extra) {
				// Errors switch the list to its refresh state and release the guard for a retry.
				listView.setEmptyViewRefresh();
				listView.showRefresh();
				isRequesting = false;
			}
			@Override
			public void responseSuccess(List<ModelPurchasedChapter> t) {
			}
			@Override
			public void responseException(Exception e, Object extra) {
				listView.setEmptyViewRefresh();
				listView.showRefresh();
				isRequesting = false;
			}
		});
	}


}
