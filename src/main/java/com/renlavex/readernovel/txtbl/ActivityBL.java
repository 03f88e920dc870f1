/*
 * Shows four paged, pull-to-refresh lists of ModelBL items in a ViewPager: hot at page 0, new at
 * 1, favorite at 2 and mine at 3. Each page has its own list, adapter, next-page index and
 * in-flight flag, and its startRequest method fetches ten items at a time, replacing the list when
 * the index is 0 and appending otherwise. Hot loads in initOver, other pages load the first time
 * they are selected empty, and favorite and mine need a bound account. The activity registers
 * itself as a bind listener so a later login reloads the visible account page, and unregisters in
 * onDestroy.
 */
package com.renlavex.readernovel.txtbl;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.readernovel.control.PullToRefreshView;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.readernovel.util.ViewPagerUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityBL extends ActivityFrame implements AccountManager.OnBindListener {

	/**
	 * Pager holding the four inflated pages; page indices follow the order in which initViews adds
	 * them to views.
	 */
	private ViewPager vpPager;
	/**
	 * Tab underline, sized to one page's share of the screen width and moved as the pager scrolls.
	 */
	private ImageView ivIndicator;

	/**
	 * Tab labels, colored by setTextColor and switching the pager to their page when clicked.
	 */
	private TextView tvNew;
	private TextView tvHot;
	private TextView tvFavorite;
	private TextView tvMine;

	private LoadMoreListView mListViewNew;
	private LoadMoreListView mListViewHot;
	private LoadMoreListView mListViewFavorite;
	private LoadMoreListView mListViewMine;

	private PullToRefreshView mPullToRefreshViewNew;
	private PullToRefreshView mPullToRefreshViewHot;
	private PullToRefreshView mPullToRefreshViewFavorite;
	private PullToRefreshView mPullToRefreshViewMine;

	/**
	 * Each adapter is built over this same list object, so the list must only be cleared and
	 * appended to, never reassigned, for notifyDataSetChanged to show the change.
	 */
	private List<ModelBL> mBLNew;
	private AdapterBLList mAdapterNew;

	private List<ModelBL> mBLHot;
	private AdapterBLList mAdapterHot;

	private List<ModelBL> mBLFavorite;
	private AdapterBLList mAdapterFavorite;

	private List<ModelBL> mBLMine;
	private AdapterBLList mAdapterMine;

	/**
	 * Pager pages in order hot, new, favorite, mine; its size (4) divides the screen width for the
	 * indicator.
	 */
	private List<View> views;
	private ViewPagerUtil viewPagerUtil;

	/**
	 * Index of the selected page; starts at 0, the hot page, which is the one loaded in initOver.
	 */
	private int curPage;
	/**
	 * Next page number sent with each request per list; 0 means the response replaces the list,
	 * and each success increments it.
	 */
	private int mIndexHot;
	private int mIndexNew;
	private int mIndexFavorite;
	private int mIndexMine;
	/**
	 * In-flight guards: set before a request starts and cleared in every callback, so a second
	 * refresh or load-more during a request is ignored.
	 */
	private boolean isRequestingNew;
	private boolean isRequestingHot;
	private boolean isRequestingFavorite;
	private boolean isRequestingMine;
	/**
	 * Numbers of the latest request of each list; a pull-down refresh replaces a running load-more,
	 * whose callbacks then no longer match and are ignored.
	 */
	private int mRequestSeqNew, mRequestSeqHot, mRequestSeqFavorite, mRequestSeqMine;
	/**
	 * Back-to-top buttons: ivTop2 belongs to hot, ivTop1 to new, ivTop3 to favorite, ivTop4 to
	 * mine.
	 */
	private ImageView ivTop2;
	private ImageView ivTop1;
	private ImageView ivTop3;
	private ImageView ivTop4;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wxbl_activity_bl);
	}

	@Override
	protected void initValues() {
		// Must run before initViews, which adds pages to views.
		views = new ArrayList<>();
		mBLNew = new ArrayList<>();
		mAdapterNew = new AdapterBLList(mBLNew, mActivityFrame);

		mBLHot = new ArrayList<>();
		mAdapterHot = new AdapterBLList(mBLHot, mActivityFrame);

		mBLFavorite = new ArrayList<>();
		mAdapterFavorite = new AdapterBLList(mBLFavorite, mActivityFrame);

		mBLMine = new ArrayList<>();
		mAdapterMine = new AdapterBLList(mBLMine, mActivityFrame);
	}

	@Override
	protected void initViews() {

		vpPager = findViewById(R.id.vpPager);
		ivIndicator = findViewById(R.id.ivIndicator);

		tvNew = findViewById(R.id.tvNew);
		tvHot = findViewById(R.id.tvHot);
		tvFavorite = findViewById(R.id.tvFavorite);
		tvMine = findViewById(R.id.tvMine);

		// The same page layout is inflated four times; hot is added first so it becomes page 0,
		// and the tab clicks and onPageSelected depend on this order.
		View viewHot = LayoutInflater.from(this).inflate(R.layout.wxbl_pager_bl_list, null);
		views.add(viewHot);
		mListViewHot = viewHot.findViewById(R.id.listView);
		mPullToRefreshViewHot = viewHot.findViewById(R.id.pullRefreshView);
		// Pull-down refresh is on and pull-up load is off; further pages come through the
		// LoadMoreListView footer instead.
		mPullToRefreshViewHot.setNeedPullDownUpdate(true);
		mPullToRefreshViewHot.setNeedPullHighLoadMore(false);
		ivTop2 = viewHot.findViewById(R.id.ivTop);

		View viewNew = LayoutInflater.from(this).inflate(R.layout.wxbl_pager_bl_list, null);
		views.add(viewNew);
		mListViewNew = viewNew.findViewById(R.id.listView);
		mPullToRefreshViewNew = viewNew.findViewById(R.id.pullRefreshView);
		mPullToRefreshViewNew.setNeedPullDownUpdate(true);
		mPullToRefreshViewNew.setNeedPullHighLoadMore(false);
		ivTop1 = viewNew.findViewById(R.id.ivTop);

		View viewFavorite = LayoutInflater.from(this).inflate(R.layout.wxbl_pager_bl_list, null);
		views.add(viewFavorite);
		mListViewFavorite = viewFavorite.findViewById(R.id.listView);
		mPullToRefreshViewFavorite = viewFavorite.findViewById(R.id.pullRefreshView);
		mPullToRefreshViewFavorite.setNeedPullDownUpdate(true);
		mPullToRefreshViewFavorite.setNeedPullHighLoadMore(false);
		ivTop3 = viewFavorite.findViewById(R.id.ivTop);

		View viewMine = LayoutInflater.from(this).inflate(R.layout.wxbl_pager_bl_list, null);
		views.add(viewMine);
		mListViewMine = viewMine.findViewById(R.id.listView);
		mPullToRefreshViewMine = viewMine.findViewById(R.id.pullRefreshView);
		mPullToRefreshViewMine.setNeedPullDownUpdate(true);
		mPullToRefreshViewMine.setNeedPullHighLoadMore(false);
		ivTop4 = viewMine.findViewById(R.id.ivTop);
	}

	@Override
	protected void setValuesForViews() {

		// With curPage still 0 this highlights the hot tab.
		setTextColor();
		// Empty-list messages for the two account-bound pages.
		mListViewFavorite.getTvEmpty().setText("没有收藏的书单");
		mListViewMine.getTvEmpty().setText("没有创建的书单");

		// The cast requires the indicator's parent to be a RelativeLayout. Example: on a
		// 1080-pixel-wide screen the width becomes 1080 / 4 = 270.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivIndicator.getLayoutParams();
		params.width = MethodsUtil.getScreenWidth() / views.size();
		ivIndicator.setLayoutParams(params);
	}

	@Override
	protected void setListeners() {

		// btnRight is inherited from ActivityFrame; here it opens the screen for creating a new
		// list.
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				startActivity(new Intent(mActivityFrame, ActivityCreateBL.class));
			}
		});

		viewPagerUtil = new ViewPagerUtil(vpPager, views, new ViewPager.OnPageChangeListener() {

			// Loads a page lazily the first time it is shown with an empty list, starting from
			// index 0; an empty result leaves the list empty, so selecting that page again repeats
			// the request.
			@Override
			public void onPageSelected(int arg0) {
				curPage = arg0;
				setTextColor();
				if (arg0 == 1) {
					if (mBLNew.size() == 0) {
						mIndexNew = 0;
						startRequestNewBL();
					}
				} else if (arg0 == 0) {
					if (mBLHot.size() == 0) {
						mIndexHot = 0;
						startRequestHotBL();
					}
				} else if (arg0 == 2) {
					if (mBLFavorite.size() == 0) {
						// Favorite and mine need a bound account; without one the user is prompted
						// to log in, and bindSuccess loads the page once binding succeeds.
						if (BusinessUtil.isBindAccount()) {
							mIndexFavorite = 0;
							startRequestFavoriteBL();
						} else
							AccountManager.promptLogin(mActivityFrame);
					}
				} else if (arg0 == 3) {
					if (mBLMine.size() == 0) {
						if (BusinessUtil.isBindAccount()) {
							mIndexMine = 0;
							startRequestMineBL();
						} else
							AccountManager.promptLogin(mActivityFrame);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// Places the indicator at the pixel offset scaled to one tab's width. Example:
				// screen 1080, position 1, offset 540 gives 540 / 4 + 1080 * 1 / 4 = 135 + 270 =
				// 405; integer division truncates each term.
				int i = arg2 / views.size() + MethodsUtil.getScreenWidth(mActivityFrame) * arg0 / views.size();
				ivIndicator.setX(i);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// The back-to-top button appears once the first visible row is 20 or more, two full pages
		// of ten, and hides again above that.
		mListViewNew.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem >= 20) {
					ivTop1.setVisibility(View.VISIBLE);
				} else {
					ivTop1.setVisibility(View.GONE);
				}
			}

			@Override
			public void doLoadData() {
				// Uses the index already advanced by the last success, so this fetches the next
				// page.
				startRequestNewBL();
			}
		});

		mPullToRefreshViewNew.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Resetting to 0 makes the success callback clear the list before adding, so a
				// refresh replaces rather than appends.
				mIndexNew = 0;
				isRequestingNew = false;
				startRequestNewBL();
			}
		});

		mListViewNew.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The position indexes straight into the backing list; the item goes to the detail
				// screen under the "bl" extra, which needs ModelBL to match one of Intent's
				// putExtra overloads.
				ModelBL mModelBL = mBLNew.get(position);
				Intent intent = new Intent(mActivityFrame, ActivityBLDetail.class);
				intent.putExtra("bl", mModelBL);
				startActivity(intent);
			}
		});

		// Same load-more, back-to-top and refresh pattern as the new list, applied to the hot
		// list.
		mListViewHot.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem >= 20) {
					ivTop2.setVisibility(View.VISIBLE);
				} else {
					ivTop2.setVisibility(View.GONE);
				}
			}

			@Override
			public void doLoadData() {
				startRequestHotBL();
			}
		});

		mPullToRefreshViewHot.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				mIndexHot = 0;
				isRequestingHot = false;
				startRequestHotBL();
			}
		});

		mListViewHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				ModelBL mModelBL = mBLHot.get(position);
				Intent intent = new Intent(mActivityFrame, ActivityBLDetail.class);
				intent.putExtra("bl", mModelBL);
				startActivity(intent);
			}
		});

		// Same pattern for the favorite list; these listeners do not check binding, only the
		// page-select path does.
		mListViewFavorite.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem >= 20) {
					ivTop3.setVisibility(View.VISIBLE);
				} else {
					ivTop3.setVisibility(View.GONE);
				}
			}

			@Override
			public void doLoadData() {
				startRequestFavoriteBL();
			}
		});

		mPullToRefreshViewFavorite.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				mIndexFavorite = 0;
				isRequestingFavorite = false;
				startRequestFavoriteBL();
			}
		});

		mListViewFavorite.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				ModelBL mModelBL = mBLFavorite.get(position);
				Intent intent = new Intent(mActivityFrame, ActivityBLDetail.class);
				intent.putExtra("bl", mModelBL);
				startActivity(intent);
			}
		});

		// Same pattern for the mine list.
		mListViewMine.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem >= 20) {
					ivTop4.setVisibility(View.VISIBLE);
				} else {
					ivTop4.setVisibility(View.GONE);
				}
			}

			@Override
			public void doLoadData() {
				startRequestMineBL();
			}
		});

		mPullToRefreshViewMine.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				mIndexMine = 0;
				isRequestingMine = false;
				startRequestMineBL();
			}
		});

		mListViewMine.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ModelBL mModelBL = mBLMine.get(position);
				Intent intent = new Intent(mActivityFrame, ActivityBLDetail.class);
				intent.putExtra("bl", mModelBL);
				startActivity(intent);
			}
		});

		tvNew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tab indices must match the page order built in initViews; setCurrentItem then
				// triggers onPageSelected and its lazy load.
				vpPager.setCurrentItem(1);
			}
		});

		tvHot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(0);
			}
		});

		tvFavorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(2);
			}
		});

		tvMine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(3);
			}
		});

		ivTop2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Selecting row 0 jumps the list back to its top.
				mListViewHot.setSelection(0);
			}
		});
		ivTop1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListViewNew.setSelection(0);
			}
		});
		ivTop3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListViewFavorite.setSelection(0);
			}
		});
		ivTop4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListViewMine.setSelection(0);
			}
		});

		// Registers for account-binding events; onDestroy removes this entry so the shared
		// listener list does not keep holding the finished activity.
		AccountManager.getInstance().getBindListeners().add(this);
	}

	@Override
	protected void setAdapters() {
		// Each list view gets the adapter built over its own backing list in initValues.
		mListViewNew.setAdapter(mAdapterNew);
		mListViewHot.setAdapter(mAdapterHot);
		mListViewFavorite.setAdapter(mAdapterFavorite);
		mListViewMine.setAdapter(mAdapterMine);
	}

	@Override
	protected void initOver() {
		// The pager opens on hot, page 0, so that page is fetched here rather than through
		// onPageSelected.
		startRequestHotBL();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AccountManager.getInstance().getBindListeners().remove(this);
	}

	/**
	 * Fetches the page at mIndexNew of the "new" list, ten items per page; returns at once if a
	 * request is already running.
	 */
	private void startRequestNewBL() {
		if (isRequestingNew)
			return;
		isRequestingNew = true;
		final int seq = ++mRequestSeqNew;

		// Shows a loading state in the empty view until the callback replaces it.
		mListViewNew.setEmptyViewPbLoading();

		HttpGetBLList.runTask(mIndexNew, 10, "new",
				0, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBL>>() {

					@Override
					public void responseSuccess(List<ModelBL> result, HttpRequestBaseTask<List<ModelBL>> task) {
						if (seq != mRequestSeqNew) return;
						// A full page of ten hints more may exist, so the load-more footer is
						// shown; fewer, say seven, removes it and ends paging.
						if (result.size() >= 10)
							mListViewNew.addFooterLoadMore();
						else
							mListViewNew.removeFooterLoadMore();

						// Index 0 means a first load or refresh, so old items are dropped before
						// the new ones are added.
						if (mIndexNew == 0)
							mBLNew.clear();
						mBLNew.addAll(result);
						mAdapterNew.notifyDataSetChanged();

						// Advances only on success. Example: after the first page the index is 1,
						// so the next load-more asks for page 1.
						mIndexNew++;

						mListViewNew.setEmptyViewEmpty();
						mPullToRefreshViewNew.onHeaderRefreshComplete();
						isRequestingNew = false;
					}

					@Override
					public void responseFailed(ModelHttpFailed mModelHttpFailed, Object tag) {
						if (seq != mRequestSeqNew) return;

						// On failure the index stays unchanged, so a retry asks for the same page;
						// the refresh header is closed and the guard cleared so the user can try
						// again.
						mListViewNew.showRefresh();
						mListViewNew.setEmptyViewRefresh();
						mPullToRefreshViewNew.onHeaderRefreshComplete();
						isRequestingNew = false;
					}

					@Override
					public void responseException(Exception e, Object tag) {
						if (seq != mRequestSeqNew) return;
						mListViewNew.showRefresh();
						mListViewNew.setEmptyViewRefresh();
						mPullToRefreshViewNew.onHeaderRefreshComplete();
						isRequestingNew = false;
					}

					@Override
					public void responseSuccess(List<ModelBL> result) {
					}
				});
	}

	/**
	 * Same flow as startRequestNewBL for the "hot" list; it is also the first request made, from
	 * initOver.
	 */
	private void startRequestHotBL() {
		if (isRequestingHot)
			return;
		isRequestingHot = true;
		final int seq = ++mRequestSeqHot;

		mListViewHot.setEmptyViewPbLoading();

		HttpGetBLList.runTask(mIndexHot, 10, "hot",
				0, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBL>>() {

					@Override
					public void responseSuccess(List<ModelBL> result, HttpRequestBaseTask<List<ModelBL>> task) {
						if (seq != mRequestSeqHot) return;
						// Ten or more results keep the footer for another page; fewer remove it.
						if (result.size() >= 10)
							mListViewHot.addFooterLoadMore();
						else
							mListViewHot.removeFooterLoadMore();

						// A zero index replaces the hot list instead of appending.
						if (mIndexHot == 0)
							mBLHot.clear();
						mBLHot.addAll(result);
						mAdapterHot.notifyDataSetChanged();

						mIndexHot++;

						mListViewHot.setEmptyViewEmpty();
						mPullToRefreshViewHot.onHeaderRefreshComplete();
						isRequestingHot = false;
					}

					@Override
					public void responseFailed(ModelHttpFailed mModelHttpFailed, Object tag) {
						if (seq != mRequestSeqHot) return;

						// Failure keeps mIndexHot, so the next attempt repeats the same page.
						mListViewHot.showRefresh();
						mListViewHot.setEmptyViewRefresh();
						mPullToRefreshViewHot.onHeaderRefreshComplete();
						isRequestingHot = false;
					}

					@Override
					public void responseException(Exception e, Object tag) {
						if (seq != mRequestSeqHot) return;
						mListViewHot.showRefresh();
						mListViewHot.setEmptyViewRefresh();
						mPullToRefreshViewHot.onHeaderRefreshComplete();
						isRequestingHot = false;
					}

					@Override
					public void responseSuccess(List<ModelBL> result) {
					}
				});
	}

	/**
	 * Same flow for the favorite list, using HttpGetMyFavoriteBLList, which takes no list type
	 * string.
	 */
	private void startRequestFavoriteBL() {
		if (isRequestingFavorite)
			return;
		isRequestingFavorite = true;
		final int seq = ++mRequestSeqFavorite;

		mListViewFavorite.setEmptyViewPbLoading();

		HttpGetMyFavoriteBLList.runTask(mIndexFavorite, 10, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBL>>() {

			@Override
			public void responseSuccess(List<ModelBL> result, HttpRequestBaseTask<List<ModelBL>> task) {
				if (seq != mRequestSeqFavorite) return;
				// The same ten-item threshold decides whether more pages are offered.
				if (result.size() >= 10)
					mListViewFavorite.addFooterLoadMore();
				else
					mListViewFavorite.removeFooterLoadMore();

				// Cleared only on index 0, so pull-to-refresh and bindSuccess both replace the
				// list.
				if (mIndexFavorite == 0)
					mBLFavorite.clear();
				mBLFavorite.addAll(result);
				mAdapterFavorite.notifyDataSetChanged();

				mIndexFavorite++;

				mListViewFavorite.setEmptyViewEmpty();
				mPullToRefreshViewFavorite.onHeaderRefreshComplete();
				isRequestingFavorite = false;
			}

			@Override
			public void responseFailed(ModelHttpFailed mModelHttpFailed, Object tag) {
				if (seq != mRequestSeqFavorite) return;

				// Leaves mIndexFavorite unchanged so a retry repeats the failed page.
				mListViewFavorite.showRefresh();
				mListViewFavorite.setEmptyViewRefresh();
				mPullToRefreshViewFavorite.onHeaderRefreshComplete();
				isRequestingFavorite = false;
			}

			@Override
			public void responseException(Exception e, Object tag) {
				if (seq != mRequestSeqFavorite) return;
				mListViewFavorite.showRefresh();
				mListViewFavorite.setEmptyViewRefresh();
				mPullToRefreshViewFavorite.onHeaderRefreshComplete();
				isRequestingFavorite = false;
			}

			@Override
			public void responseSuccess(List<ModelBL> result) {
			}
		});
	}

	/**
	 * Same flow for the mine list, using HttpGetMyBLList.
	 */
	private void startRequestMineBL() {
		if (isRequestingMine)
			return;
		isRequestingMine = true;
		final int seq = ++mRequestSeqMine;

		mListViewMine.setEmptyViewPbLoading();

		HttpGetMyBLList.runTask(mIndexMine, 10, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBL>>() {

			@Override
			public void responseSuccess(List<ModelBL> result, HttpRequestBaseTask<List<ModelBL>> task) {
				if (seq != mRequestSeqMine) return;
				// Ten or more items keep the load-more footer; fewer remove it.
				if (result.size() >= 10)
					mListViewMine.addFooterLoadMore();
				else
					mListViewMine.removeFooterLoadMore();

				// Index 0 clears the list first so reloads do not duplicate items.
				if (mIndexMine == 0)
					mBLMine.clear();
				mBLMine.addAll(result);
				mAdapterMine.notifyDataSetChanged();

				mIndexMine++;

				mListViewMine.setEmptyViewEmpty();
				mPullToRefreshViewMine.onHeaderRefreshComplete();
				isRequestingMine = false;
			}

			@Override
			public void responseFailed(ModelHttpFailed mModelHttpFailed, Object tag) {
				if (seq != mRequestSeqMine) return;

				// mIndexMine is kept, so retrying requests the same page again.
				mListViewMine.showRefresh();
				mListViewMine.setEmptyViewRefresh();
				mPullToRefreshViewMine.onHeaderRefreshComplete();
				isRequestingMine = false;
			}

			@Override
			public void responseException(Exception e, Object tag) {
				if (seq != mRequestSeqMine) return;
				mListViewMine.showRefresh();
				mListViewMine.setEmptyViewRefresh();
				mPullToRefreshViewMine.onHeaderRefreshComplete();
				isRequestingMine = false;
			}

			@Override
			public void responseSuccess(List<ModelBL> result) {
			}
		});
	}

	/**
	 * Gives the tab for curPage the selected color and the other three the unselected color; a
	 * value outside 0 to 3 leaves all colors unchanged.
	 */
	private void setTextColor() {
		if (curPage == 1) {
			tvNew.setTextColor(getResources().getColor(R.color.selected_color));
			tvHot.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvFavorite.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvMine.setTextColor(getResources().getColor(R.color.un_selected_color));

		} else if (curPage == 0) {
			tvNew.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvHot.setTextColor(getResources().getColor(R.color.selected_color));
			tvFavorite.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvMine.setTextColor(getResources().getColor(R.color.un_selected_color));

		} else if (curPage == 2) {
			tvNew.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvHot.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvFavorite.setTextColor(getResources().getColor(R.color.selected_color));
			tvMine.setTextColor(getResources().getColor(R.color.un_selected_color));
		} else if (curPage == 3) {
			tvNew.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvHot.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvFavorite.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvMine.setTextColor(getResources().getColor(R.color.selected_color));
		}
	}

	/**
	 * After an account binds, reloads only the account page currently shown, from index 0; the
	 * other account page stays empty and loads when it is next selected.
	 */
	@Override
	public void bindSuccess() {
		if (curPage == 3) {
			mIndexMine = 0;
			startRequestMineBL();
		} else if (curPage == 2) {
			mIndexFavorite = 0;
			startRequestFavoriteBL();
		}
	}
}
