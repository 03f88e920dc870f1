/*
 * 我的消息 (the 更多 tab's message row, signed in): two lists on one screen. 回复我的 shows what other
 * readers answered to the user (AdapterMessagePrivate: 回复 opens ActivityReplyMessage, the avatar
 * the sender's home page); 系统消息 shows the app's notices (AdapterMessageSystem: a notice with
 * links opens ActivityMessageSystemDetail). Each list loads 20 a page on first view and on load-more.
 * btnRight opens the blacklist search (ActivitySearchPlayerForBlackList).
 */
package com.renlavex.wxreader.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.adapter.AdapterMessagePrivate;
import com.renlavex.wxreader.adapter.AdapterMessageSystem;
import com.renlavex.wxreader.asynctask.HttpGetPrivateMessages;
import com.renlavex.wxreader.asynctask.HttpGetSystemMessages;
import com.renlavex.wxreader.model.ModelMessagePrivate;
import com.renlavex.wxreader.model.ModelMessageSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息
 */
public class ActivityMessage extends ActivityFrame {

	private static final int PAGE_SIZE = 20;

	private TextView tvPrivate, tvSystem;
	private LoadMoreListView listView;

	/** Shared with their adapters, so they are only appended to. */
	private List<ModelMessagePrivate> mPrivates;
	private List<ModelMessageSystem> mSystems;
	private AdapterMessagePrivate mPrivateAdapter;
	private AdapterMessageSystem mSystemAdapter;
	/** The next page of each list; -1 until its first page has been asked for. */
	private int mPrivatePage = -1, mSystemPage = -1;
	private boolean isSystem;
	/** Whether a page of the private (0) or system (1) list is on its way. */
	private final boolean[] isRequesting = new boolean[2];
	/** Whether the last page of each list was full, so more may follow. */
	private final boolean[] hasMore = new boolean[2];

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_message);
	}

	@Override
	protected void initValues() {
		mPrivates = new ArrayList<ModelMessagePrivate>();
		mSystems = new ArrayList<ModelMessageSystem>();
		mPrivateAdapter = new AdapterMessagePrivate(mPrivates, mActivityFrame);
		mSystemAdapter = new AdapterMessageSystem(mSystems, mActivityFrame);
	}

	@Override
	protected void initViews() {
		tvPrivate = (TextView) findViewById(R.id.tvPrivate);
		tvSystem = (TextView) findViewById(R.id.tvSystem);
		listView = (LoadMoreListView) findViewById(R.id.listView);
	}

	@Override
	protected void setValuesForViews() {
		btnBack.setVisibility(View.VISIBLE);
		tvTitle.setText("我的消息");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("黑名单");
		listView.getTvEmpty().setText("没有消息");
	}

	@Override
	protected void setListeners() {
		tvPrivate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showList(false);
			}
		});
		tvSystem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showList(true);
			}
		});
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivityFrame, ActivitySearchPlayerForBlackList.class));
			}
		});
		listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void doLoadData() {
				requestMessages();
			}
		});
	}

	@Override
	protected void setAdapters() {
		listView.setAdapter(mPrivateAdapter);
	}

	@Override
	protected void initOver() {
		showList(false);
	}

	/**
	 * Shows one of the two lists, loading its first page the first time; a list whose first page
	 * failed (its page is still 0) shows the refresh view again.
	 */
	private void showList(boolean system) {
		isSystem = system;
		int page = system ? mSystemPage : mPrivatePage;
		tvPrivate.setTextColor(Color.parseColor(system ? "#888888" : "#3F7FD0"));
		tvSystem.setTextColor(Color.parseColor(system ? "#3F7FD0" : "#888888"));
		listView.removeFooterLoadMore();
		listView.setAdapter(system ? mSystemAdapter : mPrivateAdapter);
		if (page < 0) {
			if (system) {
				mSystemPage = 0;
			} else {
				mPrivatePage = 0;
			}
			requestMessages();
		} else if (!isRequesting[system ? 1 : 0]) {
			if (hasMore[system ? 1 : 0]) {
				listView.addFooterLoadMore();
			}
			if (page == 0) {
				listView.setEmptyViewRefresh();
			} else {
				listView.setEmptyViewEmpty();
			}
		}
	}

	/** The next page of the list shown; a failure leaves the refresh view to ask again. */
	private void requestMessages() {
		if (isRequesting[isSystem ? 1 : 0]) {
			return;
		}
		isRequesting[isSystem ? 1 : 0] = true;
		listView.setEmptyViewPbLoading();
		if (isSystem) {
			HttpGetSystemMessages.runTask(mSystemPage, PAGE_SIZE, new Listener<ModelMessageSystem>(mSystems, true));
		} else {
			HttpGetPrivateMessages.runTask(mPrivatePage, PAGE_SIZE, new Listener<ModelMessagePrivate>(mPrivates, false));
		}
	}

	/** Appends a page to its list and advances that list's page. */
	private class Listener<T> implements HttpRequestBaseTask.OnHttpRequestListener<List<T>> {
		private final List<T> items;
		private final boolean system;

		Listener(List<T> items, boolean system) {
			this.items = items;
			this.system = system;
		}

		@Override
		public void responseSuccess(List<T> result) {
		}

		@Override
		public void responseSuccess(List<T> result, HttpRequestBaseTask<List<T>> task) {
			isRequesting[system ? 1 : 0] = false;
			if (isFinishing()) {
				return;
			}
			items.addAll(result);
			hasMore[system ? 1 : 0] = result.size() >= PAGE_SIZE;
			if (system) {
				mSystemPage++;
				mSystemAdapter.notifyDataSetChanged();
			} else {
				mPrivatePage++;
				mPrivateAdapter.notifyDataSetChanged();
			}
			if (system == isSystem) {
				if (hasMore[system ? 1 : 0]) {
					listView.addFooterLoadMore();
				} else {
					listView.removeFooterLoadMore();
				}
				listView.setEmptyViewEmpty();
			}
		}

		@Override
		public void responseFailed(ModelHttpFailed failed, Object extra) {
			failed();
		}

		@Override
		public void responseException(Exception e, Object extra) {
			failed();
		}

		private void failed() {
			isRequesting[system ? 1 : 0] = false;
			if (isFinishing() || system != isSystem) {
				return;
			}
			listView.setEmptyViewRefresh();
			listView.showRefresh();
		}
	}
}
