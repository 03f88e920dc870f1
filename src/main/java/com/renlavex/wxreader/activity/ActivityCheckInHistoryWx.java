/*
 * Shows the user's check-in history in a list that loads more pages on demand. initOver requests
 * the first page and the list's load-more callback requests each later page, both through
 * requestHistorys. pageIndex is the only paging state: it starts at 0 and moves forward only after
 * a successful page, so a failed request retries the same page.
 */
package com.renlavex.wxreader.activity;

import android.view.View;
import android.widget.AbsListView;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.adapter.AdapterCheckInHistory;
import com.renlavex.wxreader.asynctask.HttpGetCheckInHistory;
import com.renlavex.wxreader.model.ModelCheckInHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到记录界面
 */
public class ActivityCheckInHistoryWx extends ActivityFrame {

	private LoadMoreListView listView;//签到记录列表
	
	private List<ModelCheckInHistory> mItems;//签到记录
	private AdapterCheckInHistory adapter;//适配器
	
	/**
	 * Zero-based page to request next; it is never reset, so the rows in mItems always cover pages
	 * 0 to pageIndex-1 in order.
	 */
	private int pageIndex;//请求签到的页数
	
	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_check_in_history);
	}

	@Override
	protected void initValues() {//初始化初始值
		mItems = new ArrayList<ModelCheckInHistory>();
		adapter = new AdapterCheckInHistory(mItems, mActivityFrame);
	}

	@Override
	protected void initViews() {//初始化视图对象
		listView = (LoadMoreListView) findViewById(R.id.listView);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("签到详细记录");
		listView.getTvEmpty().setText("没有记录");
	}

	@Override
	protected void setAdapters() {//ListView,GridView,Spinner
		listView.setAdapter(adapter);
	}

	@Override
	protected void setListeners() {//注册监听器
		listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) { 
				
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				
				
			}
			
			@Override
			public void doLoadData() {
				
				requestHistorys();
			}
		});
	}

	@Override
	protected void initOver() {
		
		requestHistorys();
	}

	/**
	 * 请求签到记录
	 */
	private void requestHistorys(){
		
		listView.setEmptyViewPbLoading();
		
		// Page size; the full-page test in responseSuccess repeats this 20, so both must change
		// together.
		int limit = 20;
		HttpGetCheckInHistory.runTask(pageIndex, limit, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelCheckInHistory>>() {
			
			@Override
			public void responseSuccess(List<ModelCheckInHistory> response) {
				

				listView.setVisibility(View.VISIBLE);
				
				// A full page suggests more may follow. With 20 rows the load-more footer stays
				// and the next page is 1; with 7 rows the footer is removed and loading stops.
				if(response.size() >= 20){
					listView.addFooterLoadMore();
				}else {
					listView.removeFooterLoadMore();
				}
				
				// New rows are appended rather than replacing the list, because each call fetches
				// only the next page.
				mItems.addAll(response);
				adapter.notifyDataSetChanged();
				
				// Incremented only here, so failures and exceptions leave the page unchanged for
				// the retry.
				pageIndex ++;
				
				listView.setEmptyViewEmpty();
			}
			
			@Override
			public void responseFailed(ModelHttpFailed modelHttpFailed,
					Object httpControl) {

				listView.setEmptyViewRefresh();
				// Along with the refresh empty view, the list is told to show its refresh control
				// so the user can request the same page again.
				listView.showRefresh();
			}
			
			@Override
			public void responseException(Exception exception, Object httpControl) {

				listView.setEmptyViewRefresh();
				listView.showRefresh();
			}

			@Override
			public void responseSuccess(List<ModelCheckInHistory> response,
					HttpRequestBaseTask<List<ModelCheckInHistory>> httpRequestBaseTask) {

			}
		});
	}

}
