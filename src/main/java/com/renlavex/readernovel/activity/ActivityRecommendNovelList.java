/*
 * Shows a paged list of novels for one channel, either recommended titles or newly added ones, and
 * a randomly chosen bottom banner ad. The ActivityFrame hooks read the intent, bind views, attach
 * listeners and adapter, and initOver sends the first page request. Each success appends to the
 * shared book list and advances the page index. The male/female buttons swap the channel for its
 * paired counterpart and reload from page zero. initValues must fill the channel map before
 * setValuesForViews reads it, and the views must be bound before listeners and adapter are
 * attached.
 */
package com.renlavex.readernovel.activity;

import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.renlavex.readernovel.adapter.AdapterBookList;
import com.renlavex.readernovel.asynctask.HttpGetNewNovelList;
import com.renlavex.readernovel.asynctask.HttpGetNovelListByChannelId;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.manager.NetworkManager;
import com.renlavex.wxreader.manager.OnlineConfigManager;
import com.renlavex.wxreader.util.GdtUtil;
import com.renlavex.wxreader.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * 推荐小说列表
 *
 */
public class ActivityRecommendNovelList extends ActivityFrame {
    /**
     * Intent extra keys the caller uses to pass the title, the channel id and whether to show new
     * books instead of recommendations.
     */
    public final static String CHANNEL_NAME = "channelName";
    public final static String CHANNEL_ID = "channelId";
    public final static String NEW_BOOK = "newBook";

    protected LoadMoreListView listViewRecommend;
    private String mChannelId;

    /**
     * Backing list shared with the adapter; success callbacks append a page to it and
     * changeLikeFemale clears it, each followed by notifyDataSetChanged.
     */
    private List<ModelBook> mBooksRecommend;
    private AdapterBookList bookListAdapterRecommend;

    /**
     * Shared by both request methods so that only one page request, of either kind, is in flight
     * at a time; every callback path of the current request resets it, and a channel switch clears it.
     */
    private boolean isRecommendRequesting = false;
    /**
     * Zero-based page number sent with each request; it only advances on success, so a failed page
     * is asked for again on the next load.
     */
    private int pageIndexRecommend;
    /**
     * Advanced on each channel switch; callbacks of requests sent for an earlier channel are ignored.
     */
    private int requestGeneration;
    private String mChannelName;
    private Button btnMale, btnFemale;
    /**
     * Two-way map from a channel id to its paired channel id; a channel missing from it has no
     * gender switch.
     */
    private HashMap<String, String> mChannelIds;
    /**
     * When true, pages come from the new-novel endpoint and the adapter is put in new-books mode.
     */
    private boolean newBooks;//发现新书

    private NativeExpressAD nativeExpressAD;
    private NativeExpressADView nativeExpressADView;
    private LinearLayout llBannerAd;
    private TTNativeExpressAd ttAd;//广告对象

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.wx_activity_recommend_novel_list);
    }

    @Override
    protected void initValues() {
        mChannelName = getIntent().getStringExtra(CHANNEL_NAME);
        mChannelId = getIntent().getStringExtra(CHANNEL_ID);
        newBooks = getIntent().getBooleanExtra(NEW_BOOK, false);
        mBooksRecommend = new ArrayList<>();
        // The adapter holds this same list instance, so later additions and clears show up once
        // the adapter is notified.
        bookListAdapterRecommend = new AdapterBookList(mBooksRecommend, mActivityFrame);
        bookListAdapterRecommend.setNewBooks(newBooks);
        mChannelIds = new HashMap<>();
        initChannelIds();
    }

    @Override
    protected void initViews() {
        btnFemale = (Button) findViewById(R.id.btnFemale);
        btnMale = (Button) findViewById(R.id.btnMale);
        llBannerAd = (LinearLayout) findViewById(R.id.llAd);
        listViewRecommend = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText(mChannelName);
        // Channels with no counterpart hide both gender buttons, so their click handlers, and with
        // them likeFemale, are never reached for such a channel.
        if (mChannelIds.get(mChannelId) == null) {
            btnFemale.setVisibility(View.GONE);
            btnMale.setVisibility(View.GONE);
        } else {
            setLikeFemale();
        }
    }

    @Override
    protected void setListeners() {
        listViewRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the last book, such as a footer row, are ignored, so get never
                // goes out of range.
                if (position >= mBooksRecommend.size()) return;
                ModelBook book = mBooksRecommend.get(position);
                Intent intent = new Intent(mActivityFrame, ActivityBookDetail.class);
                intent.putExtra(ActivityBookDetail.BOOK, book);
                startActivity(intent);
            }
        });
        listViewRecommend.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void doLoadData() {
                // Scrolling to the end loads the next page from the same endpoint used for the
                // first page.
                if (newBooks) {
                    requestNewBooks();
                } else {
                    requestRecommendBooks();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });
        btnMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the already selected side does nothing; only a switch from female to
                // male reaches changeLikeFemale.
                if (!likeFemale()) return;
                changeLikeFemale();
            }
        });

        btnFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (likeFemale()) return;
                changeLikeFemale();
            }
        });
    }

    @Override
    protected void setAdapters() {
        listViewRecommend.setAdapter(bookListAdapterRecommend);
    }

    @Override
    protected void initOver() {
        // Sends the first page request (page 0) and starts the ad choice; both run in the
        // background.
        if (newBooks) {
            requestNewBooks();
        } else {
            requestRecommendBooks();
        }
        loadBottomAd();
    }

    private void requestRecommendBooks() {
        // Drops the call while any page request is in flight, which keeps repeated load-more
        // triggers from fetching the same page twice.
        if (isRecommendRequesting) return;
        isRecommendRequesting = true;
        listViewRecommend.setEmptyViewPbLoading();
        final int generation = requestGeneration;
        // Asks for 20 books of mChannelId at the current page; the two empty strings and -1 are
        // passed as they are.
        HttpGetNovelListByChannelId.runTask("", "", pageIndexRecommend, 20, mChannelId, -1, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>>() {
            @Override
            public void responseSuccess(List<ModelBook> result, HttpRequestBaseTask<List<ModelBook>> task) {
                if (generation != requestGeneration) return;
                listViewRecommend.setVisibility(View.VISIBLE);
                // A full page of 20 suggests more may exist, so the load-more footer stays; a
                // shorter page, including an empty one, is treated as the last and the footer is
                // removed.
                if (result.size() >= 20) {
                    listViewRecommend.addFooterLoadMore();
                } else {
                    listViewRecommend.removeFooterLoadMore();
                }
                mBooksRecommend.addAll(result);
                bookListAdapterRecommend.notifyDataSetChanged();
                pageIndexRecommend++;
                // Switches the empty view from its loading state, so an empty first page shows the
                // empty state instead of the spinner.
                listViewRecommend.setEmptyViewEmpty();
                isRecommendRequesting = false;
            }

            @Override
            public void responseSuccess(List<ModelBook> result) {

            }

            @Override
            public void responseFailed(ModelHttpFailed httpFailed, Object result) {
                if (generation != requestGeneration) return;
                // On failure the list offers a refresh; the page index is unchanged, so retrying
                // asks for the same page.
                listViewRecommend.setEmptyViewRefresh();
                listViewRecommend.showRefresh();
                isRecommendRequesting = false;
            }

            @Override
            public void responseException(Exception e, Object result) {
                if (generation != requestGeneration) return;
                listViewRecommend.setEmptyViewRefresh();
                listViewRecommend.showRefresh();
                isRecommendRequesting = false;
            }
        });
    }

    private void requestNewBooks() {
        if (isRecommendRequesting) return;
        isRecommendRequesting = true;
        listViewRecommend.setEmptyViewPbLoading();
        final int generation = requestGeneration;
        // Same paging and footer rules as requestRecommendBooks, but the request goes to the
        // new-novel list for the channel.
        HttpGetNewNovelList.runTask(pageIndexRecommend, 20, mChannelId, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>>() {
            @Override
            public void responseSuccess(List<ModelBook> result, HttpRequestBaseTask<List<ModelBook>> task) {
                if (generation != requestGeneration) return;
                listViewRecommend.setVisibility(View.VISIBLE);
                if (result.size() >= 20) {
                    listViewRecommend.addFooterLoadMore();
                } else {
                    listViewRecommend.removeFooterLoadMore();
                }
                mBooksRecommend.addAll(result);
                bookListAdapterRecommend.notifyDataSetChanged();
                pageIndexRecommend++;
                listViewRecommend.setEmptyViewEmpty();
                isRecommendRequesting = false;
            }

            @Override
            public void responseSuccess(List<ModelBook> result) {

            }

            @Override
            public void responseFailed(ModelHttpFailed httpFailed, Object result) {
                if (generation != requestGeneration) return;
                listViewRecommend.setEmptyViewRefresh();
                listViewRecommend.showRefresh();
                isRecommendRequesting = false;
            }

            @Override
            public void responseException(Exception e, Object result) {
                if (generation != requestGeneration) return;
                listViewRecommend.setEmptyViewRefresh();
                listViewRecommend.showRefresh();
                isRecommendRequesting = false;
            }
        });
    }

    public String getChannelId() {
        return mChannelId;
    }

    /**
     * Each pair is entered in both directions, so one lookup toggles between the two ids: "12"
     * maps to "8" and "8" back to "12".
     */
    private void initChannelIds() {
        mChannelIds.put("12", "8");
        mChannelIds.put("13", "9");
        mChannelIds.put("20", "19");
        mChannelIds.put("1007", "2007");
        mChannelIds.put("1202", "2202");

        mChannelIds.put("8", "12");
        mChannelIds.put("9", "13");
        mChannelIds.put("19", "20");
        mChannelIds.put("2007", "1007");
        mChannelIds.put("2202", "1202");
    }

    /**
     * The selected side is drawn at 16sp and the other at 14sp; for channel "9" likeFemale is
     * true, so the female button gets 16sp.
     */
    private void setLikeFemale() {
        if (likeFemale()) {
            btnMale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            btnFemale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } else {
            btnMale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            btnFemale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
    }

    private void changeLikeFemale() {
        // Replaces the channel with its pair; from "12" this gives "8", which likeFemale then
        // reports as true.
        mChannelId = mChannelIds.get(mChannelId);
        setLikeFemale();
        // Stores the new preference through BusinessUtil after the channel has been swapped, so it
        // saves the side just chosen.
        BusinessUtil.setLikeFemale(likeFemale());
        // Resets paging so the new channel starts at its first page; the old books are then
        // cleared and the list redrawn while the request runs.
        requestGeneration++;
        isRecommendRequesting = false;
        pageIndexRecommend = 0;
        if (newBooks) {
            requestNewBooks();
        } else {
            requestRecommendBooks();
        }
        mBooksRecommend.clear();
        bookListAdapterRecommend.notifyDataSetChanged();
    }

    private boolean likeFemale() {
        // True only for the ids 8, 9, 19, 2007 and 2202, which are the second members of the pairs
        // in initChannelIds.
        if (mChannelId.equals("8") || mChannelId.equals("9") || mChannelId.equals("19") || mChannelId.equals("2007") || mChannelId.equals("2202")) {
            return true;
        } else {
            return false;
        }
    }

    private void loadBottomAd() {
        // The ad is skipped during app audit, without a network, unless GlobalManager reports
        // isExpired, or when GdtUtil.isPardon is true.
        if (GlobalManager.getInstance().isAppAudit()) return;
        if (!NetworkManager.checkNetworkAvailable(mActivityFrame)) return;
        if (!GlobalManager.getInstance().isExpired()) return;
        if (GdtUtil.isPardon()) return;
        String flowGdt = OnlineConfigManager.getConfigParams(mActivityFrame, "flowGdt");
        String flowTt = OnlineConfigManager.getConfigParams(mActivityFrame, "flowTt");
        // Both weights default to 1 when the config value is missing or not a number, since
        // Integer.valueOf then throws and the catch keeps the default.
        int flowGdtInt = 1;
        int flowTtInt = 1;
        try {
            flowGdtInt = Integer.valueOf(flowGdt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            flowTtInt = Integer.valueOf(flowTt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.writeLog("GdtUtil", "flowGdtInt=" + flowGdtInt);
        LogUtil.writeLog("GdtUtil", "flowTtInt=" + flowTtInt);
        // A total weight of zero means no ad; the return also keeps nextInt from being called with
        // zero, which would throw.
        int sum = flowGdtInt + flowTtInt;
        if (sum == 0) return;
        Random random = new Random();
        int randomNum = random.nextInt(sum);//左闭右开
        // Weighted pick: with flowTt 3 and flowGdt 1 the sum is 4, randomNum is 0 to 3, and 0 to 2
        // (three chances in four) choose the TT ad, while 3 chooses GDT.
        if (randomNum < flowTtInt) {
            loadTtBottomAd();
        } else {
            loadGdtBottomAd();
        }
    }

    private void loadGdtBottomAd() {
        MyApp.mInstance.initGDT(true);
        // The loader is built only once per activity; later calls after GDT init do nothing.
        if (nativeExpressAD != null) return;
        // The full-width and auto-height sizes make the ad span the
        // container.
        nativeExpressAD = new NativeExpressAD(this, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), "YOUR_GDT_POS_ID", new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(AdError adError) {
                LogUtil.writeLog("GdtUtil", "gdt onNoAD");
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> adViews) {
                if (adViews != null && adViews.size() > 0) {
                    LogUtil.writeLog("GdtUtil", "gdt onADLoaded " + adViews.size());
                    // Any earlier ad view is destroyed before the new one replaces it in the
                    // field, so only the newest view is kept for onDestroy.
                    if (nativeExpressADView != null) {
                        nativeExpressADView.destroy();
                    }
                    nativeExpressADView = adViews.get(0);
                    // Renders the first returned view and shows the banner container; loadAD(1)
                    // below asks for a single ad.
                    nativeExpressADView.render();
                    llBannerAd.addView(nativeExpressADView);
                    llBannerAd.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRenderSuccess(NativeExpressADView adView) {
                LogUtil.writeLog("GdtUtil", "gdt onRenderSuccess");
            }

            @Override
            public void onRenderFail(NativeExpressADView adView) {
                LogUtil.writeLog("GdtUtil", "gdt onRenderFail");
            }

            @Override
            public void onADExposure(NativeExpressADView adView) {
                LogUtil.writeLog("GdtUtil", "gdt onADExposure");
            }

            @Override
            public void onADClosed(NativeExpressADView adView) {
                LogUtil.writeLog("GdtUtil", "gdt onADClosed");
            }

            @Override
            public void onADClicked(NativeExpressADView adView) {
                LogUtil.writeLog("GdtUtil", "gdt onADClicked");
            }

            @Override
            public void onADLeftApplication(NativeExpressADView adView) {
                LogUtil.writeLog("GdtUtil", "gdt onADLeftApplication");
            }
        });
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

            // The rendered TT view replaces whatever the container held and makes it visible.
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                llBannerAd.removeAllViews();
                llBannerAd.addView(view);
                llBannerAd.setVisibility(View.VISIBLE);
            }
        });
        ttAd.setDislikeCallback(mActivityFrame, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {
            }

            // Choosing a dislike reason empties and hides the banner container.
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                llBannerAd.removeAllViews();
                llBannerAd.setVisibility(View.GONE);
            }

            @Override
            public void onCancel() {

            }
        });
        // Only ads whose interaction type is download get a download listener; other ads stop
        // after the dislike callback is set.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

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
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ad views held by this activity; the GDT view field is also cleared so it is
        // not destroyed twice.
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
            nativeExpressADView = null;
        }
        if (ttAd != null) {
            ttAd.destroy();
        }
    }
}
