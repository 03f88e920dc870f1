/*
 * Shows the purchase history for one of three membership kinds, chosen by the TYPE intent extra
 * (default 1). Type 1 uses HttpGetRechargeHistory, type 2 uses HttpGetBuyYVipHistory, and type 3
 * uses HttpGetBuyTVipHistory. getRechargeHistory runs once from initOver and again whenever the
 * list view calls doLoadData. Each success replaces the whole contents of rechargeHistoryArray,
 * which the adapter shares, while a failure or exception switches the list view to its refresh
 * state. Any other type value sets no title and starts no request, which leaves the loading
 * indicator showing.
 */
package com.renlavex.wxreader.activity;

import android.view.View;
import android.widget.AbsListView;

import com.renlavex.readernovel.asynctask.HttpGetBuyTVipHistory;
import com.renlavex.readernovel.asynctask.HttpGetBuyYVipHistory;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.adapter.AdapterRechargeHistoryList;
import com.renlavex.wxreader.asynctask.HttpGetRechargeHistory;
import com.renlavex.wxreader.model.ModelRechargeHistory;

import java.util.ArrayList;
import java.util.List;

public class ActivityRechargeHistoryList extends ActivityFrame {

	private LoadMoreListView listView;
	private AdapterRechargeHistoryList adapter;
	/**
	 * Shared with the adapter; successful responses clear and refill it in place rather than
	 * replacing the reference.
	 */
	private List<ModelRechargeHistory> rechargeHistoryArray;

	private int type;
	/**
	 * Intent extra key whose int value selects the history kind: 1, 2 or 3.
	 */
	public static final String TYPE = "type";

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_recharge_history_list);
	}

	@Override
	protected void initValues() {
		rechargeHistoryArray = new ArrayList<ModelRechargeHistory>();
		adapter = new AdapterRechargeHistoryList(rechargeHistoryArray, mActivityFrame);
		// A missing extra defaults to 1, the first history kind.
		type = getIntent().getIntExtra(TYPE, 1);
	}

	@Override
	protected void initViews() {
		listView = (LoadMoreListView) findViewById(R.id.listView);
	}

	@Override
	protected void setValuesForViews() {
		if (type == 1) {
			tvTitle.setText("特权会员购买记录");
		} else if (type == 2) {
			tvTitle.setText("读书会员购买记录");
		} else if (type == 3) {
			tvTitle.setText("听书会员购买记录");
		}
		btnBack.setVisibility(View.VISIBLE);
		listView.getTvEmpty().setText("没有购买记录");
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

	private void getRechargeHistory() {
		// The loading indicator is shown before any request; the success handler swaps it for the
		// empty state, and failure handlers swap it for the refresh state.
		listView.setEmptyViewPbLoading();
		if (type == 1) {
			HttpGetRechargeHistory.runTask(new HttpRequestBaseTask.OnHttpRequestListener<List<ModelRechargeHistory>>() {

				@Override
				public void responseSuccess(List<ModelRechargeHistory> t,
						HttpRequestBaseTask<List<ModelRechargeHistory>> task) {
					rechargeHistoryArray.clear();
					// Replaces all rows with the response, so repeated loads never duplicate
					// entries.
					rechargeHistoryArray.addAll(t);
					adapter.notifyDataSetChanged();
					listView.setEmptyViewEmpty();
				}

				// Only the two-argument responseSuccess updates the list; this overload does
				// nothing.
				@Override
				public void responseSuccess(List<ModelRechargeHistory> t) {

				}

				@Override
				public void responseFailed(ModelHttpFailed failed, Object tag) {
					// Both failure paths show the refresh state, so the user can request the data
					// again.
					listView.setEmptyViewRefresh();
				}

				@Override
				public void responseException(Exception e, Object tag) {
					listView.setEmptyViewRefresh();
				}
			});
		} else if (type == 2) {
			// Same handling as type 1, using HttpGetBuyYVipHistory as the request.
			HttpGetBuyYVipHistory.runTask(new HttpRequestBaseTask.OnHttpRequestListener<List<ModelRechargeHistory>>() {

				@Override
				public void responseSuccess(List<ModelRechargeHistory> t,
						HttpRequestBaseTask<List<ModelRechargeHistory>> task) {
					rechargeHistoryArray.clear();
					rechargeHistoryArray.addAll(t);
					adapter.notifyDataSetChanged();
					listView.setEmptyViewEmpty();
				}

				@Override
				public void responseSuccess(List<ModelRechargeHistory> t) {

				}

				@Override
				public void responseFailed(ModelHttpFailed failed, Object tag) {
					listView.setEmptyViewRefresh();
				}

				@Override
				public void responseException(Exception e, Object tag) {
					listView.setEmptyViewRefresh();
				}
			});
		} else if (type == 3) {
			// Same handling as type 1, using HttpGetBuyTVipHistory as the request.
			HttpGetBuyTVipHistory.runTask(new HttpRequestBaseTask.OnHttpRequestListener<List<ModelRechargeHistory>>() {

				@Override
				public void responseSuccess(List<ModelRechargeHistory> t,
						HttpRequestBaseTask<List<ModelRechargeHistory>> task) {
					rechargeHistoryArray.clear();
					rechargeHistoryArray.addAll(t);
					adapter.notifyDataSetChanged();
					listView.setEmptyViewEmpty();
				}

				@Override
				public void responseSuccess(List<ModelRechargeHistory> t) {

				}

				@Override
				public void responseFailed(ModelHttpFailed failed, Object tag) {
					listView.setEmptyViewRefresh();
				}

				@Override
				public void responseException(Exception e, Object tag) {
					listView.setEmptyViewRefresh();
				}
			});
		}
	}

}
