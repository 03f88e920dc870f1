/*
 * Shows five tabbed book lists (recommended channels, monthly ranking, score ranking, newest
 * finished and free books) in a ViewPager, each paged from the server on demand. Each list has a
 * page index, a backing list, an adapter and an in-flight flag; the fetch methods read the page
 * index, append the results, advance the index and clear the flag in every callback. The recommend
 * tab also carries a header pager that advances itself on a handler timer and opens a book on tap.
 * Switching between the female and male channel resets every list and reloads only the visible
 * tab, and opening the monthly tab may load native ads into its adapter.
 */
package com.renlavex.readernovel.activity;

import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.renlavex.readernovel.adapter.AdapterBookList;
import com.renlavex.readernovel.adapter.AdapterRecommendChannelList;
import com.renlavex.readernovel.asynctask.HttpGetEndRecommendNovelList;
import com.renlavex.readernovel.asynctask.HttpGetFreeEndBookList;
import com.renlavex.readernovel.asynctask.HttpGetRecommendNovelList;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.readernovel.control.MyViewPager;
import com.renlavex.readernovel.db.BookDao;
import com.renlavex.readernovel.manager.RecommendDataManager;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.model.ModelPaoMaDeng;
import com.renlavex.readernovel.model.ModelRecommendChannel;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.readernovel.util.ViewPagerUtil;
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

/**
 * Touch listener whose only job is to forward events to the header pager; the framework lifecycle
 * hooks must run in order, because initViews adds pages to the views list that initValues creates.
 */
public class ActivityEndRecommendNovels extends ActivityFrame implements View.OnTouchListener {

	private Button btnFemale, btnMale;
	/**
	 * Main pager holding the five tab pages; its selected position is mirrored in curPage.
	 */
	private ViewPager vpPager;

	private TextView tvRecommend, tvMonth, tvGood, tvNew, tvFree;
	/**
	 * Underline under the tab titles, sized to one fifth of the screen width and moved while the
	 * pager scrolls.
	 */
	private ImageView ivIndicator;

	private ViewPagerUtil viewPagerUtil;
	/**
	 * The five tab pages in tab order, so an index here equals a pager position and a curPage
	 * value.
	 */
	private List<View> views;

	private int mRecommendPageIndex, mMonthPageIndex, mGoodPageIndex, mFreePageIndex, mNewPageIndex;// 书籍加载页码
	/**
	 * Selected tab, 0 to 4; it gates load-more callbacks, picks which list reloads after a channel
	 * switch, and decides which title is highlighted.
	 */
	private int curPage;
	/**
	 * Channel sent with the monthly, score and newest requests; the recommend and free requests do
	 * not take it.
	 */
	private String mChannelId;// 女生1/ 男生16
	/**
	 * True between onResume and onPause; header show events are recorded only while it is true.
	 */
	private boolean isResume;
	private NativeExpressAD  nativeExpressAD;
	private NativeExpressADView nativeExpressADView, nativeExpressADView1, nativeExpressADView2;

	// 推荐列表
	private LoadMoreListView mRecommendListView;
	/**
	 * Recommend rows; each row is passed through BusinessUtil.resortBooks before it is added here.
	 */
	private List<ModelRecommendChannel> mBooksRecommend;
	private AdapterRecommendChannelList mRecommendAdapter;

	// 跑马灯
	private LinearLayout llDot;
	/**
	 * Header pager inside the recommend list header; its pages are rebuilt by updatePaoMaDeng
	 * whenever the recommend response carries header data.
	 */
	private MyViewPager vpPaoMaDengPager;
	private ViewPagerUtil pagerPaoMaDengUtil;
	private List<View> mPaoMaDengViews;// ViewPager所有要显示的View
	private List<ModelPaoMaDeng> mPaoMaDengList;
	private View headerRecommend;
	/**
	 * Header page currently shown; shared by the timer runnable, the tap handler and the dot
	 * indicator.
	 */
	private int curPaoMaDengPageIndex = 0;
	/**
	 * Two pixels less than the header pager height, used for every header image so it fits inside
	 * the pager.
	 */
	private int mPaoMaDengImageHeight;// 跑马灯图片的高
	/**
	 * One timer step for the header pager, posted on mHandler with a 5000 ms delay.
	 */
	private Runnable mAdRunnable;

	// 本月榜
	private LoadMoreListView mMonthListView;
	private List<ModelBook> mMonthBooks;
	private AdapterBookList mMonthAdapter;

	// 口碑榜
	private LoadMoreListView mGoodListView;
	private List<ModelBook> mGoodBooks;
	private AdapterBookList mGoodAdapter;

	// 新完本
	private LoadMoreListView mNewListView;
	private List<ModelBook> mNewBooks;
	private AdapterBookList mNewAdapter;

	// 限时免费
	private LoadMoreListView mFreeListView;
	private List<ModelBook> mFreeBooks;
	private AdapterBookList mFreeAdapter;

	// 网络请求
	private HttpGetEndRecommendNovelList mHttpGetEndRecommendNovelList;

	private TTNativeExpressAd ttAd, ttAd1, ttAd2;
	private View ttAdView, ttAdView1, ttAdView2; // 穿山甲广告view

	// 正在请求网络中，false：没有，true：正在请求中
	private boolean isRecommendRequesting, isMonthRequesting, isGoodRequesting, isNewRequesting, isFreeRequesting;
	// 频道切换计数，切换后旧请求的回调不再处理
	private int mListRequestVersion;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_end_recommend_novels);
	}

	@Override
	protected void initValues() {
		views = new ArrayList<View>();

		// 推荐列表
		mBooksRecommend = new ArrayList<ModelRecommendChannel>();
		mRecommendAdapter = new AdapterRecommendChannelList(mBooksRecommend, mActivityFrame);

		// 跑马灯
		mPaoMaDengViews = new ArrayList<View>();
		mPaoMaDengList = new ArrayList<ModelPaoMaDeng>();
		mAdRunnable = new Runnable() {

			@Override
			public void run() {
				// Steps to the next header page and wraps to the first after the last; with 3
				// pages the order is 0, 1, 2, 0. The selected-page callback then posts the next
				// step.
				if (curPaoMaDengPageIndex < mPaoMaDengViews.size() - 1) {
					curPaoMaDengPageIndex++;
					pagerPaoMaDengUtil.getViewPager().setCurrentItem(curPaoMaDengPageIndex);
				} else {
					curPaoMaDengPageIndex = 0;
					pagerPaoMaDengUtil.getViewPager().setCurrentItem(curPaoMaDengPageIndex);
				}
			}
		};

		// 本月榜
		mMonthBooks = new ArrayList<ModelBook>();
		mMonthAdapter = new AdapterBookList(mMonthBooks, mActivityFrame);

		// 口碑榜
		mGoodBooks = new ArrayList<ModelBook>();
		mGoodAdapter = new AdapterBookList(mGoodBooks, mActivityFrame);

		// 新完本
		mNewBooks = new ArrayList<ModelBook>();
		mNewAdapter = new AdapterBookList(mNewBooks, mActivityFrame);

		// 限时免费
		mFreeBooks = new ArrayList<ModelBook>();
		mFreeAdapter = new AdapterBookList(mFreeBooks, mActivityFrame);

	}

	@Override
	protected void initViews() {
		btnFemale = (Button) findViewById(R.id.btnFemale);
		btnMale = (Button) findViewById(R.id.btnMale);
		vpPager = (ViewPager) findViewById(R.id.vpPager);
		tvRecommend = (TextView) findViewById(R.id.tvRecommend);
		tvMonth = (TextView) findViewById(R.id.tvMonth);
		tvGood = (TextView) findViewById(R.id.tvGood);
		tvNew = (TextView) findViewById(R.id.tvNew);
		tvFree = (TextView) findViewById(R.id.tvFree);
		ivIndicator = (ImageView) findViewById(R.id.ivIndicator);

		// 推荐列表
		View viewRecommend = LayoutInflater.from(this).inflate(R.layout.wx_pager_book_store_new, null);
		viewRecommend.setBackgroundColor(getResources().getColor(R.color.bg_gray_color));
		mRecommendListView = (LoadMoreListView) viewRecommend.findViewById(R.id.listView);
		views.add(viewRecommend);

		// 跑马灯View
		headerRecommend = LayoutInflater.from(mActivityFrame).inflate(R.layout.view_end_novels_recommend_header,
				null);
		// The header is added before setAdapters runs; the recommend success handler removes and
		// re-adds it depending on whether header items arrive.
		mRecommendListView.addHeaderView(headerRecommend);
		vpPaoMaDengPager = (MyViewPager) headerRecommend.findViewById(R.id.vpPager);
		ViewGroup.LayoutParams layoutParams = vpPaoMaDengPager.getLayoutParams();
		// The header height is one third of the screen width (24/72); a 1080 px screen gives 360
		// px and an image height of 358 px.
		layoutParams.height = MethodsUtil.getScreenWidth() * 24 / 72;
		mPaoMaDengImageHeight = layoutParams.height - 2;
		vpPaoMaDengPager.setLayoutParams(layoutParams);
		llDot = (LinearLayout) headerRecommend.findViewById(R.id.llDot);

		// 本月榜
		View viewMonth = LayoutInflater.from(this).inflate(R.layout.wx_pager_book_store_new, null);
		mMonthListView = (LoadMoreListView) viewMonth.findViewById(R.id.listView);
		views.add(viewMonth);

		// 口碑榜
		View viewGood = LayoutInflater.from(this).inflate(R.layout.wx_pager_book_latest_sign_list, null);
		mGoodListView = (LoadMoreListView) viewGood.findViewById(R.id.listView);
		views.add(viewGood);

		// 新完本
		View viewNew = LayoutInflater.from(this).inflate(R.layout.wx_pager_book_latest_sign_list, null);
		mNewListView = (LoadMoreListView) viewNew.findViewById(R.id.listView);
		views.add(viewNew);

		// 限时免费
		View viewFree = LayoutInflater.from(this).inflate(R.layout.wx_pager_book_latest_sign_list, null);
		mFreeListView = (LoadMoreListView) viewFree.findViewById(R.id.listView);
		views.add(viewFree);

	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("完本专区");

		if (BusinessUtil.likeFemale()) {
			btnMale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			btnFemale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			mChannelId = "1";
		} else {
			btnMale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			btnFemale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			mChannelId = "16";
		}

		setTextColor();

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivIndicator.getLayoutParams();
		// One fifth of the screen width, so the underline spans exactly one of the five tab
		// titles.
		layoutParams.width = MethodsUtil.getScreenWidth() / 5;
		ivIndicator.setLayoutParams(layoutParams);

	}

	@Override
	protected void setListeners() {
		btnMale.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the channel that is already active does nothing; only the other channel
				// triggers a full reset through changeLikeFemale.
				if (!BusinessUtil.likeFemale()) {
					return;
				}
				changeLikeFemale();

			}
		});
		btnFemale.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (BusinessUtil.likeFemale()) {
					return;
				}
				changeLikeFemale();

			}
		});

		vpPaoMaDengPager.setOnSingleTouchListener(new MyViewPager.OnSingleTouchListener() {

			@Override
			public void onSingleTouch() {
				// Uses the page index kept by the header pager callbacks to pick the tapped item;
				// items without a book are ignored.
				ModelPaoMaDeng modelPaoMaDeng = mPaoMaDengList.get(curPaoMaDengPageIndex);
				if (modelPaoMaDeng.getBook() != null) {
					// The online config value PmdRType chooses the target: "detail" opens the book
					// detail screen, any other value opens the reader directly.
					if (OnlineConfigManager.getConfigParams(mActivityFrame, "PmdRType").equals("detail")) {
						Intent intent = new Intent(mActivityFrame, ActivityBookDetail.class);
						intent.putExtra(ActivityBookDetail.BOOK, modelPaoMaDeng.getBook());
						intent.putExtra(ActivityBookDetail.FROM_RECOMMEND_POS, "完结横推");
						startActivity(intent);
						RecommendDataManager.getInstance().addRecommendData(modelPaoMaDeng.getBook().getBookId(), "完结横推", 1, 0, 0);
					} else {
						Intent intent = new Intent(mActivityFrame, ActivityOnlineBookReader.class);
						// A copy of the book stored by BookDao is preferred, and is sent with
						// fromBookShelf set; otherwise the book object from the header item is
						// passed as is.
						ModelBook book = BookDao.getInstance().getBook(modelPaoMaDeng.getBook().getBookId());
						if (book != null) {
							intent.putExtra("book", book);
							intent.putExtra("fromBookShelf", true);
							intent.putExtra(ActivityOnlineBookReader.FROM_RECOMMEND_POS, "完结横推");
							startActivity(intent);
						} else {
							intent.putExtra("book", modelPaoMaDeng.getBook());
							intent.putExtra(ActivityOnlineBookReader.FROM_RECOMMEND_POS, "完结横推");
							startActivity(intent);
						}
						RecommendDataManager.getInstance().addRecommendData(modelPaoMaDeng.getBook().getBookId(),
								"完结横推", 1, 1, 0);
					}
				}
			}
		});

		// viewpager相关
		viewPagerUtil = new ViewPagerUtil(vpPager, views, new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				curPage = position;
				setTextColor();
				if (position == 0) {
					if (mBooksRecommend.size() == 0) {
						mRecommendPageIndex = 0;
						requestRecommendBooks();
					}
				} else if (position == 1) {
					if (mMonthBooks.size() == 0) {
						mMonthPageIndex = 0;
						getMonthBooks();
						// Entering the monthly tab for the first time is also the only place that
						// starts the bottom ad load.
						loadBottomAd();
					}
				} else if (position == 2) {
					if (mGoodBooks.size() == 0) {
						mGoodPageIndex = 0;
						getGoodBooks();
					}
				} else if (position == 3) {
					if (mNewBooks.size() == 0) {
						mNewPageIndex = 0;
						getNewBooks();
					}
				} else if (position == 4) {
					if (mFreeBooks.size() == 0) {
						mFreePageIndex = 0;
						getFreeBooks();
					}
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Moves the underline by one fifth of the scroll offset; with a 1080 px screen,
				// position 1 and an offset of 540 px, x = 108 + 216 = 324.
				int tagetX = (positionOffsetPixels / 5) + (position * MethodsUtil.getScreenWidth(mActivityFrame)) / 5;
				ivIndicator.setX(tagetX);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		tvRecommend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(0);
			}
		});
		tvMonth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(1);
			}
		});
		tvGood.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(2);
			}
		});
		tvNew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(3);
			}
		});
		tvFree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(4);
			}
		});

		// 加载更多
		mRecommendListView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void doLoadData() {
				if (curPage != 0) return;
				requestRecommendBooks();
			}
		});

		mMonthListView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void doLoadData() {
				if (curPage != 1) return;
				getMonthBooks();
			}
		});

		mGoodListView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void doLoadData() {
				if (curPage != 2) return;
				getGoodBooks();
			}
		});

		mNewListView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void doLoadData() {
				if (curPage != 3) return;
				getNewBooks();
			}
		});

		mFreeListView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void doLoadData() {
				if (curPage != 4) return;
				getFreeBooks();
			}
		});

		// itemClick
		mMonthListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The bounds check keeps clicks on footer rows, whose positions lie past the end
				// of the book list, from reading out of range.
				if (position >= 0 && position < mMonthBooks.size()) {
					ModelBook modelBook = mMonthBooks.get(position);
					// 去详情界面
					Intent intent = new Intent(mActivityFrame, ActivityBookDetail.class);
					intent.putExtra(ActivityBookDetail.BOOK, modelBook);
					startActivity(intent);
				}

			}
		});

		mGoodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position >= 0 && position < mGoodBooks.size()) {
					ModelBook modelBook = mGoodBooks.get(position);
					// 去详情界面
					Intent intent = new Intent(mActivityFrame, ActivityBookDetail.class);
					intent.putExtra(ActivityBookDetail.BOOK, modelBook);
					startActivity(intent);
				}

			}
		});

		mNewListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position >= 0 && position < mNewBooks.size()) {
					ModelBook modelBook = mNewBooks.get(position);
					// 去详情界面
					Intent intent = new Intent(mActivityFrame, ActivityBookDetail.class);
					intent.putExtra(ActivityBookDetail.BOOK, modelBook);
					startActivity(intent);
				}

			}
		});

		mFreeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position >= 0 && position < mFreeBooks.size()) {
					ModelBook modelBook = mFreeBooks.get(position);
					// 去详情界面
					Intent intent = new Intent(mActivityFrame, ActivityBookDetail.class);
					intent.putExtra(ActivityBookDetail.BOOK, modelBook);
					startActivity(intent);
				}

			}
		});

	}

	@Override
	protected void setAdapters() {
		mRecommendListView.setAdapter(mRecommendAdapter);
		mMonthListView.setAdapter(mMonthAdapter);
		mGoodListView.setAdapter(mGoodAdapter);
		mFreeListView.setAdapter(mFreeAdapter);
		mNewListView.setAdapter(mNewAdapter);
	}

	@Override
	protected void initOver() {
		requestRecommendBooks();
	}

	/**
	 * Highlights the title for curPage and greys the other four; a curPage outside 0 to 4 leaves
	 * every color unchanged.
	 */
	private void setTextColor() {
		if (curPage == 1) {
			tvMonth.setTextColor(getResources().getColor(R.color.selected_color));
			tvRecommend.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvGood.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvNew.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvFree.setTextColor(getResources().getColor(R.color.un_selected_color));
		} else if (curPage == 0) {
			tvMonth.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvRecommend.setTextColor(getResources().getColor(R.color.selected_color));
			tvGood.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvNew.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvFree.setTextColor(getResources().getColor(R.color.un_selected_color));
		} else if (curPage == 2) {
			tvMonth.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvGood.setTextColor(getResources().getColor(R.color.selected_color));
			tvRecommend.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvNew.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvFree.setTextColor(getResources().getColor(R.color.un_selected_color));
		} else if (curPage == 3) {
			tvMonth.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvRecommend.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvGood.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvNew.setTextColor(getResources().getColor(R.color.selected_color));
			tvFree.setTextColor(getResources().getColor(R.color.un_selected_color));
		} else if (curPage == 4) {
			tvMonth.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvGood.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvRecommend.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvNew.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvFree.setTextColor(getResources().getColor(R.color.selected_color));
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return vpPaoMaDengPager.onTouchEvent(event);
	}

	private void setPaoMaDengPagerUtil() {
		// A new ViewPagerUtil is made every time the header pages are rebuilt, so the pager always
		// works from the current mPaoMaDengViews list.
		pagerPaoMaDengUtil = new ViewPagerUtil(vpPaoMaDengPager, mPaoMaDengViews,
				new ViewPager.OnPageChangeListener() {

					// 滑动
					@Override
					public void onPageSelected(int position) {
						// Manual swipes and timer steps both arrive here, so the index, the dots
						// and the restarted 5000 ms timer stay in step whichever one moved the
						// page.
						curPaoMaDengPageIndex = position;
						updateViewPagerDot();
						// 继续播放计时器
						mHandler.removeCallbacks(mAdRunnable);
						mHandler.postDelayed(mAdRunnable, 5000);
						if (mPaoMaDengList != null && mPaoMaDengList.size() > position
								&& mPaoMaDengList.get(position).getImageUrl() != null) {
							// The page image is set again on selection, at the same height that
							// updatePaoMaDeng used.
							ImageView imageView = (ImageView) mPaoMaDengViews.get(position)
									.findViewById(R.id.ivImage);
							MethodsUtil.setImageViewImage(mPaoMaDengList.get(position).getImageUrl(), imageView,
									mPaoMaDengImageHeight);
							// A show event is recorded only when the screen is resumed, the
							// recommend tab is visible and the list is at its top, which keeps the
							// header on screen.
							if (isResume && curPage == 0 && mRecommendListView.getFirstVisiblePosition() == 0
									&& mPaoMaDengList.get(position).getBook() != null) {
								RecommendDataManager.getInstance().addRecommendDataShow(
										mPaoMaDengList.get(position).getBook().getBookId(), "完结横推");
							}
						}
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageScrollStateChanged(int state) {
						// State 1 is ViewPager's dragging state; stopping the parent list from
						// intercepting lets horizontal drags on the header reach the pager instead
						// of scrolling the list.
						if (state == 1) {
							mRecommendListView.requestDisallowInterceptTouchEvent(true);
						}
					}
				});
	}

	/**
	 * 更新小圆点状态
	 */
	private void updateViewPagerDot() {
		// Marks the dot whose child index equals curPaoMaDengPageIndex with the first drawable and
		// every other dot with the second; the dots are added one per header item, so the indexes
		// line up.
		int childCount = llDot.getChildCount();
		for (int i = 0; i < childCount; i++) {
			if (curPaoMaDengPageIndex == i) {
				((ImageView) llDot.getChildAt(i)).setImageResource(R.drawable.wx_point1);
			} else {
				((ImageView) llDot.getChildAt(i)).setImageResource(R.drawable.wx_point2);
			}
		}
	}

	private void updatePaoMaDeng() {
		// Clears all old pages and dots before rebuilding, so repeated responses do not pile up
		// pages or dots.
		mPaoMaDengViews.clear();
		llDot.removeAllViews();
		for (int i = 0; i < mPaoMaDengList.size(); i++) {
			String imgUrl = mPaoMaDengList.get(i).getImageUrl();
			View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.view_paomadeng_page, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.ivImage);
			// The image height is set before the image loads, so each page reserves the header
			// height even while the image is still missing.
			imageView.getLayoutParams().height = mPaoMaDengImageHeight;
			mPaoMaDengViews.add(view);
			if (imgUrl != null) {
				MethodsUtil.setImageViewImage(imgUrl, imageView, mPaoMaDengImageHeight);
			}

			ImageView dot = new ImageView(mActivityFrame);
			dot.setImageResource(R.drawable.wx_point1);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Each dot after the first sits 10 px after the one before it; the first also gets the
			// same left margin.
			layoutParams.setMargins(10, 0, 0, 0);
			llDot.addView(dot, layoutParams);
		}
		// Each rebuild starts again at the first page; the first show event is recorded here,
		// because selecting page 0 on a new adapter may not call onPageSelected.
		curPaoMaDengPageIndex = 0;
		updateViewPagerDot();
		setPaoMaDengPagerUtil();
		// With no header items no timer is posted, so the runnable never runs against an empty
		// page list.
		if (mPaoMaDengList.size() > 0) {
			mHandler.postDelayed(mAdRunnable, 5000);
			if (isResume && curPage == 0 && mRecommendListView.getFirstVisiblePosition() == 0
					&& mPaoMaDengList.get(0).getBook() != null) {
				RecommendDataManager.getInstance().addRecommendDataShow(
						mPaoMaDengList.get(0).getBook().getBookId(), "完结横推");
			}
		}
	}

	// --------------------------请求网络数据--------------------------------//
	private void requestRecommendBooks() {
		// Does nothing while a recommend request is in flight; otherwise it shows the loading
		// empty view and fetches the page at mRecommendPageIndex.
		if (isRecommendRequesting) return;
		isRecommendRequesting = true;
		mRecommendListView.setEmptyViewPbLoading();
		// The returned task is kept so that each callback can check it is still the latest
		// recommend request before it touches the list.
		mHttpGetEndRecommendNovelList = HttpGetEndRecommendNovelList.runTask(mRecommendPageIndex, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelRecommendChannel>>() {
			@Override
			public void responseSuccess(List<ModelRecommendChannel> result, HttpRequestBaseTask<List<ModelRecommendChannel>> task) {
				// Responses from any earlier task are dropped whole; they leave the list and the
				// in-flight flag untouched.
				if (mHttpGetEndRecommendNovelList == task) {
					HttpGetEndRecommendNovelList httpNew = (HttpGetEndRecommendNovelList) task;
					// A null header list leaves the current header as it is; an empty one removes
					// the header; a non-empty one re-adds the header if it is missing and rebuilds
					// its pages.
					if (httpNew.getPaoMaDengs() != null) {
						mPaoMaDengList.clear();
						mPaoMaDengList.addAll(httpNew.getPaoMaDengs());
						if (mPaoMaDengList.size() > 0) {
							if (mRecommendListView.getHeaderViewsCount() == 0) {
								mRecommendListView.addHeaderView(headerRecommend);
							}
							updatePaoMaDeng();
						} else {
							try {
								// removeHeaderView is wrapped because it can run when the header
								// is already gone; any exception is only printed.
								mRecommendListView.removeHeaderView(headerRecommend);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					// Page 0 replaces the rows while later pages append them, so a reload from the
					// first page never keeps rows from an earlier channel or attempt.
					if (mRecommendPageIndex == 0) mBooksRecommend.clear();
					for (ModelRecommendChannel model : result) {
						BusinessUtil.resortBooks(model);
					}
					mBooksRecommend.addAll(result);
					mRecommendAdapter.notifyDataSetChanged(); // 刷新推荐列表
					isRecommendRequesting = false;
					mRecommendListView.setEmptyViewNone();
					// Three or more rows means there may be another page: the index advances and
					// the load-more footer appears. Fewer rows remove the footer and keep the
					// index, so no further load-more fires.
					if (result.size() >= 3) {// 列表大于3，则说明还可能请求到更多数据
						mRecommendPageIndex++;
						mRecommendListView.addFooterLoadMore();
					} else {
						mRecommendListView.removeFooterLoadMore();
					}
				}

			}

			@Override
			public void responseSuccess(List<ModelRecommendChannel> result) {

			}

			@Override
			public void responseFailed(ModelHttpFailed e, Object extra) {
				// Both failure paths show a refresh view and clear the flag but keep the page
				// index, so a retry asks for the same page again.
				if (mHttpGetEndRecommendNovelList != extra) return;
				mRecommendListView.setEmptyViewRefresh();
				mRecommendListView.showRefresh();
				isRecommendRequesting = false;

			}

			@Override
			public void responseException(Exception e, Object extra) {
				if (mHttpGetEndRecommendNovelList != extra) return;
				mRecommendListView.setEmptyViewRefresh();
				mRecommendListView.showRefresh();
				isRecommendRequesting = false;

			}
		});
	}

	// 本月榜
	private void getMonthBooks() {
		// Requests 20 monthly books sorted by month_hot_value for mChannelId at mMonthPageIndex;
		// the same pattern is repeated by the score, newest and free tabs.
		if (isMonthRequesting) return;
		isMonthRequesting = true;
		final int version = mListRequestVersion;
		mMonthListView.setEmptyViewPbLoading();
		HttpGetRecommendNovelList.runTask("", "month_hot_value", mMonthPageIndex, 20, mChannelId, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>>() {
			@Override
			public void responseSuccess(List<ModelBook> result, HttpRequestBaseTask<List<ModelBook>> task) {
				// A full page of 20 means more may follow, so the footer is kept; a short page
				// removes it. Results are always appended, since the list is emptied only by a
				// channel switch or when the tab is selected while empty.
				if (version != mListRequestVersion) return;
				if (result.size() >= 20) {
					mMonthListView.addFooterLoadMore();
				} else {
					mMonthListView.removeFooterLoadMore();
				}
				mMonthBooks.addAll(result);
				mMonthAdapter.notifyDataSetChanged();
				// The page index advances after every success, even a short one; once the footer
				// is gone, load-more cannot ask for the next page.
				mMonthPageIndex++;

				// Switching to the empty view after the data is added shows the empty placeholder
				// only when the list is still empty.
				mMonthListView.setEmptyViewEmpty();
				isMonthRequesting = false;

			}

			@Override
			public void responseSuccess(List<ModelBook> result) {

			}

			@Override
			public void responseFailed(ModelHttpFailed e, Object extra) {
				// On failure or exception the index stays where it was, a refresh view is shown
				// and the flag is cleared so the user can retry.
				if (version != mListRequestVersion) return;
				mMonthListView.setEmptyViewRefresh();
				mMonthListView.showRefresh();
				isMonthRequesting = false;

			}

			@Override
			public void responseException(Exception e, Object extra) {
				if (version != mListRequestVersion) return;
				mMonthListView.setEmptyViewRefresh();
				mMonthListView.showRefresh();
				isMonthRequesting = false;
			}
		});

	}

	// 口碑榜
	private void getGoodBooks() {
		if (isGoodRequesting) return;
		isGoodRequesting = true;
		final int version = mListRequestVersion;
		mGoodListView.setEmptyViewPbLoading();
		// Same flow as the monthly tab, but sorted by average_score; the page index and flag are
		// separate, so the two tabs can load at the same time.
		HttpGetRecommendNovelList.runTask("", "average_score", mGoodPageIndex, 20, mChannelId, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>>() {
			@Override
			public void responseSuccess(List<ModelBook> result, HttpRequestBaseTask<List<ModelBook>> task) {
				// A full page of 20 keeps the footer, so scrolling to the end fetches
				// mGoodPageIndex next.
				if (version != mListRequestVersion) return;
				if (result.size() >= 20) {
					mGoodListView.addFooterLoadMore();
				} else {
					mGoodListView.removeFooterLoadMore();
				}
				mGoodBooks.addAll(result);
				mGoodAdapter.notifyDataSetChanged();
				mGoodPageIndex++;

				mGoodListView.setEmptyViewEmpty();
				isGoodRequesting = false;

			}

			@Override
			public void responseSuccess(List<ModelBook> result) {

			}

			@Override
			public void responseFailed(ModelHttpFailed e, Object extra) {
				// The score tab's index stays where it was on failure, so a retry asks for the
				// same page.
				if (version != mListRequestVersion) return;
				mGoodListView.setEmptyViewRefresh();
				mGoodListView.showRefresh();
				isGoodRequesting = false;

			}

			@Override
			public void responseException(Exception e, Object extra) {
				if (version != mListRequestVersion) return;
				mGoodListView.setEmptyViewRefresh();
				mGoodListView.showRefresh();
				isGoodRequesting = false;
			}
		});

	}

	// 新完本
	private void getNewBooks() {
		if (isNewRequesting) return;
		isNewRequesting = true;
		final int version = mListRequestVersion;
		mNewListView.setEmptyViewPbLoading();
		// Same flow again, sorted by update_time, with its own page index and in-flight flag.
		HttpGetRecommendNovelList.runTask("", "update_time", mNewPageIndex, 20, mChannelId, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>>() {
			@Override
			public void responseSuccess(List<ModelBook> result, HttpRequestBaseTask<List<ModelBook>> task) {
				// Short pages remove the footer; for example 7 results removes it and the next
				// load-more for this tab never fires.
				if (version != mListRequestVersion) return;
				if (result.size() >= 20) {
					mNewListView.addFooterLoadMore();
				} else {
					mNewListView.removeFooterLoadMore();
				}
				mNewBooks.addAll(result);
				mNewAdapter.notifyDataSetChanged();
				mNewPageIndex++;

				mNewListView.setEmptyViewEmpty();
				isNewRequesting = false;

			}

			@Override
			public void responseSuccess(List<ModelBook> result) {

			}

			@Override
			public void responseFailed(ModelHttpFailed e, Object extra) {
				// The newest tab's failure handling matches the other tabs: refresh view, same
				// page kept, flag cleared.
				if (version != mListRequestVersion) return;
				mNewListView.setEmptyViewRefresh();
				mNewListView.showRefresh();
				isNewRequesting = false;

			}

			@Override
			public void responseException(Exception e, Object extra) {
				if (version != mListRequestVersion) return;
				mNewListView.setEmptyViewRefresh();
				mNewListView.showRefresh();
				isNewRequesting = false;
			}
		});

	}

	// 限时免费
	private void getFreeBooks() {
		if (isFreeRequesting) return;
		isFreeRequesting = true;
		final int version = mListRequestVersion;
		mFreeListView.setEmptyViewPbLoading();
		// The free list uses its own request type, which takes no sort key and no channel, so a
		// channel switch reloads the same free books from page 0.
		HttpGetFreeEndBookList.runTask("", mFreePageIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>>() {
			@Override
			public void responseSuccess(List<ModelBook> result, HttpRequestBaseTask<List<ModelBook>> task) {
				// The threshold of 20 matches the page size passed to runTask; changing one
				// without the other would break the has-more check.
				if (version != mListRequestVersion) return;
				if (result.size() >= 20) {
					mFreeListView.addFooterLoadMore();
				} else {
					mFreeListView.removeFooterLoadMore();
				}
				mFreeBooks.addAll(result);
				mFreeAdapter.notifyDataSetChanged();
				mFreePageIndex++;

				mFreeListView.setEmptyViewEmpty();
				isFreeRequesting = false;

			}

			@Override
			public void responseSuccess(List<ModelBook> result) {

			}

			@Override
			public void responseFailed(ModelHttpFailed e, Object extra) {
				// The free tab's failure handling matches the others and keeps mFreePageIndex for
				// the retry.
				if (version != mListRequestVersion) return;
				mFreeListView.setEmptyViewRefresh();
				mFreeListView.showRefresh();
				isFreeRequesting = false;

			}

			@Override
			public void responseException(Exception e, Object extra) {
				if (version != mListRequestVersion) return;
				mFreeListView.setEmptyViewRefresh();
				mFreeListView.showRefresh();
				isFreeRequesting = false;
			}
		});

	}

	// 切换男生女生频道
	private void changeLikeFemale() {
		if (!BusinessUtil.likeFemale()) {
			BusinessUtil.setLikeFemale(true);
			btnMale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			btnFemale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			mChannelId = "1";
		} else {
			BusinessUtil.setLikeFemale(false);
			btnMale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			btnFemale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			mChannelId = "16";
		}

		mRecommendPageIndex = 0;
		mMonthPageIndex = 0;
		mGoodPageIndex = 0;
		mFreePageIndex = 0;
		mNewPageIndex = 0;
		mListRequestVersion++;
		isMonthRequesting = isGoodRequesting = isNewRequesting = isFreeRequesting = false;
		mBooksRecommend.clear();
		mMonthBooks.clear();
		mGoodBooks.clear();
		mNewBooks.clear();
		mFreeBooks.clear();
		// Adapters are notified right after the clear, so no list shows rows from the old channel
		// while the new data loads.
		mRecommendAdapter.notifyDataSetChanged();
		mMonthAdapter.notifyDataSetChanged();
		mGoodAdapter.notifyDataSetChanged();
		mNewAdapter.notifyDataSetChanged();
		mFreeAdapter.notifyDataSetChanged();
		// Only the visible tab reloads now; the others are empty, so onPageSelected fetches them
		// when they are next selected.
		if (curPage == 0) {
			// An in-flight recommend request makes this call return at once, because of the flag
			// check in requestRecommendBooks.
			requestRecommendBooks();
		} else if (curPage == 1) {
			getMonthBooks();
		} else if (curPage == 2) {
			getGoodBooks();
		} else if (curPage == 3) {
			getNewBooks();
		} else if (curPage == 4) {
			getFreeBooks();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isResume = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isResume = false;
	}

	private void loadBottomAd() {
		// Nothing loads during the app's audit mode or without a network; otherwise loading goes
		// on only when isExpired() is true and isPardon() is false.
		if (GlobalManager.getInstance().isAppAudit()) return;
		if (!NetworkManager.checkNetworkAvailable(mActivityFrame)) return;
		if (!GlobalManager.getInstance().isExpired() || GdtUtil.isPardon())
			return;

		String gdtServer = OnlineConfigManager.getConfigParams(mActivityFrame, "flowGdt");
		String ttServer = OnlineConfigManager.getConfigParams(mActivityFrame, "flowTt");
		// Both weights default to 1, and a config value that fails to parse is caught and keeps
		// that default, so a parse failure alone never blocks the ad.
		int flowGdtInt = 1;
		int flowTtInt = 1;
		try {
			flowGdtInt = Integer.valueOf(gdtServer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			flowTtInt = Integer.valueOf(ttServer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.writeLog("GdtUtil", "flowGdtInt=" + flowGdtInt);
		LogUtil.writeLog("GdtUtil", "flowTtInt=" + flowTtInt);
		// Picks a source by weight: Random.nextInt(total) falls in [0, total), and values below
		// flowTtInt choose the first branch. With weights 1 and 1 each side gets half; with a zero
		// in one weight the other always wins; if both are zero nothing loads.
		int total = flowGdtInt + flowTtInt;
		if (total == 0) return;
		if (new Random().nextInt(total) < flowTtInt) { // 穿山甲广告
			loadTtBottomAd();
		} else {  // 广点通广告
			loadGdtBottomAd();
		}
	}

	private void loadGdtBottomAd() {
		// The GDT setup call runs on every invocation, but only the first invocation in this
		// activity builds a loader, because later ones return once nativeExpressAD is set.
		MyApp.mInstance.initGDT(true);
		if (nativeExpressAD != null) return;
		// Builds an express loader whose listener renders up to three ad views and passes them to
		// the monthly adapter.
		nativeExpressAD = new NativeExpressAD(this, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), "YOUR_GDT_POS_ID",
				new NativeExpressAD.NativeExpressADListener() {
					@Override
					public void onADLoaded(List<NativeExpressADView> list) {
						if (list != null && list.size() > 0) {
							LogUtil.writeLog("GdtUtil", "gdt onADLoaded " + list.size());
							// Earlier ad views are destroyed before new ones are assigned, so
							// repeated loads do not keep old views alive.
							if (nativeExpressADView != null) {
								nativeExpressADView.destroy();
							}
							if (nativeExpressADView1 != null) {
								nativeExpressADView1.destroy();
							}
							if (nativeExpressADView2 != null) {
								nativeExpressADView2.destroy();
							}
							// Three ads fill all three slots and two ads fill the first two; any
							// other non-empty count uses only the first ad.
							if (list.size() == 3) {
								nativeExpressADView = list.get(0);
								nativeExpressADView.render();
								nativeExpressADView1 = list.get(1);
								nativeExpressADView1.render();
								nativeExpressADView2 = list.get(2);
								nativeExpressADView2.render();
							} else if (list.size() == 2) {
								nativeExpressADView = list.get(0);
								nativeExpressADView.render();
								nativeExpressADView1 = list.get(1);
								nativeExpressADView1.render();
							} else {
								nativeExpressADView = list.get(0);
								nativeExpressADView.render();
							}

							// All three slots are handed to the monthly adapter, and a slot that
							// was not filled here keeps the value it had before.
							mMonthAdapter.setNativeExpressADView(nativeExpressADView);
							mMonthAdapter.setNativeExpressADView1(nativeExpressADView1);
							mMonthAdapter.setNativeExpressADView2(nativeExpressADView2);
						}
					}

					@Override
					public void onRenderFail(NativeExpressADView adView) {
						LogUtil.writeLog("GdtUtil", "gdt onRenderFail");
					}

					@Override
					public void onRenderSuccess(NativeExpressADView adView) {
						LogUtil.writeLog("GdtUtil", "gdt onRenderSuccess");
					}

					@Override
					public void onADExposure(NativeExpressADView adView) {
						LogUtil.writeLog("GdtUtil", "gdt onADExposure");
					}

					@Override
					public void onADClicked(NativeExpressADView adView) {
						LogUtil.writeLog("GdtUtil", "gdt onADClicked");
					}

					@Override
					public void onADClosed(NativeExpressADView adView) {
						LogUtil.writeLog("GdtUtil", "gdt onADClosed");
					}

					@Override
					public void onADLeftApplication(NativeExpressADView adView) {
						LogUtil.writeLog("GdtUtil", "gdt onADLeftApplication");
					}

					@Override
					public void onNoAD(AdError adError) {
						LogUtil.writeLog("GdtUtil", "gdt onNoAD");
					}
				});
		// Asks the loader for up to three ads; results arrive through onADLoaded, and onNoAD is
		// only logged.
		nativeExpressAD.loadAD(3);
	}

	private void loadTtBottomAd() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (nativeExpressADView != null) {
			nativeExpressADView.destroy();
			nativeExpressADView = null;
		}
		if (nativeExpressADView1 != null) {
			nativeExpressADView1.destroy();
			nativeExpressADView1 = null;
		}
		if (nativeExpressADView2 != null) {
			nativeExpressADView2.destroy();
			nativeExpressADView2 = null;
		}
		if (ttAd != null) {
			ttAd.destroy();
		}
		if (ttAd1 != null) {
			ttAd1.destroy();
		}
		if (ttAd2 != null) {
			ttAd2.destroy();
		}
	}
}
