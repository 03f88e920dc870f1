/*
 * Shows the account's purchased books in a two-page pager: page 0 lists text books and page 1
 * lists audio books, each in its own LoadMoreListView. Each list is fetched 20 items per page
 * through its own request method, which appends results to a list bound to an adapter and advances
 * a page counter. Tapping a tab label or swiping changes the page. Selecting a page whose list is
 * still empty triggers its first fetch. initValues must run before initViews and the listener and
 * adapter setup, because those use the lists and adapters it creates.
 */
package com.renlavex.readernovel.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renlavex.readernovel.adapter.AdapterPurchaseAudioBookList;
import com.renlavex.readernovel.adapter.AdapterPurchaseBookList;
import com.renlavex.readernovel.asynctask.HttpGetPurchasedBooks;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.util.ViewPagerUtil;
import com.renlavex.readernovel.wxaudio.ActivityPurchasedAudioChapters;
import com.renlavex.readernovel.wxaudio.http.HttpGetPurchasedAudioBooks;
import com.renlavex.readernovel.wxaudio.model.ModelAudioBook;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.util.GdtUtil;
import com.renlavex.wxreader.util.MethodsUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivityPurchasedBooks extends ActivityFrame{
	
	/**
	 * Both lists come from the same pager layout; listView sits on page 0 and audioListView on
	 * page 1.
	 */
	private LoadMoreListView listView,audioListView;
	
	private ViewPagerUtil viewPagerUtil;
	/**
	 * Index of the selected page, which setTextColor reads to highlight the matching tab label.
	 */
	private int currIndex = 0;
	private List<View> views;
	
	/**
	 * String ids of the books already in mBooks, kept in step with it so a book returned by two
	 * pages is shown once.
	 */
	private List<String> mBookIds;
	private List<ModelBook> mBooks;
	private AdapterPurchaseBookList bookListAdapter;
	
	private List<ModelAudioBook> mAudioBooks;
	private AdapterPurchaseAudioBookList audioBookListAdapter;
	
	/**
	 * Zero-based page numbers for the next request on each list; each rises by one only after a
	 * successful response.
	 */
	private int pageIndex;
	private int audioPageIndex;
	/**
	 * Guards that stop a second request for the same list while one is in flight; every response
	 * path clears them.
	 */
	private boolean isRequesting;
	private boolean isAudioRequesting;
	
	private ViewPager vpPager;
	private View ivIndicator;
	private TextView tvAudioBook,tvTxtBook;
	
	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_purchased_book_list);
	}
	@Override
	protected void initValues() {
		// views must exist here, since initViews adds the two inflated pages to it.
		views = new ArrayList<View>();
		mBookIds = new ArrayList<String>();
		mBooks = new ArrayList<ModelBook>();
		bookListAdapter = new AdapterPurchaseBookList(mBooks, mActivityFrame);
		mAudioBooks = new ArrayList<ModelAudioBook>();
		audioBookListAdapter = new AdapterPurchaseAudioBookList(mAudioBooks, mActivityFrame);
	}
	@Override
	protected void initViews() {
		vpPager = (ViewPager) findViewById(R.id.vpPager);
		ivIndicator = findViewById(R.id.ivIndicator);
		tvTxtBook = (TextView) findViewById(R.id.tvTxtBook);
		tvAudioBook = (TextView) findViewById(R.id.tvAudioBook);
		
		View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.wx_pager_purchased_books, null);
		listView = (LoadMoreListView) view.findViewById(R.id.listView);
		views.add(view);
		
		view = LayoutInflater.from(mActivityFrame).inflate(R.layout.wx_pager_purchased_books, null);
		audioListView = (LoadMoreListView) view.findViewById(R.id.listView);
		views.add(view);
		
	}
	@Override
	protected void setValuesForViews() {
		tvTitle.setText("当前帐号购买过的书");
		setTextColor();
		
		// With two tabs the indicator spans half the screen, matching the step used in
		// onPageScrolled.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)ivIndicator.getLayoutParams();
		params.width = MethodsUtil.getScreenWidth()/2;
		ivIndicator.setLayoutParams(params);
		
		if(!GdtUtil.isPardon()){
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setText("书城");
		}
	}
	@Override
	protected void setListeners() {
		viewPagerUtil = new ViewPagerUtil(vpPager, views, new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Selecting a page resets its counter and loads it only when its list is empty, so
				// revisiting a loaded page never refetches.
				currIndex = position;
				setTextColor();
				if(position == 0){
					if(mBooks.size() == 0){
						pageIndex = 0;
						requestBooks();
					}
				}else if(position == 1){
					if(mAudioBooks.size() == 0){
						audioPageIndex = 0;
						requestAudioBooks();
					}
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// The indicator moves half a screen per page and half the swipe distance. On a
				// 1080 px screen at position 0 with 540 px scrolled, it sits at 0 + 270 = 270; at
				// position 1 with no offset, at 540.
				int one = MethodsUtil.getScreenWidth(mActivityFrame)*position/2
					+positionOffsetPixels/2;
				ivIndicator.setX(one);
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		tvAudioBook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(1);
			}
		});
		tvTxtBook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(0);
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions past the end of mBooks are ignored, so get never throws.
				if(position >= mBooks.size()) return;
				Intent intent = new Intent(mActivityFrame, ActivityPurchasedChapters.class);
				intent.putExtra("book", (Serializable) mBooks.get(position));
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
			// Fired by the list when more rows are wanted; requestBooks keeps using the current
			// pageIndex.
			@Override
			public void doLoadData() {
				requestBooks();
			}
		});
		
		audioListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(position >= mAudioBooks.size()) return;
				Intent intent = new Intent(mActivityFrame, ActivityPurchasedAudioChapters.class);
				intent.putExtra("book", (Serializable) mAudioBooks.get(position));
				startActivity(intent);
			}
		});
		audioListView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
			@Override
			public void doLoadData() {
				requestAudioBooks();
			}
		});
		
		findViewById(R.id.llAutoBuy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivityAutoBuyBooks.class);
				startActivity(intent);
			}
		});
		
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivityFrame, ActivityWxBookStore.class));
			}
		});
	}
	@Override
	protected void setAdapters() {
		listView.setAdapter(bookListAdapter);
		audioListView.setAdapter(audioBookListAdapter);
	}
	@Override
	protected void initOver() {
		// Only the text tab loads at start; the audio tab loads on its first selection.
		requestBooks();
	}
	
	private void setTextColor(){
		// Any index other than 0 or 1 leaves the label colours unchanged.
		if(currIndex == 0){
			tvTxtBook.setTextColor(getResources().getColor(R.color.selected_color));
			tvAudioBook.setTextColor(getResources().getColor(R.color.un_selected_color));
		}else if(currIndex == 1){
			tvTxtBook.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvAudioBook.setTextColor(getResources().getColor(R.color.selected_color));
		}
	}
	
	private void requestBooks(){
		// Drops calls made while a text-book request is pending, for example a load-more and a
		// page selection arriving together.
		if(isRequesting) return;
		isRequesting = true;
		listView.setEmptyViewPbLoading();
		HttpGetPurchasedBooks.runTask(pageIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>>() {
			@Override
			public void responseSuccess(List<ModelBook> t,
					HttpRequestBaseTask<List<ModelBook>> task) {
				listView.setVisibility(View.VISIBLE);
				// A full page of 20 or more suggests more remain, so the load-more footer is
				// shown. A short page, say 7 books, removes it and ends paging.
				if(t.size() >= 20){
					listView.addFooterLoadMore();
				}else{
					listView.removeFooterLoadMore();
				}
				// New books are appended only if their id, compared as a string, is not yet in
				// mBookIds.
				for (ModelBook book : t) {
					if(!mBookIds.contains(""+book.getBookId())){
						mBooks.add(book);
						mBookIds.add(""+book.getBookId());
					}
				}
				bookListAdapter.notifyDataSetChanged();
				// Advanced only here, so after a failure the same page is asked for again.
				pageIndex++;
				listView.setEmptyViewEmpty();
				isRequesting = false;
			}
			@Override
			public void responseFailed(ModelHttpFailed httpFailed, Object extra) {
				// On failure or exception the list shows its refresh state and the guard is
				// cleared so the user can retry.
				listView.setEmptyViewRefresh();
				listView.showRefresh();
				isRequesting = false;
			}
			@Override
			public void responseSuccess(List<ModelBook> t) {
			}
			@Override
			public void responseException(Exception e, Object extra) {
				listView.setEmptyViewRefresh();
				listView.showRefresh();
				isRequesting = false;
			}
		});
	}
	
	private void requestAudioBooks(){
		if(isAudioRequesting) return;
		isAudioRequesting = true;
		audioListView.setEmptyViewPbLoading();
		HttpGetPurchasedAudioBooks.runTask(audioPageIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelAudioBook>>() {
			@Override
			public void responseSuccess(List<ModelAudioBook> t,
					HttpRequestBaseTask<List<ModelAudioBook>> task) {
				audioListView.setVisibility(View.VISIBLE);
				if(t.size() >= 20){
					audioListView.addFooterLoadMore();
				}else{
					audioListView.removeFooterLoadMore();
				}
				// Audio results are appended as returned, without an id check.
				mAudioBooks.addAll(t);
				audioBookListAdapter.notifyDataSetChanged();
				audioPageIndex++;
				audioListView.setEmptyViewEmpty();
				isAudioRequesting = false;
			}
			@Override
			public void responseFailed(ModelHttpFailed httpFailed, Object extra) {
				audioListView.setEmptyViewRefresh();
				audioListView.showRefresh();
				isAudioRequesting = false;
			}
			@Override
			public void responseSuccess(List<ModelAudioBook> t) {
			}
			@Override
			public void responseException(Exception e, Object extra) {
				audioListView.setEmptyViewRefresh();
				audioListView.showRefresh();
				isAudioRequesting = false;
			}
		});
	}
	
}
