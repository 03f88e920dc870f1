/*
 * Shows the user's coin recharge history in a load-more list. initValues creates the backing list
 * and its adapter, which setAdapters then attaches, so initValues must run first. Both the first
 * load in initOver and every load-more trigger go through getRechargeHistory, which asks for the
 * whole history in one request. On success it replaces the list contents in place, so the adapter
 * sees the new data without being rebuilt.
 */
package com.renlavex.wxreader.activity;

import android.view.View;
import android.widget.AbsListView;

import com.renlavex.readernovel.asynctask.HttpGetBuyCoinHistory;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.adapter.AdapterBuyCoinHistoryList;
import com.renlavex.wxreader.model.ModelBuyCoinHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值记录列表界面
 */
public class ActivityBuyCoinHistoryList extends ActivityFrame{

	
	private LoadMoreListView listView;
	/**
	 * The adapter holds this same list instance, so it must only be changed in place (clear and
	 * addAll), never reassigned.
	 */
	private List<ModelBuyCoinHistory> rechargeHistoryArray;
	private AdapterBuyCoinHistoryList adapter;
	
	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_recharge_history_list);
	}

	@Override
	protected void initValues() {
		rechargeHistoryArray = new ArrayList<ModelBuyCoinHistory>();
		adapter = new AdapterBuyCoinHistoryList(rechargeHistoryArray, mActivityFrame);
	}

	@Override
	protected void initViews() {
		listView = (LoadMoreListView) findViewById(R.id.listView);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("充值记录");
		btnBack.setVisibility(View.VISIBLE);
		
		listView.getTvEmpty().setText("没有充值记录");
	}

	@Override
	protected void setListeners() {
		// Only doLoadData is acted on, and it refetches the full history rather than a next page.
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
				getRechargeHistory();
			}
		});
		
	}

	@Override
	protected void setAdapters() {
		listView.setAdapter(adapter);
	}

	@Override
	protected void initOver() {
		
		getRechargeHistory();
	}
	
	/**
	 * 获取充值记录
	 */
	private void getRechargeHistory(){
		
		// Switches the list's empty view to its loading state while the request is in flight.
		listView.setEmptyViewPbLoading();
		
		HttpGetBuyCoinHistory.runTask(new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBuyCoinHistory>>() {
			
			@Override
			public void responseSuccess(List<ModelBuyCoinHistory> response) {
				
				// Clearing before adding means repeated loads replace the rows rather than
				// duplicating them.
				rechargeHistoryArray.clear();
				
				rechargeHistoryArray.addAll(response);
				adapter.notifyDataSetChanged();
				
				
				// Set after the data is in, so the empty-state text only appears once a successful
				// response has come back with no rows.
				listView.setEmptyViewEmpty();
			}
			
			@Override
			public void responseFailed(ModelHttpFailed modelHttpFailed,
					Object httpControl) {
				// Failure and exception both leave the previous rows in place and switch the empty
				// view to its refresh state.
				listView.setEmptyViewRefresh();
			}
			
			@Override
			public void responseException(Exception exception, Object httpControl) {
				listView.setEmptyViewRefresh();
			}
			

			// This activity handles the one-argument success callback; this overload does nothing.
			@Override
			public void responseSuccess(List<ModelBuyCoinHistory> response,
					HttpRequestBaseTask<List<ModelBuyCoinHistory>> httpRequestBaseTask) {

			}
		});
	}

	
}
