/*
 * Shows two paged URL lists, new on page 0 and hot on page 1, in a ViewPager, each inside its own
 * pull-to-refresh container with a load-more list filled by HttpGetUrls. A pull-down or a
 * load-more calls startNewRequest or startHotRequest, which fetch 20 items per page into lists
 * that the adapters share; a busy flag plus a sequence number per list let only the latest
 * request's results take effect. Tapping an item opens ActivityWebViewSever, and a long press lets
 * a bound account whose id is 3 close a URL through closeUrl. The right button queues every URL of
 * the current tab that is not yet in ReadRecordDao, hands the first to LoadUrlContentManager, and
 * schedules read-count reports through addReadCount.
 */
package com.renlavex.wxreader.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.readernovel.control.PullToRefreshView;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.readernovel.util.DialogUtil;
import com.renlavex.readernovel.util.ViewPagerUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.adapter.AdapterUrlList;
import com.renlavex.wxreader.asynctask.HttpAddUrlReadCount;
import com.renlavex.wxreader.asynctask.HttpGetUrls;
import com.renlavex.wxreader.asynctask.HttpSetUrlOpen;
import com.renlavex.wxreader.db.ReadRecordDao;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.manager.LoadUrlContentManager;
import com.renlavex.wxreader.manager.NovelPreviewPlayerEngineManager;
import com.renlavex.wxreader.model.ModelFaviriteUrl;
import com.renlavex.wxreader.model.ModelReadRecord;
import com.renlavex.wxreader.model.ModelUrl;
import com.renlavex.wxreader.util.MethodsUtil;
import com.renlavex.wxreader.util.PreferencesUtilUrlReadCount;

import java.util.ArrayList;
import java.util.List;

/**
 * 大家都在听
 */
public class ActivityUrls extends ActivityFrame {
	/**
	 * Items of the hot tab; this same list object is handed to mHotAdapter in initValues and only
	 * changed in place by clear, addAll and remove, so the adapter always sees the current rows.
	 */
	private List<ModelUrl> mHotUrls;
	private AdapterUrlList mHotAdapter;
	/**
	 * Zero-based page number the next hot request asks for; pull-down resets it to 0 and each
	 * successful page increments it, so a value of 0 in the callback also means the list must be
	 * cleared first.
	 */
	private int mHotIndex;

	/**
	 * True while a new-list request is in flight; startNewRequest returns at once while it is set.
	 */
	private boolean isNewRequesting;
	/** Number of the latest new-list request; callbacks of an older one are ignored. */
	private int mNewRequestSeq;

	private ImageView ivIndicator;
	private TextView tvNew;
	private TextView tvHot;
	private ViewPager vpPager;

	private PullToRefreshView mNewPullToRefreshView;
	private LoadMoreListView mNewListView;
	private List<ModelUrl> mNewUrls;
	private AdapterUrlList mNewAdapter;
	private int mNewIndex;

	private PullToRefreshView mHotPullToRefreshView;
	private LoadMoreListView mHotListView;

	private boolean isHotRequesting;
	/** Number of the latest hot-list request; callbacks of an older one are ignored. */
	private int mHotRequestSeq;

	/**
	 * Pages of the ViewPager in order: index 0 is the new list, index 1 the hot list, matching
	 * curPage, tvNew and tvHot.
	 */
	private List<View> views;

	private ViewPagerUtil viewPagerUtil;

	/**
	 * Selected tab, 0 or 1; the read-all button and closeUrl pick their list by it.
	 */
	private int curPage;

	/**
	 * Close request whose callbacks still count; cancelling the progress dialog sets it to null so
	 * a late response is ignored.
	 */
	private HttpSetUrlOpen mHttpSetUrlOpen;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_urls);
	}

	@Override
	protected void initValues() {
		views = new ArrayList<>();

		mNewUrls = new ArrayList<>();
		mNewAdapter = new AdapterUrlList(mNewUrls, mActivityFrame);

		mHotUrls = new ArrayList<>();
		mHotAdapter = new AdapterUrlList(mHotUrls, mActivityFrame);
	}

	@Override
	protected void initViews() {
		vpPager = findViewById(R.id.vpPager);
		tvNew = findViewById(R.id.tvNew);
		tvHot = findViewById(R.id.tvHot);
		ivIndicator = findViewById(R.id.ivIndicator);

		// Both pages inflate the same layout whose root is the PullToRefreshView; pull-down
		// refresh is on and pull-high load-more is off, since paging goes through the list's
		// load-more listener instead.
		View viewListNew = LayoutInflater.from(this).inflate(R.layout.wx_pager_my_topic_list, null);
		views.add(viewListNew);
		mNewListView = viewListNew.findViewById(R.id.listView);
		mNewPullToRefreshView = (PullToRefreshView) viewListNew;
		mNewPullToRefreshView.setNeedPullDownUpdate(true);
		mNewPullToRefreshView.setNeedPullHighLoadMore(false);

		View viewListHot = LayoutInflater.from(this).inflate(R.layout.wx_pager_my_topic_list, null);
		views.add(viewListHot);
		mHotListView = viewListHot.findViewById(R.id.listView);
		mHotPullToRefreshView = (PullToRefreshView) viewListHot;
		mHotPullToRefreshView.setNeedPullDownUpdate(true);
		mHotPullToRefreshView.setNeedPullHighLoadMore(false);
	}

	@Override
	protected void setValuesForViews() {
		btnBack.setVisibility(View.VISIBLE);
		tvTitle.setText("大家都在听");

		btnRight.setText("全部朗读");
		btnRight.setVisibility(View.VISIBLE);

		setTextColor();

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivIndicator.getLayoutParams();
		// The indicator spans half the screen, one tab; onPageScrolled moves it along.
		layoutParams.width = MethodsUtil.getScreenWidth() / 2;
		ivIndicator.setLayoutParams(layoutParams);
	}

	@Override
	protected void setListeners() {
		mNewListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Positions at or past the list size, such as a footer row, are ignored.
				if (position >= mNewUrls.size()) return;
				ModelUrl url = mNewUrls.get(position);
				// Copies id, title, URL and tags into a ModelFaviriteUrl, which the web view page
				// receives with isMine set to false.
				ModelFaviriteUrl modelFaviriteUrl = new ModelFaviriteUrl();
				modelFaviriteUrl.setId(url.getId());
				modelFaviriteUrl.setTitle(url.getTitle());
				modelFaviriteUrl.setUrl(url.getUrl());
				modelFaviriteUrl.setTags(url.getTags());
				Intent intent = new Intent(mActivityFrame, ActivityWebViewSever.class);
				intent.putExtra("favoriteUrl", modelFaviriteUrl);
				intent.putExtra("isMine", false);
				startActivity(intent);
			}
		});

		mNewListView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void doLoadData() {
				// A load-more keeps mNewIndex, so it asks for the page after the last one loaded.
				startNewRequest(false);
			}
		});

		mNewListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int index, long id) {
				// Stays 0 without a bound account, so only a bound account whose id is 3 gets the
				// delete dialog; for everyone else false leaves the long press unconsumed.
				int userId = 0;
				if (BusinessUtil.isBindAccount()) {
					userId = AccountManager.getInstance().getUserInfo().getId();
				}
				if (userId != 3) {
					return false;
				}
				// An out-of-range index consumes the press without showing a dialog.
				if (index >= mNewUrls.size() || index < 0) {
					return true;
				}
				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "确定删除此条记录吗?", "确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						closeUrl(mNewUrls.get(index));
					}
				}, "取消", null, true);
				return true;
			}
		});

		mNewPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Resetting the page makes the success callback clear the list; clearing the busy
				// flag lets the refresh start even while a load-more runs, and the new sequence
				// number then drops that load-more's results.
				mNewIndex = 0;
				isNewRequesting = false;
				startNewRequest(true);
			}
		});

		// The hot tab repeats the new tab's click, load-more, long-press and refresh handling on
		// the hot fields.
		mHotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (position >= mHotUrls.size()) return;
				ModelUrl url = mHotUrls.get(position);
				ModelFaviriteUrl modelFaviriteUrl = new ModelFaviriteUrl();
				modelFaviriteUrl.setId(url.getId());
				modelFaviriteUrl.setTitle(url.getTitle());
				modelFaviriteUrl.setUrl(url.getUrl());
				modelFaviriteUrl.setTags(url.getTags());
				Intent intent = new Intent(mActivityFrame, ActivityWebViewSever.class);
				intent.putExtra("favoriteUrl", modelFaviriteUrl);
				intent.putExtra("isMine", false);
				startActivity(intent);
			}
		});

		mHotListView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void doLoadData() {
				startHotRequest(false);
			}
		});

		mHotListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int index, long id) {
				int userId = 0;
				if (BusinessUtil.isBindAccount()) {
					userId = AccountManager.getInstance().getUserInfo().getId();
				}
				if (userId != 3) {
					return false;
				}
				if (index >= mHotUrls.size() || index < 0) {
					return true;
				}
				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "确定删除此条记录吗?", "确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						closeUrl(mHotUrls.get(index));
					}
				}, "取消", null, true);
				return true;
			}
		});

		mHotPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				mHotIndex = 0;
				isHotRequesting = false;
				startHotRequest(true);
			}
		});

		viewPagerUtil = new ViewPagerUtil(vpPager, views, new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				curPage = position;
				setTextColor();
				// Loads a tab the first time it is shown empty, by simulating a pull-down on its
				// container.
				if (position == 0) {
					if (mNewUrls.size() == 0) {
						mNewPullToRefreshView.simulatePullDown();
					}
				}

				if (position == 1) {
					if (mHotUrls.size() == 0) {
						mHotPullToRefreshView.simulatePullDown();
					}
				}
			}

			@Override
			public void onPageScrolled(int position,
									   float positionOffset, int positionOffsetPixels) {
				// The indicator moves half as far as the pages: with a 1080 px screen, position 0
				// scrolled 540 px gives x = 270, and position 1 at rest gives 540, the right half.
				int move = MethodsUtil.getScreenWidth(mActivityFrame) * position / 2 +
						positionOffsetPixels / 2;
				ivIndicator.setX(move);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		tvNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(0);
			}
		});

		tvHot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(1);
			}
		});

		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//全部朗读
				ModelReadRecord modelReadRecord = null;
				int count = 0;
				// Only URLs not already in ReadRecordDao are queued, so pressing the button a
				// second time adds nothing and count stays 0.
				for (ModelUrl url : curPage == 0 ? mNewUrls : mHotUrls) {
					if (ReadRecordDao.getInstance().isUrlExist(url.getUrl())) {
						continue;
					}

					count++;
					// Each record stores the page URL with the title as its short text and the
					// current time.
					ModelReadRecord readRecord = new ModelReadRecord();
					readRecord.setUrl(url.getUrl());
					readRecord.setShortContent(url.getTitle());
					readRecord.setType(1);
					readRecord.setTime(System.currentTimeMillis());
					readRecord.setWait(1);
					ReadRecordDao.getInstance().insertRecord(readRecord);

					// The first newly queued record is the one reading starts from.
					if (modelReadRecord == null) {
						modelReadRecord = readRecord;
					}

					// count runs 1, 2, 3 here, so the nth report is posted n seconds later,
					// spacing the read-count requests one second apart.
					addReadCount(url, count);
				}

				// If the player is already playing, or nothing was added, no confirmation is
				// asked: a new first record goes to loadWaitUrl and only a notice is shown.
				// Otherwise count is above 0, so record is non-null and confirming starts loadUrl
				// on it.
				if (NovelPreviewPlayerEngineManager.PlayState.PLAYING ==
						NovelPreviewPlayerEngineManager.getInstance().getPlayState()
						|| count == 0) {
					if (modelReadRecord != null) {
						LoadUrlContentManager.getInstance().loadWaitUrl(modelReadRecord);
					}
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示",
							"已将未朗读过和不在朗读队列的" + count + "文章添加到朗读队列", "知道了",
							null, true);
				} else {
					final ModelReadRecord record = modelReadRecord;
					DialogUtil.showTwoButtonDialog(mActivityFrame, "提示",
							"已将未朗读过和不在朗读队列的" + count + "文章添加到朗读队列," +
									"点确定后开始朗读第一篇文章", "确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									LoadUrlContentManager.getInstance().loadUrl(record);
								}
							}, "取消", null, true);
				}
			}
		});
	}

	@Override
	protected void setAdapters() {
		mNewListView.setAdapter(mNewAdapter);
		mHotListView.setAdapter(mHotAdapter);
	}

	@Override
	protected void initOver() {
		// Starts the first load of the new tab, which is shown first; the hot tab waits until it
		// is selected.
		mNewPullToRefreshView.simulatePullDown();
	}

	private void startNewRequest(final boolean isRefresh) {
		// Only one request per list may run at a time; a pull-down refresh clears the flag first and
		// so replaces a running load-more. The flag is cleared in every callback, so a failure does
		// not block later loads.
		if (isNewRequesting) {
			return;
		}

		isNewRequesting = true;
		// Numbering each request lets every callback compare itself with the latest and drop stale
		// results.
		final int seq = ++mNewRequestSeq;
		if (isRefresh) {
			// A refresh shows no empty view while a load-more shows the loading one.
			mNewListView.setEmptyViewNone();
		} else {
			mNewListView.setEmptyViewPbLoading();
		}

		HttpGetUrls.runTask(mNewIndex, 20, "new", new HttpRequestBaseTask.OnHttpRequestListener<List<ModelUrl>>() {

			@Override
			public void responseSuccess(List<ModelUrl> result, HttpRequestBaseTask<List<ModelUrl>> task) {
				if (seq != mNewRequestSeq) return;
				// A full page of 20 means more may follow, so the footer stays: 20 items keep it
				// and mNewIndex goes from 0 to 1, then a page of 7 removes it.
				if (result.size() >= 20) {
					mNewListView.addFooterLoadMore();
				} else {
					mNewListView.removeFooterLoadMore();
				}

				// Index 0 means a refresh, so old rows are replaced rather than appended to.
				if (mNewIndex == 0) {
					mNewUrls.clear();
				}
				mNewUrls.addAll(result);

				// Books from the response reach the adapter only when non-empty, so a page without
				// any keeps the set from earlier.
				if (null != ((HttpGetUrls) task).getBooks() && ((HttpGetUrls) task).getBooks().size() > 0) {
					mNewAdapter.setBooks(((HttpGetUrls) task).getBooks());
				}
				mNewAdapter.notifyDataSetChanged();
				// Advances only on success, so a failed load-more asks for the same page again.
				mNewIndex++;

				mNewListView.setEmptyViewEmpty();
				mNewPullToRefreshView.onHeaderRefreshComplete();
				isNewRequesting = false;
			}

			@Override
			public void responseSuccess(List<ModelUrl> result) {

			}

			@Override
			public void responseFailed(ModelHttpFailed httpFailed, Object task) {
				if (seq != mNewRequestSeq) return;
				// A failure keeps the rows already shown and offers a retry; the flag is cleared
				// so the next load can run.
				mNewListView.showRefresh();
				mNewListView.setEmptyViewRefresh();
				mNewPullToRefreshView.onHeaderRefreshComplete();
				isNewRequesting = false;

			}

			@Override
			public void responseException(Exception e, Object task) {
				if (seq != mNewRequestSeq) return;
				mNewListView.showRefresh();
				mNewListView.setEmptyViewRefresh();
				mNewPullToRefreshView.onHeaderRefreshComplete();
				isNewRequesting = false;

			}
		});
	}

	private void startHotRequest(final boolean isRefresh) {
		// Mirrors startNewRequest on the hot-list fields: one request at a time, a sequence number
		// to drop stale callbacks, and pages of 20 items.
		if (isHotRequesting) {
			return;
		}

		isHotRequesting = true;
		final int seq = ++mHotRequestSeq;
		if (isRefresh) {
			mHotListView.setEmptyViewNone();
		} else {
			mHotListView.setEmptyViewPbLoading();
		}

		HttpGetUrls.runTask(mHotIndex, 20, "hot", new HttpRequestBaseTask.OnHttpRequestListener<List<ModelUrl>>() {

			@Override
			public void responseSuccess(List<ModelUrl> result, HttpRequestBaseTask<List<ModelUrl>> task) {
				if (seq != mHotRequestSeq) return;
				if (result.size() >= 20) {
					mHotListView.addFooterLoadMore();
				} else {
					mHotListView.removeFooterLoadMore();
				}

				if (mHotIndex == 0) {
					mHotUrls.clear();
				}
				mHotUrls.addAll(result);

				if (null != ((HttpGetUrls) task).getBooks() && ((HttpGetUrls) task).getBooks().size() > 0) {
					mHotAdapter.setBooks(((HttpGetUrls) task).getBooks());
				}
				mHotAdapter.notifyDataSetChanged();
				mHotIndex++;

				mHotListView.setEmptyViewEmpty();
				mHotPullToRefreshView.onHeaderRefreshComplete();
				isHotRequesting = false;
			}

			@Override
			public void responseSuccess(List<ModelUrl> result) {

			}

			@Override
			public void responseFailed(ModelHttpFailed httpFailed, Object task) {
				if (seq != mHotRequestSeq) return;
				mHotListView.showRefresh();
				mHotListView.setEmptyViewRefresh();
				mHotPullToRefreshView.onHeaderRefreshComplete();
				isHotRequesting = false;

			}

			@Override
			public void responseException(Exception e, Object task) {
				if (seq != mHotRequestSeq) return;
				mHotListView.showRefresh();
				mHotListView.setEmptyViewRefresh();
				mHotPullToRefreshView.onHeaderRefreshComplete();
				isHotRequesting = false;

			}
		});
	}

	private void setTextColor() {
		// Only pages 0 and 1 set colors; any other value leaves them unchanged.
		if (1 == curPage) {
			tvHot.setTextColor(getResources().getColor(R.color.selected_color));
			tvNew.setTextColor(getResources().getColor(R.color.un_selected_color));
		} else if (0 == curPage) {
			tvHot.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvNew.setTextColor(getResources().getColor(R.color.selected_color));
		}
	}

	private void addReadCount(final ModelUrl url, int index) {
		// The report runs on mHandler after index seconds.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// A preference flag keyed by the URL id marks a count as reported; it is set
				// before the request so a second run does not send it again, and removed on
				// failure or exception so a later run retries.
				if (!PreferencesUtilUrlReadCount.getInstance(mActivityFrame).
						getBoolean("" + url.getId())) {
					PreferencesUtilUrlReadCount.getInstance(mActivityFrame).putBoolean("" + url.getId(), true);
					HttpAddUrlReadCount.runTask(url.getId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
						@Override
						public void responseSuccess(String result, HttpRequestBaseTask<String> task) {

						}

						@Override
						public void responseSuccess(String result) {

						}

						@Override
						public void responseFailed(ModelHttpFailed httpFailed, Object task) {
							PreferencesUtilUrlReadCount.getInstance(mActivityFrame).remove("" + url.getId());
						}

						@Override
						public void responseException(Exception e, Object task) {
							PreferencesUtilUrlReadCount.getInstance(mActivityFrame).remove("" + url.getId());
						}
					});
				}
			}
		}, index * 1000);
	}

	private void closeUrl(final ModelUrl url) {
		// Cancelling the dialog clears mHttpSetUrlOpen, which makes each callback below return
		// early because the task no longer matches.
		showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mHttpSetUrlOpen = null;
			}
		});
		mHttpSetUrlOpen = HttpSetUrlOpen.runTask(url.getId(), 0, "", "", new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
				// Also ignores results of an older close that a newer one replaced, and any that
				// arrive after the activity started finishing.
				if (isFinishing() || mHttpSetUrlOpen != task) {
					return;
				}
				dismissProgressDialog();
				// Removes the url from the list of the tab selected when the response arrives and
				// refreshes that adapter.
				if (curPage == 0) {
					mNewUrls.remove(url);
					mNewAdapter.notifyDataSetChanged();
				} else if (curPage == 1) {
					mHotUrls.remove(url);
					mHotAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void responseSuccess(String result) {

			}

			@Override
			public void responseFailed(ModelHttpFailed httpFailed, Object task) {
				if (isFinishing() || mHttpSetUrlOpen != task) {
					return;
				}
				dismissProgressDialog();
				// Shows the server's message only when it is non-empty; otherwise the progress
				// dialog just closes.
				if (httpFailed.getValue() != null && httpFailed.getValue().length() > 0) {
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "" + httpFailed.getValue(), "知道了", null, true);
				}
			}

			@Override
			public void responseException(Exception e, Object task) {
				if (isFinishing() || mHttpSetUrlOpen != task) {
					return;
				}
				dismissProgressDialog();
				// An exception without a message closes the progress dialog silently.
				if (e != null && e.getMessage() != null) {
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "" + e.getMessage(), "知道了", null, true);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
