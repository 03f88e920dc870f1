/*
 * Book store screen with a tab row over an outer ViewPager holding a male recommendation feed, a
 * female recommendation feed and a subject list, each in a LoadMoreListView. A third
 * recommendation feed is built in the same way with its own header. Each feed requests pages of
 * ModelRecommendChannel from HttpGetHomeRecommendNovelList and appends them to the list behind its
 * adapter. When a response carries PaoMaDeng entries, the feed rebuilds a banner pager in its list
 * header, and mHandler advances that pager every 5 seconds through a per-feed Runnable and index.
 * Selecting an outer page resizes the tab texts, stores the gender preference through BusinessUtil
 * and loads that page's list if it is still empty. The lifecycle hooks share fields: collections
 * and adapters from initValues must exist before initViews, setListeners and setAdapters use them.
 */
package com.renlavex.readernovel.activity;

import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.renlavex.readernovel.adapter.AdapterBookSubjectList;
import com.renlavex.readernovel.adapter.AdapterRecommendChannelList;
import com.renlavex.readernovel.asynctask.HttpAddAppEventTask;
import com.renlavex.readernovel.asynctask.HttpGetHomeRecommendNovelList;
import com.renlavex.readernovel.asynctask.HttpGetNovelSubjectList;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask.OnHttpRequestListener;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.readernovel.control.LoadMoreListView.OnLoadMoreListViewListener;
import com.renlavex.readernovel.control.MyViewPager;
import com.renlavex.readernovel.control.MyViewPager.OnSingleTouchListener;
import com.renlavex.readernovel.db.BookDao;
import com.renlavex.readernovel.manager.RecommendDataManager;
import com.renlavex.readernovel.manager.RecommendSearchKeyManager;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.model.ModelBookSubject;
import com.renlavex.readernovel.model.ModelPaoMaDeng;
import com.renlavex.readernovel.model.ModelRecommendChannel;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.readernovel.util.ViewPagerUtil;
import com.renlavex.readernovel.wxaudio.ActivityWxAudioBookStore;
import com.renlavex.readernovel.wxaudio.download.ActivityAudioDownloadManager;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.manager.OnlineConfigManager;
import com.renlavex.wxreader.util.MethodsUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The static mInstance points at the live screen. The OnTouchListener method never consumes an
 * event.
 */
public class ActivityWxBookStore extends ActivityFrame implements OnTouchListener {

	/**
	 * Tab buttons; each tap selects an outer page, and setTextColor enlarges the tab that matches
	 * curPage.
	 */
	private Button btnBL;
	private Button btnFemale;
	private Button btnMale;
	private Button btnSubject;

	/**
	 * Outer page last selected: 0 is the male feed and 1 the female feed. setTextColor enlarges
	 * the subject tab for any other value. The banner exposure checks compare it with 0, 1 and 2.
	 */
	private int curPage;
	/**
	 * Pages handed to the outer vpPager through viewPagerUtil; the order in which initViews adds
	 * them fixes positions 0, 1 and 2.
	 */
	private List<View> views;

	/**
	 * 男生
	 */
	private LoadMoreListView listViewRecommendMale;
	/**
	 * Back-to-top button, shown by the list's onScroll once the first visible row index passes 4.
	 */
	private ImageView ivTopMale;
	/**
	 * Opens ActivityPmdList, the full list behind the banner.
	 */
	private ImageView ivMorePmdMale;
	private TextView tvEndMale;
	private TextView tvVipMale;
	private TextView tvFreeMale;
	private TextView tvAudioMale;
	private TextView tvShortMale;
	private TextView tvTypeMale;
	private TextView tvPopMale;

	/**
	 * Header holding the banner pager, its dots and the shortcut links. A response with an empty
	 * banner list removes it, and a later non-empty one adds it back.
	 */
	private View headerRecommendMale;
	private LinearLayout llDotMale;
	private MyViewPager vpPaoMaDengPagerMale;
	/**
	 * Channels shown by the male list. A response for page 0 clears it and later pages append to
	 * it. The adapter holds this same instance, so it is mutated and never replaced.
	 */
	private List<ModelRecommendChannel> mBooksRecommendMale;
	private AdapterRecommendChannelList bookListAdapterRecommendMale;
	/**
	 * One inflated page per banner, kept parallel to mPaoMaDengListMale so that one index
	 * addresses both.
	 */
	private List<View> mPaoMaDengViewsMale;
	private List<ModelPaoMaDeng> mPaoMaDengListMale;
	/**
	 * Replaced on every updatePaoMaDengMale call. mAdRunnableMale reads its ViewPager, and
	 * updatePaoMaDengMale builds it before it first posts the runnable.
	 */
	private ViewPagerUtil pagerPaoMaDengUtilMale;
	/**
	 * Banner page currently shown. mAdRunnableMale advances it, onPageSelected overwrites it, and
	 * the banner tap handler reads it.
	 */
	private int curPaoMaDengPageIndexMale = 0;
	/**
	 * Next result page to request; it grows by one after each non-empty response and stays put
	 * after an empty or failed one.
	 */
	private int pageIndexMale;
	/**
	 * Lets only one male request run at a time; success, failure and exception callbacks of the
	 * current task each clear it.
	 */
	private boolean isRecommendRequestingMale;

	/**
	 * Pixel height for every banner image, two less than the banner pager height. Each header
	 * recomputes it with the same formula, so the last write matches the others.
	 */
	private int mPaoMaDengImageHeight;

	/**
	 * 女生
	 */
	private LoadMoreListView listViewRecommendFemale;
	private ImageView ivTopFemale;
	private ImageView ivMorePmdFemale;
	private TextView tvEndFemale;
	private TextView tvVipFemale;
	private TextView tvFreeFemale;
	private TextView tvAudioFemale;
	private TextView tvShortFemale;
	private TextView tvTypeFemale;
	private TextView tvPopFemale;

	private View headerRecommendFemale;
	private LinearLayout llDotFemale;
	private MyViewPager vpPaoMaDengPagerFemale;
	/**
	 * Channels for the female list, cleared and appended under the same page-0 rule as the male
	 * feed.
	 */
	private List<ModelRecommendChannel> mBooksRecommendFemale;
	private AdapterRecommendChannelList bookListAdapterRecommendFemale;
	private List<View> mPaoMaDengViewsFemale;
	/**
	 * Banner entries from the last female response whose banner list was not null.
	 */
	private List<ModelPaoMaDeng> mPaoMaDengListFemale;
	private ViewPagerUtil pagerPaoMaDengUtilFemale;
	/**
	 * Current female banner page, shared by its runnable, its page listener and its tap handler.
	 */
	private int curPaoMaDengPageIndexFemale = 0;
	/**
	 * Next female result page; it moves only after a non-empty response.
	 */
	private int pageIndexFemale;
	private boolean isRecommendRequestingFemale;

	/**
	 * 纯爱
	 */
	private LoadMoreListView listViewRecommendBl;
	private ImageView ivTopBl;
	private ImageView ivMorePmdBl;
	private TextView tvEndBl;
	private TextView tvVipBl;
	private TextView tvFreeBl;
	private TextView tvShortBl;
	private TextView tvTypeBl;
	private TextView tvPopBl;

	private View headerRecommendBl;
	private LinearLayout llDotBl;
	private MyViewPager vpPaoMaDengPagerBl;
	/**
	 * Channels for the third feed; its adapter also shows authors.
	 */
	private List<ModelRecommendChannel> mBooksRecommendBl;
	private AdapterRecommendChannelList bookListAdapterRecommendBl;
	private List<View> mPaoMaDengViewsBl;
	private List<ModelPaoMaDeng> mPaoMaDengListBl;
	private ViewPagerUtil pagerPaoMaDengUtilBl;
	private int curPaoMaDengPageIndexBl = 0;
	/**
	 * Next page for the third feed; it moves only when a response holds at least 3 channels.
	 */
	private int pageIndexBl;
	private boolean isRecommendRequestingBl;

	/**
	 * Subjects behind listViewSubject; the shown code only appends to this list, page after page.
	 */
	private List<ModelBookSubject> mBookSubject;
	private AdapterBookSubjectList bookSubjectAdapter;

	/**
	 * Search box that acts as a button and opens ActivitySearchMain.
	 */
	private TextView etSearch;

	private LoadMoreListView listViewSubject;

	/**
	 * True between onResume and onPause; banner exposures are recorded only while it holds.
	 */
	private boolean isResume;

	private ViewPager vpPager;

	/**
	 * Wraps the outer vpPager and the views list together with the page listener set in
	 * setListeners.
	 */
	private ViewPagerUtil viewPagerUtil;

	/**
	 * Page of subjects to request next, incremented after every successful response whatever its
	 * size.
	 */
	private int indexSubject;
	private boolean isSubjectRequesting;

	/**
	 * mAdRunnableMale,mAdRunnableFemale要运行滚动改变的不同的viewPage
	 **/
	private Runnable mAdRunnableMale;
	/**
	 * Auto-advance step for the female banner, mirroring the male runnable.
	 */
	private Runnable mAdRunnableFemale;

	private Runnable mAdRunnableBl;

	/**
	 * Last task started for each feed. Callbacks compare their own task with it and drop responses
	 * from any other task.
	 */
	private HttpGetHomeRecommendNovelList mHttpGetHomeRecommendNovelListMale;
	private HttpGetHomeRecommendNovelList mHttpGetHomeRecommendNovelListFemale;
	private HttpGetHomeRecommendNovelList mHttpGetHomeRecommendNovelListBl;

	/**
	 * Set in initValues and cleared in onDestroy only while it still refers to this activity.
	 */
	public static ActivityWxBookStore mInstance;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_book_store);
	}

	@Override
	protected void initValues() {
		// Published first, before any other field is set up.
		mInstance = this;
		views = new ArrayList<View>();

		mBooksRecommendMale = new ArrayList<ModelRecommendChannel>();
		// The adapter keeps a reference to mBooksRecommendMale. Later updates mutate that list and
		// call notifyDataSetChanged, so the field must never be reassigned.
		bookListAdapterRecommendMale = new AdapterRecommendChannelList(mBooksRecommendMale, mActivityFrame);
		mPaoMaDengViewsMale = new ArrayList<View>();
		mPaoMaDengListMale = new ArrayList<ModelPaoMaDeng>();
		// Moves to the next banner or wraps to the first. Example with 3 banner views: index 0
		// goes to 1, 1 goes to 2, and 2 goes back to 0. With no views, size() - 1 is -1, so the
		// index is set to 0.
		mAdRunnableMale = new Runnable() {

			@Override
			public void run() {
				if (curPaoMaDengPageIndexMale < mPaoMaDengViewsMale.size() - 1) {
					curPaoMaDengPageIndexMale++;
					pagerPaoMaDengUtilMale.getViewPager().setCurrentItem(curPaoMaDengPageIndexMale);
				} else {
					curPaoMaDengPageIndexMale = 0;
					pagerPaoMaDengUtilMale.getViewPager().setCurrentItem(curPaoMaDengPageIndexMale);
				}
			}
		};

		mBooksRecommendFemale = new ArrayList<ModelRecommendChannel>();
		bookListAdapterRecommendFemale = new AdapterRecommendChannelList(mBooksRecommendFemale, mActivityFrame);
		mPaoMaDengViewsFemale = new ArrayList<View>();
		mPaoMaDengListFemale = new ArrayList<ModelPaoMaDeng>();
		mAdRunnableFemale = new Runnable() {
			@Override
			public void run() {
				if (curPaoMaDengPageIndexFemale < mPaoMaDengViewsFemale.size() - 1) {
					curPaoMaDengPageIndexFemale++;
					pagerPaoMaDengUtilFemale.getViewPager().setCurrentItem(curPaoMaDengPageIndexFemale);
				} else {
					curPaoMaDengPageIndexFemale = 0;
					pagerPaoMaDengUtilFemale.getViewPager().setCurrentItem(curPaoMaDengPageIndexFemale);
				}
			}
		};

		mBooksRecommendBl = new ArrayList<ModelRecommendChannel>();
		bookListAdapterRecommendBl = new AdapterRecommendChannelList(mBooksRecommendBl, mActivityFrame);
		// Only the third feed's adapter is told to display authors.
		bookListAdapterRecommendBl.setDisplayAuthor(true);
		mPaoMaDengViewsBl = new ArrayList<View>();
		mPaoMaDengListBl = new ArrayList<ModelPaoMaDeng>();
		mAdRunnableBl = new Runnable() {
			@Override
			public void run() {
				if (curPaoMaDengPageIndexBl < mPaoMaDengViewsBl.size() - 1) {
					curPaoMaDengPageIndexBl++;
					pagerPaoMaDengUtilBl.getViewPager().setCurrentItem(curPaoMaDengPageIndexBl);
				} else {
					curPaoMaDengPageIndexBl = 0;
					pagerPaoMaDengUtilBl.getViewPager().setCurrentItem(curPaoMaDengPageIndexBl);
				}
			}
		};
		mBookSubject = new ArrayList<ModelBookSubject>();
		// Adapter bound to mBookSubject; requestSubjects appends to that list and notifies it.
		bookSubjectAdapter = new AdapterBookSubjectList(mBookSubject, mActivityFrame);
	}

	@Override
	protected void initViews() {
		vpPager = (ViewPager) findViewById(R.id.vpPager);
		btnFemale = (Button) findViewById(R.id.btnFemale);
		btnMale = (Button) findViewById(R.id.btnMale);
		btnBL = (Button) findViewById(R.id.btnBL);
		btnSubject = (Button) findViewById(R.id.btnSubject);
		etSearch = (TextView) findViewById(R.id.etSearch);

		// Inflated without a parent; the outer pager takes it through views once setListeners
		// builds viewPagerUtil.
		View viewMale = LayoutInflater.from(mActivityFrame).inflate(R.layout.wx_page_book_store_wx, null);

		views.add(viewMale);
		ivTopMale = (ImageView) viewMale.findViewById(R.id.ivTop);
		listViewRecommendMale = (LoadMoreListView) viewMale.findViewById(R.id.listView);
		headerRecommendMale = LayoutInflater.from(mActivityFrame).inflate(R.layout.view_book_store_recommend_header,
				null);
		// The header is added before setAdapters attaches the adapter, so it is in place when the
		// list first binds.
		listViewRecommendMale.addHeaderView(headerRecommendMale);
		vpPaoMaDengPagerMale = (MyViewPager) headerRecommendMale.findViewById(R.id.vpPager);
		LayoutParams lp = vpPaoMaDengPagerMale.getLayoutParams();
		// The banner pager's height is a third of the screen width, in integer math. A 1080 px
		// wide screen gives 1080 * 24 / 72 = 360, so each image gets 358.
		lp.height = MethodsUtil.getScreenWidth() * 24 / 72;
		mPaoMaDengImageHeight = lp.height - 2;
		vpPaoMaDengPagerMale.setLayoutParams(lp);
		llDotMale = (LinearLayout) headerRecommendMale.findViewById(R.id.llDot);
		ivMorePmdMale = (ImageView) headerRecommendMale.findViewById(R.id.ivMorePmd);
		tvAudioMale = (TextView) headerRecommendMale.findViewById(R.id.tvAudio);
		tvEndMale = (TextView) headerRecommendMale.findViewById(R.id.tvEnd);
		tvFreeMale = (TextView) headerRecommendMale.findViewById(R.id.tvFree);
		tvVipMale = (TextView) headerRecommendMale.findViewById(R.id.tvVip);
		tvTypeMale = (TextView) headerRecommendMale.findViewById(R.id.tvType);
		tvPopMale = (TextView) headerRecommendMale.findViewById(R.id.tvPop);
		tvShortMale = (TextView) headerRecommendMale.findViewById(R.id.tvShort);

		View viewFemale = LayoutInflater.from(mActivityFrame).inflate(R.layout.wx_page_book_store_wx, null);
		views.add(viewFemale);
		ivTopFemale = (ImageView) viewFemale.findViewById(R.id.ivTop);
		listViewRecommendFemale = (LoadMoreListView) viewFemale.findViewById(R.id.listView);

		headerRecommendFemale = LayoutInflater.from(mActivityFrame).inflate(R.layout.view_book_store_recommend_header,
				null);
		listViewRecommendFemale.addHeaderView(headerRecommendFemale);
		vpPaoMaDengPagerFemale = (MyViewPager) headerRecommendFemale.findViewById(R.id.vpPager);
		LayoutParams paramsFemale = vpPaoMaDengPagerFemale.getLayoutParams();
		paramsFemale.height = MethodsUtil.getScreenWidth() * 24 / 72;
		mPaoMaDengImageHeight = paramsFemale.height - 2;
		vpPaoMaDengPagerFemale.setLayoutParams(paramsFemale);
		llDotFemale = (LinearLayout) headerRecommendFemale.findViewById(R.id.llDot);
		ivMorePmdFemale = (ImageView) headerRecommendFemale.findViewById(R.id.ivMorePmd);
		tvAudioFemale = (TextView) headerRecommendFemale.findViewById(R.id.tvAudio);
		tvEndFemale = (TextView) headerRecommendFemale.findViewById(R.id.tvEnd);
		tvFreeFemale = (TextView) headerRecommendFemale.findViewById(R.id.tvFree);
		tvVipFemale = (TextView) headerRecommendFemale.findViewById(R.id.tvVip);
		tvTypeFemale = (TextView) headerRecommendFemale.findViewById(R.id.tvType);
		tvPopFemale = (TextView) headerRecommendFemale.findViewById(R.id.tvPop);
		tvShortFemale = (TextView) headerRecommendFemale.findViewById(R.id.tvShort);
		// The female header's short-story link is relabeled here, and setListeners makes it open
		// ActivityBookStoreBL.
		tvShortFemale.setText("纯爱");

		View viewBl = LayoutInflater.from(mActivityFrame).inflate(R.layout.wx_page_book_store_wx, null);

		ivTopBl = (ImageView) viewBl.findViewById(R.id.ivTop);
		listViewRecommendBl = (LoadMoreListView) viewBl.findViewById(R.id.listView);
		headerRecommendBl = LayoutInflater.from(mActivityFrame).inflate(R.layout.view_book_store_recommend_header,
				null);
		listViewRecommendBl.addHeaderView(headerRecommendBl);
		vpPaoMaDengPagerBl = (MyViewPager) headerRecommendBl.findViewById(R.id.vpPager);
		LayoutParams paramsBl = vpPaoMaDengPagerBl.getLayoutParams();
		paramsBl.height = MethodsUtil.getScreenWidth() * 24 / 72;
		mPaoMaDengImageHeight = paramsBl.height - 2;
		vpPaoMaDengPagerBl.setLayoutParams(paramsBl);
		llDotBl = (LinearLayout) headerRecommendBl.findViewById(R.id.llDot);
		ivMorePmdBl = (ImageView) headerRecommendBl.findViewById(R.id.ivMorePmd);
		tvEndBl = (TextView) headerRecommendBl.findViewById(R.id.tvEnd);
		tvFreeBl = (TextView) headerRecommendBl.findViewById(R.id.tvFree);
		tvVipBl = (TextView) headerRecommendBl.findViewById(R.id.tvVip);
		tvTypeBl = (TextView) headerRecommendBl.findViewById(R.id.tvType);
		tvPopBl = (TextView) headerRecommendBl.findViewById(R.id.tvPop);
		tvShortBl = (TextView) headerRecommendBl.findViewById(R.id.tvShort);

		// The subject page reuses the feed page layout; only its list is looked up.
		View viewSubject = LayoutInflater.from(mActivityFrame).inflate(R.layout.wx_page_book_store_wx, null);
		views.add(viewSubject);

		listViewSubject = (LoadMoreListView) viewSubject.findViewById(R.id.listView);
	}

	@Override
	protected void setValuesForViews() {
		// The label for btnBL comes from the online config key "blName". An empty value falls back
		// to the built-in label, and the button is then hidden.
		String blName = OnlineConfigManager.getConfigParams(mActivityFrame, "blName");
		if (blName.length() == 0)
			blName = "纯 爱";
		btnBL.setText(blName);
		btnBL.setVisibility(View.GONE);
	}

	@Override
	protected void setListeners() {
		etSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts loading recommended search keys before the search screen opens.
				RecommendSearchKeyManager.getInstance().startRequest();
				startActivity(new Intent(mActivityFrame, ActivitySearchMain.class));
				HttpAddAppEventTask.runTaskAlways("ClickStoreSearchTV");
			}
		});

		vpPaoMaDengPagerMale.setOnSingleTouchListener(new OnSingleTouchListener() {
			@Override
			public void onSingleTouch() {
				// Reads the banner at the current index, which assumes mPaoMaDengListMale has an
				// entry there. A tap on a banner without a book does nothing.
				ModelPaoMaDeng paoMaDeng = mPaoMaDengListMale.get(curPaoMaDengPageIndexMale);
				if (paoMaDeng.getBook() != null) {
					// Online config "PmdRType" chooses the target: "detail" opens
					// ActivityBookDetail, and any other value opens the reader directly.
					String pmdRType = OnlineConfigManager.getConfigParams(mActivityFrame, "PmdRType");
					if (pmdRType.equals("detail")) {
						Intent intentItemClick = new Intent(mActivityFrame, ActivityBookDetail.class);
						intentItemClick.putExtra(ActivityBookDetail.BOOK, paoMaDeng.getBook());
						intentItemClick.putExtra(ActivityBookDetail.FROM_RECOMMEND_POS, "横推");
						startActivity(intentItemClick);
						RecommendDataManager.getInstance().addRecommendData(paoMaDeng.getBook().getBookId(), "横推", 1,
								0, 0);
					} else {
						Intent intentItemClick = new Intent(mActivityFrame, ActivityOnlineBookReader.class);
						// If BookDao already stores this book, its record is sent with
						// fromBookShelf set. Otherwise the banner's own book object is passed.
						ModelBook book = BookDao.getInstance().getBook(paoMaDeng.getBook().getBookId());
						if (book != null) {
							intentItemClick.putExtra("book", book);
							intentItemClick.putExtra("fromBookShelf", true);
							intentItemClick.putExtra(ActivityOnlineBookReader.FROM_RECOMMEND_POS, "横推");
							startActivity(intentItemClick);
						} else {

							intentItemClick.putExtra("book", paoMaDeng.getBook());
							intentItemClick.putExtra(ActivityOnlineBookReader.FROM_RECOMMEND_POS, "横推");
							startActivity(intentItemClick);
						}
						// Records the click under "横推". This branch passes 1 as the fourth
						// argument where the detail branch passes 0.
						RecommendDataManager.getInstance().addRecommendData(paoMaDeng.getBook().getBookId(), "横推", 1,
								1, 0);
					}

				}
			}
		});

		ivMorePmdMale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HttpAddAppEventTask.runTaskAlways("ClickStoreMorePmdMale");
				Intent intent = new Intent(mActivityFrame, ActivityPmdList.class);
				startActivity(intent);
			}
		});

		tvEndMale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HttpAddAppEventTask.runTaskAlways("ClickStoreEndMale");
				startActivity(new Intent(mActivityFrame, ActivityEndRecommendNovels.class));
			}
		});

		tvTypeMale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HttpAddAppEventTask.runTaskAlways("ClickStoreTypeMale");
				Intent intent = new Intent(mActivityFrame, ActivityBookStoreType.class);
				startActivity(intent);
			}
		});

		tvShortMale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HttpAddAppEventTask.runTaskAlways("ClickStoreShortMale");
				Intent intent = new Intent(mActivityFrame, ActivityRecommendNovelListSort.class);
				// Channel id and title are fixed strings passed to the sorted channel list screen.
				intent.putExtra("channelId", "2203");
				intent.putExtra("channelName", "短篇专区");
				startActivity(intent);
			}
		});

		tvPopMale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HttpAddAppEventTask.runTaskAlways("ClickStorePopMale");
				startActivity(new Intent(mActivityFrame, ActivityBookStoreRanking.class));
			}
		});

		tvVipMale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The channel id is chosen from the stored preference at tap time. Selecting outer
				// page 1 stores likeFemale as true, so a tap after that sends "32008", and after
				// page 0 it sends "31008".
				String channelId = BusinessUtil.likeFemale() ? "32008" : "31008";
				Intent intent = new Intent(mActivityFrame, ActivityRecommendNovelListSort.class);
				intent.putExtra("channelId", channelId);
				intent.putExtra("channelName", "读书会员免费专区");
				startActivity(intent);
				HttpAddAppEventTask.runTaskAlways("ClickStoreVipMale");
			}
		});

		tvFreeMale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same tap-time choice as the VIP link, between "32010" and "31010".
				String channelId = BusinessUtil.likeFemale() ? "32010" : "31010";
				Intent intent = new Intent(mActivityFrame, ActivityRecommendNovelListSort.class);
				intent.putExtra("channelId", channelId);
				intent.putExtra("channelName", "免费");
				startActivity(intent);
				HttpAddAppEventTask.runTaskAlways("ClickStoreFreeMale");
			}
		});

		// doLoadData asks for the next page. requestRecommendBooksMale ignores the call while a
		// request is still running.
		listViewRecommendMale.setOnLoadMoreListViewListener(new OnLoadMoreListViewListener() {
			@Override
			public void doLoadData() {
				requestRecommendBooksMale();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// firstVisibleItem counts the header row, so the button appears once row index 5
				// or later is at the top.
				if (firstVisibleItem > 4)
					ivTopMale.setVisibility(View.VISIBLE);
				else
					ivTopMale.setVisibility(View.GONE);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
		});
		ivTopMale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Jumps to row 0, which is the banner header whenever it is attached.
				listViewRecommendMale.setSelection(0);
			}
		});

		// Same tap flow as the male banner, using the female list and the female index.
		vpPaoMaDengPagerFemale.setOnSingleTouchListener(new OnSingleTouchListener() {
			@Override
			public void onSingleTouch() {
				ModelPaoMaDeng paoMaDeng = mPaoMaDengListFemale.get(curPaoMaDengPageIndexFemale);
				if (paoMaDeng.getBook() != null) {
					String pmdRType = OnlineConfigManager.getConfigParams(mActivityFrame, "PmdRType");
					if (pmdRType.equals("detail")) {
						Intent intentItemClick = new Intent(mActivityFrame, ActivityBookDetail.class);
						intentItemClick.putExtra(ActivityBookDetail.BOOK, paoMaDeng.getBook());
						intentItemClick.putExtra(ActivityBookDetail.FROM_RECOMMEND_POS, "横推");
						startActivity(intentItemClick);
						RecommendDataManager.getInstance().addRecommendData(paoMaDeng.getBook().getBookId(), "横推", 1,
								0, 0);
					} else {
						Intent intentItemClick = new Intent(mActivityFrame, ActivityOnlineBookReader.class);
						ModelBook book = BookDao.getInstance().getBook(paoMaDeng.getBook().getBookId());
						if (book != null) {
							intentItemClick.putExtra("book", book);
							intentItemClick.putExtra("fromBookShelf", true);
							intentItemClick.putExtra(ActivityOnlineBookReader.FROM_RECOMMEND_POS, "横推");
							startActivity(intentItemClick);
						} else {

							intentItemClick.putExtra("book", paoMaDeng.getBook());
							intentItemClick.putExtra(ActivityOnlineBookReader.FROM_RECOMMEND_POS, "横推");
							startActivity(intentItemClick);
						}
						RecommendDataManager.getInstance().addRecommendData(paoMaDeng.getBook().getBookId(), "横推", 1,
								1, 0);
					}
				}
			}
		});

		ivMorePmdFemale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HttpAddAppEventTask.runTaskAlways("ClickStoreMorePmdFemale");
				Intent intent = new Intent(mActivityFrame, ActivityPmdList.class);
				startActivity(intent);
			}
		});

		tvEndFemale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HttpAddAppEventTask.runTaskAlways("ClickStoreEndFemale");
				startActivity(new Intent(mActivityFrame, ActivityEndRecommendNovels.class));
			}
		});

		tvTypeFemale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HttpAddAppEventTask.runTaskAlways("ClickStoreTypeFemale");
				Intent intent = new Intent(mActivityFrame, ActivityBookStoreType.class);
				startActivity(intent);
			}
		});

		tvShortFemale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens ActivityBookStoreBL without logging an event, unlike the other shortcut
				// links.
				Intent intent = new Intent(mActivityFrame, ActivityBookStoreBL.class);
				startActivity(intent);
			}
		});

		tvPopFemale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HttpAddAppEventTask.runTaskAlways("ClickStorePopFemale");
				startActivity(new Intent(mActivityFrame, ActivityBookStoreRanking.class));
			}
		});

		tvVipFemale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tap-time channel choice, the same as the male page's VIP link.
				String channelId = BusinessUtil.likeFemale() ? "32008" : "31008";
				Intent intent = new Intent(mActivityFrame, ActivityRecommendNovelListSort.class);
				intent.putExtra("channelId", channelId);
				intent.putExtra("channelName", "读书会员免费专区");
				startActivity(intent);
				HttpAddAppEventTask.runTaskAlways("ClickStoreVipFemale");
			}
		});

		tvFreeFemale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String channelId = BusinessUtil.likeFemale() ? "32010" : "31010";
				Intent intent = new Intent(mActivityFrame, ActivityRecommendNovelListSort.class);
				intent.putExtra("channelId", channelId);
				intent.putExtra("channelName", "免费");
				startActivity(intent);
				HttpAddAppEventTask.runTaskAlways("ClickStoreFreeFemale");
			}
		});

		listViewRecommendFemale.setOnLoadMoreListViewListener(new OnLoadMoreListViewListener() {
			@Override
			public void doLoadData() {
				requestRecommendBooksFemale();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem > 4)
					ivTopFemale.setVisibility(View.VISIBLE);
				else
					ivTopFemale.setVisibility(View.GONE);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
		});

		ivTopFemale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listViewRecommendFemale.setSelection(0);
			}
		});

		// Same tap flow as the male banner, using the third feed's list and index.
		vpPaoMaDengPagerBl.setOnSingleTouchListener(new OnSingleTouchListener() {
			@Override
			public void onSingleTouch() {
				ModelPaoMaDeng paoMaDeng = mPaoMaDengListBl.get(curPaoMaDengPageIndexBl);
				if (paoMaDeng.getBook() != null) {
					String pmdRType = OnlineConfigManager.getConfigParams(mActivityFrame, "PmdRType");
					if (pmdRType.equals("detail")) {
						Intent intentItemClick = new Intent(mActivityFrame, ActivityBookDetail.class);
						intentItemClick.putExtra(ActivityBookDetail.BOOK, paoMaDeng.getBook());
						intentItemClick.putExtra(ActivityBookDetail.FROM_RECOMMEND_POS, "横推");
						startActivity(intentItemClick);
						RecommendDataManager.getInstance().addRecommendData(paoMaDeng.getBook().getBookId(), "横推", 1,
								0, 0);
					} else {
						Intent intentItemClick = new Intent(mActivityFrame, ActivityOnlineBookReader.class);
						ModelBook book = BookDao.getInstance().getBook(paoMaDeng.getBook().getBookId());
						if (book != null) {
							intentItemClick.putExtra("book", book);
							intentItemClick.putExtra("fromBookShelf", true);
							intentItemClick.putExtra(ActivityOnlineBookReader.FROM_RECOMMEND_POS, "横推");
							startActivity(intentItemClick);
						} else {

							intentItemClick.putExtra("book", paoMaDeng.getBook());
							intentItemClick.putExtra(ActivityOnlineBookReader.FROM_RECOMMEND_POS, "横推");
							startActivity(intentItemClick);
						}
						RecommendDataManager.getInstance().addRecommendData(paoMaDeng.getBook().getBookId(), "横推", 1,
								1, 0);
					}
				}
			}
		});

		ivMorePmdBl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HttpAddAppEventTask.runTaskAlways("ClickStoreMorePmdBl");
				Intent intent = new Intent(mActivityFrame, ActivityPmdList.class);
				startActivity(intent);
			}
		});

		tvEndBl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HttpAddAppEventTask.runTaskAlways("ClickStoreEndBl");
				startActivity(new Intent(mActivityFrame, ActivityEndRecommendNovels.class));
			}
		});

		tvTypeBl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HttpAddAppEventTask.runTaskAlways("ClickStoreTypeBl");
				Intent intent = new Intent(mActivityFrame, ActivityBookStoreType.class);
				startActivity(intent);
			}
		});

		tvShortBl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HttpAddAppEventTask.runTaskAlways("ClickStoreShortBl");
				Intent intent = new Intent(mActivityFrame, ActivityRecommendNovelListSort.class);
				intent.putExtra("channelId", "2203");
				intent.putExtra("channelName", "短篇专区");
				startActivity(intent);
			}
		});

		tvPopBl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HttpAddAppEventTask.runTaskAlways("ClickStorePopBl");
				startActivity(new Intent(mActivityFrame, ActivityBookStoreRanking.class));
			}
		});

		tvVipBl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String channelId = BusinessUtil.likeFemale() ? "32008" : "31008";
				Intent intent = new Intent(mActivityFrame, ActivityRecommendNovelListSort.class);
				intent.putExtra("channelId", channelId);
				intent.putExtra("channelName", "读书会员免费专区");
				startActivity(intent);
				HttpAddAppEventTask.runTaskAlways("ClickStoreVipBl");
			}
		});

		tvFreeBl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String channelId = BusinessUtil.likeFemale() ? "32010" : "31010";
				Intent intent = new Intent(mActivityFrame, ActivityRecommendNovelListSort.class);
				intent.putExtra("channelId", channelId);
				intent.putExtra("channelName", "免费");
				startActivity(intent);
				HttpAddAppEventTask.runTaskAlways("ClickStoreFreeBl");
			}
		});

		listViewRecommendBl.setOnLoadMoreListViewListener(new OnLoadMoreListViewListener() {
			@Override
			public void doLoadData() {
				requestRecommendBooksBl();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem > 4)
					ivTopBl.setVisibility(View.VISIBLE);
				else
					ivTopBl.setVisibility(View.GONE);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
		});
		ivTopBl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listViewRecommendBl.setSelection(0);
			}
		});

		// Load-more for subjects; scroll callbacks are left empty because this page has no
		// back-to-top button.
		listViewSubject.setOnLoadMoreListViewListener(new OnLoadMoreListViewListener() {
			@Override
			public void doLoadData() {
				requestSubjects();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});

		// position is used directly as an index into mBookSubject, so rows past its end, such as a
		// footer, are ignored.
		listViewSubject.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position >= 0 && position < mBookSubject.size()) {
					Intent intent = new Intent(mActivityFrame, ActivityBookSubjectDetail.class);
					// The cast lets putExtra take the subject as a Serializable, so
					// ModelBookSubject must implement it at run time or the cast throws.
					intent.putExtra("subject", (Serializable) mBookSubject.get(position));
					startActivity(intent);
				}
			}
		});

		viewPagerUtil = new ViewPagerUtil(vpPager, views, new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Stored before setTextColor, which reads curPage to pick the enlarged tab.
				curPage = position;
				setTextColor();
				if (0 == position) {
					HttpAddAppEventTask.runTaskAlways("SwitchStoreMale");
					// Stores the preference so that later BusinessUtil.likeFemale() reads follow
					// the visible page. Both feed pages pass false for likeBL.
					changeLikeFemale(false, false);
					// Loads only when the list is empty, so coming back to a page keeps its rows
					// and paging position.
					if (mBooksRecommendMale.size() == 0) {
						requestRecommendBooksMale();
					}
				} else if (1 == position) {
					HttpAddAppEventTask.runTaskAlways("SwitchStoreFemale");
					changeLikeFemale(true, false);
					if (mBooksRecommendFemale.size() == 0) {
						requestRecommendBooksFemale();
					}
				} else if (2 == position) {
					HttpAddAppEventTask.runTaskAlways("SwitchStoreSubject");
					if (mBookSubject.size() == 0) {
						requestSubjects();
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		btnBL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(2);
			}
		});

		btnFemale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(1);
			}
		});

		btnMale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(0);
			}
		});
		btnSubject.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(2);
			}
		});
		tvAudioMale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivityFrame, ActivityWxAudioBookStore.class));
			}
		});
		tvAudioFemale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivityFrame, ActivityWxAudioBookStore.class));
			}
		});
		// btnDownload and btnAudioStore are looked up here and not kept in fields.
		findViewById(R.id.btnDownload).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivityFrame, ActivityAudioDownloadManager.class));
			}
		});
		findViewById(R.id.btnAudioStore).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivityFrame, ActivityWxAudioBookStore.class));
			}
		});
	}

	@Override
	protected void setAdapters() {
		// Each list already carries its header from initViews when its adapter is attached.
		listViewRecommendMale.setAdapter(bookListAdapterRecommendMale);
		listViewRecommendFemale.setAdapter(bookListAdapterRecommendFemale);
		listViewRecommendBl.setAdapter(bookListAdapterRecommendBl);
		listViewSubject.setAdapter(bookSubjectAdapter);
	}

	@Override
	protected void initOver() {
		// The start page follows the stored preference: page 1 if likeFemale is true, otherwise
		// page 0.
		curPage = 0;
		boolean likeFemale = BusinessUtil.likeFemale();
		if (likeFemale)
			curPage = 1;
		setTextColor();
		// Page 0 is already the pager's current item, and ViewPager reports no selection for the
		// item it already shows, so the male feed is loaded directly. For page 1, the female load
		// comes from onPageSelected.
		if (curPage == 0) {
			requestRecommendBooksMale();
		} else {
			vpPager.setCurrentItem(curPage);
		}
	}

	private void requestRecommendBooksMale() {
		// Refuses overlapping calls, so repeated load-more triggers cannot add the same page
		// twice.
		if (isRecommendRequestingMale)
			return;
		isRecommendRequestingMale = true;
		// Shows a loading spinner as the empty view until a callback replaces it.
		listViewRecommendMale.setEmptyViewPbLoading();
		// The male feed passes 1 as the first argument, where the female and third feeds pass 2.
		// pageIndexMale is read now, so the page asked for is fixed at call time.
		mHttpGetHomeRecommendNovelListMale = HttpGetHomeRecommendNovelList.runTask(1, 0, pageIndexMale,
				new OnHttpRequestListener<List<ModelRecommendChannel>>() {

					@Override
					public void responseSuccess(List<ModelRecommendChannel> t,
												HttpRequestBaseTask<List<ModelRecommendChannel>> task) {
						// A response from a task other than the last one stored here is dropped,
						// and the in-flight flag is left as it is.
						if (mHttpGetHomeRecommendNovelListMale != task) {
							return;
						}
						HttpGetHomeRecommendNovelList http = (HttpGetHomeRecommendNovelList) task;
						// A null banner list leaves the current banners and header untouched; an
						// empty list removes the header.
						if (http.getPaoMaDengs() != null) {
							mPaoMaDengListMale.clear();
							mPaoMaDengListMale.addAll(http.getPaoMaDengs());

							if (mPaoMaDengListMale.size() > 0) {
								// Puts the header back if an earlier empty banner response removed
								// it.
								if (listViewRecommendMale.getHeaderViewsCount() == 0)
									listViewRecommendMale.addHeaderView(headerRecommendMale);
								updatePaoMaDengMale();
							} else {
								try {
									listViewRecommendMale.removeHeaderView(headerRecommendMale);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						// Page 0 replaces the list and later pages append. Example: a first
						// response of 4 channels clears the list, adds 4 and moves pageIndexMale
						// to 1. A later empty response adds nothing, keeps the index and removes
						// the load-more footer.
						if (pageIndexMale == 0) {
							mBooksRecommendMale.clear();
						}
						for (ModelRecommendChannel channel : t) {
							// BusinessUtil reorders each channel's books before they are shown.
							BusinessUtil.resortBooks(channel);
						}
						mBooksRecommendMale.addAll(t);

						bookListAdapterRecommendMale.notifyDataSetChanged();

						// Clearing the guard lets the next load-more or retry start a request.
						isRecommendRequestingMale = false;
						listViewRecommendMale.setEmptyViewNone();
						if (t.size() >= 1) {
							pageIndexMale++;
							listViewRecommendMale.addFooterLoadMore();
						} else {
							listViewRecommendMale.removeFooterLoadMore();
						}
					}

					@Override
					public void responseFailed(ModelHttpFailed httpFailed, Object task) {
						if (mHttpGetHomeRecommendNovelListMale != task) {
							return;
						}
						// On failure the empty view turns into a refresh prompt. pageIndexMale is
						// unchanged, so a retry asks for the same page.
						listViewRecommendMale.setEmptyViewRefresh();
						listViewRecommendMale.showRefresh();
						isRecommendRequestingMale = false;
					}

					@Override
					public void responseException(Exception e, Object task) {
						if (mHttpGetHomeRecommendNovelListMale != task) {
							return;
						}
						listViewRecommendMale.setEmptyViewRefresh();
						listViewRecommendMale.showRefresh();
						isRecommendRequestingMale = false;
					}

					// Left empty; this listener acts only on the callback that also receives the
					// task.
					@Override
					public void responseSuccess(List<ModelRecommendChannel> t) {
					}
				});
	}

	private void updatePaoMaDengMale() {
		// Page views and dots are rebuilt from scratch so that they match mPaoMaDengListMale one
		// to one.
		mPaoMaDengViewsMale.clear();
		llDotMale.removeAllViews();
		for (int i = 0; i < mPaoMaDengListMale.size(); i++) {
			String pdUrl = mPaoMaDengListMale.get(i).getImageUrl();

			View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.view_paomadeng_page, null);
			ImageView ivImage = (ImageView) view.findViewById(R.id.ivImage);
			// Each image gets the shared height before it loads, so every banner page has the same
			// size.
			ivImage.getLayoutParams().height = mPaoMaDengImageHeight;
			mPaoMaDengViewsMale.add(view);
			if (pdUrl != null)
				MethodsUtil.setImageViewImage(pdUrl, ivImage, mPaoMaDengImageHeight);
			ImageView ivPoint = new ImageView(mActivityFrame);
			// Every dot starts as wx_point1; updateViewPagerDotMale then gives all but the current
			// one wx_point2.
			ivPoint.setImageResource(R.drawable.wx_point1);
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// A 10 px left margin separates the dots.
			ll.setMargins(10, 0, 0, 0);
			llDotMale.addView(ivPoint, ll);
		}

		// A rebuild always returns to the first banner.
		curPaoMaDengPageIndexMale = 0;
		updateViewPagerDotMale();
		// A new ViewPagerUtil is built around the new view list and replaces
		// pagerPaoMaDengUtilMale.
		setPaoMaDengPagerUtilMale();
		if (mPaoMaDengListMale.size() > 0) {
			// Schedules the first automatic step 5 seconds ahead; onPageSelected reschedules each
			// later step.
			mHandler.postDelayed(mAdRunnableMale, 5000);
			// The first banner counts as shown only when the activity is resumed, page 0 is
			// current, the list is at its top so the header is visible, and the banner has a book.
			if (isResume && curPage == 0 && listViewRecommendMale.getFirstVisiblePosition() == 0
					&& mPaoMaDengListMale.get(0).getBook() != null) {
				RecommendDataManager.getInstance()
						.addRecommendDataShow(mPaoMaDengListMale.get(0).getBook().getBookId(), "横推");
			}
		}
	}

	private void setPaoMaDengPagerUtilMale() {
		pagerPaoMaDengUtilMale = new ViewPagerUtil(vpPaoMaDengPagerMale, mPaoMaDengViewsMale,
				new OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// Any page change, automatic or swiped, restarts the 5-second timer, so a
						// swipe delays the next automatic step.
						curPaoMaDengPageIndexMale = position;
						updateViewPagerDotMale();
						mHandler.removeCallbacks(mAdRunnableMale);
						mHandler.postDelayed(mAdRunnableMale, 5000);
						// Reloads the selected page's image and records an exposure under the same
						// visibility rules as updatePaoMaDengMale. The size check guards positions
						// the entry list does not cover.
						if (mPaoMaDengListMale != null && mPaoMaDengListMale.size() > position
								&& mPaoMaDengListMale.get(position).getImageUrl() != null) {
							ImageView ivImage = (ImageView) mPaoMaDengViewsMale.get(position).findViewById(R.id.ivImage);
							MethodsUtil.setImageViewImage(mPaoMaDengListMale.get(position).getImageUrl(), ivImage,
									mPaoMaDengImageHeight);
							if (isResume && curPage == 0 && listViewRecommendMale.getFirstVisiblePosition() == 0
									&& mPaoMaDengListMale.get(position).getBook() != null) {
								RecommendDataManager.getInstance()
										.addRecommendDataShow(mPaoMaDengListMale.get(position).getBook().getBookId(),
												"横推");
							}
						}
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageScrollStateChanged(int state) {
						// State 1 is ViewPager.SCROLL_STATE_DRAGGING. While the banner is dragged,
						// the list is asked not to intercept the touch, so the horizontal drag
						// stays with the banner.
						if (state == 1) {
							listViewRecommendMale.requestDisallowInterceptTouchEvent(true);
						}
					}
				});
	}

	private void updateViewPagerDotMale() {
		// Dots match banner pages by index. Example with 3 dots and index 1, the images become
		// point2, point1, point2.
		int childCount = llDotMale.getChildCount();
		for (int i = 0; i < childCount; i++) {
			if (curPaoMaDengPageIndexMale == i) {
				((ImageView) llDotMale.getChildAt(i)).setImageResource(R.drawable.wx_point1);
			} else {
				((ImageView) llDotMale.getChildAt(i)).setImageResource(R.drawable.wx_point2);
			}
		}
	}

	/**
	 * Female feed request; the flow is the same as the male request, with its own guard, page
	 * index and task field.
	 */
	private void requestRecommendBooksFemale() {
		if (isRecommendRequestingFemale) {
			return;
		}
		isRecommendRequestingFemale = true;
		listViewRecommendFemale.setEmptyViewPbLoading();
		// Passes 2 and 0 where the male feed passes 1 and 0.
		mHttpGetHomeRecommendNovelListFemale = HttpGetHomeRecommendNovelList.runTask(2, 0, pageIndexFemale,
				new OnHttpRequestListener<List<ModelRecommendChannel>>() {
					@Override
					public void responseSuccess(List<ModelRecommendChannel> t,
												HttpRequestBaseTask<List<ModelRecommendChannel>> task) {
						if (mHttpGetHomeRecommendNovelListFemale != task) {
							return;
						}
						HttpGetHomeRecommendNovelList http = (HttpGetHomeRecommendNovelList) task;
						if (http.getPaoMaDengs() != null) {
							mPaoMaDengListFemale.clear();
							mPaoMaDengListFemale.addAll(http.getPaoMaDengs());
							if (mPaoMaDengListFemale.size() > 0) {
								if (listViewRecommendFemale.getHeaderViewsCount() == 0)
									listViewRecommendFemale.addHeaderView(headerRecommendFemale);
								updatePaoMaDengFemale();
							} else {
								try {
									listViewRecommendFemale.removeHeaderView(headerRecommendFemale);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						if (pageIndexFemale == 0) {
							mBooksRecommendFemale.clear();
						}

						for (ModelRecommendChannel channel : t) {
							BusinessUtil.resortBooks(channel);
						}
						mBooksRecommendFemale.addAll(t);

						bookListAdapterRecommendFemale.notifyDataSetChanged();
						isRecommendRequestingFemale = false;
						listViewRecommendFemale.setEmptyViewNone();
						// Any non-empty response moves the page forward and keeps the load-more
						// footer.
						if (t.size() >= 1) {
							pageIndexFemale++;
							listViewRecommendFemale.addFooterLoadMore();
						} else {
							listViewRecommendFemale.removeFooterLoadMore();
						}
					}

					@Override
					public void responseFailed(ModelHttpFailed httpFailed, Object task) {
						if (mHttpGetHomeRecommendNovelListFemale != task) {
							return;
						}
						listViewRecommendFemale.setEmptyViewRefresh();
						listViewRecommendFemale.showRefresh();
						isRecommendRequestingFemale = false;
					}

					@Override
					public void responseException(Exception e, Object task) {
						if (mHttpGetHomeRecommendNovelListFemale != task) {
							return;
						}
						listViewRecommendFemale.setEmptyViewRefresh();
						listViewRecommendFemale.showRefresh();
						isRecommendRequestingFemale = false;
					}

					@Override
					public void responseSuccess(List<ModelRecommendChannel> t) {
					}
				});
	}

	/**
	 * Rebuilds the female banner pages and dots, the same way as updatePaoMaDengMale.
	 */
	private void updatePaoMaDengFemale() {
		mPaoMaDengViewsFemale.clear();
		llDotFemale.removeAllViews();
		for (int i = 0; i < mPaoMaDengListFemale.size(); i++) {
			String pdUrl = mPaoMaDengListFemale.get(i).getImageUrl();

			View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.view_paomadeng_page, null);
			ImageView ivImage = (ImageView) view.findViewById(R.id.ivImage);
			ivImage.getLayoutParams().height = mPaoMaDengImageHeight;
			mPaoMaDengViewsFemale.add(view);
			if (pdUrl != null)
				MethodsUtil.setImageViewImage(pdUrl, ivImage, mPaoMaDengImageHeight);
			ImageView ivPoint = new ImageView(mActivityFrame);
			ivPoint.setImageResource(R.drawable.wx_point1);
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			ll.setMargins(10, 0, 0, 0);
			llDotFemale.addView(ivPoint, ll);
		}

		curPaoMaDengPageIndexFemale = 0;
		updateViewPagerDotFemale();
		setPaoMaDengPagerUtilFemale();
		if (mPaoMaDengListFemale.size() > 0) {
			mHandler.postDelayed(mAdRunnableFemale, 5000);
			// The female exposure requires curPage 1 as well as the resumed, top-of-list and book
			// checks.
			if (isResume && curPage == 1 && listViewRecommendFemale.getFirstVisiblePosition() == 0
					&& mPaoMaDengListFemale.get(0).getBook() != null) {
				RecommendDataManager.getInstance().addRecommendDataShow(mPaoMaDengListFemale.get(0).getBook()
						.getBookId(), "横推");
			}
		}
	}

	/**
	 * Wires the female banner pager. Selection restarts the 5-second step, and dragging stops the
	 * female list from intercepting.
	 */
	private void setPaoMaDengPagerUtilFemale() {
		pagerPaoMaDengUtilFemale = new ViewPagerUtil(vpPaoMaDengPagerFemale, mPaoMaDengViewsFemale,
				new OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						curPaoMaDengPageIndexFemale = position;
						updateViewPagerDotFemale();
						mHandler.removeCallbacks(mAdRunnableFemale);
						mHandler.postDelayed(mAdRunnableFemale, 5000);
						if (mPaoMaDengListFemale != null && mPaoMaDengListFemale.size() > position
								&& mPaoMaDengListFemale.get(position).getImageUrl() != null) {
							ImageView ivImage = (ImageView) mPaoMaDengViewsFemale.get(position).findViewById(R.id.ivImage);
							MethodsUtil.setImageViewImage(mPaoMaDengListFemale.get(position).getImageUrl(), ivImage,
									mPaoMaDengImageHeight);
							if (isResume && curPage == 1 && listViewRecommendFemale.getFirstVisiblePosition() == 0
									&& mPaoMaDengListFemale.get(position).getBook() != null) {
								RecommendDataManager.getInstance().addRecommendDataShow(mPaoMaDengListFemale
										.get(position).getBook().getBookId(), "横推");
							}
						}
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageScrollStateChanged(int state) {
						if (state == 1) {
							listViewRecommendFemale.requestDisallowInterceptTouchEvent(true);
						}
					}
				});
	}

	/**
	 * Highlights the dot at curPaoMaDengPageIndexFemale and dims the rest.
	 */
	private void updateViewPagerDotFemale() {
		int childCount = llDotFemale.getChildCount();
		for (int i = 0; i < childCount; i++) {
			if (curPaoMaDengPageIndexFemale == i) {
				((ImageView) llDotFemale.getChildAt(i)).setImageResource(R.drawable.wx_point1);
			} else {
				((ImageView) llDotFemale.getChildAt(i)).setImageResource(R.drawable.wx_point2);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Enables banner exposure recording from this point.
		isResume = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Exposures stop being recorded once the activity is paused.
		isResume = false;
	}

	@Override
	public void onDestroy() {
		// Clears the static reference only if no newer instance has replaced it.
		if (mInstance == this)
			mInstance = null;
		super.onDestroy();
	}

	/**
	 * Third feed request; its callbacks follow the male feed's flow except for the paging
	 * threshold.
	 */
	private void requestRecommendBooksBl() {
		if (isRecommendRequestingBl)
			return;
		isRecommendRequestingBl = true;
		listViewRecommendBl.setEmptyViewPbLoading();
		// Same first argument as the female feed, but 20 as the second.
		mHttpGetHomeRecommendNovelListBl = HttpGetHomeRecommendNovelList.runTask(2, 20, pageIndexBl,
				new OnHttpRequestListener<List<ModelRecommendChannel>>() {
					@Override
					public void responseSuccess(List<ModelRecommendChannel> t,
												HttpRequestBaseTask<List<ModelRecommendChannel>> task) {
						if (mHttpGetHomeRecommendNovelListBl != task) {
							return;
						}
						HttpGetHomeRecommendNovelList http = (HttpGetHomeRecommendNovelList) task;
						if (http.getPaoMaDengs() != null) {
							mPaoMaDengListBl.clear();
							mPaoMaDengListBl.addAll(http.getPaoMaDengs());
							if (mPaoMaDengListBl.size() > 0) {
								if (listViewRecommendBl.getHeaderViewsCount() == 0)
									listViewRecommendBl.addHeaderView(headerRecommendBl);
								updatePaoMaDengBl();
							} else {
								try {
									listViewRecommendBl.removeHeaderView(headerRecommendBl);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						if (pageIndexBl == 0) {
							mBooksRecommendBl.clear();
						}
						for (ModelRecommendChannel channel : t) {
							BusinessUtil.resortBooks(channel);
						}
						mBooksRecommendBl.addAll(t);

						bookListAdapterRecommendBl.notifyDataSetChanged();
						isRecommendRequestingBl = false;
						listViewRecommendBl.setEmptyViewNone();
						// At least 3 channels are needed to keep paging. Example: 2 channels are
						// shown, but the footer is removed and pageIndexBl stays put.
						if (t.size() >= 3) {
							pageIndexBl++;
							listViewRecommendBl.addFooterLoadMore();
						} else {
							listViewRecommendBl.removeFooterLoadMore();
						}
					}

					@Override
					public void responseFailed(ModelHttpFailed httpFailed, Object task) {
						if (mHttpGetHomeRecommendNovelListBl != task) {
							return;
						}
						listViewRecommendBl.setEmptyViewRefresh();
						listViewRecommendBl.showRefresh();
						isRecommendRequestingBl = false;
					}

					@Override
					public void responseException(Exception e, Object task) {
						if (mHttpGetHomeRecommendNovelListBl != task) {
							return;
						}
						listViewRecommendBl.setEmptyViewRefresh();
						listViewRecommendBl.showRefresh();
						isRecommendRequestingBl = false;
					}

					@Override
					public void responseSuccess(List<ModelRecommendChannel> t) {
					}
				});
	}

	/**
	 * Rebuilds the third feed's banner pages and dots, the same way as the male version.
	 */
	private void updatePaoMaDengBl() {
		mPaoMaDengViewsBl.clear();
		llDotBl.removeAllViews();
		for (int i = 0; i < mPaoMaDengListBl.size(); i++) {
			String pdUrl = mPaoMaDengListBl.get(i).getImageUrl();

			View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.view_paomadeng_page, null);
			ImageView ivImage = (ImageView) view.findViewById(R.id.ivImage);
			ivImage.getLayoutParams().height = mPaoMaDengImageHeight;
			mPaoMaDengViewsBl.add(view);
			if (pdUrl != null)
				MethodsUtil.setImageViewImage(pdUrl, ivImage, mPaoMaDengImageHeight);
			ImageView ivPoint = new ImageView(mActivityFrame);
			ivPoint.setImageResource(R.drawable.wx_point1);
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			ll.setMargins(10, 0, 0, 0);
			llDotBl.addView(ivPoint, ll);
		}

		curPaoMaDengPageIndexBl = 0;
		updateViewPagerDotBl();
		setPaoMaDengPagerUtilBl();
		if (mPaoMaDengListBl.size() > 0) {
			mHandler.postDelayed(mAdRunnableBl, 5000);
			// This exposure requires curPage 2, the same value the subject tab sets.
			if (isResume && curPage == 2 && listViewRecommendBl.getFirstVisiblePosition() == 0
					&& mPaoMaDengListBl.get(0).getBook() != null) {
				RecommendDataManager.getInstance()
						.addRecommendDataShow(mPaoMaDengListBl.get(0).getBook().getBookId(), "横推");
			}
		}
	}

	/**
	 * Wires the third banner pager with the same timer restart and drag handling as the other two.
	 */
	private void setPaoMaDengPagerUtilBl() {
		pagerPaoMaDengUtilBl = new ViewPagerUtil(vpPaoMaDengPagerBl, mPaoMaDengViewsBl, new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				curPaoMaDengPageIndexBl = position;
				updateViewPagerDotBl();
				mHandler.removeCallbacks(mAdRunnableBl);
				mHandler.postDelayed(mAdRunnableBl, 5000);
				if (mPaoMaDengListBl != null && mPaoMaDengListBl.size() > position
						&& mPaoMaDengListBl.get(position).getImageUrl() != null) {
					ImageView ivImage = (ImageView) mPaoMaDengViewsBl.get(position).findViewById(R.id.ivImage);
					MethodsUtil.setImageViewImage(mPaoMaDengListBl.get(position).getImageUrl(), ivImage,
							mPaoMaDengImageHeight);
					if (isResume && curPage == 2 && listViewRecommendBl.getFirstVisiblePosition() == 0
							&& mPaoMaDengListBl.get(position).getBook() != null) {
						RecommendDataManager.getInstance().addRecommendDataShow(mPaoMaDengListBl.get(position).getBook()
								.getBookId(), "横推");
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == 1) {
					listViewRecommendBl.requestDisallowInterceptTouchEvent(true);
				}
			}
		});
	}

	/**
	 * Highlights the dot at curPaoMaDengPageIndexBl.
	 */
	private void updateViewPagerDotBl() {
		int childCount = llDotBl.getChildCount();
		for (int i = 0; i < childCount; i++) {
			if (curPaoMaDengPageIndexBl == i) {
				((ImageView) llDotBl.getChildAt(i)).setImageResource(R.drawable.wx_point1);
			} else {
				((ImageView) llDotBl.getChildAt(i)).setImageResource(R.drawable.wx_point2);
			}
		}
	}

	/**
	 * Subject paging asks for 20 items per page at indexSubject. There is no task comparison, so
	 * any response is applied.
	 */
	private void requestSubjects() {
		if (isSubjectRequesting)
			return;
		isSubjectRequesting = true;
		listViewSubject.setEmptyViewPbLoading();

		HttpGetNovelSubjectList.runTask(indexSubject, 20,
				new OnHttpRequestListener<List<ModelBookSubject>>() {
					@Override
					public void responseSuccess(List<ModelBookSubject> t,
												HttpRequestBaseTask<List<ModelBookSubject>> task) {
						// A full page of 20 keeps the footer and fewer removes it. Example: 20
						// items keep it and move indexSubject from 0 to 1; a next reply of 7
						// removes it and moves indexSubject to 2.
						if (t.size() >= 20) {
							listViewSubject.addFooterLoadMore();
						} else {
							listViewSubject.removeFooterLoadMore();
						}
						// Rows are always appended; nothing here clears earlier subjects.
						mBookSubject.addAll(t);
						bookSubjectAdapter.notifyDataSetChanged();
						indexSubject++;

						// Success sets the "empty" style of empty view, where the feeds set none.
						listViewSubject.setEmptyViewEmpty();
						isSubjectRequesting = false;

					}

					@Override
					public void responseFailed(ModelHttpFailed httpFailed, Object task) {
						// Failure leaves indexSubject unchanged, so the refresh retry asks for the
						// same page.
						listViewSubject.setEmptyViewRefresh();
						listViewSubject.showRefresh();
						isSubjectRequesting = false;
					}

					@Override
					public void responseException(Exception e, Object task) {
						listViewSubject.setEmptyViewRefresh();
						listViewSubject.showRefresh();
						isSubjectRequesting = false;
					}

					@Override
					public void responseSuccess(List<ModelBookSubject> t) {
					}
				});
	}

	/**
	 * The active tab's text is 20 sp and the others are 15 sp. Any curPage other than 0 or 1
	 * enlarges btnSubject, and btnBL always stays at 15 sp.
	 */
	private void setTextColor() {
		if (curPage == 0) {
			btnFemale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btnMale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			btnBL.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btnSubject.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		} else if (curPage == 1) {
			btnFemale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			btnMale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btnBL.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btnSubject.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		} else {
			btnFemale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btnMale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btnBL.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btnSubject.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves every touch unconsumed, so it passes on to other handlers.
		return false;
	}

	/**
	 * Stores both flags through BusinessUtil. Later BusinessUtil.likeFemale() reads, as in
	 * initOver and the VIP and free links, see the new value.
	 */
	private void changeLikeFemale(boolean likeFemale, boolean likeBL) {
		BusinessUtil.setLikeFemale(likeFemale);
		BusinessUtil.setLikeBL(likeBL);
	}

}
