/*
 * Shows a paged list of featured entries, each pointing to a book, with a native ad at the bottom
 * of the screen. initOver requests the first page and starts the ad load. requestPlayers adds
 * pages of 20 rows to mPmds and advances pageIndex. The isRequesting flag stops the first load and
 * later load-more calls from overlapping. loadBottomAd uses weights from the online config to
 * choose between two ad networks; the chosen ad's view is placed in llBannerAd and released in
 * onDestroy.
 */
package com.renlavex.readernovel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.renlavex.readernovel.adapter.AdapterPmdList;
import com.renlavex.readernovel.asynctask.HttpGetPmdList;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.readernovel.db.BookDao;
import com.renlavex.readernovel.manager.RecommendSearchKeyManager;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.model.ModelPaoMaDeng;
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

public class ActivityPmdList extends ActivityFrame {
    private List<ModelPaoMaDeng> mPmds;
    private AdapterPmdList adapter;
    private LoadMoreListView listView;

    /**
     * Index of the next page to ask for, starting at 0. It moves forward only on success, so a
     * page that failed is asked for again next time.
     */
    private int pageIndex;
    /**
     * Set while a page request is in flight. Every response path clears it, so a later call can
     * only go ahead once the previous reply has arrived.
     */
    private boolean isRequesting;

    private LinearLayout llBannerAd;
    private NativeExpressAD nativeExpressAD;
    private NativeExpressADView nativeExpressADView;

    private TTNativeExpressAd ttAd;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.wx_activity_pmd_list);
    }

    @Override
    protected void initValues() {
        mPmds=new ArrayList<>();
        adapter=new AdapterPmdList(mPmds,mActivityFrame);
    }

    @Override
    protected void initViews() {
        llBannerAd=(LinearLayout) findViewById(R.id.llAd);
        listView=(LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("往期精品");

        listView.getTvEmpty().setText("没有数据");
    }

    @Override
    protected void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows at or past mPmds.size(), such as the load-more footer, hold no entry and
                // are ignored.
                if(position >= mPmds.size()){
                    return;
                }
                ModelPaoMaDeng pmd=mPmds.get(position);
                Intent intent=new Intent(mActivityFrame,ActivityOnlineBookReader.class);
                // If the book is on the shelf, the stored copy is sent together with
                // fromBookShelf=true. Otherwise the entry's own book object is sent without that
                // flag.
                ModelBook book=BookDao.getInstance().getBook(pmd.getBook().getBookId());
                if (book!=null){
                    intent.putExtra("book",book);
                    intent.putExtra("fromBookShelf",true);
                    startActivity(intent);
                }else{
                    intent.putExtra("book",pmd.getBook());
                    startActivity(intent);
                }
            }
        });

        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void doLoadData() {
                requestPlayers();
            }
        });



        findViewById(R.id.ivSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recommended search keys start loading before the search screen opens.
                RecommendSearchKeyManager.getInstance().startRequest();

                Intent intent=new Intent(mActivityFrame,ActivitySearchMain.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(adapter);
    }

    @Override
    protected void initOver() {
        requestPlayers();

        loadBottomAd();
    }

    private void requestPlayers(){
        if(isRequesting){
            return;
        }
        isRequesting=true;
        listView.setEmptyViewPbLoading();
        // The page size of 20 must stay equal to the threshold used just below to decide whether
        // more pages follow.
        HttpGetPmdList.runTask(pageIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelPaoMaDeng>>() {
            @Override
            public void responseSuccess(List<ModelPaoMaDeng> list, HttpRequestBaseTask<List<ModelPaoMaDeng>> task) {
                // A full page means more may follow, so the footer stays; a shorter page is the
                // last one. For example, 20 rows shows the footer and moves pageIndex from 0 to 1,
                // while 7 rows removes it. If the total is an exact multiple of 20, one more
                // request is made and returns an empty page.
                if (list.size() >= 20){
                    listView.addFooterLoadMore();
                }else{
                    listView.removeFooterLoadMore();
                }
                // Rows are added after the existing ones, so earlier pages stay in place.
                mPmds.addAll(list);
                adapter.notifyDataSetChanged();
                pageIndex++;
                listView.setEmptyViewEmpty();

                isRequesting=false;
            }

            @Override
            public void responseSuccess(List<ModelPaoMaDeng> list) {

            }

            @Override
            public void responseFailed(ModelHttpFailed httpFailed, Object tag) {
                listView.setEmptyViewRefresh();
                listView.showRefresh();

                isRequesting=false;
            }

            @Override
            public void responseException(Exception e, Object tag) {
                listView.setEmptyViewRefresh();
                listView.showRefresh();

                isRequesting=false;
            }
        });
    }

    /**
     * 底部广告
     */
    private void loadBottomAd(){
        // No ad is loaded while the app is in audit mode.
        if (GlobalManager.getInstance().isAppAudit()){
            return;
        }
        // An ad is tried only when the network is available, isExpired is true and
        // GdtUtil.isPardon is false.
        if (NetworkManager.checkNetworkAvailable(mActivityFrame) && GlobalManager.getInstance().isExpired()) {
            boolean pardon= GdtUtil.isPardon();
            if (pardon){
                return;
            }
            String flowGdt= OnlineConfigManager.getConfigParams(mActivityFrame,"flowGdt");
            String flowTt= OnlineConfigManager.getConfigParams(mActivityFrame,"flowTt");

            // Each weight defaults to 1 when its config value is missing or not a number, because
            // Integer.valueOf throws and the default is kept. The two networks then get an even
            // split.
            int flowGdtInt =1;
            int flowTtInt=1;
            try {
                flowGdtInt=Integer.valueOf(flowGdt);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                flowTtInt=Integer.valueOf(flowTt);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.writeLog("GdtUtil","flowGdtInt="+flowGdtInt);
            LogUtil.writeLog("GdtUtil","flowTtInt="+flowTtInt);

            // random.nextInt(totalWeight) gives a value from 0 to totalWeight-1, and values below
            // flowTtInt pick the TT path. For example, flowTt=3 and flowGdt=1 give 0, 1 and 2 to
            // TT and 3 to GDT, a 3:1 split. A total of zero means both networks are off.
            int totalWeight=flowGdtInt+flowTtInt;
            if (totalWeight==0) {
                return;
            }
            Random random=new Random();
            int result=random.nextInt(totalWeight);
            if (result < flowTtInt) {
                loadTtBottomAd();
            } else{
                loadGdtBottomAd();
            }
        }
    }

    /**
     * 加载广点通底部广告
     */
    private void loadGdtBottomAd(){
        // The GDT SDK init runs on every call, before the check that returns early.
        MyApp.mInstance.initGDT(true);
        // Only one NativeExpressAD is made per activity, so later calls do not request a new ad.
        if (nativeExpressAD!=null) {
            return;
        }
        // FULL_WIDTH with AUTO_HEIGHT makes the ad fill the container's width and lets its height
        // follow the content.
        nativeExpressAD=new NativeExpressAD(this, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT),
                "GDT_POS_ID_PLACEHOLDER",
                new NativeExpressAD.NativeExpressADListener() {
                    @Override
                    public void onADLoaded(List<NativeExpressADView> list) {
                        // Only the first returned view is used. Any earlier view is destroyed
                        // before the new one is rendered and shown.
                        if (list!=null && list.size() > 0) {
                            LogUtil.writeLog("GdtUtil","gdt onADLoaded "+list.size());
                            if (nativeExpressADView!=null) {
                                nativeExpressADView.destroy();
                            }
                            nativeExpressADView =list.get(0);
                            nativeExpressADView.render();
                            llBannerAd.addView(nativeExpressADView);
                            llBannerAd.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onRenderFail(NativeExpressADView nativeExpressADView) {
                        LogUtil.writeLog("GdtUtil","gdt onRenderFail");
                    }

                    @Override
                    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                        LogUtil.writeLog("GdtUtil","gdt onRenderSuccess");
                    }

                    @Override
                    public void onADExposure(NativeExpressADView nativeExpressADView) {
                        LogUtil.writeLog("GdtUtil","gdt onADExposure");
                    }

                    @Override
                    public void onADClicked(NativeExpressADView nativeExpressADView) {
                        LogUtil.writeLog("GdtUtil","gdt onADClicked");
                    }

                    @Override
                    public void onADClosed(NativeExpressADView nativeExpressADView) {
                        LogUtil.writeLog("GdtUtil","gdt onADClosed");
                    }

                    @Override
                    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                        LogUtil.writeLog("GdtUtil","gdt onADLeftApplication");
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        LogUtil.writeLog("GdtUtil","gdt onNoAD");
                    }
                });
        // Asks for a single ad; the reply arrives in onADLoaded or onNoAD.
        nativeExpressAD.loadAD(1);
    }

    private void loadTtBottomAd(){
    }

    /**
     * Hooks a TT express ad to the banner container. On a successful render the rendered view
     * replaces whatever llBannerAd held, and choosing a dislike option empties and hides the
     * container.
     */
    private void bindAdListener(TTNativeExpressAd ad){
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {

            }

            @Override
            public void onAdShow(View view, int type) {

            }

            @Override
            public void onRenderFail(View view, String str, int code) {

            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Removing the old views first keeps at most one TT ad in the container.
                llBannerAd.removeAllViews();
                llBannerAd.addView(view);
                llBannerAd.setVisibility(View.VISIBLE);
            }
        });

        ad.setDislikeCallback(mActivityFrame, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                llBannerAd.removeAllViews();
                llBannerAd.setVisibility(View.GONE);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onShow() {
            }
        });
        // 仅下载类广告(交互类型 4)设置下载监听
        if(ad.getInteractionType()!=4){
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

        // The GDT view is destroyed and the field cleared; ttAd is also destroyed if one was set.
        if (nativeExpressADView!=null) {
            nativeExpressADView.destroy();
            nativeExpressADView=null;
        }

        if (ttAd!=null){
            ttAd.destroy();
        }
    }
}
