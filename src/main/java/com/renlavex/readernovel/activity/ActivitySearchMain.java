/*
 * Drives the search home screen: a list of keyword channels whose first entry is the local search
 * history, followed by hot searches, recommendations and tags that are appended once a network
 * request succeeds. A search starts from the keyboard's search action or the button and opens
 * ActivitySearchResult with the keyword. When the field is empty, the button searches the hint
 * text, which RecommendSearchKeyManager can replace at any time through onUpdate. A bottom banner
 * is loaded from one of two ad sources, picked at random with weights taken from online config.
 */
package com.renlavex.readernovel.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.renlavex.readernovel.adapter.AdapterSearchChannelList;
import com.renlavex.readernovel.asynctask.HttpGetHotSearchList;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.readernovel.db.SearchHistoryDao;
import com.renlavex.readernovel.manager.RecommendSearchKeyManager;
import com.renlavex.readernovel.model.ModelSearchChannel;
import com.renlavex.readernovel.model.ModelSearchHistory;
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
 * 搜索主页
 */
public class ActivitySearchMain extends ActivityFrame implements RecommendSearchKeyManager.OnSearchKeyListener {
    /**
     * Its hint holds either the recommended keyword or the prompt "输入关键字". The search button uses
     * that prompt text to tell the two apart.
     */
    private EditText etSearch;
    private Button btnSearch;
    private LoadMoreListView listView;
    /**
     * Index 0 is always the history channel created in initValues, and onResume depends on that
     * position. The network channels are only ever appended after it.
     */
    private List<ModelSearchChannel> channels;
    private AdapterSearchChannelList adapter;
    private LinearLayout llBannerAd;
    /**
     * Created at most once per activity; loadGdtBottomAd returns early when it is already set.
     */
    private NativeExpressAD nativeExpressAD;
    /**
     * The Gdt view on display. It is destroyed before being replaced in onADLoaded, and again in
     * onDestroy.
     */
    private NativeExpressADView nativeExpressADView;
    private TTNativeExpressAd ttAd;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.wx_activity_search_main);
    }

    /**
     * The history channel starts with an empty key list that onResume fills. The adapter shares
     * the same channels list, so later additions appear after notifyDataSetChanged.
     */
    @Override
    protected void initValues() {
        // 历史搜索频道
        ModelSearchChannel channel = new ModelSearchChannel();
        channel.setTitle("历史搜索");
        channel.setKeys(new ArrayList<String>());
        channels = new ArrayList<>();
        channels.add(channel);

        adapter = new AdapterSearchChannelList(channels, mActivityFrame);
    }

    @Override
    protected void initViews() {
        etSearch = (EditText) findViewById(R.id.etSearch);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        listView = (LoadMoreListView) findViewById(R.id.listView);
        llBannerAd = (LinearLayout) findViewById(R.id.llAd);
    }

    @Override
    protected void setValuesForViews() {
        // The cursor is hidden so the field looks like it is showing a suggestion rather than
        // waiting for input. onUpdate follows the same pattern.
        String hint = RecommendSearchKeyManager.getInstance().getSearchKey();
        if (hint != null && hint.length() > 0) {
            etSearch.setHint(hint);
            etSearch.setCursorVisible(false);
        }
    }

    @Override
    protected void setListeners() {
        etSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the field restores the cursor and resets the hint to the prompt text.
                // After that, the button on an empty field shows a toast instead of searching the
                // recommended keyword. Returning false lets the EditText still take focus and open
                // the keyboard.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    etSearch.setCursorVisible(true); // 再次点击显示光标
                    etSearch.setHint("输入关键字");
                }
                return false;
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed; all other actions return false and keep
                // their default handling. Unlike the button, an empty field here only shows a
                // toast and never falls back to the hint.
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    String keyword = etSearch.getText().toString().trim();
                    if (keyword.length() >= 1) {
                        MethodsUtil.hideKeybord(mActivityFrame);
                        startSearch(keyword);
                    } else {
                        MethodsUtil.showToast("请输入搜索关键字");
                    }
                    return true;
                }
                return false;
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed, so a field of only spaces counts as empty.
                String keyword = etSearch.getText().toString().trim();
                if (keyword.length() >= 1) {
                    MethodsUtil.hideKeybord(mActivityFrame);
                    startSearch(keyword);
                } else {
                    // With an empty field, the hint is searched unless it is the prompt text. For
                    // example, a hint of "X" starts a search for "X", while "输入关键字" only shows a
                    // toast.
                    String hint = etSearch.getHint().toString();
                    if (hint.equals("输入关键字")) {
                        MethodsUtil.showToast("请输入搜索关键字");
                    } else {
                        startSearch(hint);
                    }
                }
            }
        });
        // Registered here and cleared in onDestroy, so the manager stops calling onUpdate once the
        // activity is gone.
        RecommendSearchKeyManager.getInstance().setListener(this);
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(adapter);
    }

    @Override
    protected void initOver() {
        startRequest();
        loadBottomAd();
    }

    /**
     * The keyword travels to the result screen as the extra named "keyword".
     */
    private void startSearch(String keyword) {
        Intent intent = new Intent(mActivityFrame, ActivitySearchResult.class);
        intent.putExtra("keyword", keyword);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The history is rebuilt from the database on every resume, so searches made on the result
        // screen show up on return, in the order the DAO returns them. Clearing first keeps
        // entries from being duplicated.
        channels.get(0).getKeys().clear();
        List<ModelSearchHistory> history = SearchHistoryDao.getInstance().getSearchHistory();
        for (ModelSearchHistory searchHistory : history) {
            channels.get(0).getKeys().add(searchHistory.getKeyword());
        }
        adapter.setForceReload(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onUpdate(String keyword) {
        // 编辑框没有文字才显示更新的搜索词
        if (etSearch.getText().toString().length() == 0) {
            etSearch.setHint(keyword);
            etSearch.setCursorVisible(false); // 不显示光标
        }
    }

    private void startRequest() {
        // 加载网络数据
        HttpGetHotSearchList.runTask(new HttpRequestBaseTask.OnHttpRequestListener<List<String>>() {

            @Override
            public void responseSuccess(List<String> list, HttpRequestBaseTask<List<String>> task) {
                // Skips the update if the response arrives while the activity is closing.
                if (isFinishing())
                    return;
                // The recommendations and tags are read from the task object itself, not from the
                // list argument.
                HttpGetHotSearchList tmp = (HttpGetHotSearchList) task;
                // 热门搜索频道
                ModelSearchChannel channel = new ModelSearchChannel();
                channel.setTitle("热门搜索");
                channel.setKeys(list);
                // Channels are appended in a fixed order after history: hot, then recommended,
                // then tags. On failure or exception nothing is added, and only the history
                // channel shows.
                channels.add(channel);

                // 推荐
                ModelSearchChannel channel2 = new ModelSearchChannel();
                channel2.setTitle("人气好书");
                channel2.setKeys(tmp.getRecommends());
                channels.add(channel2);

                // 热门标签
                ModelSearchChannel channel3 = new ModelSearchChannel();
                channel3.setTitle("热门标签");
                channel3.setKeys(tmp.getTags());
                // Only the tag channel is flagged with setLabel(true).
                channel3.setLabel(true);
                channels.add(channel3);

                adapter.notifyDataSetChanged();
            }

            @Override
            public void responseException(Exception e, Object object) {

            }

            @Override
            public void responseSuccess(List<String> userInfo) {

            }

            @Override
            public void responseFailed(ModelHttpFailed modelHttpFailed, Object object) {

            }
        });
    }

    /*** 底部横幅广告 */
    private void loadBottomAd() {
        // Each of these checks ends the method before any config is read, so no ad is requested in
        // those states.
        if (GlobalManager.getInstance().isAppAudit())
            return;
        if (!NetworkManager.checkNetworkAvailable(mActivityFrame))
            return;
        if (!GlobalManager.getInstance().isExpired())
            return;
        if (GdtUtil.isPardon())
            return;
        String flowGdt = OnlineConfigManager.getConfigParams(mActivityFrame, "flowGdt");
        String flowTt = OnlineConfigManager.getConfigParams(mActivityFrame, "flowTt");
        // A missing or non-numeric config value falls back to 1, so by default both sources get
        // equal weight.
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
        // Weighted pick: nextInt(total) yields 0 to total-1, and values below flowTtInt choose Tt.
        // For flowTt=1 and flowGdt=3, total is 4, so 0 picks Tt and 1–3 pick Gdt. A total of 0
        // returns early, which also avoids calling nextInt with 0.
        int total = flowGdtInt + flowTtInt;
        if (total == 0) {
            return;
        }
        int cur = new Random().nextInt(total);
        if (cur < flowTtInt) {
            loadTtBottomAd();
        } else {
            loadGdtBottomAd();
        }
    }

    /*** 加载gdt */
    private void loadGdtBottomAd() {
        // initGDT(true) runs on every call, even when the loader already exists and the method
        // returns at the next check.
        MyApp.mInstance.initGDT(true);
        if (nativeExpressAD != null)
            return;
        ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
        nativeExpressAD = new NativeExpressAD(this, adSize, "GDT_POS_ID_PLACEHOLDER", new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                // Only the first returned view is used. Any earlier view is destroyed first, then
                // the new one is rendered, added to the container and made visible.
                if (list != null && list.size() > 0) {
                    LogUtil.writeLog("GdtUtil", "gdt onADLoaded " + list.size());
                    if (nativeExpressADView != null) {
                        nativeExpressADView.destroy();
                    }
                    nativeExpressADView = list.get(0);
                    nativeExpressADView.render();

                    llBannerAd.addView(nativeExpressADView);
                    llBannerAd.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", "gdt onRenderFail");
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", "gdt onRenderSuccess");
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", "gdt onADExposure");
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", "gdt onADClicked");
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", "gdt onADClosed");
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", "gdt onADLeftApplication");
            }

            @Override
            public void onNoAD(AdError adError) {
                LogUtil.writeLog("GdtUtil", "gdt onNoAD");
            }
        });
        // Requests a single ad, which matches the one view that onADLoaded displays.
        nativeExpressAD.loadAD(1);
    }

    private void loadTtBottomAd() {
    }

    /**
     * A successful render replaces whatever the banner container holds with the ad view. A dislike
     * selection empties the container and hides it. The download listener is attached only when
     * getInteractionType() returns 4.
     */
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
        // dislike设置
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
        // 仅下载类广告设置下载监听
        if (ad.getInteractionType() != 4) {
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
        // Unregisters from the keyword manager and releases the Gdt view and the ttAd when they
        // are set.
        super.onDestroy();
        RecommendSearchKeyManager.getInstance().setListener(null);
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
            nativeExpressADView = null;
        }
        if (ttAd != null) {
            ttAd.destroy();
        }
    }
}
