/*
 * 排行榜, opened from the store's 排行 shortcut. The rankings are listed on the left; each is the
 * book list sorted by its key (HttpGetBestNovelList sort = the key, which is also the ranking type
 * the rows show their extra line by), pages of 20 on the right. Changing ranking starts again
 * from page 0 and drops replies of the ranking left. A tap opens the book's detail page. While the
 * user is not a member (GlobalManager.isExpired) up to three feed ads sit among the rows.
 */
package com.renlavex.readernovel.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.renlavex.readernovel.adapter.AdapterRankingBookList;
import com.renlavex.readernovel.asynctask.HttpGetBestNovelList;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.manager.NetworkManager;
import com.renlavex.wxreader.manager.OnlineConfigManager;
import com.renlavex.wxreader.util.GdtUtil;
import com.renlavex.wxreader.util.LogUtil;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ActivityBookStoreRanking extends ActivityFrame {

	/** Ranking names and their sort keys. */
	private static final String[][] RANKINGS = {
			{ "月榜", "month_hot_value" },
			{ "人气榜", "read_count" },
			{ "好评榜", "average_score" },
			{ "连更榜", "rankingContinue" },
			{ "月更榜", "rankingWord" } };

	private LinearLayout llRanks;
	private LoadMoreListView listView;
	/**
	 * Holds the ranking labels in the same order as RANKINGS, so index i of one matches index i of
	 * the other.
	 */
	private List<TextView> mRankViews = new ArrayList<>();

	private List<ModelBook> mBooks;
	private AdapterRankingBookList mAdapter;
	/**
	 * Index into RANKINGS; its default 0 matches the ranking type set on the adapter in
	 * initValues.
	 */
	private int mCurRank;
	/**
	 * Next page of the current ranking; reset to 0 when the ranking changes and raised after each
	 * successful reply.
	 */
	private int mPageIndex;
	/** Tag of the request in flight (null when none); replies with another tag are dropped. */
	private String mRequestTag;
	/**
	 * Counter that makes each tag unique, even for repeated requests of the same ranking.
	 */
	private int mRequestSeq;

	private NativeExpressAD nativeExpressAD;
	/**
	 * Up to three ad views, kept so they can be handed to the adapter and destroyed with the page.
	 */
	private NativeExpressADView nativeExpressADView, nativeExpressADView1, nativeExpressADView2;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_book_store_ranking);
	}

	@Override
	protected void initValues() {
		mBooks = new ArrayList<>();
		mAdapter = new AdapterRankingBookList(mBooks, mActivityFrame);
		mAdapter.setRankingType(RANKINGS[0][1]);
	}

	@Override
	protected void initViews() {
		llRanks = (LinearLayout) findViewById(R.id.llRanks);
		listView = (LoadMoreListView) findViewById(R.id.listView);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("排行榜");
		float density = MethodsUtil.getScreenDensity();
		for (int i = 0; i < RANKINGS.length; i++) {
			final int index = i;
			TextView tv = new TextView(mActivityFrame);
			tv.setText(RANKINGS[i][0]);
			// TextView.setTextSize with one argument takes sp, so the labels are 15sp.
			tv.setTextSize(15);
			tv.setGravity(Gravity.CENTER);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectRank(index);
				}
			});
			// Each label is a full-width row 52dp high: at density 3 that is 156px.
			llRanks.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (52 * density)));
			mRankViews.add(tv);
		}
		// Colours the labels once at start so the first ranking shows as selected.
		setRankColor();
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
				requestBooks();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions past the last book, such as a footer row, are ignored.
				if (position >= mBooks.size()) {
					return;
				}
				Intent intent = new Intent(mActivityFrame, ActivityBookDetail.class);
				intent.putExtra(ActivityBookDetail.BOOK, mBooks.get(position));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void setAdapters() {
		listView.setAdapter(mAdapter);
	}

	@Override
	protected void initOver() {
		// The first page of the first ranking and the ads are requested independently.
		requestBooks();
		loadAd();
	}

	private void selectRank(int index) {
		// Tapping the ranking already shown does nothing, so its loaded pages are kept.
		if (index == mCurRank) {
			return;
		}
		mCurRank = index;
		setRankColor();
		mAdapter.setRankingType(RANKINGS[index][1]);
		// The old ranking's rows are dropped and the view is scrolled to the top before its first
		// page is asked for.
		mBooks.clear();
		mAdapter.notifyDataSetChanged();
		listView.removeFooterLoadMore();
		listView.setSelection(0);
		mPageIndex = 0;
		// Clearing the tag does two things: the reply of the ranking left no longer matches and is
		// dropped, and requestBooks below is not blocked by it.
		mRequestTag = null;
		requestBooks();
	}

	private void setRankColor() {
		for (int i = 0; i < mRankViews.size(); i++) {
			TextView tv = mRankViews.get(i);
			if (i == mCurRank) {
				tv.setTextColor(getResources().getColor(R.color.selected_color));
				tv.setBackgroundColor(0xFFFFFFFF);
			} else {
				tv.setTextColor(getResources().getColor(R.color.un_selected_color));
				tv.setBackgroundColor(0xFFF2F2F2);
			}
		}
	}

	private void requestBooks() {
		// Only one request at a time; a load-more trigger while one is in flight is ignored.
		if (mRequestTag != null) {
			return;
		}
		// The tag joins the sort key and the sequence number: the third request, made while on
		// 人气榜, is tagged "read_count#3".
		final String tag = RANKINGS[mCurRank][1] + "#" + (++mRequestSeq);
		mRequestTag = tag;
		listView.setEmptyViewPbLoading();
		HttpGetBestNovelList.runTask(tag, mPageIndex, 20, null, null, RANKINGS[mCurRank][1], -1,
				new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>>() {
					@Override
					public void responseSuccess(List<ModelBook> books, HttpRequestBaseTask<List<ModelBook>> task) {
						// A reply whose tag is no longer current belongs to a ranking left or a
						// page reset, and is ignored.
						if (isFinishing() || !tag.equals(mRequestTag)) {
							return;
						}
						// Cleared before the rows are added so the next page can be requested at
						// once.
						mRequestTag = null;
						mBooks.addAll(books);
						mAdapter.notifyDataSetChanged();
						// A full page of 20 keeps the load-more footer; a shorter page means the
						// ranking has no more.
						if (books.size() >= 20) {
							listView.addFooterLoadMore();
						} else {
							listView.removeFooterLoadMore();
						}
						mPageIndex++;
						listView.setEmptyViewEmpty();
					}

					@Override
					public void responseSuccess(List<ModelBook> books) {
					}

					@Override
					public void responseFailed(ModelHttpFailed failed, Object extra) {
						requestFailed(tag);
					}

					@Override
					public void responseException(Exception e, Object extra) {
						requestFailed(tag);
					}
				});
	}

	private void requestFailed(String tag) {
		// Failures are checked the same way, so a stale failure leaves the current ranking's list
		// untouched.
		if (isFinishing() || !tag.equals(mRequestTag)) {
			return;
		}
		mRequestTag = null;
		// The rows already shown stay, and mPageIndex is unchanged, so a refresh asks for the same
		// page again.
		listView.setEmptyViewRefresh();
		listView.showRefresh();
	}

	/** Feed ads among the rows, only for a non-member outside audit with a network. */
	private void loadAd() {
		// Ads are skipped during audit, without a network, for a member, or when GdtUtil.isPardon
		// is true.
		if (GlobalManager.getInstance().isAppAudit()) return;
		if (!NetworkManager.checkNetworkAvailable(mActivityFrame)) return;
		if (!GlobalManager.getInstance().isExpired() || GdtUtil.isPardon()) return;

		// Weights default to 1; a missing or non-numeric config value throws inside the try, is
		// logged, and keeps the default.
		int flowGdtInt = 1;
		int flowTtInt = 1;
		try {
			flowGdtInt = Integer.valueOf(OnlineConfigManager.getConfigParams(mActivityFrame, "flowGdt"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			flowTtInt = Integer.valueOf(OnlineConfigManager.getConfigParams(mActivityFrame, "flowTt"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		int total = flowGdtInt + flowTtInt;
		// The 穿山甲 share loads nothing here, as on the other store screens
		if (total == 0 || new Random().nextInt(total) < flowTtInt) return;

		// The ad SDK is set up before the ad object is made.
		MyApp.mInstance.initGDT(true);
		nativeExpressAD = new NativeExpressAD(this, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), "YOUR_GDT_POS_ID",
				new NativeExpressAD.NativeExpressADListener() {
					@Override
					public void onADLoaded(List<NativeExpressADView> list) {
						// An empty result or one arriving after the page started closing is
						// ignored.
						if (list == null || list.size() == 0 || isFinishing()) {
							return;
						}
						nativeExpressADView = list.get(0);
						nativeExpressADView.render();
						// Fewer than three ads leave the later fields null, and those nulls are
						// passed to the adapter below.
						if (list.size() > 1) {
							nativeExpressADView1 = list.get(1);
							nativeExpressADView1.render();
						}
						if (list.size() > 2) {
							nativeExpressADView2 = list.get(2);
							nativeExpressADView2.render();
						}
						mAdapter.setNativeExpressADView(nativeExpressADView);
						mAdapter.setNativeExpressADView1(nativeExpressADView1);
						mAdapter.setNativeExpressADView2(nativeExpressADView2);
						// Redraws the rows so the rendered ads are placed among them.
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void onRenderFail(NativeExpressADView adView) {
						LogUtil.writeLog("GdtUtil", "gdt onRenderFail");
					}

					@Override
					public void onRenderSuccess(NativeExpressADView adView) {
					}

					@Override
					public void onADExposure(NativeExpressADView adView) {
					}

					@Override
					public void onADClicked(NativeExpressADView adView) {
					}

					@Override
					public void onADClosed(NativeExpressADView adView) {
					}

					@Override
					public void onADLeftApplication(NativeExpressADView adView) {
					}

					@Override
					public void onNoAD(AdError adError) {
						LogUtil.writeLog("GdtUtil", "gdt onNoAD");
					}
				});
		// Asks for up to three ads, one for each ad field.
		nativeExpressAD.loadAD(3);
	}

	@Override
	protected void onDestroy() {
		// Each ad view that was loaded is destroyed before the activity itself is torn down.
		if (nativeExpressADView != null) {
			nativeExpressADView.destroy();
		}
		if (nativeExpressADView1 != null) {
			nativeExpressADView1.destroy();
		}
		if (nativeExpressADView2 != null) {
			nativeExpressADView2.destroy();
		}
		super.onDestroy();
	}
}
