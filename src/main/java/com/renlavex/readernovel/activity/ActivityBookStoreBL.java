/*
 * Drives the book store home screen: a paged list of recommendation channels whose list header
 * holds an auto-advancing image carousel with page dots. initOver starts the first request, and
 * the load-more footer calls it again for later pages. Each successful response refreshes the
 * channel list and, when it carries carousel entries, rebuilds the carousel pages, dots and pager.
 * Carousel state is shared through curPaoMaDengPageIndex, which the timer runnable, page listener,
 * tap handler and dot updater all read or write. isRecommendRequesting allows one request at a
 * time, and callbacks from any task other than the latest are ignored.
 */
package com.renlavex.readernovel.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.renlavex.readernovel.adapter.AdapterRecommendChannelList;
import com.renlavex.readernovel.asynctask.HttpGetHomeRecommendNovelList;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.readernovel.control.MyViewPager;
import com.renlavex.readernovel.manager.RecommendDataManager;
import com.renlavex.readernovel.manager.RecommendSearchKeyManager;
import com.renlavex.readernovel.model.ModelPaoMaDeng;
import com.renlavex.readernovel.model.ModelRecommendChannel;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.readernovel.util.ViewPagerUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 书城主页
 */
public class ActivityBookStoreBL extends ActivityFrame implements View.OnTouchListener {

    /**
     * Back-to-top button, visible only while the list is scrolled past its fifth item.
     */
    private ImageView ivTop;

    private LoadMoreListView listViewRecommend;
    private List<ModelRecommendChannel> mBooksRecommend;
    private AdapterRecommendChannelList bookListAdapterRecommend;
    private View headerRecommend;
    private List<View> mPaoMaDengViews;
    private MyViewPager vpPaoMaDengPager;
    private ViewPagerUtil pagerPaoMaDengUtil;
    private LinearLayout llDot;
    /**
     * Carousel page currently shown, and the index the tap handler uses into mPaoMaDengList; reset
     * to 0 whenever the carousel is rebuilt.
     */
    private int curPaoMaDengPageIndex = 0;
    private List<ModelPaoMaDeng> mPaoMaDengList;
    private Runnable mAdRunnable;
    /**
     * Image height for carousel pages, kept 2 px shorter than the pager itself.
     */
    private int mPaoMaDengImageHeight;


    @Override
    protected void setMyContentView() {
        setContentView(R.layout.wx_activity_book_store_bl);
    }

    @Override
    protected void initValues() {
        mBooksRecommend = new ArrayList<>();
        // The adapter works on this same list object, so responses change mBooksRecommend in place
        // and then call notifyDataSetChanged.
        bookListAdapterRecommend = new AdapterRecommendChannelList(mBooksRecommend, mActivityFrame);
        mPaoMaDengViews = new ArrayList<>();
        mPaoMaDengList = new ArrayList<>();

        // 循环切换跑马灯图片，到最后一页后回到第一页
        mAdRunnable = new Runnable() {
            @Override
            public void run() {
                // Wraps around: with 4 pages, index 3 goes back to 0. The runnable does not repost
                // itself; the next tick is scheduled from onPageSelected.
                if (curPaoMaDengPageIndex < mPaoMaDengViews.size() - 1) {
                    curPaoMaDengPageIndex++;
                    pagerPaoMaDengUtil.getViewPager().setCurrentItem(curPaoMaDengPageIndex); // 切换当前显示的图片
                } else {
                    curPaoMaDengPageIndex = 0;
                    pagerPaoMaDengUtil.getViewPager().setCurrentItem(curPaoMaDengPageIndex);
                }
            }
        };
    }

    @Override
    protected void initViews() {

        ivTop = (ImageView) findViewById(R.id.ivTop);
        listViewRecommend = (LoadMoreListView) findViewById(R.id.listView);

        // The header is inflated once and kept, so responseSuccess can remove it when no carousel
        // entries arrive and add it back later.
        headerRecommend = LayoutInflater.from(mActivityFrame).inflate(R.layout.view_end_novels_recommend_header, null);
        listViewRecommend.addHeaderView(headerRecommend);
        vpPaoMaDengPager = (MyViewPager) headerRecommend.findViewById(R.id.vpPager);
        ViewGroup.LayoutParams linearParams = vpPaoMaDengPager.getLayoutParams();
        // Pager height is one third of the screen width, e.g. 1080 px wide gives 360 px and images
        // of 358 px.
        linearParams.height = MethodsUtil.getScreenWidth() * 24 / 72;
        mPaoMaDengImageHeight = linearParams.height - 2;
        vpPaoMaDengPager.setLayoutParams(linearParams);
        llDot = (LinearLayout) headerRecommend.findViewById(R.id.llDot);
    }

    @Override
    protected void setListeners() {
        // Search button: starts the hot-keyword request without waiting for it, then opens search.
        findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 启动热词请求任务（不需要监听）
                RecommendSearchKeyManager.getInstance().startRequest();
                // 搜索
                startActivity(new Intent(mActivityFrame, ActivitySearchMain.class));
            }
        });

        // 单击跳转书籍详情界面
        vpPaoMaDengPager.setOnSingleTouchListener(new MyViewPager.OnSingleTouchListener() {

            @Override
            public void onSingleTouch() {
                // Relies on mPaoMaDengList and mPaoMaDengViews having been rebuilt together in
                // updatePaoMaDeng, so the current page index matches a carousel entry.
                ModelPaoMaDeng paoMaDeng = mPaoMaDengList.get(curPaoMaDengPageIndex);
                if (paoMaDeng.getBook() != null) {
                    Intent intent = new Intent(mActivityFrame, ActivityBookDetail.class);
                    intent.putExtra(ActivityBookDetail.BOOK, paoMaDeng.getBook());
                    intent.putExtra(ActivityBookDetail.FROM_RECOMMEND_POS, "横推");
                    startActivity(intent);
                    // 添加推荐位数据
                    RecommendDataManager.getInstance().addRecommendData(paoMaDeng.getBook().getBookId(), "横推", 1, 0, 0);
                }
            }
        });

        listViewRecommend.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem counts the header row too, so the button appears once the sixth
                // row, header included, reaches the top.
                if (firstVisibleItem > 4) {
                    ivTop.setVisibility(View.VISIBLE);
                } else {
                    ivTop.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void doLoadData() {
                // Uses the pageIndex advanced by the previous success; a call while a request is
                // still running is dropped by the guard.
                requestRecommendBooks();
            }
        });

        ivTop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Position 0 is the header when it is attached, so this scrolls back to the
                // carousel.
                listViewRecommend.setSelection(0);
            }
        });
    }

    @Override
    protected void setAdapters() {
        listViewRecommend.setAdapter(bookListAdapterRecommend);
    }

    @Override
    protected void setValuesForViews() {
    }

    @Override
    protected void initOver() {
        // First load, with pageIndex still 0, so the result replaces the list.
        requestRecommendBooks();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motion) {
        // Forwards touches straight to the carousel pager and returns its handled flag.
        return vpPaoMaDengPager.onTouchEvent(motion);
    }

    private void setPaoMaDengPagerUtil() {
        // A new ViewPagerUtil is built on every rebuild so it wraps the freshly filled
        // mPaoMaDengViews.
        pagerPaoMaDengUtil = new ViewPagerUtil(vpPaoMaDengPager, mPaoMaDengViews, new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                curPaoMaDengPageIndex = position;
                updateViewPagerDot();
                // Removing before posting keeps at most one pending advance, so a manual swipe
                // restarts the 5-second countdown.
                mHandler.removeCallbacks(mAdRunnable);
                mHandler.postDelayed(mAdRunnable, 1000 * 5);
                // The size check skips pages with no matching entry; the image is set again each
                // time its page becomes current.
                if (mPaoMaDengList != null && mPaoMaDengList.size() > position && mPaoMaDengList.get(position).getImageUrl() != null) {
                    ImageView ivPoster = (ImageView) mPaoMaDengViews.get(position).findViewById(R.id.ivImage);
                    MethodsUtil.setImageViewImage(mPaoMaDengList.get(position).getImageUrl(), ivPoster, mPaoMaDengImageHeight);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // Once a horizontal drag starts, the list must not take over the gesture as a
                    // vertical scroll.
                    listViewRecommend.requestDisallowInterceptTouchEvent(true);
                }
            }
        });
    }

    private void updateViewPagerDot() {
        // Highlights the dot whose position equals the current page and dims the rest; it depends
        // on one dot per page, added in order.
        int count = llDot.getChildCount();
        for (int i = 0; i < count; i++) {
            if (curPaoMaDengPageIndex == i) {
                ((ImageView) llDot.getChildAt(i)).setImageResource(R.drawable.wx_point1);
            } else {
                ((ImageView) llDot.getChildAt(i)).setImageResource(R.drawable.wx_point2);
            }
        }
    }

    private void updatePaoMaDeng() {
        // Old pages and dots are dropped first, so each response rebuilds the carousel from
        // scratch.
        mPaoMaDengViews.clear();
        llDot.removeAllViews();
        for (int i = 0; i < mPaoMaDengList.size(); i++) {
            String netUrl = mPaoMaDengList.get(i).getImageUrl();
            View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.view_paomadeng_page, null);
            ImageView ivPoster = (ImageView) view.findViewById(R.id.ivImage);
            ViewGroup.LayoutParams layoutParams = ivPoster.getLayoutParams();
            layoutParams.height = mPaoMaDengImageHeight;
            mPaoMaDengViews.add(view);
            if (netUrl != null) {
                MethodsUtil.setImageViewImage(netUrl, ivPoster, mPaoMaDengImageHeight);
            }

            // 添加页面指示点
            ImageView iv = new ImageView(mActivityFrame);
            iv.setImageResource(R.drawable.wx_point1);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // 10 px left margin spaces the dots apart.
            params.setMargins(10, 0, 0, 0);
            llDot.addView(iv, params);
        }

        // A rebuilt carousel always starts on the first page, with the dots and pager matching.
        curPaoMaDengPageIndex = 0;
        updateViewPagerDot();

        setPaoMaDengPagerUtil();

        // Auto-advance is scheduled only when there is at least one page.
        if (mPaoMaDengList.size() > 0) {
            mHandler.postDelayed(mAdRunnable, 1000 * 5);
        }
    }

    private boolean isRecommendRequesting;
    private int pageIndex;
    private HttpGetHomeRecommendNovelList mHttpGetHomeRecommendNovelList;

    /**
     * Requests the page at pageIndex; only one request may run at a time.
     */
    private void requestRecommendBooks() {
        if (isRecommendRequesting) {
            return;
        }
        isRecommendRequesting = true;
        listViewRecommend.setEmptyViewPbLoading();

        // The task is kept in a field so the callbacks can tell the latest request from older
        // ones.
        mHttpGetHomeRecommendNovelList = HttpGetHomeRecommendNovelList.runTask(2, 20, pageIndex, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelRecommendChannel>>() {
            @Override
            public void responseSuccess(List<ModelRecommendChannel> result, HttpRequestBaseTask<List<ModelRecommendChannel>> task) {
                // Responses from a replaced task are ignored entirely, including the flag reset.
                if (mHttpGetHomeRecommendNovelList == task) {
                    HttpGetHomeRecommendNovelList temp = (HttpGetHomeRecommendNovelList) task;
                    // A null carousel list leaves the current carousel as it is; an empty list
                    // removes the header; a non-empty one makes sure it is attached and rebuilds
                    // it.
                    if (temp.getPaoMaDengs() != null) {
                        mPaoMaDengList.clear();
                        mPaoMaDengList.addAll(temp.getPaoMaDengs());
                        if (mPaoMaDengList.size() > 0) {
                            // Treats a header count of 0 as meaning this header is gone, since it
                            // is the only header added here.
                            if (listViewRecommend.getHeaderViewsCount() == 0) {
                                listViewRecommend.addHeaderView(headerRecommend);
                            }
                            updatePaoMaDeng();
                        } else {
                            // Removal is wrapped so a failure while detaching the header cannot
                            // abort the rest of the response handling.
                            try {
                                listViewRecommend.removeHeaderView(headerRecommend);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Page 0 replaces the channel list; later pages append to it.
                    if (pageIndex == 0) {
                        mBooksRecommend.clear();
                    }
                    // 重新整理每个频道的书籍
                    for (ModelRecommendChannel channel : result) {
                        // Every channel's books are reordered before being shown.
                        BusinessUtil.resortBooks(channel);
                    }
                    mBooksRecommend.addAll(result);
                    bookListAdapterRecommend.notifyDataSetChanged();
                    isRecommendRequesting = false;
                    listViewRecommend.setEmptyViewNone();
                    // Three or more channels means more may follow: pageIndex advances and the
                    // footer stays. E.g. 5 channels on page 0 set pageIndex to 1; 2 channels end
                    // paging.
                    if (result.size() >= 3) {
                        pageIndex++;
                        listViewRecommend.addFooterLoadMore();
                    } else {
                        listViewRecommend.removeFooterLoadMore();
                    }
                }
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object target) {

                // On failure pageIndex is unchanged, so the refresh action asks for the same page
                // again.
                if (mHttpGetHomeRecommendNovelList != target) {
                    return;
                }
                listViewRecommend.setEmptyViewRefresh();
                listViewRecommend.showRefresh();
                isRecommendRequesting = false;
            }

            @Override
            public void responseException(Exception e, Object target) {
                // Handled like a failure: refresh view shown and the request flag cleared.
                if (mHttpGetHomeRecommendNovelList != target) {
                    return;
                }
                listViewRecommend.setEmptyViewRefresh();
                listViewRecommend.showRefresh();
                isRecommendRequesting = false;
            }

            // The two-argument overload does the work; this one is left empty.
            @Override
            public void responseSuccess(List<ModelRecommendChannel> result) {
            }
        });
    }

}
