/*
 * Shows an audio book store as five swipeable tabs in a ViewPager: recommended channels, then four
 * ranked book lists, each in its own LoadMoreListView with a separate backing list, adapter,
 * next-page index and in-flight flag. The base ActivityFrame hooks build it: initValues creates
 * the lists and adapters that initViews, setListeners and setAdapters then use, so it must run
 * first. Page 0 loads in initOver; the other tabs load the first time they are selected and fetch
 * more pages when their list asks for them. The recommend response also carries carousel entries,
 * which rebuild a header pager with dots that mHandler advances every five seconds.
 */
package com.renlavex.readernovel.wxaudio;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.readernovel.control.MyViewPager;
import com.renlavex.readernovel.util.ViewPagerUtil;
import com.renlavex.readernovel.wxaudio.http.HttpGetAudioBookList;
import com.renlavex.readernovel.wxaudio.http.HttpGetHomeRecommendAudioNovels;
import com.renlavex.readernovel.wxaudio.model.ModelAudioBook;
import com.renlavex.readernovel.wxaudio.model.ModelAudioPaoMaDeng;
import com.renlavex.readernovel.wxaudio.model.ModelAudioRecommendChannel;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as a touch listener that hands every touch it receives straight to the carousel pager.
 */
public class ActivityWxAudioBookStore extends ActivityFrame implements View.OnTouchListener {

    /**
     * Intent extra key read in initValues; when the extra is absent the value defaults to true,
     * which hides the back button.
     */
    public static final String FROM_HMOE = "fromHome";

    private ViewPager vpPager;
    private TextView tvRecommend;
    private TextView tvMonth;
    private TextView tvGood;
    private TextView tvNew;
    private TextView tvTotal;
    private ImageView ivIndicator;
    private ViewPagerUtil viewPagerUtil;
    /**
     * Index of the selected tab, 0 to 4; it drives the tab colours and gates each list's load-more
     * callback.
     */
    private int curPage;
    private List<View> views;
    private LoadMoreListView mRecommendListView;
    private LoadMoreListView mMonthListView;
    private LoadMoreListView mGoodListView;
    private LoadMoreListView mNewListView;
    private LoadMoreListView mTotalListView;

    private View headerRecommend;
    private MyViewPager vpPaoMaDengPager;
    private LinearLayout llDot;
    private ViewPagerUtil pagerPaoMaDengUtil;
    /**
     * Index of the carousel page on screen; shared by the auto-advance runnable, the dot updater
     * and the tap handler, and reset to 0 whenever the carousel is rebuilt.
     */
    private int curPaoMaDengPageIndex = 0;
    private List<ModelAudioRecommendChannel> mBooksRecommend;
    private AdapterAudioRecommendChannelList mRecommendAdapter;
    private boolean fromHome;
    private List<View> mPaoMaDengViews;
    private List<ModelAudioPaoMaDeng> mPaoMaDengList;
    /**
     * Posted on mHandler; it moves the carousel one page, and the resulting onPageSelected posts
     * it again, which keeps the rotation going.
     */
    private Runnable mAdRunnable;
    /**
     * Pixel height for each carousel image, derived from the screen width in initViews.
     */
    private int mPaoMaDengImageHeight;
    /**
     * One flag per tab; while it is set that tab's loader returns at once, so repeated load-more
     * or tab events cannot start a second request for the same list.
     */
    private boolean isRecommendRequesting;
    private boolean isMonthRequesting;
    private boolean isGoodRequesting;
    private boolean isNewRequesting;
    private boolean isTotalRequesting;
    /**
     * Next page to request for the recommend tab; it only advances on a successful response with
     * enough items.
     */
    private int mRecommendPageIndex;
    private AdapterAudioBookList mMonthAdapter;
    private int mMonthPageIndex;
    private List<ModelAudioBook> mMonthBooks;
    private AdapterAudioBookList mGoodAdapter;
    private int mGoodPageIndex;
    private List<ModelAudioBook> mGoodBooks;
    private AdapterAudioBookList mNewAdapter;
    private List<ModelAudioBook> mNewBooks;
    private int mNewPageIndex;
    private AdapterAudioBookList mTotalAdapter;
    private List<ModelAudioBook> mTotalBooks;
    private int mTotalPageIndex;
    /**
     * Latest recommend task; its callbacks compare against this field so that responses from an
     * older task are dropped.
     */
    private HttpGetHomeRecommendAudioNovels mHttpGetHomeRecommendAudioNovels;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.wx_activity_audio_book_store);
    }

    @Override
    protected void initValues() {
        views = new ArrayList<>();
        fromHome = getIntent().getBooleanExtra(FROM_HMOE, true);
        mBooksRecommend = new ArrayList<>();
        // The adapter holds the same list object, so the response handlers only clear or add to
        // the list and call notifyDataSetChanged, never building a new adapter.
        mRecommendAdapter = new AdapterAudioRecommendChannelList(mBooksRecommend, mActivityFrame);
        mPaoMaDengViews = new ArrayList<>();
        mPaoMaDengList = new ArrayList<>();
        mAdRunnable = new Runnable() {
            @Override
            public void run() {
                // Wraps at the end: with three carousel pages, index 0 goes to 1, 1 goes to 2, and
                // 2 goes back to 0.
                if (curPaoMaDengPageIndex < mPaoMaDengViews.size() - 1) {
                    curPaoMaDengPageIndex++;
                    pagerPaoMaDengUtil.getViewPager().setCurrentItem(curPaoMaDengPageIndex);
                } else {
                    curPaoMaDengPageIndex = 0;
                    pagerPaoMaDengUtil.getViewPager().setCurrentItem(curPaoMaDengPageIndex);
                }
            }
        };
        mMonthBooks = new ArrayList<>();
        mMonthAdapter = new AdapterAudioBookList(mMonthBooks, mActivityFrame);
        mGoodBooks = new ArrayList<>();
        mGoodAdapter = new AdapterAudioBookList(mGoodBooks, mActivityFrame);
        mNewBooks = new ArrayList<>();
        mNewAdapter = new AdapterAudioBookList(mNewBooks, mActivityFrame);
        mTotalBooks = new ArrayList<>();
        mTotalAdapter = new AdapterAudioBookList(mTotalBooks, mActivityFrame);
    }

    @Override
    protected void initViews() {
        vpPager = (ViewPager) findViewById(R.id.vpPager);
        tvRecommend = (TextView) findViewById(R.id.tvRecommend);
        tvMonth = (TextView) findViewById(R.id.tvMonth);
        tvGood = (TextView) findViewById(R.id.tvGood);
        tvNew = (TextView) findViewById(R.id.tvNew);
        tvTotal = (TextView) findViewById(R.id.tvTotal);
        ivIndicator = (ImageView) findViewById(R.id.ivIndicator);
        // The order of views.add sets the page positions: recommend 0, month 1, total 2, good 3,
        // new 4, which the tab click handlers, onPageSelected and the doLoadData guards all
        // assume.
        View pager1 = LayoutInflater.from(this).inflate(R.layout.wx_pager_book_store_new, null);
        pager1.setBackgroundColor(getResources().getColor(R.color.bg_gray_color));
        mRecommendListView = (LoadMoreListView) pager1.findViewById(R.id.listView);
        views.add(pager1);
        // The carousel header is attached here, before setAdapters runs; the recommend response
        // handler may later remove it or put it back.
        headerRecommend = LayoutInflater.from(mActivityFrame).inflate(R.layout.view_end_novels_recommend_header, null);
        mRecommendListView.addHeaderView(headerRecommend);
        vpPaoMaDengPager = (MyViewPager) headerRecommend.findViewById(R.id.vpPager);
        ViewGroup.LayoutParams params = vpPaoMaDengPager.getLayoutParams();
        // Height is a third of the screen width: on a 1080 px wide screen it is 1080 * 24 / 72 =
        // 360, and the image height becomes 358.
        params.height = MethodsUtil.getScreenWidth() * 24 / 72;
        mPaoMaDengImageHeight = params.height - 2;
        vpPaoMaDengPager.setLayoutParams(params);
        llDot = (LinearLayout) headerRecommend.findViewById(R.id.llDot);
        View pager2 = LayoutInflater.from(this).inflate(R.layout.wx_pager_book_store_new, null);
        mMonthListView = (LoadMoreListView) pager2.findViewById(R.id.listView);
        views.add(pager2);
        View pager5 = LayoutInflater.from(this).inflate(R.layout.wx_pager_book_latest_sign_list, null);
        mTotalListView = (LoadMoreListView) pager5.findViewById(R.id.listView);
        views.add(pager5);
        View pager3 = LayoutInflater.from(this).inflate(R.layout.wx_pager_book_latest_sign_list, null);
        mGoodListView = (LoadMoreListView) pager3.findViewById(R.id.listView);
        views.add(pager3);
        View pager4 = LayoutInflater.from(this).inflate(R.layout.wx_pager_book_latest_sign_list, null);
        mNewListView = (LoadMoreListView) pager4.findViewById(R.id.listView);
        views.add(pager4);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("有声听书");
        setTextColor();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivIndicator.getLayoutParams();
        // One fifth of the screen width, so the indicator spans exactly one of the five tab
        // labels.
        params.width = MethodsUtil.getScreenWidth() / 5;
        ivIndicator.setLayoutParams(params);
        // When opened from home the back button is hidden and the title gets a left margin of ten
        // density units, for example 30 px at density 3.
        if (fromHome) {
            btnBack.setVisibility(View.GONE);
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) tvTitle.getLayoutParams();
            params2.leftMargin = (int) (MethodsUtil.getScreenDensity() * 10);
        } else {
            btnBack.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setListeners() {
        // A single tap opens the detail screen for the book tied to the carousel page on screen;
        // entries without a book do nothing.
        vpPaoMaDengPager.setOnSingleTouchListener(new MyViewPager.OnSingleTouchListener() {
            @Override
            public void onSingleTouch() {
                ModelAudioPaoMaDeng model = mPaoMaDengList.get(curPaoMaDengPageIndex);
                if (model.getBook() != null) {
                    ModelAudioBook book = model.getBook();
                    Intent intent = new Intent(mActivityFrame, ActivityAudioBookDetail.class);
                    intent.putExtra(ActivityAudioBookDetail.BOOK, book);
                    startActivity(intent);
                }
            }
        });
        viewPagerUtil = new ViewPagerUtil(vpPager, views, new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The indicator follows the swipe at one fifth of the page offset: width 1080,
                // position 1 and 540 px of offset give 108 + 216 = 324, halfway between tab 1 at
                // 216 and tab 2 at 432.
                int mx = (positionOffsetPixels / 5) + (MethodsUtil.getScreenWidth(mActivityFrame) * position / 5);
                ivIndicator.setX(mx);
            }

            @Override
            public void onPageSelected(int position) {
                // Besides recolouring the tabs, selection lazily loads a tab the first time it is
                // shown.
                curPage = position;
                setTextColor();
                if (position == 0) {
                    // An empty list means nothing has loaded yet, so the page index is reset to 0
                    // before the first request; a tab that already has data is left as it is.
                    if (mBooksRecommend.size() == 0) {
                        mRecommendPageIndex = 0;
                        requestRecommendBooks();
                    }
                } else if (position == 1) {
                    if (mMonthBooks.size() == 0) {
                        mMonthPageIndex = 0;
                        getMonthBooks();
                    }
                } else if (position == 2) {
                    if (mTotalBooks.size() == 0) {
                        mTotalPageIndex = 0;
                        getTotalBooks();
                    }
                } else if (position == 3) {
                    if (mGoodBooks.size() == 0) {
                        mGoodPageIndex = 0;
                        getGoodBooks();
                    }
                } else if (position == 4) {
                    if (mNewBooks.size() == 0) {
                        mNewPageIndex = 0;
                        getNewBooks();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Each label jumps to the page whose position matches the views order set in initViews.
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
        tvTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vpPager.setCurrentItem(2);
            }
        });
        tvGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vpPager.setCurrentItem(3);
            }
        });
        tvNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vpPager.setCurrentItem(4);
            }
        });
        // None of the load-more listeners use the scroll callbacks; only doLoadData matters.
        mRecommendListView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void doLoadData() {
                // Only the visible tab may fetch more, so a list that triggers load-more while off
                // screen issues no request.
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
                // Position 1 is the month tab.
                if (curPage != 1) return;
                getMonthBooks();
            }

        });
        mTotalListView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void doLoadData() {
                // Position 2 is the total tab, even though its label and list are declared in a
                // different order.
                if (curPage != 2) return;
                getTotalBooks();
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
                // Position 3 is the good tab.
                if (curPage != 3) return;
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
                // Position 4 is the new tab.
                if (curPage != 4) return;
                getNewBooks();
            }

        });
        // These four lists have no header, so a click position indexes the backing list directly;
        // positions outside the list, such as a footer row, are ignored by the bounds check.
        mMonthListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < 0 || position >= mMonthBooks.size()) return;
                ModelAudioBook book = mMonthBooks.get(position);
                Intent intent = new Intent(mActivityFrame, ActivityAudioBookDetail.class);
                intent.putExtra(ActivityAudioBookDetail.BOOK, book);
                startActivity(intent);
            }
        });
        mTotalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < 0 || position >= mTotalBooks.size()) return;
                ModelAudioBook book = mTotalBooks.get(position);
                Intent intent = new Intent(mActivityFrame, ActivityAudioBookDetail.class);
                intent.putExtra(ActivityAudioBookDetail.BOOK, book);
                startActivity(intent);
            }
        });
        mGoodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < 0 || position >= mGoodBooks.size()) return;
                ModelAudioBook book = mGoodBooks.get(position);
                Intent intent = new Intent(mActivityFrame, ActivityAudioBookDetail.class);
                intent.putExtra(ActivityAudioBookDetail.BOOK, book);
                startActivity(intent);
            }
        });
        mNewListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < 0 || position >= mNewBooks.size()) return;
                ModelAudioBook book = mNewBooks.get(position);
                Intent intent = new Intent(mActivityFrame, ActivityAudioBookDetail.class);
                intent.putExtra(ActivityAudioBookDetail.BOOK, book);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void setAdapters() {
        // Each list view gets the adapter wrapping its own backing list from initValues.
        mRecommendListView.setAdapter(mRecommendAdapter);
        mMonthListView.setAdapter(mMonthAdapter);
        mGoodListView.setAdapter(mGoodAdapter);
        mTotalListView.setAdapter(mTotalAdapter);
        mNewListView.setAdapter(mNewAdapter);
    }

    @Override
    protected void initOver() {
        // Page 0 is already showing at start, so its first load is started here rather than by
        // onPageSelected.
        requestRecommendBooks();
    }

    /**
     * Highlights the label of the tab at curPage and greys the other four; a value outside 0 to 4
     * leaves all colours unchanged.
     */
    private void setTextColor() {
        if (curPage == 1) {
            tvMonth.setTextColor(getResources().getColor(R.color.selected_color));
            tvRecommend.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvGood.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvNew.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvTotal.setTextColor(getResources().getColor(R.color.un_selected_color));
        } else if (curPage == 0) {
            tvMonth.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvRecommend.setTextColor(getResources().getColor(R.color.selected_color));
            tvGood.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvNew.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvTotal.setTextColor(getResources().getColor(R.color.un_selected_color));
        } else if (curPage == 3) {
            tvMonth.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvGood.setTextColor(getResources().getColor(R.color.selected_color));
            tvRecommend.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvNew.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvTotal.setTextColor(getResources().getColor(R.color.un_selected_color));
        } else if (curPage == 4) {
            tvMonth.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvRecommend.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvGood.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvNew.setTextColor(getResources().getColor(R.color.selected_color));
            tvTotal.setTextColor(getResources().getColor(R.color.un_selected_color));
        } else if (curPage == 2) {
            tvMonth.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvGood.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvRecommend.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvNew.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvTotal.setTextColor(getResources().getColor(R.color.selected_color));
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns whatever the carousel pager reports for the forwarded event.
        return vpPaoMaDengPager.onTouchEvent(event);
    }

    /**
     * Builds a new ViewPagerUtil over the current carousel page views; called from updatePaoMaDeng
     * each time the carousel is rebuilt.
     */
    private void setPaoMaDengPagerUtil() {
        pagerPaoMaDengUtil = new ViewPagerUtil(vpPaoMaDengPager, mPaoMaDengViews, new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the shared index in step with manual swipes so the runnable and tap
                // handler act on the page actually shown.
                curPaoMaDengPageIndex = position;
                updateViewPagerDot();
                // Removing before posting keeps at most one advance pending, and a manual swipe
                // restarts the five second countdown.
                mHandler.removeCallbacks(mAdRunnable);
                mHandler.postDelayed(mAdRunnable, 5000);
                // Reloads the image of the selected page, guarded so a page without a matching
                // entry or without a URL is skipped.
                if (mPaoMaDengList != null && mPaoMaDengList.size() > position && mPaoMaDengList.get(position).getImageUrl() != null) {
                    ImageView ivPic = (ImageView) mPaoMaDengViews.get(position).findViewById(R.id.ivImage);
                    MethodsUtil.setImageViewImage(mPaoMaDengList.get(position).getImageUrl(), ivPic, mPaoMaDengImageHeight);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 1 is ViewPager's dragging state; the no-intercept request lets a
                // horizontal drag on the carousel stay with it instead of being taken by the
                // recommend list.
                if (state == 1) {
                    mRecommendListView.requestDisallowInterceptTouchEvent(true);
                }
            }
        });
    }

    /**
     * Shows the first drawable on the dot at curPaoMaDengPageIndex and the second on every other
     * dot; it assumes every child of llDot is an ImageView.
     */
    private void updateViewPagerDot() {
        int count = llDot.getChildCount();
        for (int i = 0; i < count; i++) {
            if (curPaoMaDengPageIndex == i) {
                ((ImageView) llDot.getChildAt(i)).setImageResource(R.drawable.wx_point1);
            } else {
                ((ImageView) llDot.getChildAt(i)).setImageResource(R.drawable.wx_point2);
            }
        }
    }

    /**
     * Rebuilds the carousel from mPaoMaDengList: one page view and one dot per entry, in list
     * order, so page i and dot i always refer to entry i.
     */
    private void updatePaoMaDeng() {
        mPaoMaDengViews.clear();
        llDot.removeAllViews();
        for (int i = 0; i < mPaoMaDengList.size(); i++) {
            String imageUrl = mPaoMaDengList.get(i).getImageUrl();
            View v = LayoutInflater.from(mActivityFrame).inflate(R.layout.view_paomadeng_page, null);
            ImageView ivPic = (ImageView) v.findViewById(R.id.ivImage);
            // Sets the image height before loading so every page uses the height computed from the
            // screen width.
            ivPic.getLayoutParams().height = mPaoMaDengImageHeight;
            mPaoMaDengViews.add(v);
            if (imageUrl != null) {
                MethodsUtil.setImageViewImage(imageUrl, ivPic, mPaoMaDengImageHeight);
            }
            ImageView dot = new ImageView(mActivityFrame);
            dot.setImageResource(R.drawable.wx_point1);
            LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Left margin of 10 px spaces the dots apart.
            lParam.setMargins(10, 0, 0, 0);
            llDot.addView(dot, lParam);
        }
        // Starting again at page 0 matches the new pager, and updateViewPagerDot corrects the
        // dots, which were all created with the first drawable.
        curPaoMaDengPageIndex = 0;
        updateViewPagerDot();
        setPaoMaDengPagerUtil();
        // Auto-advance is only scheduled when there is at least one page to show.
        if (mPaoMaDengList.size() > 0) {
            mHandler.postDelayed(mAdRunnable, 5000);
        }
    }

    /**
     * Loads one page of recommend channels at mRecommendPageIndex; the same response can also
     * replace the carousel.
     */
    private void requestRecommendBooks() {
        if (isRecommendRequesting) return;
        isRecommendRequesting = true;
        // Shows the loading state in the list's empty view while the request runs.
        mRecommendListView.setEmptyViewPbLoading();
        mHttpGetHomeRecommendAudioNovels = HttpGetHomeRecommendAudioNovels.runTask(mRecommendPageIndex, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelAudioRecommendChannel>>() {
            @Override
            public void responseSuccess(List<ModelAudioRecommendChannel> value) {

            }

            @Override
            public void responseSuccess(List<ModelAudioRecommendChannel> result, HttpRequestBaseTask<List<ModelAudioRecommendChannel>> task) {
                // Ignores the response unless it belongs to the most recent task started by this
                // method.
                if (mHttpGetHomeRecommendAudioNovels == task) {
                    HttpGetHomeRecommendAudioNovels httpGetHomeRecommendNovels = (HttpGetHomeRecommendAudioNovels) task;
                    // A null carousel list leaves the current carousel untouched; an empty one
                    // removes the header, with any exception from the removal caught and printed.
                    if (httpGetHomeRecommendNovels.getPaoMaDengs() != null) {
                        mPaoMaDengList.clear();
                        mPaoMaDengList.addAll(httpGetHomeRecommendNovels.getPaoMaDengs());
                        if (mPaoMaDengList.size() > 0) {
                            // The header is only re-added when the list has no header views at
                            // all, so it is never attached twice.
                            if (mRecommendListView.getHeaderViewsCount() == 0) {
                                mRecommendListView.addHeaderView(headerRecommend);
                            }
                            updatePaoMaDeng();
                        } else {
                            try {
                                mRecommendListView.removeHeaderView(headerRecommend);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // A page 0 response replaces the channels, while later pages are appended.
                    if (mRecommendPageIndex == 0) {
                        mBooksRecommend.clear();
                    }
                    mBooksRecommend.addAll(result);
                    mRecommendAdapter.notifyDataSetChanged();
                    isRecommendRequesting = false;
                    mRecommendListView.setEmptyViewNone();
                    // Three or more channels count as a full page: the index moves on and the
                    // load-more footer is shown; with two, the footer is removed and the index
                    // stays.
                    if (result.size() >= 3) {
                        mRecommendPageIndex++;
                        mRecommendListView.addFooterLoadMore();
                    } else {
                        mRecommendListView.removeFooterLoadMore();
                    }
                }
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                // Failures of an older task are ignored; for the current one the list shows its
                // refresh state and the flag is cleared so a retry can start.
                if (mHttpGetHomeRecommendAudioNovels != tag) return;
                mRecommendListView.setEmptyViewRefresh();
                mRecommendListView.showRefresh();
                isRecommendRequesting = false;
            }

            @Override
            public void responseException(Exception e, Object tag) {
                if (mHttpGetHomeRecommendAudioNovels != tag) return;
                mRecommendListView.setEmptyViewRefresh();
                mRecommendListView.showRefresh();
                isRecommendRequesting = false;
            }
        });
    }

    /**
     * Loads the next page of the month tab, in pages of 20.
     */
    private void getMonthBooks() {
        if (isMonthRequesting) return;
        isMonthRequesting = true;
        mMonthListView.setEmptyViewPbLoading();
        int pageSize = 20;
        // The first argument is the only thing, apart from the list, adapter, index and flag, that
        // differs between this loader and the total, good and new loaders.
        HttpGetAudioBookList.runTask("month_play_count", mMonthPageIndex, pageSize, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelAudioBook>>() {
            @Override
            public void responseSuccess(List<ModelAudioBook> value) {

            }

            @Override
            public void responseSuccess(List<ModelAudioBook> result, HttpRequestBaseTask<List<ModelAudioBook>> task) {
                // A full page of 20 books keeps the load-more footer; a shorter page, for example
                // 7 books, removes it as the last page.
                if (result.size() >= pageSize) {
                    mMonthListView.addFooterLoadMore();
                } else {
                    mMonthListView.removeFooterLoadMore();
                }
                // Results are always appended, so a first load relies on the list being empty,
                // which onPageSelected checks before calling.
                mMonthBooks.addAll(result);
                mMonthAdapter.notifyDataSetChanged();
                // The index advances on every success, even when the page was short.
                mMonthPageIndex++;
                mMonthListView.setEmptyViewEmpty();
                isMonthRequesting = false;
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                // On failure the page index is unchanged, so the next attempt asks for the same
                // page again.
                mMonthListView.setEmptyViewRefresh();
                mMonthListView.showRefresh();
                isMonthRequesting = false;
            }

            @Override
            public void responseException(Exception e, Object tag) {
                mMonthListView.setEmptyViewRefresh();
                mMonthListView.showRefresh();
                isMonthRequesting = false;
            }
        });
    }

    /**
     * Loads the next page of the total tab, shown at position 2; the steps match getMonthBooks.
     */
    private void getTotalBooks() {
        if (isTotalRequesting) return;
        isTotalRequesting = true;
        mTotalListView.setEmptyViewPbLoading();
        int pageSize = 20;
        HttpGetAudioBookList.runTask("all_play_count", mTotalPageIndex, pageSize, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelAudioBook>>() {
            @Override
            public void responseSuccess(List<ModelAudioBook> value) {

            }

            @Override
            public void responseSuccess(List<ModelAudioBook> result, HttpRequestBaseTask<List<ModelAudioBook>> task) {
                // Same full-page test as the month tab: 20 results keep the footer, fewer remove
                // it.
                if (result.size() >= pageSize) {
                    mTotalListView.addFooterLoadMore();
                } else {
                    mTotalListView.removeFooterLoadMore();
                }
                mTotalBooks.addAll(result);
                mTotalAdapter.notifyDataSetChanged();
                mTotalPageIndex++;
                mTotalListView.setEmptyViewEmpty();
                isTotalRequesting = false;
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                // A failure leaves mTotalPageIndex unchanged so a retry asks for the same page.
                mTotalListView.setEmptyViewRefresh();
                mTotalListView.showRefresh();
                isTotalRequesting = false;
            }

            @Override
            public void responseException(Exception e, Object tag) {
                mTotalListView.setEmptyViewRefresh();
                mTotalListView.showRefresh();
                isTotalRequesting = false;
            }
        });
    }

    /**
     * Loads the next page of the good tab, shown at position 3; the steps match getMonthBooks.
     */
    private void getGoodBooks() {
        if (isGoodRequesting) return;
        isGoodRequesting = true;
        mGoodListView.setEmptyViewPbLoading();
        int pageSize = 20;
        HttpGetAudioBookList.runTask("av_score", mGoodPageIndex, pageSize, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelAudioBook>>() {
            @Override
            public void responseSuccess(List<ModelAudioBook> value) {

            }

            @Override
            public void responseSuccess(List<ModelAudioBook> result, HttpRequestBaseTask<List<ModelAudioBook>> task) {
                // Same full-page test: 20 results keep the footer, fewer remove it.
                if (result.size() >= pageSize) {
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
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                // A failure leaves mGoodPageIndex unchanged so a retry asks for the same page.
                mGoodListView.setEmptyViewRefresh();
                mGoodListView.showRefresh();
                isGoodRequesting = false;
            }

            @Override
            public void responseException(Exception e, Object tag) {
                mGoodListView.setEmptyViewRefresh();
                mGoodListView.showRefresh();
                isGoodRequesting = false;
            }
        });
    }

    /**
     * Loads the next page of the new tab, shown at position 4; the steps match getMonthBooks.
     */
    private void getNewBooks() {
        if (isNewRequesting) return;
        isNewRequesting = true;
        mNewListView.setEmptyViewPbLoading();
        int pageSize = 20;
        HttpGetAudioBookList.runTask("update_time", mNewPageIndex, pageSize, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelAudioBook>>() {
            @Override
            public void responseSuccess(List<ModelAudioBook> value) {

            }

            @Override
            public void responseSuccess(List<ModelAudioBook> result, HttpRequestBaseTask<List<ModelAudioBook>> task) {
                // Same full-page test: 20 results keep the footer, fewer remove it.
                if (result.size() >= pageSize) {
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
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                // A failure leaves mNewPageIndex unchanged so a retry asks for the same page.
                mNewListView.setEmptyViewRefresh();
                mNewListView.showRefresh();
                isNewRequesting = false;
            }

            @Override
            public void responseException(Exception e, Object tag) {
                mNewListView.setEmptyViewRefresh();
                mNewListView.showRefresh();
                isNewRequesting = false;
            }
        });
    }


}
