/*
 * One book list (书单) opened from ActivityBL (extra "bl", a ModelBL). It shows the list's title and
 * description and pages through its books (HttpGetBLBookList, 20 a page) with AdapterBookList; a tap
 * opens the book's detail. The reply says whether the user has favourited the list and whether it
 * is the user's own: btnRight favourites it (HttpFavoriteBookList, needs a bound account), and on
 * the user's own list a long press removes a book (HttpRemoveBook).
 */
package com.renlavex.readernovel.txtbl;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renlavex.readernovel.activity.ActivityBookDetail;
import com.renlavex.readernovel.adapter.AdapterBookList;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.readernovel.util.DialogUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 书单详情
 */
public class ActivityBLDetail extends ActivityFrame {

	/**
	 * A reply with at least this many entries keeps the load-more footer, and a shorter one is
	 * taken as the last page: 20 entries add the footer, 13 remove it.
	 */
	private static final int PAGE_SIZE = 20;

	private TextView tvDescription, tvPrompt;
	private LoadMoreListView listView;

	/**
	 * Read from the "bl" extra with no null check, so the starting Intent must carry it; its id
	 * keys the page, favourite and remove requests.
	 */
	private ModelBL mBL;
	/** The list's entries that carry a book, and those books in the same order (the adapter's list). */
	private List<ModelBLBook> mBLBooks;
	private List<ModelBook> mBooks;
	/**
	 * Built on the same mBooks object, so mBooks must be changed in place and never reassigned, or
	 * the rows stop following the data.
	 */
	private AdapterBookList mAdapter;

	/**
	 * Page number of the next request, starting at 0 and never reset here, so the rows are cleared
	 * only on the first successful page.
	 */
	private int mIndex;
	/**
	 * Blocks a second page load from initOver or the load-more callback while one is in flight.
	 */
	private boolean isRequesting;
	/** From the last reply: 1 when the user has favourited the list, 1 when it is the user's own. */
	private int favorite;
	private int selfBook;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wxbl_activity_bl_detail);
	}

	@Override
	protected void initValues() {
		mBL = (ModelBL) getIntent().getSerializableExtra("bl");
		mBLBooks = new ArrayList<>();
		mBooks = new ArrayList<>();
		mAdapter = new AdapterBookList(mBooks, mActivityFrame);
	}

	@Override
	protected void initViews() {
		tvDescription = (TextView) findViewById(R.id.tvDescription);
		tvPrompt = (TextView) findViewById(R.id.tvPrompt);
		listView = (LoadMoreListView) findViewById(R.id.listView);
	}

	@Override
	protected void setValuesForViews() {
		btnBack.setVisibility(View.VISIBLE);
		tvTitle.setText(mBL.getTitle());
		tvDescription.setText(mBL.getDescription());
		listView.getTvEmpty().setText("书单中还没有书");
		// Shown once the first reply tells whether the list is favourited or the user's own.
		btnRight.setVisibility(View.GONE);
		tvPrompt.setVisibility(View.GONE);
	}

	@Override
	protected void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps on rows at or past the end of mBooks are ignored, since no book backs them.
				if (position >= mBooks.size()) {
					return;
				}
				Intent intent = new Intent(mActivityFrame, ActivityBookDetail.class);
				intent.putExtra(ActivityBookDetail.BOOK, mBooks.get(position));
				startActivity(intent);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Long press works only on the user's own list, as the last reply reported it;
				// returning false leaves the event unhandled, and returning true consumes it.
				if (selfBook != 1 || position >= mBooks.size()) {
					return false;
				}
				promptRemoveBook(position);
				return true;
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
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked before the login check, so on a list already favourited the tap only
				// shows a toast.
				if (favorite == 1) {
					MethodsUtil.showToast("已经收藏过了");
					return;
				}
				if (!BusinessUtil.isBindAccount()) {
					AccountManager.promptLogin(mActivityFrame);
					return;
				}
				favoriteBL();
			}
		});
	}

	@Override
	protected void setAdapters() {
		listView.setAdapter(mAdapter);
	}

	@Override
	protected void initOver() {
		// Loads page 0 once the views and listeners are in place.
		startRequest();
	}

	/**
	 * Fetches the page at mIndex; page 0 replaces the rows. The index moves on only on success.
	 */
	private void startRequest() {
		// A request already running makes this call a no-op, so it is dropped rather than queued.
		if (isRequesting) {
			return;
		}
		isRequesting = true;
		listView.setEmptyViewPbLoading();
		HttpGetBLBookList.runTask(mIndex, PAGE_SIZE, "new", mBL.getId(), new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBLBook>>() {
			@Override
			public void responseSuccess(List<ModelBLBook> result) {
			}

			@Override
			public void responseSuccess(List<ModelBLBook> result, HttpRequestBaseTask<List<ModelBLBook>> task) {
				// The activity may be closing by the time the reply arrives; the views are then
				// left alone.
				if (isFinishing()) {
					return;
				}
				// The favourite and own-list flags arrive on the task rather than in the result
				// list, which is why the listener is handed the task.
				HttpGetBLBookList t = (HttpGetBLBookList) task;
				favorite = t.getFavorite();
				selfBook = t.getSelfBook();
				showOwnerState();

				// Example: 20 entries keep the footer so a scroll can ask for page mIndex + 1; 7
				// entries remove it.
				if (result.size() >= PAGE_SIZE) {
					listView.addFooterLoadMore();
				} else {
					listView.removeFooterLoadMore();
				}
				// Both lists are cleared together so they stay index-aligned.
				if (mIndex == 0) {
					mBLBooks.clear();
					mBooks.clear();
				}
				// An entry whose book is gone has nothing to show or open.
				for (ModelBLBook blBook : result) {
					if (blBook.getBook() != null) {
						mBLBooks.add(blBook);
						mBooks.add(blBook.getBook());
					}
				}
				mAdapter.notifyDataSetChanged();
				// Moves on only after the rows are added: after pages 0 and 1 succeed, mIndex is
				// 2.
				mIndex++;
				// Swaps the loading spinner for the empty-list text set in setValuesForViews.
				listView.setEmptyViewEmpty();
				isRequesting = false;
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object extra) {
				if (isFinishing()) {
					return;
				}
				// mIndex is left unchanged, so a refresh asks for the same page again.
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

	/** The user's own list has no favourite button but offers removing books. */
	private void showOwnerState() {
		// Runs after every page reply and after a successful favourite, so the button follows the
		// latest flags.
		if (selfBook == 1) {
			btnRight.setVisibility(View.GONE);
			tvPrompt.setVisibility(View.VISIBLE);
		} else {
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setText(favorite == 1 ? "已收藏" : "收藏");
			tvPrompt.setVisibility(View.GONE);
		}
	}

	private void favoriteBL() {
		showProgressDialog("正在收藏...", null);
		HttpFavoriteBookList.runTask(mBL.getId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String result) {
			}

			@Override
			public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
				if (isFinishing()) {
					return;
				}
				dismissProgressDialog();
				// Set locally without reloading, so the label turns to 已收藏 and further taps only
				// show a toast.
				favorite = 1;
				showOwnerState();
				// The server's message is shown when it has text; otherwise a default one is.
				MethodsUtil.showToast(result == null || result.length() == 0 ? "收藏成功" : result);
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object extra) {
				if (isFinishing()) {
					return;
				}
				dismissProgressDialog();
				// The failure's value text is appended to the message.
				MethodsUtil.showToast("收藏失败," + failed.getValue());
			}

			@Override
			public void responseException(Exception e, Object extra) {
				if (isFinishing()) {
					return;
				}
				dismissProgressDialog();
				MethodsUtil.showToast("收藏失败,请检查网络");
			}
		});
	}

	private void promptRemoveBook(final int position) {
		// The position indexes mBLBooks because it is aligned with mBooks; the entry itself is
		// captured, so a later confirm acts on this entry even if rows move meanwhile.
		final ModelBLBook blBook = mBLBooks.get(position);
		DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "确定要从书单中移除《" + blBook.getBook().getBookName() + "》吗?",
				"移除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeBook(blBook);
					}
				}, "取消", null, true);
	}

	private void removeBook(final ModelBLBook blBook) {
		showProgressDialog("正在移除...", null);
		// The request is keyed by the list entry's id, not by the book's id.
		HttpRemoveBook.runTask(blBook.getId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String result) {
			}

			@Override
			public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
				if (isFinishing()) {
					return;
				}
				dismissProgressDialog();
				// The index is looked up again because rows may have changed since the dialog
				// opened; at -1 nothing is removed, and removing the same index from both lists
				// keeps them aligned.
				int index = mBLBooks.indexOf(blBook);
				if (index >= 0) {
					mBLBooks.remove(index);
					mBooks.remove(index);
					mAdapter.notifyDataSetChanged();
				}
				// As when favouriting, the server's text wins over the default message.
				MethodsUtil.showToast(result == null || result.length() == 0 ? "移除成功" : result);
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object extra) {
				if (isFinishing()) {
					return;
				}
				dismissProgressDialog();
				MethodsUtil.showToast("移除失败," + failed.getValue());
			}

			@Override
			public void responseException(Exception e, Object extra) {
				if (isFinishing()) {
					return;
				}
				dismissProgressDialog();
				MethodsUtil.showToast("移除失败,请检查网络");
			}
		});
	}
}
