/*
 * Lists saved search keywords, reopens a search for the one tapped and may show a bottom banner
 * ad. The history is reloaded from SearchHistoryDao on every onResume, so keywords saved elsewhere
 * appear when the user returns. After setup, initOver calls loadBottomAd. That method checks
 * several global and network gates, then picks one of two ad networks using weights read from
 * online config. The chosen network's view is placed in llBannerAd, and onDestroy releases
 * whichever ad objects exist.
 */
package com.renlavex.readernovel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.renlavex.readernovel.adapter.AdapterSearchHistoryList;
import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.readernovel.db.SearchHistoryDao;
import com.renlavex.readernovel.model.ModelSearchHistory;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.manager.NetworkManager;
import com.renlavex.wxreader.manager.OnlineConfigManager;
import com.renlavex.wxreader.util.GdtUtil;
import com.renlavex.wxreader.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ActivitySearchHistory extends ActivityFrame {
    private AdapterSearchHistoryList adapterHistory;
    private LoadMoreListView listViewHistory;
    private LinearLayout llBannerAd;
    /**
     * Shared with adapterHistory and only refilled in place, so notifyDataSetChanged is enough to
     * refresh the list.
     */
    private List<ModelSearchHistory> mHistoryArray;
    /**
     * Kept so that the GDT loader is built and asked for an ad at most once per activity.
     */
    private NativeExpressAD nativeExpressAD;
    /**
     * The GDT ad view currently shown; it is destroyed when replaced and in onDestroy.
     */
    private NativeExpressADView nativeExpressADView;
    private TTNativeExpressAd ttAd;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.wx_activity_search_history);
    }

    @Override
    protected void initValues() {
        this.mHistoryArray = new ArrayList();
        this.adapterHistory = new AdapterSearchHistoryList(this.mHistoryArray, this.mActivityFrame);
    }

    @Override
    protected void initViews() {
        this.llBannerAd = findViewById(R.id.llAd);
        this.listViewHistory = findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        this.tvTitle.setText("搜索历史");
        this.listViewHistory.getTvEmpty().setText("没有搜索历史");
        this.listViewHistory.setEmptyViewEmpty();
    }

    @Override
    protected void setListeners() {
        this.listViewHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Ignores clicks on rows beyond the history entries.
                if (position >= ActivitySearchHistory.this.mHistoryArray.size()) {
                    return;
                }
                ActivitySearchHistory.this.startSearch(((ModelSearchHistory) ActivitySearchHistory.this.mHistoryArray.get(position)).getKeyword());
            }
        });
    }

    @Override
    protected void setAdapters() {
        this.listViewHistory.setAdapter(this.adapterHistory);
    }

    @Override
    protected void initOver() {
        loadBottomAd();
    }

    private void startSearch(String keyword) {
        // Opens a new result screen on each tap and passes the keyword under "keyword"; this
        // screen stays in the back stack.
        Intent intent = new Intent(this.mActivityFrame, ActivitySearchResult.class);
        intent.putExtra("keyword", keyword);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here rather than in initValues keeps the list current after returning from a
        // search.
        this.mHistoryArray.clear();
        this.mHistoryArray.addAll(SearchHistoryDao.getInstance().getSearchHistory());
        this.adapterHistory.notifyDataSetChanged();
    }

    private void loadBottomAd() {
        // An ad loads only when all four checks pass: the app is not in audit mode, a network is
        // available, GlobalManager reports expired, and GdtUtil.isPardon() is false.
        if (!GlobalManager.getInstance().isAppAudit() && NetworkManager.checkNetworkAvailable(this.mActivityFrame) && GlobalManager.getInstance().isExpired() && !GdtUtil.isPardon()) {
            String strFlowGdt = OnlineConfigManager.getConfigParams(this.mActivityFrame, "flowGdt");
            String strFlowTt = OnlineConfigManager.getConfigParams(this.mActivityFrame, "flowTt");
            int flowGdtInt;
            // A missing or unparsable share falls back to 1 for either network, which gives an
            // even split when both fail.
            int flowTtInt = 1;
            try {
                flowGdtInt = Integer.valueOf(strFlowGdt).intValue();
            } catch (Exception e) {
                e.printStackTrace();
                flowGdtInt = 1;
            }
            try {
                flowTtInt = Integer.valueOf(strFlowTt).intValue();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            LogUtil.writeLog("GdtUtil", "flowGdtInt=" + flowGdtInt);
            LogUtil.writeLog("GdtUtil", "flowTtInt=" + flowTtInt);
            int total = flowGdtInt + flowTtInt;
            // Both shares at 0 disable the ad; otherwise TT wins with probability flowTt/total.
            // Example: flowGdt 3 and flowTt 1 give total 4, and nextInt(4) yields 0 to 3, so only
            // 0 selects TT (one in four) and 1 to 3 select GDT.
            if (total != 0) {
                // Pick the ad network randomly, weighted by the configured flow shares
                if (new Random().nextInt(total) < flowTtInt) {
                    loadTtBottomAd();
                } else {
                    loadGdtBottomAd();
                }
            }
        }
    }

    private void loadGdtBottomAd() {
        // Initialises the GDT SDK through the application before the loader is built.
        MyApp.mInstance.initGDT(true);
        if (this.nativeExpressAD == null) {
            this.nativeExpressAD = new NativeExpressAD(this, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), "GDT_NATIVE_POS_ID", new NativeExpressAD.NativeExpressADListener() {
                public void onADLoaded(List<NativeExpressADView> list) {
                    if (list != null && list.size() > 0) {
                        LogUtil.writeLog("GdtUtil", "gdt onADLoaded " + list.size());
                        // Destroys any earlier ad view before taking the first delivered one. It
                        // then renders that view into llBannerAd and makes the container visible;
                        // further views in the list are ignored.
                        if (ActivitySearchHistory.this.nativeExpressADView != null) {
                            ActivitySearchHistory.this.nativeExpressADView.destroy();
                        }
                        ActivitySearchHistory.this.nativeExpressADView = list.get(0);
                        ActivitySearchHistory.this.nativeExpressADView.render();
                        ActivitySearchHistory.this.llBannerAd.addView(ActivitySearchHistory.this.nativeExpressADView);
                        ActivitySearchHistory.this.llBannerAd.setVisibility(View.VISIBLE);
                    }
                }

                public void onRenderFail(NativeExpressADView nativeExpressADView) {
                    LogUtil.writeLog("GdtUtil", "gdt onRenderFail");
                }

                public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                    LogUtil.writeLog("GdtUtil", "gdt onRenderSuccess");
                }

                public void onADExposure(NativeExpressADView nativeExpressADView) {
                    LogUtil.writeLog("GdtUtil", "gdt onADExposure");
                }

                public void onADClicked(NativeExpressADView nativeExpressADView) {
                    LogUtil.writeLog("GdtUtil", "gdt onADClicked");
                }

                public void onADClosed(NativeExpressADView nativeExpressADView) {
                    LogUtil.writeLog("GdtUtil", "gdt onADClosed");
                }

                public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                    LogUtil.writeLog("GdtUtil", "gdt onADLeftApplication");
                }

                public void onNoAD(AdError adError) {
                    LogUtil.writeLog("GdtUtil", "gdt onNoAD");
                }
            });
            // Requests a single ad; the result arrives later through onADLoaded or onNoAD, and
            // both only log.
            this.nativeExpressAD.loadAD(1);
        }
    }

    private void loadTtBottomAd() {
    }

    /**
     * Sets callbacks on a TT express ad. A successful render replaces llBannerAd's contents with
     * the ad view, and choosing a dislike option removes the view and hides the container. Click,
     * show and render-failure events do nothing.
     */
    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            public void onAdClicked(View view, int type) {
            }

            public void onAdShow(View view, int type) {
            }

            public void onRenderFail(View view, String msg, int code) {
            }

            public void onRenderSuccess(View view, float width, float height) {
                ActivitySearchHistory.this.llBannerAd.removeAllViews();
                ActivitySearchHistory.this.llBannerAd.addView(view);
                ActivitySearchHistory.this.llBannerAd.setVisibility(View.VISIBLE);
            }
        });
        this.ttAd.setDislikeCallback(this.mActivityFrame, new TTAdDislike.DislikeInteractionCallback() {
            public void onCancel() {
            }

            public void onSelected(int position, String value, boolean enforce) {
                ActivitySearchHistory.this.llBannerAd.removeAllViews();
                ActivitySearchHistory.this.llBannerAd.setVisibility(View.GONE);
            }

            public void onShow() {
            }
        });
        // Only ads whose interaction type is 4 get a download listener, and all its callbacks are
        // empty.
        if (ad.getInteractionType() == 4) {
            ad.setDownloadListener(new TTAppDownloadListener() {
                public void onDownloadActive(long l, long l1, String s, String s1) {
                }

                public void onDownloadFailed(long l, long l1, String s, String s1) {
                }

                public void onDownloadFinished(long l, String s, String s1) {
                }

                public void onDownloadPaused(long l, long l1, String s, String s1) {
                }

                public void onIdle() {
                }

                public void onInstalled(String s, String s1) {
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the GDT view and the TT ad after the superclass teardown. The view reference is
        // nulled afterwards.
        super.onDestroy();
        if (this.nativeExpressADView != null) {
            this.nativeExpressADView.destroy();
            this.nativeExpressADView = null;
        }
        if (this.ttAd != null) {
            this.ttAd.destroy();
        }
    }
}
