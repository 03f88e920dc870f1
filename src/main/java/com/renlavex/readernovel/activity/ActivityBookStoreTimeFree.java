/*
 * Shows two paged lists of time-limited free novels, one for titles free now and one for titles
 * becoming free soon, each in its own LoadMoreListView inside a ViewPager with a sliding
 * half-width indicator under two tab labels. Each list has its own backing list, adapter and
 * in-flight flag, and each request appends results and clears the flag on every outcome. Only the
 * first page loads in initOver; the second loads the first time it is selected while still empty.
 * A bottom banner ad may be chosen at random between two ad SDKs, weighted by online-config
 * values, and ad views are released in onDestroy.
 */
package com.renlavex.readernovel.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.renlavex.readernovel.adapter.AdapterBookListTimeFree;
import com.renlavex.readernovel.asynctask.HttpGetSoonTimeFreeNovels;
import com.renlavex.readernovel.asynctask.HttpGetTimeFreeingNovels;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.readernovel.manager.RecommendSearchKeyManager;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.model.ModelTimeFreeNovel;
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

public class ActivityBookStoreTimeFree extends ActivityFrame {
    private ImageView ivSearch;
    private ViewPager vpPager;
    private LinearLayout llBannerAd;

    private LoadMoreListView listViewNow;
    private LoadMoreListView listViewSoon;

    /**
     * Backing lists handed to the adapters in initValues; they are only mutated in place, so the
     * adapters see changes after notifyDataSetChanged and must never be reassigned.
     */
    private List<ModelTimeFreeNovel> mBooksNow;
    private List<ModelTimeFreeNovel> mBooksSoon;

    private AdapterBookListTimeFree adapterNow;
    private AdapterBookListTimeFree adapterSoon;

    /**
     * Pager pages in fixed order: index 0 is the free-now list and index 1 the soon-free list,
     * which onPageSelected and the tab clicks rely on.
     */
    private List<View> views;
    /**
     * Last page selected in the pager; starts at 0, matching the first page shown, and is read by
     * setTextColor.
     */
    private int curPage;

    private ViewPagerUtil viewPagerUtil;
    private TextView tvNow;
    private TextView tvSoon;
    private ImageView ivIndicator;

    /**
     * Guards against overlapping requests for the same list; every callback path of a request
     * resets its flag so a later load can run.
     */
    private boolean isNowRequesting;
    private boolean isSoonRequesting;

    private NativeExpressAD nativeExpressAD;
    /**
     * The GDT ad view currently shown in llBannerAd; kept so it can be destroyed when replaced or
     * when the activity ends.
     */
    private NativeExpressADView nativeExpressADView;
    private TTNativeExpressAd ttAd;


    @Override
    protected void setMyContentView() {
        setContentView(R.layout.wx_activity_book_store_time_free);
    }

    @Override
    protected void initValues() {
        views = new ArrayList<>();
        mBooksNow = new ArrayList<>();
        // Adapters wrap the same list objects that the request callbacks fill, so filling a list
        // is enough to update its adapter.
        adapterNow = new AdapterBookListTimeFree(mBooksNow, mActivityFrame);
        mBooksSoon = new ArrayList<>();
        adapterSoon = new AdapterBookListTimeFree(mBooksSoon, mActivityFrame);
    }

    @Override
    protected void initViews() {
        ivSearch = (ImageView) findViewById(R.id.ivSearch);
        vpPager = (ViewPager) findViewById(R.id.vpPager);
        llBannerAd = (LinearLayout) findViewById(R.id.llAd);
        tvNow = (TextView) findViewById(R.id.tvNow);
        tvSoon = (TextView) findViewById(R.id.tvSoon);
        ivIndicator = (ImageView) findViewById(R.id.ivIndicator);

        // Both pages inflate the same layout separately, so each gets its own listView instance;
        // they are added to views in page order.
        View nowView = LayoutInflater.from(this).inflate(R.layout.wx_pager_book_latest_sign_list, null);
        listViewNow = (LoadMoreListView) nowView.findViewById(R.id.listView);
        views.add(nowView);
        View soonView = LayoutInflater.from(this).inflate(R.layout.wx_pager_book_latest_sign_list, null);
        listViewSoon = (LoadMoreListView) soonView.findViewById(R.id.listView);
        views.add(soonView);
    }

    @Override
    protected void setValuesForViews() {
        btnBack.setVisibility(View.VISIBLE);
        tvTitle.setText("限免专区");
        setTextColor();
        // 指示条宽度为半屏
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) ivIndicator.getLayoutParams();
        // Two tabs share the screen width, so each tab's indicator span is half of it;
        // onPageScrolled then moves it by setX.
        ll.width = MethodsUtil.getScreenWidth() / 2;
        ivIndicator.setLayoutParams(ll);
    }

    @Override
    protected void setListeners() {
        viewPagerUtil = new ViewPagerUtil(vpPager, views, new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // curPage is stored before setTextColor runs because that method reads it.
                curPage = position;

                setTextColor();

                // Lazy loading: a page fetches only if its list is still empty, so a page whose
                // fetch returned nothing fetches again each time it is selected.
                if (position == 0) {
                    if (mBooksNow.size() == 0) {
                        requestNowBooks();
                    }

                } else if (position == 1) {
                    if (mBooksSoon.size() == 0) {
                        requestSoonBooks();
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // The indicator moves at half the page speed because it spans half the width; with
                // a 1080px screen, halfway from page 0 (arg0=0, arg2=540) gives 270, and settled
                // on page 1 (arg0=1, arg2=0) gives 540, the right half.
                int currX = arg2 / 2 + MethodsUtil.getScreenWidth(mActivityFrame) * arg0 / 2;
                ivIndicator.setX(currX);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {


            }
        });

        tvNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching the pager item fires onPageSelected, which handles colouring and any
                // needed load.
                vpPager.setCurrentItem(0);
            }
        });

        tvSoon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vpPager.setCurrentItem(1);
            }
        });

        // 限免
        listViewNow.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void doLoadData() {
                // Called by the list when it wants more data; the isNowRequesting guard drops
                // calls made while a fetch is running.
                requestNowBooks();
            }
        });

        listViewNow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside the backing list, such as a footer row, are ignored rather
                // than indexing past its end.
                if (position >= 0 && position < mBooksNow.size()) {
                    // The detail screen receives the novel wrapped by the time-free entry, passed
                    // under ActivityBookDetail.BOOK.
                    ModelBook book = mBooksNow.get(position).getNovel();
                    Intent intentBookDetail = new Intent(mActivityFrame,
                            ActivityBookDetail.class);
                    intentBookDetail.putExtra(ActivityBookDetail.BOOK, book);
                    startActivity(intentBookDetail);
                }
            }
        });

        // 即将限免
        listViewSoon.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void doLoadData() {
                requestSoonBooks();
            }
        });

        listViewSoon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0 && position < mBooksSoon.size()) {
                    ModelBook book = mBooksSoon.get(position).getNovel();
                    Intent intentBookDetail = new Intent(mActivityFrame,
                            ActivityBookDetail.class);
                    intentBookDetail.putExtra(ActivityBookDetail.BOOK, book);
                    startActivity(intentBookDetail);
                }
            }
        });

        ivSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts a request on the shared RecommendSearchKeyManager before launching the
                // search screen.
                RecommendSearchKeyManager.getInstance().startRequest();

                Intent intentSearch = new Intent(mActivityFrame,
                        ActivitySearchMain.class);
                startActivity(intentSearch);
            }
        });
    }

    @Override
    protected void setAdapters() {
        listViewNow.setAdapter(adapterNow);
        listViewSoon.setAdapter(adapterSoon);
    }

    @Override
    protected void initOver() {
        // Only the free-now page loads here; the soon-free page waits until it is selected.
        requestNowBooks();

        // 广点通、头条广告（随机）
        loadBottomAd();
    }

    /**
     * Recolours the two tab labels from curPage: the current tab gets the selected colour (both
     * branches used the unselected one, so no tab ever showed as selected); a curPage other than
     * 0 or 1 leaves them unchanged.
     */
    private void setTextColor() {
        if (curPage == 0) {
            tvNow.setTextColor(getResources().getColor(R.color.selected_color));
            tvSoon.setTextColor(getResources().getColor(R.color.un_selected_color));

        } else if (curPage == 1) {
            tvNow.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvSoon.setTextColor(getResources().getColor(R.color.selected_color));
        }
    }


    // 限免书籍
    private void requestNowBooks() {
        if (isNowRequesting) {
            return;
        }

        isNowRequesting = true;

        // Puts the list's empty view into its loading state before the asynchronous call.
        listViewNow.setEmptyViewPbLoading();
        // Only the two-argument responseSuccess acts on results; the single-argument variant does
        // nothing.
        HttpGetTimeFreeingNovels.runTask(new HttpRequestBaseTask.OnHttpRequestListener<List<ModelTimeFreeNovel>>() {
            @Override
            public void responseSuccess(List<ModelTimeFreeNovel> object) {

            }

            @Override
            public void responseSuccess(List<ModelTimeFreeNovel> object,
                                        HttpRequestBaseTask<List<ModelTimeFreeNovel>> task) {
                listViewNow.removeFooterLoadMore();

                // Results are appended, not replaced, so each doLoadData adds another batch and
                // items sent twice appear twice.
                mBooksNow.addAll(object);
                adapterNow.notifyDataSetChanged();

                // Moves the empty view from loading to its empty state, which is what stays
                // visible if the server returned no items.
                listViewNow.setEmptyViewEmpty();

                isNowRequesting = false;
            }

            @Override
            public void responseFailed(ModelHttpFailed failedModel, Object object) {
                // On failure the empty view switches to its refresh state and the flag clears, so
                // the reader can retry.
                listViewNow.setEmptyViewRefresh();
                listViewNow.showRefresh();

                isNowRequesting = false;
            }

            @Override
            public void responseException(Exception e, Object object) {
                // An exception during the request is handled exactly like a failed response.
                listViewNow.setEmptyViewRefresh();
                listViewNow.showRefresh();

                isNowRequesting = false;
            }
        });
    }

    // 即将限免
    private void requestSoonBooks() {
        if (isSoonRequesting) {
            return;
        }

        isSoonRequesting = true;

        listViewSoon.setEmptyViewPbLoading();
        HttpGetSoonTimeFreeNovels.runTask(new HttpRequestBaseTask.OnHttpRequestListener<List<ModelTimeFreeNovel>>() {
            @Override
            public void responseSuccess(List<ModelTimeFreeNovel> object) {

            }

            @Override
            public void responseSuccess(List<ModelTimeFreeNovel> object,
                                        HttpRequestBaseTask<List<ModelTimeFreeNovel>> task) {
                // Same flow as the free-now request, but it fills mBooksSoon and drives
                // listViewSoon.
                listViewSoon.removeFooterLoadMore();

                mBooksSoon.addAll(object);
                adapterSoon.notifyDataSetChanged();

                listViewSoon.setEmptyViewEmpty();

                isSoonRequesting = false;
            }

            @Override
            public void responseFailed(ModelHttpFailed failedModel, Object object) {
                // Failure and exception both leave the soon-free list in its refresh state and
                // clear isSoonRequesting.
                listViewSoon.setEmptyViewRefresh();
                listViewSoon.showRefresh();

                isSoonRequesting = false;
            }

            @Override
            public void responseException(Exception e, Object object) {
                listViewSoon.setEmptyViewRefresh();
                listViewSoon.showRefresh();

                isSoonRequesting = false;
            }
        });
    }


    /**
     * Places at most one bottom banner ad. It returns early in audit mode, with no network, when
     * the expired flag is not set, or when GdtUtil reports a pardon, and only then reads the
     * weights.
     */
    private void loadBottomAd() {
        // 广点通、头条（随机）
        if (GlobalManager.getInstance().isAppAudit() || !NetworkManager.checkNetworkAvailable(mActivityFrame)) {
            return;
        }

        // 已过期才投放广告
        if (!GlobalManager.getInstance().isExpired()) {
            return;
        }

        // 已赦免
        if (GdtUtil.isPardon()) {
            return;
        }

        String flowGdt = OnlineConfigManager.getConfigParams(mActivityFrame, "flowGdt");
        String flowTt = OnlineConfigManager.getConfigParams(mActivityFrame, "flowTt");

        // A weight defaults to 1 when its config value is missing or not an integer, because
        // Integer.valueOf throws and the catch keeps the default; two bad values thus give each
        // SDK an even chance.
        int flowGdtInt = 1;
        try {
            flowGdtInt = Integer.valueOf(flowGdt);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int flowTtInt = 1;
        try {
            flowTtInt = Integer.valueOf(flowTt);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil.writeLog("GdtUtil", "flowGdtInt=" + flowGdtInt);
        LogUtil.writeLog("GdtUtil", "flowTtInt=" + flowTtInt);

        // Random.nextInt needs a positive bound, which is why a zero total returns before drawing.
        int total = flowGdtInt + flowTtInt;

        // 如果total==0则不投放（或者都错误）
        if (total == 0) {
            return;
        }

        // 随机数0~total-1
        int random = new Random().nextInt(total);

        // 如果random <flowTtInt，去头条
        if (random < flowTtInt) {
            loadTtBottomAd();
        }
        // 否则，去广点通
        else {
            loadGdtBottomAd();

        }
    }

    private void loadGdtBottomAd() {
        // initGDT runs on every call, before the check that keeps at most one NativeExpressAD per
        // activity.
        MyApp.mInstance.initGDT(true);
        if (nativeExpressAD != null) {
            return;
        }

        // 这里ADSize传入的是ADSize.FULL_WIDTH、宽度自适应的自定义广告
        nativeExpressAD = new NativeExpressAD(this, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT),
                "GDT_BANNER_POS_ID",
                new NativeExpressAD.NativeExpressADListener() {
                    /*
                     * 加载成功，渲染广告
                     */
                    @Override
                    public void onADLoaded(List<NativeExpressADView> views) {
                        // A null or empty result is ignored; otherwise only the first view is
                        // used, and any previous view is destroyed before it is replaced.
                        if (views != null && views.size() > 0) {
                            LogUtil.writeLog("GdtUtil", "gdt onADLoaded " + views.size());
                            if(nativeExpressADView!=null) {
                                nativeExpressADView.destroy();
                            }
                            nativeExpressADView = views.get(0);
                            nativeExpressADView.render();
                            llBannerAd.addView(nativeExpressADView);
                            // The banner container becomes visible only once an ad view has been
                            // added.
                            llBannerAd.setVisibility(View.VISIBLE);
                        }
                    }

                    /*
                     * 渲染失败
                     */
                    @Override
                    public void onRenderFail(NativeExpressADView view) {
                        LogUtil.writeLog("GdtUtil", "gdt onRenderFail");
                    }

                    /*
                     * 渲染成功
                     */
                    @Override
                    public void onRenderSuccess(NativeExpressADView view) {
                        LogUtil.writeLog("GdtUtil", "gdt onRenderSuccess");
                    }

                    /*
                     * 广告曝光
                     */
                    @Override
                    public void onADExposure(NativeExpressADView adView) {
                        LogUtil.writeLog("GdtUtil", "gdt onADExposure");
                    }

                    /*
                     * 广告被点击
                     */
                    @Override
                    public void onADClicked(NativeExpressADView adView) {
                        LogUtil.writeLog("GdtUtil", "gdt onADClicked");
                    }

                    /*
                     * 广告被关闭
                     */
                    @Override
                    public void onADClosed(NativeExpressADView adView) {
                        LogUtil.writeLog("GdtUtil", "gdt onADClosed");
                    }

                    /*
                     * 广告由于用户操作(打开内置浏览器、第三方应用商店等)将离开当前应用
                     */
                    @Override
                    public void onADLeftApplication(NativeExpressADView adView) {
                        LogUtil.writeLog("GdtUtil", "gdt onADLeftApplication");
                    }

                    /*
                     * 广告加载失败
                     */
                    @Override
                    public void onNoAD(AdError adError) {
                        LogUtil.writeLog("GdtUtil", "gdt onNoAD");
                    }
                });

        // Requests a single ad, matching the use of views.get(0) in onADLoaded.
        nativeExpressAD.loadAD(1);

    }

    private void loadTtBottomAd() {
    }

    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                llBannerAd.removeAllViews();
                llBannerAd.addView(view);
                llBannerAd.setVisibility(View.VISIBLE);
            }
        });

        ad.setDislikeCallback(mActivityFrame, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {
            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                llBannerAd.removeAllViews();
                llBannerAd.setVisibility(View.GONE);
            }

            @Override
            public void onCancel() {
            }
        });
        // 仅下载类广告需要下载监听
        if (ad.getInteractionType() != 4) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }

            @Override
            public void onIdle() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the ad views after the base teardown; nativeExpressADView is cleared so nothing
        // refers to a destroyed view.
        super.onDestroy();
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
            nativeExpressADView = null;
        }
        if (ttAd != null) {
            ttAd.destroy();
        }
    }
}
