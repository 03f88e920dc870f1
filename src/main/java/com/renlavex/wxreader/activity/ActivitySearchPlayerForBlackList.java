/*
 * Finds users to put on the blacklist. The user types a nickname or 阅听号 and searches
 * (HttpSearchPlayer, 20 a page); each row of AdapterPlayerListForBlackList has a button that calls
 * startAddToBlackList, which asks for confirmation and, for a signed-in bound account, adds the user
 * (HttpAddBlackList). The reply's blacklist replaces GlobalManager's, so the rows show who is
 * already on it.
 */
package com.renlavex.wxreader.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.readernovel.util.DialogUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.adapter.AdapterPlayerListForBlackList;
import com.renlavex.wxreader.asynctask.HttpAddBlackList;
import com.renlavex.wxreader.asynctask.HttpSearchPlayer;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.model.ModelPlayer;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索用户加入黑名单
 */
public class ActivitySearchPlayerForBlackList extends ActivityFrame {

	/**
	 * Also the cut-off for paging: a reply of 20 or more users adds the load-more footer, and a
	 * shorter one removes it.
	 */
	private static final int PAGE_SIZE = 20;

	private EditText etKeyword;
	private Button btnSearch;
	private LoadMoreListView listView;

	/** Shared with the adapter, so it is only cleared and appended to. */
	private List<ModelPlayer> mPlayers;
	/**
	 * Renders each row against GlobalManager's blacklist, so its notifyDataSetChanged also redraws
	 * the blacklist state.
	 */
	private AdapterPlayerListForBlackList mAdapter;
	/** The keyword of the results shown; load-more pages through it. */
	private String mKeyword;
	/**
	 * Zero-based page number. search resets it to 0, and each successful page adds one.
	 */
	private int mIndex;
	/**
	 * Stops search and load-more from overlapping. The callbacks clear it only past the finishing
	 * check.
	 */
	private boolean isRequesting;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_search_player_for_blacklist);
	}

	@Override
	protected void initValues() {
		mPlayers = new ArrayList<ModelPlayer>();
		// The adapter keeps the same list, so clearing and appending mPlayers updates it in place.
		mAdapter = new AdapterPlayerListForBlackList(mPlayers, mActivityFrame);
	}

	@Override
	protected void initViews() {
		etKeyword = (EditText) findViewById(R.id.etKeyword);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		listView = (LoadMoreListView) findViewById(R.id.listView);
	}

	@Override
	protected void setValuesForViews() {
		btnBack.setVisibility(View.VISIBLE);
		tvTitle.setText("添加黑名单");
		listView.getTvEmpty().setText("没有找到用户");
		// Before the first search the empty view shows nothing, neither the "not found" text nor a
		// spinner.
		listView.setEmptyViewNone();
	}

	@Override
	protected void setListeners() {
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		etKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's search key does the same as the button. Returning true consumes
				// it, and other actions pass through.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
		listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
			@Override
			public void doLoadData() {
				startRequest();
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
	}

	private void search() {
		// Trimmed, so a keyword of only spaces is rejected.
		String keyword = etKeyword.getText().toString().trim();
		if (keyword.length() == 0) {
			MethodsUtil.showToast("请输入要搜索的昵称或阅听号");
			return;
		}
		// A new search during a running fetch is dropped, so mKeyword and mIndex never change
		// under a request that is still pending.
		if (isRequesting) {
			return;
		}
		MethodsUtil.hideKeybord(mActivityFrame);
		mKeyword = keyword;
		// A new keyword starts over at the first page. The old rows stay visible until its reply
		// arrives.
		mIndex = 0;
		startRequest();
	}

	/**
	 * Fetches the page at mIndex of mKeyword; page 0 replaces the rows. The index moves on only on
	 * success.
	 */
	private void startRequest() {
		// mKeyword is null until the first search, so a load-more before that does nothing.
		if (isRequesting || mKeyword == null) {
			return;
		}
		isRequesting = true;
		listView.setEmptyViewPbLoading();
		HttpSearchPlayer.runTask(mKeyword, mIndex, PAGE_SIZE, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelPlayer>>() {
			@Override
			public void responseSuccess(List<ModelPlayer> result) {
			}

			@Override
			public void responseSuccess(List<ModelPlayer> result, HttpRequestBaseTask<List<ModelPlayer>> task) {
				if (isFinishing()) {
					return;
				}
				if (result.size() >= PAGE_SIZE) {
					listView.addFooterLoadMore();
				} else {
					listView.removeFooterLoadMore();
				}
				// Clearing happens when the reply arrives, not when the search starts. For
				// example, after 40 rows of one keyword (mIndex 2), a new search sets mIndex to 0,
				// and its reply clears the 40 rows, fills in the new ones and leaves mIndex at 1.
				if (mIndex == 0) {
					mPlayers.clear();
				}
				mPlayers.addAll(result);
				mAdapter.notifyDataSetChanged();
				mIndex++;
				listView.setEmptyViewEmpty();
				isRequesting = false;
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object extra) {
				if (isFinishing()) {
					return;
				}
				// mIndex is unchanged, so a retry asks for the same page of the same keyword.
				listView.showRefresh();
				listView.setEmptyViewRefresh();
				isRequesting = false;
			}

			@Override
			public void responseException(Exception e, Object extra) {
				if (isFinishing()) {
					return;
				}
				listView.showRefresh();
				listView.setEmptyViewRefresh();
				isRequesting = false;
			}
		});
	}

	/**
	 * Called by a row's button with that user's id: confirms, then adds the user to the blacklist.
	 */
	public void startAddToBlackList(final int id) {
		// The account is checked before the confirmation dialog, so a user who is not signed in
		// never sees it.
		if (!BusinessUtil.isBindAccount()) {
			AccountManager.promptLogin(mActivityFrame);
			return;
		}
		DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "加入黑名单后将不再看到TA的动态和回复,确定要加入吗?",
				"确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Runs only on 确定. 取消 has no listener and just closes the dialog.
						addToBlackList(id);
					}
				}, "取消", null, true);
	}

	private void addToBlackList(int id) {
		// The dialog stays up until one of the callbacks below dismisses it.
		showProgressDialog("正在加入黑名单...", null);
		HttpAddBlackList.runTask(id, new HttpRequestBaseTask.OnHttpRequestListener<List<Integer>>() {
			@Override
			public void responseSuccess(List<Integer> result) {
			}

			@Override
			public void responseSuccess(List<Integer> result, HttpRequestBaseTask<List<Integer>> task) {
				if (isFinishing()) {
					return;
				}
				dismissProgressDialog();
				// The server returns the whole blacklist as user ids. It replaces GlobalManager's
				// list instead of being merged into it.
				GlobalManager.getInstance().setTopicBlackListArray(result);
				// Redraws the rows against the new list, so the added user now shows as
				// blacklisted.
				mAdapter.notifyDataSetChanged();
				MethodsUtil.showToast("已加入黑名单");
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object extra) {
				if (isFinishing()) {
					return;
				}
				dismissProgressDialog();
				// Shows the server's reason. The stored blacklist stays as it was.
				DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "加入黑名单失败," + failed.getValue(), "知道了", null, true);
			}

			@Override
			public void responseException(Exception e, Object extra) {
				if (isFinishing()) {
					return;
				}
				dismissProgressDialog();
				MethodsUtil.showToast("加入黑名单失败,请检查网络");
			}
		});
	}
}
