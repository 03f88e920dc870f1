/*
 * Runs an ad auction for the in-flow reader slot. loadAd requests ads from many SDKs at once, then
 * a Handler poller steps through price tiers served by shared singleton managers, and showAd ranks
 * every ready ad as a ModelSort candidate, checks the best against the floor from
 * getLowReaderPrice and attaches it to the given container. Win and loss results go out at most
 * once per instance, either from showAd or from a 15 second fallback. All Handler tasks run on the
 * Looper of the constructing thread and share plain fields with the public methods. destroy
 * releases the loaded ads.
 */
package com.renlavex.wxreader.jj;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import cn.haorui.sdk.core.ad.recycler.RecyclerAdData;
import cn.haorui.sdk.core.ad.recycler.RecyclerMixAdListener;
import cn.haorui.sdk.core.ad.recycler.RecyclerMixAdLoader;
import cn.haorui.sdk.core.ad.recycler.RecylcerAdInteractionListener;
import cn.haorui.sdk.core.loader.AdPlatformError;

import com.adgain.sdk.api.AdRequest;
import com.adgain.sdk.api.NativeAdData;
import com.adgain.sdk.api.NativeAdEventListener;
import com.adgain.sdk.api.NativeAdLoadListener;
import com.adgain.sdk.api.NativeUnifiedAd;
import com.alliance.ssp.ad.api.SAAllianceAd;
import com.alliance.ssp.ad.api.SAAllianceAdParams;
import com.alliance.ssp.ad.api.SAAllianceAdSdk;
import com.alliance.ssp.ad.api.expressfeed.SAExpressFeedAd;
import com.alliance.ssp.ad.api.expressfeed.SAExpressFeedAdInteractionListener;
import com.alliance.ssp.ad.api.expressfeed.SAExpressFeedAdLoadListener;
import com.alliance.ssp.ad.event.AdnTypeEnum;
import com.alliance.ssp.ad.event.CurrencyEnum;
import com.alliance.ssp.ad.event.LoseReasonEnum;
import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.BiddingListener;
import com.baidu.mobads.sdk.api.ExpressResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.beizi.fusion.NativeAd;
import com.beizi.fusion.NativeAdListener;
import com.jiaads.advista.mob.ad.TemplateAd;
import com.jiaads.advista.mob.ad.listener.AdListener;
import com.jiaads.advista.sdk.AdLoadParams;
import com.jiaads.advista.sdk.AdvistaSdk;
import com.kc.openset.ad.banner.OSETBanner;
import com.kc.openset.ad.banner.OSETBannerAd;
import com.kc.openset.ad.listener.OSETBannerAdLoadListener;
import com.kc.openset.ad.listener.OSETBannerListener;
import com.elvazo.ltsdk.core.LTAdSdk;
import com.elvazo.ltsdk.core.load.banner.LTAdBannerEventListener;
import com.elvazo.ltsdk.core.load.banner.LTAdBannerLoadListener;
import com.elvazo.ltsdk.core.load.banner.LTBannerAd;
import com.elvazo.ltsdk.core.load.slot.LTAdSlot;
import com.open.ad.polyunion.bean.CAdInfo;
import com.open.ad.polyunion.listener.NativeAdsListener;
import com.open.ad.polyunion.view.AdRequestConfig;
import com.open.ad.polyunion.view.NativeAdsResponse;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.tianmu.ad.NativeExpressAd;
import com.tianmu.ad.bean.NativeExpressAdInfo;
import com.tianmu.ad.entity.AdSize;
import com.tianmu.ad.error.TianmuError;
import com.tianmu.ad.listener.NativeExpressAdListener;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.activity.ActivityMainTab;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.jj.bdTP.FlowReaderBdTPHManager;
import com.renlavex.wxreader.jj.bdTP.FlowReaderBdTPLManager;
import com.renlavex.wxreader.jj.bdTP.FlowReaderBdTPManager;
import com.renlavex.wxreader.jj.bdTP.ModelFlowBdAd;
import com.renlavex.wxreader.jj.bdTP.OnBdFlowAdListener;
import com.renlavex.wxreader.jj.gdtTP.FlowReaderGdtNPManager;
import com.renlavex.wxreader.jj.gdtTP.FlowReaderGdtTPHManager;
import com.renlavex.wxreader.jj.gdtTP.FlowReaderGdtTPLManager;
import com.renlavex.wxreader.jj.gdtTP.FlowReaderGdtTPManager;
import com.renlavex.wxreader.jj.gdtTP.ModelFlowGdtAd;
import com.renlavex.wxreader.jj.gdtTP.OnGdtFlowAdListener;
import com.renlavex.wxreader.jj.ttTP.FlowReaderTtNPManager;
import com.renlavex.wxreader.jj.ttTP.FlowReaderTtTPHManager;
import com.renlavex.wxreader.jj.ttTP.FlowReaderTtTPLManager;
import com.renlavex.wxreader.jj.ttTP.FlowReaderTtTPManager;
import com.renlavex.wxreader.jj.ttTP.ModelFlowTtAd;
import com.renlavex.wxreader.jj.ttTP.OnTtFlowAdListener;
import com.renlavex.wxreader.manager.OnlineConfigManager;
import com.renlavex.wxreader.model.ModelSort;
import com.renlavex.wxreader.util.LogUtil;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FlowReaderAd extends BaseAd {
    /**
     * Set from outside through setUsed; once true, mCheckRunnable stops at its next tick and
     * starts no further price tier. Nothing in this class sets it, showAd included.
     */
    private boolean used;
    /**
     * Fallback posted 15 seconds after loadAd. It settles the auction through
     * sendBiddingNotification(false), which does nothing if showAd has already settled, because
     * both paths share the one-shot sendBiddingNoti flag.
     */
    private Runnable mRunnable;
    /**
     * Tier poller started by loadAd. It reposts itself every 100 ms until all three later tiers
     * have been decided or one of its stop conditions is met.
     */
    private Runnable mCheckRunnable;
    /**
     * Wall-clock time taken near the end of loadAd. The poller measures its 10 second cutoff from
     * here, so time spent in the synchronous SDK calls made before it is not counted.
     */
    private long requestTime;
    /**
     * Set when a tier check finds the current best ad already at or above that tier's threshold.
     * The poller returns on its next tick, so no lower tier is requested after that.
     */
    private boolean skipRequestMore;

    /**
     * Each flag records that a tier has been decided, whether its loads were started or skipped,
     * and it gates the next tier. TPH is set by the delayed task in loadAd, TP needs TPH, TPL
     * needs TP and NP needs TPL. A flag is never cleared, so each tier is decided at most once per
     * instance.
     */
    private boolean tphRequest;
    private boolean tpRequest;
    private boolean tplRequest;
    private boolean npRequest;

    /**
     * Handles for the ads that loadAd requests directly from each SDK. A null field means the
     * source is disabled by config, has not answered yet or returned nothing, and every later
     * check treats null as not available.
     */
    private NativeExpressADView gdtAdView;
    private NativeExpressAD gdtExpressAD;
    private ExpressResponse bdAdView;
    private BaiduNativeManager bdAdManager;
    private NativeExpressAdInfo tmAdView;
    private NativeExpressAd tmExpressAd;
    private RecyclerMixAdLoader hyAdLoader;
    private RecyclerAdData hyAd;

    private NativeAd bzAd;
    private View bzAdView;

    private SAAllianceAd yt;
    private SAExpressFeedAd ytAd;
    private View ytAdView;

    /**
     * Fully qualified because the imported simple name NativeAd already refers to the
     * com.beizi.fusion class.
     */
    private com.open.ad.polyunion.view.NativeAd oaAd;
    private NativeAdsResponse oaAdResponse;
    /**
     * Price copied from the response in onAdReady. It must be above 0 before this source counts as
     * available or as a candidate.
     */
    private int oaPrice;
    /**
     * Set only in onExpressRenderSuccess, so a response that is not an express ad never gets a
     * view here and never becomes a candidate.
     */
    private View oaView;

    private NativeUnifiedAd adgAd;
    private NativeAdData adgAdData;

    private OSETBannerAd qdAd;
    private View qdAdView;

    private TemplateAd avAd;

    private LTBannerAd ltAd;

    /**
     * Container from the most recent showAd call. The OA and LT close callbacks clear it.
     */
    private ViewGroup mLlAd;

    /**
     * Tier ads adopted by showAd when one of them wins. They are held only so destroy can remove
     * them from their manager and release them, and they stay null unless this instance showed
     * that tier's ad.
     */
    private ModelFlowGdtAd mGdtTPHAd;
    private ModelFlowGdtAd mGdtTPAd;
    private ModelFlowGdtAd mGdtTPLAd;
    private ModelFlowGdtAd mGdtNPAd;

    private ModelFlowTtAd mTtTPHAd;
    private ModelFlowTtAd mTtTPAd;
    private ModelFlowTtAd mTtTPLAd;
    private ModelFlowTtAd mTtNPAd;

    private ModelFlowBdAd mBdTPHAd;
    private ModelFlowBdAd mBdTPAd;
    private ModelFlowBdAd mBdTPLAd;

    /**
     * new Handler() with no argument binds to the calling thread's Looper and throws on a thread
     * without one, so the object must be built on a Looper thread. Every runnable posted below
     * then runs on that thread.
     */
    public FlowReaderAd(){
        LogUtil.writeLog("GdtUtil", getClass().getName() + "########################### create new FlowReaderAd " + this);
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // Passing false means settle the auction now instead of only reading the best
                // price. Once sendBiddingNoti is set this call returns 0 and sends nothing.
                sendBiddingNotification(false);

            }
        };
        // Steps down through the TPH -> TP -> TPL -> NP price tiers while no better ad is already loaded
        mCheckRunnable = new Runnable() {
            @Override
            public void run() {
                // Elapsed time since loadAd. It is used only for the 10 second cutoff and the log
                // lines.
                long diffTime = System.currentTimeMillis() - requestTime;
                // Each early return also ends the polling, because the repost at the bottom of run
                // is never reached.
                if(used){
                    LogUtil.writeLog("GdtUtil", getClass().getName() + " this ad be used,do not request more ad diffTime=" + diffTime);
                    return;
                }
                if(skipRequestMore) {
                    LogUtil.writeLog("GdtUtil", getClass().getName() + " skipRequestMore=true,do not request more ad diffTime="+diffTime);
                    return;
                }
                // After 10 seconds no new tier starts, even if earlier tier managers are still
                // loading. Ads that are already loaded stay eligible for showAd and for the 15
                // second settle.
                if(diffTime > 10000){
                    LogUtil.writeLog("GdtUtil", getClass().getName() + " this ad timeout,do not request more ad diffTime="+diffTime);
                    return;
                }
                // TP waits until the TPH managers of all three networks report isAdFinish.
                // nowHighestPrice is the top candidate's price plus its cPrice. Example with the
                // default threshold of 200: a best price of 250 sets skipRequestMore, while a best
                // price of 150 starts the TP loads. Each of those loads can still skip itself in
                // skipRequestLowTPPriceAd.
                if(!tpRequest && tphRequest
                        && FlowReaderGdtTPHManager.isAdFinish() && FlowReaderTtTPHManager.isAdFinish() && FlowReaderBdTPHManager.isAdFinish()){
                    tpRequest = true;
                    // The TP gate reads the Tt TP price key for all three networks, so changing
                    // gdtTPFlowReaderPrice or bdTPFlowReaderPrice does not move this threshold.
                    int tpShowPrice = BusinessUtil.formatConfigStrToInt("ttTPFlowReaderPrice", 200);
                    int nowHighestPrice = sendBiddingNotification(true);
                    if(nowHighestPrice < tpShowPrice){
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " nowHighestPrice=" + nowHighestPrice + ",start tp ad time="+ diffTime);
                        loadGdtTPAd();
                        loadTtTPAd();
                        loadBdTPAd();
                    }else{
                        // skipRequestMore only stops the poller on its next tick. The TPL and NP
                        // blocks below are still evaluated in this same pass.
                        skipRequestMore = true;
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " nowHighestPrice=" + nowHighestPrice + ",skip tp ad time="+ diffTime);
                    }
                }
                // The three blocks run in order within one pass. If the TP managers already report
                // isAdFinish right after tpRequest is set, TPL is decided in the same tick.
                if(!tplRequest && tpRequest
                        && FlowReaderGdtTPManager.isAdFinish() && FlowReaderTtTPManager.isAdFinish() && FlowReaderBdTPManager.isAdFinish()){
                    tplRequest = true;
                    // With the defaults this threshold of 100 equals the floor returned by
                    // getLowReaderPrice.
                    int tpLShowPrice = BusinessUtil.formatConfigStrToInt("ttTPLFlowReaderPrice", 100);
                    int nowHighestPrice = sendBiddingNotification(true);
                    if(nowHighestPrice < tpLShowPrice){
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " nowHighestPrice=" + nowHighestPrice + ",start tpl ad time="+ diffTime);
                        loadGdtTPLAd();
                        loadTtTPLAd();
                        loadBdTPLAd();
                    }else{
                        skipRequestMore = true;
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " nowHighestPrice=" + nowHighestPrice + ",skip tpl ad time="+ diffTime);
                    }
                }
                if(!npRequest && tplRequest
                        && FlowReaderGdtTPLManager.isAdFinish() && FlowReaderTtTPLManager.isAdFinish() && FlowReaderBdTPLManager.isAdFinish()){
                    npRequest = true;
                    // NP uses the floor itself as the threshold, and loadGdtNPAd and loadTtNPAd
                    // use it as their request price. No Bd NP tier is requested.
                    int npShowPrice = getLowReaderPrice();
                    int nowHighestPrice = sendBiddingNotification(true);
                    if(nowHighestPrice < npShowPrice){
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " nowHighestPrice=" + nowHighestPrice + ",start np ad time="+ diffTime);
                        loadGdtNPAd();
                        loadTtNPAd();
                    }else{
                        skipRequestMore = true;
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " nowHighestPrice=" + nowHighestPrice + ",skip np ad time="+ diffTime);
                    }
                }
                // Once all three tiers have been decided the poller ends without reposting. Until
                // then it checks again every 100 ms.
                if(tpRequest && tplRequest && npRequest){

                }else{
                    mHandler.postDelayed(this, 100);
                }
            }
        };
    }

    /**
     * Starts every enabled direct SDK request synchronously, in the order shown, then schedules
     * three tasks on mHandler: the TPH tier after 50 ms, the tier poller after 100 ms and the
     * settle fallback after 15 s. The TPH task is due earlier on the same Handler, so it runs
     * before the poller's first tick and tphRequest is already true by then.
     */
    public void loadAd(){
        long time1 = System.currentTimeMillis();
        long time2 = System.currentTimeMillis();
        LogUtil.writeLog("GdtUtil", "################################### flow loadKsAd diff="+(time2 - time1));
        loadGdtAd();
        long time3 = System.currentTimeMillis();
        LogUtil.writeLog("GdtUtil", "################################### flow loadGdtAd diff="+(time3 - time2));
        loadTmAd();
        long time4 = System.currentTimeMillis();
        LogUtil.writeLog("GdtUtil", "################################### flow loadTmAd diff="+(time4 - time3));
        loadBdAd();
        long time5 = System.currentTimeMillis();
        LogUtil.writeLog("GdtUtil", "################################### flow loadBdAd diff="+(time5 - time4));
        loadHyAd();
        long time6 = System.currentTimeMillis();
        LogUtil.writeLog("GdtUtil", "################################### flow loadHyAd diff="+(time6 - time5));
        loadBzAd();
        long time7 = System.currentTimeMillis();
        LogUtil.writeLog("GdtUtil", "################################### flow loadBzAd diff="+(time7 - time6));
        loadYtAd();
        loadOAAd();
        loadAdgAd();
        loadQdAd();
        loadAvAd();
        loadLTAd();
        // The TPH request is deferred by 50 ms on the Handler, so it starts only after all the
        // direct loads above have been issued.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tphRequest = true;
                loadGdtTPHAd();
                loadTtTPHAd();
                loadBdTPHAd();
            }
        }, 50);
        // Taken after the synchronous SDK calls, so the poller's 10 second window starts here.
        requestTime = System.currentTimeMillis();
        mHandler.postDelayed(mCheckRunnable, 100);
        mHandler.postDelayed(mRunnable, 15000);

    }

    /**
     * Requests one express ad when the remote flag gdtFlowReader is exactly "1"; any other value
     * disables the source. The first ad of the batch is rendered at once and kept in gdtAdView,
     * where isAdValid checks it and showAd prices it by its own getECPM.
     */
    private void loadGdtAd() {
        String gdt = OnlineConfigManager.getConfigParams(MyApp.mInstance, "gdtFlowReader");
        if(!gdt.equals("1")){
            return;
        }
        MyApp.mInstance.initGDT(true);

        gdtExpressAD = new NativeExpressAD(MyApp.mInstance, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), "8065028589521498", new NativeExpressAD.NativeExpressADListener(){

            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                // An empty or null batch leaves gdtAdView null, so this source drops out of the
                // auction.
                if(list == null || list.size() <= 0){
                    return;
                }
                gdtAdView = list.get(0);
                // Rendered right after loading, so the view is ready when showAd adds it to the
                // container.
                gdtAdView.render();
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtAd flow onADLoaded ecpm="+gdtAdView.getECPM());
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtAd flow onRenderFail");
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtAd flow onRenderSuccess");
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtAd flow onADExposure");
                // The exposure is logged with show type 1, the same union code this ad gets in
                // showAd.
                addShowLog(1);
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtAd flow onADClicked");
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtAd flow onADClosed");
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtAd flow onADLeftApplication");
            }

            @Override
            public void onNoAD(AdError adError) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtAd flow onNoAD error=" + (adError == null ? "" : adError.getErrorMsg()));
            }
        });
        gdtExpressAD.loadAD(1);
    }

    /**
     * Requests the top price tier through the shared FlowReaderGdtTPHManager singleton at the
     * configured price, default 400. If skipRequestLowTPPriceAd finds an existing tier ad already
     * priced at least that high, the request is not made.
     */
    private void loadGdtTPHAd() {
        String gdt = OnlineConfigManager.getConfigParams(MyApp.mInstance, "gdtFlowReader");
        if(!gdt.equals("1")){
            return;
        }
        MyApp.mInstance.initGDT(true);
        int tpHPrice = BusinessUtil.formatConfigStrToInt("gdtTPHFlowReaderPrice", 400);
        if(skipRequestLowTPPriceAd(tpHPrice)){
            return;
        }
        FlowReaderGdtTPHManager.getInstance().requestAd(tpHPrice);
    }

    /**
     * Same steps as loadGdtTPHAd, but reads gdtTPFlowReaderPrice and requests through
     * FlowReaderGdtTPManager.
     */
    private void loadGdtTPAd() {
        String gdt = OnlineConfigManager.getConfigParams(MyApp.mInstance, "gdtFlowReader");
        if(!gdt.equals("1")){
            return;
        }
        MyApp.mInstance.initGDT(true);
        int tpPrice = BusinessUtil.formatConfigStrToInt("gdtTPFlowReaderPrice", 200);
        if(skipRequestLowTPPriceAd(tpPrice)){
            return;
        }
        FlowReaderGdtTPManager.getInstance().requestAd(tpPrice);
    }

    /**
     * Same steps again for the TPL tier, reading gdtTPLFlowReaderPrice and requesting through
     * FlowReaderGdtTPLManager.
     */
    private void loadGdtTPLAd() {
        String gdt = OnlineConfigManager.getConfigParams(MyApp.mInstance, "gdtFlowReader");
        if(!gdt.equals("1")){
            return;
        }
        MyApp.mInstance.initGDT(true);
        int tpLPrice = BusinessUtil.formatConfigStrToInt("gdtTPLFlowReaderPrice", 101);
        if(skipRequestLowTPPriceAd(tpLPrice)){
            return;
        }
        FlowReaderGdtTPLManager.getInstance().requestAd(tpLPrice);
    }

    /**
     * The NP tier requests at the floor from getLowReaderPrice. The skip check looks only at TPH,
     * TP and TPL tier ads, so any valid one priced at or above the floor blocks this request.
     */
    private void loadGdtNPAd() {
        String gdt = OnlineConfigManager.getConfigParams(MyApp.mInstance, "gdtFlowReader");
        if(!gdt.equals("1")){
            return;
        }
        MyApp.mInstance.initGDT(true);
        int npPrice = getLowReaderPrice();
        if(skipRequestLowTPPriceAd(npPrice)){
            return;
        }
        FlowReaderGdtNPManager.getInstance().requestAd(npPrice);
    }

    /**
     * Requests one ad sized to the full screen width with height 0 and keeps it in tmAdView
     * without rendering; showAd renders it only after adding its view. A non-null tmAdView alone
     * makes this source count as available and as a candidate priced by getBidPrice.
     */
    private void loadTmAd() {
        String tm = OnlineConfigManager.getConfigParams(MyApp.mInstance, "tmFlowReader");
        if(!tm.equals("1")){
            return;
        }
        MyApp.mInstance.initTM(true);
        tmExpressAd = new NativeExpressAd(MyApp.mInstance, new AdSize(MethodsUtil.getScreenWidth(), 0));
        tmExpressAd.setListener(new NativeExpressAdListener() {
            @Override
            public void onAdReceive(List<NativeExpressAdInfo> list) {
                // An empty answer leaves tmAdView untouched. On a fresh instance it therefore
                // stays null and the source is not offered.
                if(list == null || list.size() == 0){
                    LogUtil.writeLog("GdtUtil", getClass().getName() + " loadTmAd flow onAdReceive");
                    return;
                }
                tmAdView = list.get(0);
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadTmAd flow onAdReceive ecpm="+tmAdView.getBidPrice());
            }

            @Override
            public void onRenderFailed(NativeExpressAdInfo nativeExpressAdInfo, TianmuError tianmuError) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadTmAd flow onRenderFailed");
            }

            @Override
            public void onAdExpose(NativeExpressAdInfo nativeExpressAdInfo) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadTmAd flow onAdExpose");
                // The exposure is logged with show type 2, the same union code this ad gets in
                // showAd.
                addShowLog(2);
            }

            @Override
            public void onAdClick(NativeExpressAdInfo ad_native_express) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadTmAd flow nativeExpressAdInfo");
            }

            @Override
            public void onAdClose(NativeExpressAdInfo nativeExpressAdInfo) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadTmAd flow nativeExpressAdInfo");
                // Closing empties the whole parent container, not just this ad's view, so anything
                // else placed in it is removed too.
                if(tmAdView != null && tmAdView.getNativeExpressAdView() != null && tmAdView.getNativeExpressAdView().getParent() != null){
                    ((ViewGroup)tmAdView.getNativeExpressAdView().getParent()).removeAllViews();
                }
            }

            @Override
            public void onAdFailed(TianmuError tianmuError) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadTmAd flow onAdFailed error=" + (tianmuError == null ? "" : tianmuError.getError()));
            }
        });
        tmExpressAd.setMute(true);
        tmExpressAd.loadAd("75c61f2e0d38", 1);
    }

    /**
     * Sets the bid floor to getLowReaderPrice before loading, the same floor that showAd applies
     * to the winner. The first response gets its interaction and dislike listeners and a render
     * call before it is stored in bdAdView.
     */
    private void loadBdAd() {
        String tm = OnlineConfigManager.getConfigParams(MyApp.mInstance, "bdFlowReader");
        if(!tm.equals("1")){
            return;
        }
        MyApp.mInstance.initBD(true);
        bdAdManager = new BaiduNativeManager(MyApp.mInstance, "12110636");
        RequestParameters requestParameters = new RequestParameters.Builder().addExtra("use_dialog_frame", "true").build();
        bdAdManager.setBidFloor(getLowReaderPrice());
        bdAdManager.loadExpressAd(requestParameters, new BaiduNativeManager.ExpressAdListener() {
            @Override
            public void onNativeLoad(List<ExpressResponse> list) {
                // A null or empty list keeps bdAdView as it was, so a fresh instance offers no Bd
                // direct ad.
                if(null==list||list.size()==0){
                    LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onNativeLoad");
                    return;
                }
                ExpressResponse ad = list.get(0);
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onNativeLoad ecpm="+ad.getECPMLevel());
                ad.setInteractionListener(new ExpressResponse.ExpressInteractionListener() {
                    @Override
                    public void onAdClick() {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onAdClick");
                    }

                    @Override
                    public void onAdExposed() {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onAdExposed");
                        // Click handling is bound to the ActivityFrame that is on top at exposure
                        // time. If there is none, binding is skipped but the show is still logged.
                        ActivityFrame nowActivity = BusinessUtil.getTopActivity();
                        if (null != nowActivity) {
                            ad.bindInteractionActivity(nowActivity);
                        }
                        addShowLog(3);
                    }

                    @Override
                    public void onAdRenderFail(View view, String s, int i) {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onAdRenderFail");
                    }

                    @Override
                    public void onAdRenderSuccess(View view, float v, float v1) {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onAdRenderSuccess");
                    }

                    @Override
                    public void onAdUnionClick() {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onAdUnionClick");
                    }
                });

                ad.setAdDislikeListener(new ExpressResponse.ExpressDislikeListener() {
                    @Override
                    public void onDislikeWindowShow() {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onDislikeWindowShow");
                    }

                    @Override
                    public void onDislikeItemClick(String s) {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onDislikeItemClick");
                    }

                    @Override
                    public void onDislikeWindowClose() {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onDislikeWindowClose");
                        // Reads the field bdAdView rather than the local ad, so it acts on
                        // whichever Bd ad this instance last stored. The parent is made
                        // transparent and then emptied.
                        if(bdAdView != null && bdAdView.getExpressAdView() != null && bdAdView.getExpressAdView().getParent() != null) {
                            ((ViewGroup)bdAdView.getExpressAdView().getParent()).setBackgroundColor(Color.TRANSPARENT);
                            ((ViewGroup)bdAdView.getExpressAdView().getParent()).removeAllViews();
                        }
                    }
                });

                ad.render();

                // Stored after render is requested. showAd still requires isReady and a non-null
                // express view before offering it as a candidate.
                bdAdView = ad;

            }

            @Override
            public void onNativeFail(int i, String s, ExpressResponse expressResponse) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onNativeFail");
            }

            @Override
            public void onNoAd(int i, String s, ExpressResponse expressResponse) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onNoAd error="+s);
            }

            @Override
            public void onVideoDownloadSuccess() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onVideoDownloadSuccess");
            }

            @Override
            public void onVideoDownloadFailed() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onVideoDownloadFailed");
            }

            @Override
            public void onLpClosed() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onLpClosed");
            }
        });
    }

    /**
     * Bd top tier with default price 400, requested through FlowReaderBdTPHManager unless an
     * existing tier ad already reaches that price.
     */
    private void loadBdTPHAd() {
        String bd = OnlineConfigManager.getConfigParams(MyApp.mInstance, "bdFlowReader");
        if(!bd.equals("1")){
            return;
        }
        MyApp.mInstance.initBD(true);
        int tpHPrice = BusinessUtil.formatConfigStrToInt("bdTPHFlowReaderPrice", 400);
        if(skipRequestLowTPPriceAd(tpHPrice)){
            return;
        }
        FlowReaderBdTPHManager.getInstance().requestAd(tpHPrice);
    }

    /**
     * Bd TP tier with default price 200, requested through FlowReaderBdTPManager under the same
     * skip rule.
     */
    private void loadBdTPAd() {
        String bd = OnlineConfigManager.getConfigParams(MyApp.mInstance, "bdFlowReader");
        if(!bd.equals("1")){
            return;
        }
        MyApp.mInstance.initBD(true);
        int tpPrice = BusinessUtil.formatConfigStrToInt("bdTPFlowReaderPrice", 200);
        if(skipRequestLowTPPriceAd(tpPrice)){
            return;
        }
        FlowReaderBdTPManager.getInstance().requestAd(tpPrice);
    }

    /**
     * Bd TPL tier with default price 100, requested through FlowReaderBdTPLManager under the same
     * skip rule.
     */
    private void loadBdTPLAd() {
        String bd = OnlineConfigManager.getConfigParams(MyApp.mInstance, "bdFlowReader");
        if(!bd.equals("1")){
            return;
        }
        MyApp.mInstance.initBD(true);
        int tpLPrice = BusinessUtil.formatConfigStrToInt("bdTPLFlowReaderPrice", 100);
        if(skipRequestLowTPPriceAd(tpLPrice)){
            return;
        }
        FlowReaderBdTPLManager.getInstance().requestAd(tpLPrice);
    }

    /**
     * Tt tier requests need Android API 24 or higher, an arm64 device, the ttFlowReader flag and a
     * live Activity. The Activity comes from getTopActivity, falling back to getTopActivity1 when
     * that is null or finishing, and the request is dropped when neither works. The Activity is
     * passed to the manager along with the price.
     */
    private void loadTtTPHAd() {
        if(BusinessUtil.getSdkInt() < 24 || !BusinessUtil.supportArm64()){
            return;
        }

        String tt = OnlineConfigManager.getConfigParams(MyApp.mInstance, "ttFlowReader");
        if(!tt.equals("1")){
            return;
        }

        Activity activity = BusinessUtil.getTopActivity();
        if(activity == null || activity.isFinishing()){
            activity = BusinessUtil.getTopActivity1();
        }
        if(activity == null || activity.isFinishing()){
            return;
        }

        MyApp.mInstance.initTT(true);

        // initTT has already run by this point, so the SDK is initialized even when the price
        // check below skips the request.
        int tpHPrice = BusinessUtil.formatConfigStrToInt("ttTPHFlowReaderPrice", 400);
        if(skipRequestLowTPPriceAd(tpHPrice)){
            return;
        }
        FlowReaderTtTPHManager.getInstance().requestAd(tpHPrice, activity);
    }

    /**
     * Same gates as loadTtTPHAd. The TP price, default 200, is read from the same key that the
     * poller uses as its TP threshold.
     */
    private void loadTtTPAd() {
        if(BusinessUtil.getSdkInt() < 24 || !BusinessUtil.supportArm64()){
            return;
        }

        String tt = OnlineConfigManager.getConfigParams(MyApp.mInstance, "ttFlowReader");
        if(!tt.equals("1")){
            return;
        }

        Activity activity = BusinessUtil.getTopActivity();
        if(activity == null || activity.isFinishing()){
            activity = BusinessUtil.getTopActivity1();
        }
        if(activity == null || activity.isFinishing()){
            return;
        }

        MyApp.mInstance.initTT(true);

        int tpPrice = BusinessUtil.formatConfigStrToInt("ttTPFlowReaderPrice", 200);
        if(skipRequestLowTPPriceAd(tpPrice)){
            return;
        }
        FlowReaderTtTPManager.getInstance().requestAd(tpPrice, activity);
    }

    /**
     * Same gates again. The TPL price, default 100, is the same key the poller uses as its TPL
     * threshold.
     */
    private void loadTtTPLAd() {
        if(BusinessUtil.getSdkInt() < 24 || !BusinessUtil.supportArm64()){
            return;
        }

        String tt = OnlineConfigManager.getConfigParams(MyApp.mInstance, "ttFlowReader");
        if(!tt.equals("1")){
            return;
        }

        Activity activity = BusinessUtil.getTopActivity();
        if(activity == null || activity.isFinishing()){
            activity = BusinessUtil.getTopActivity1();
        }
        if(activity == null || activity.isFinishing()){
            return;
        }

        MyApp.mInstance.initTT(true);

        int tpLPrice = BusinessUtil.formatConfigStrToInt("ttTPLFlowReaderPrice", 100);
        if(skipRequestLowTPPriceAd(tpLPrice)){
            return;
        }
        FlowReaderTtTPLManager.getInstance().requestAd(tpLPrice, activity);
    }

    /**
     * Same gates. The request price is the floor, the same value showAd gives a won NP Tt ad
     * before its cPrice adjustment.
     */
    private void loadTtNPAd() {
        if(BusinessUtil.getSdkInt() < 24 || !BusinessUtil.supportArm64()){
            return;
        }

        String tt = OnlineConfigManager.getConfigParams(MyApp.mInstance, "ttFlowReader");
        if(!tt.equals("1")){
            return;
        }

        Activity activity = BusinessUtil.getTopActivity();
        if(activity == null || activity.isFinishing()){
            activity = BusinessUtil.getTopActivity1();
        }
        if(activity == null || activity.isFinishing()){
            return;
        }

        MyApp.mInstance.initTT(true);

        int npPrice = getLowReaderPrice();
        if(skipRequestLowTPPriceAd(npPrice)){
            return;
        }
        FlowReaderTtNPManager.getInstance().requestAd(npPrice, activity);
    }

    /**
     * Needs API 21 and the hyFlowReader flag. Only onAdReady stores an ad, taking the first of the
     * list into hyAd; onAdLoaded only logs. The loader is kept so destroy can release it.
     */
    private void loadHyAd() {
        if(BusinessUtil.getSdkInt() < 21){
            return;
        }
        String hy = OnlineConfigManager.getConfigParams(MyApp.mInstance, "hyFlowReader");
        if(!hy.equals("1")){
            return;
        }
        MyApp.mInstance.initHY(true);
        hyAdLoader = new RecyclerMixAdLoader(MyApp.mInstance, "1043972", 1, new RecyclerMixAdListener() {
            @Override
            public void onAdLoaded(List<RecyclerAdData> adaList) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadHyAd onAdLoaded");
            }

            @Override
            public void onAdError() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadHyAd onAdError");
            }

            @Override
            public void onAdExposure() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadHyAd onAdExposure");
                // The exposure is logged with show type 9, the union code this ad gets in showAd.
                addShowLog(9);
            }

            @Override
            public void onAdClosed() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadHyAd onAdClosed");
            }

            @Override
            public void onAdPlatformError(AdPlatformError adPlatformError) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadHyAd onAdPlatformError");
            }

            @Override
            public void onAdReady(List<RecyclerAdData> list) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadHyAd onAdReady");
                if(list != null && list.size() > 0){
                    LogUtil.writeLog("GdtUtil", getClass().getName() + " loadHyAd onAdReady " + list.size());
                    hyAd = list.get(0);
                }

            }

            @Override
            public void onAdRenderFail(String s, int i) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadHyAd onAdRenderFail");
            }
        });
        hyAdLoader.loadAd();
    }

    /**
     * Needs API 21, the bzFlowReader flag and a live Activity, with the same fallback as the Tt
     * loaders. The view delivered by onAdLoaded is the readiness signal: with both bzAd and
     * bzAdView set, isAdValid counts the ad and showAd prices it by bzAd.getECPM.
     */
    private void loadBzAd() {
        if(BusinessUtil.getSdkInt() < 21){
            return;
        }
        String bz = OnlineConfigManager.getConfigParams(MyApp.mInstance, "bzFlowReader");
        if(!bz.equals("1")){
            return;
        }

        Activity activity = BusinessUtil.getTopActivity();
        if(activity == null || activity.isFinishing()){
            activity = BusinessUtil.getTopActivity1();
        }
        if(activity == null || activity.isFinishing()){
            return;
        }

        MyApp.mInstance.initBZ(true);
        bzAd = new NativeAd(activity, "115760", new NativeAdListener() {
            @Override
            public void onAdFailed(int i) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBzAd onAdFailed code=");
            }

            @Override
            public void onAdLoaded(View view) {
                bzAdView = view;
            }

            @Override
            public void onAdShown() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBzAd onAdShown");
                addShowLog(12);
            }

            @Override
            public void onAdClosed() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBzAd onAdClosed");
                // Both onAdClosed overloads clear the parent container in the same way.
                if(bzAdView != null && bzAdView.getParent() != null){
                    ((ViewGroup)bzAdView.getParent()).removeAllViews();
                }
            }

            @Override
            public void onAdClosed(View view) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBzAd onAdClosed view="+view);
                if(bzAdView != null && bzAdView.getParent() != null){
                    ((ViewGroup)bzAdView.getParent()).removeAllViews();
                }
            }

            @Override
            public void onAdClick() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBzAd onAdClick");
            }
        }, 5000, 4);
        // The width is the screen width in dp from getScreenWidthDpi, passed together with a
        // height of 100.
        int width = MethodsUtil.getScreenWidthDpi();
        bzAd.loadAd(width, 100);
    }

    /**
     * Needs the ytFlowReader flag, API 21 and a live Activity. The ad becomes usable only after
     * onRenderSuccess fills ytAdView. The yt handle created here is also the object that receives
     * win and loss notices in sendBiddingNotification.
     */
    private void loadYtAd() {
        String ytFlag = OnlineConfigManager.getConfigParams(MyApp.mInstance, "ytFlowReader");
        if(!ytFlag.equals("1")  || BusinessUtil.getSdkInt() < 21){
            return;
        }

        Activity activity = BusinessUtil.getTopActivity();
        if(activity == null || activity.isFinishing()){
            activity = BusinessUtil.getTopActivity1();
        }
        if(activity == null || activity.isFinishing()){
            return;
        }

        MyApp.mInstance.initYT(true);
        SAAllianceAdParams saAllianceAdParams = new SAAllianceAdParams();
        saAllianceAdParams.setPosId("130003250");
        saAllianceAdParams.setMute(true);
        saAllianceAdParams.setImageAcceptedWidth(MethodsUtil.getScreenWidthDpi());
        saAllianceAdParams.setImageAcceptedHeight(100);
        yt=SAAllianceAdSdk.getSAAllianceAdManager().createSAAllianceAd(activity);
        yt.loadSAExpressFeedAd(saAllianceAdParams, null, new SAExpressFeedAdLoadListener() {
            @Override
            public void onError(int code, String message) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadYtAd onError");
            }

            @Override
            public void onResourceLoad() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadYtAd onResourceLoad");
            }

            @Override
            public void onExpressFeedAdLoad(List<SAExpressFeedAd> data) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadYtAd onExpressFeedAdLoad "+data);
                // An empty result leaves ytAd unset, and no render is attempted.
                if(data == null || data.isEmpty()){
                    return;
                }
                ytAd = data.get(0);
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadYtAd onExpressFeedAdLoad ecpm="+ytAd.getECPM());
                ytAd.setExpressFeedAdInteractionListener(new SAExpressFeedAdInteractionListener() {
                    @Override
                    public void onAdClick() {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " loadYtAd onAdClick");
                    }

                    @Override
                    public void onAdShow() {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " loadYtAd onAdShow");
                        addShowLog(10);
                    }

                    @Override
                    public void onAdClose() {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " loadYtAd onAdClose view="+String.valueOf(ytAdView));
                        // Clears the whole parent of the rendered view, the same way as the other
                        // close handlers.
                        if(ytAdView != null && ytAdView.getParent() != null){
                            ((ViewGroup)ytAdView.getParent()).removeAllViews();
                        }
                    }

                    @Override
                    public void onRenderFail(int code, String message) {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " loadYtAd onRenderFail");
                    }

                    @Override
                    public void onRenderSuccess(View view) {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " loadYtAd onRenderSuccess");
                        ytAdView = view;
                    }
                });
                ytAd.render();
            }
        });
    }

    /**
     * Uses only ActivityMainTab.mInstance, without the top-activity fallback, and needs API 24. On
     * load the ad is stored at once, but it is rendered only if that activity is still alive at
     * callback time. Without a render qdAdView stays null and the ad never becomes a candidate.
     */
    private void loadQdAd(){
        String qs = OnlineConfigManager.getConfigParams(MyApp.mInstance, "qdFlowReader");
        if(!qs.equals("1")  || BusinessUtil.getSdkInt() < 24){
            return;
        }

        Activity activity = ActivityMainTab.mInstance;
        if(activity == null || activity.isFinishing()){
            return;
        }
        MyApp.mInstance.initQD(true);
        OSETBanner.getInstance().setContext(activity)
                .setPosId("53644A358C4BCF85BF868DD65F6FC1BC")
                .loadAd(new OSETBannerAdLoadListener() {
                    @Override
                    public void onLoadSuccess(OSETBannerAd osetBannerAd) {
                        LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadQdAd onLoadSuccess "+osetBannerAd.getECPM());
                        qdAd = osetBannerAd;
                        // Checked again because the main tab activity may have finished between
                        // the request and this callback.
                        Activity activity1 = ActivityMainTab.mInstance;
                        if(activity1 == null || activity1.isFinishing()){
                            return;
                        }
                        osetBannerAd.render(activity1, new OSETBannerListener() {
                            @Override
                            public void onClick(View view) {
                                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadQdAd onClick ");
                            }

                            @Override
                            public void onClose(View view) {
                                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadQdAd onClose ");
                            }

                            @Override
                            public void onRenderSuccess(View view) {
                                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadQdAd onRenderSuccess ");
                                qdAdView = view;
                            }

                            @Override
                            public void onShow(View view) {
                                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadQdAd onShow ");
                                // The show is logged with type 29, the union code this ad gets in
                                // showAd.
                                addShowLog(29);
                            }

                            @Override
                            public void onError(String s, String s1) {
                                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadQdAd onError "+s +","+ s1);
                            }
                        });
                    }

                    @Override
                    public void onLoadFail(String s, String s1) {
                        LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadQdAd onLoadFail "+s +","+ s1);
                    }
                });
    }

    /**
     * Needs the oaFlowReader flag, API 21, a live Activity and, after initOA, mOAInitSuccess set
     * on the app. If initialization has not succeeded, this call drops the request.
     */
    private void loadOAAd(){
        String oa = OnlineConfigManager.getConfigParams(MyApp.mInstance, "oaFlowReader");
        if(!oa.equals("1")  ||  BusinessUtil.getSdkInt() < 21){
            return;
        }
        Activity activity = BusinessUtil.getTopActivity();
        if(activity == null || activity.isFinishing()){
            activity = BusinessUtil.getTopActivity1();
        }
        if(activity == null || activity.isFinishing()){
            return;
        }
        MyApp.mInstance.initOA(true);
        if(!MyApp.mInstance.mOAInitSuccess){
            return;
        }
        AdRequestConfig config = new AdRequestConfig.Builder()
                .slotId("2324695")
                .widthDp(MethodsUtil.getScreenWidthDpi())
                .heightDp(100)
                .requestCount(1)
                .isVideoVoiceOn(false)
                .videoAutoPlayPolicy(AdRequestConfig.VideoAutoPlayPolicy.NEVER)
                .isAdNeedRemoveDuplicates(false)
                .showDownloadConfirmDialog(true)
                .build();

        oaAd = new com.open.ad.polyunion.view.NativeAd(activity,config);
        oaAd.setListener(new NativeAdsListener() {
            @Override
            public void onAdReady(List<NativeAdsResponse> adsResponses) {
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadOAAd onAdReady");
                if(adsResponses == null || adsResponses.size() == 0){
                    return;
                }
                oaAdResponse = adsResponses.get(0);
                // The raw price is kept here. The auction scales it by BusinessUtil.getOAPriceRate
                // before comparing, and availability requires it to be above 0.
                oaPrice = oaAdResponse.getPrice();
                // Only express responses are rendered, and only their render success sets oaView.
                if(oaAdResponse.isExpressAd()) {
                    oaAdResponse.render();
                }
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadOAAd onAdReady "+oaAdResponse.getPrice());
                oaAdResponse.setNativeActionListener(new NativeAdsResponse.NativeActionListener() {
                    @Override
                    public void onAdClick() {
                        LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadOAAd onAdClick");
                    }

                    @Override
                    public void onAdShow(CAdInfo cAdInfo) {
                        LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadOAAd onAdShow "+cAdInfo.getEcpm());
                        addShowLog(26);
                    }

                    @Override
                    public void onError(String s) {
                        LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadOAAd onError "+s);
                    }

                    @Override
                    public void onAdClose(String s) {
                        LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadOAAd onAdClose "+s);
                        // Clears the container recorded by the latest showAd call.
                        mLlAd.removeAllViews();
                    }

                    @Override
                    public void onExpressRenderFail(String s) {
                        LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadOAAd onExpressRenderFail "+s);
                    }

                    @Override
                    public void onExpressRenderSuccess(View view, float v, float v1) {
                        LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadOAAd onExpressRenderSuccess "+view+" "+oaAdResponse.getExpressAdView());
                        // The view is taken from the response rather than from the callback
                        // argument.
                        oaView = oaAdResponse.getExpressAdView();
                    }

                    @Override
                    public void onExpressRenderTimeout() {
                        LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadOAAd onExpressRenderTimeout");
                    }

                    @Override
                    public void onDislikeDialogShow() {
                        LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadOAAd onDislikeDialogShow");
                    }

                    @Override
                    public void onDownloadConfirmDialogDismissed() {
                        LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadOAAd onDownloadConfirmDialogDismissed");
                    }


                });
            }

            @Override
            public void onAdFailed(String s) {
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadOAAd onAdFailed "+s);
            }
        });
    }

    /**
     * Needs the adgFlowReader flag and API 21. The requested height is 100 scaled by screen
     * density, so density 3.0 gives 300 pixels, against the full screen width in pixels. Readiness
     * needs adgAd.isReady, a positive price and a non-null feed view.
     */
    private void loadAdgAd(){
        String adg = OnlineConfigManager.getConfigParams(MyApp.mInstance, "adgFlowReader");
        if(!adg.equals("1")  || BusinessUtil.getSdkInt() < 21){
            return;
        }
        MyApp.mInstance.initADG(true);
        int width = MethodsUtil.getScreenWidth();
        int height = (int)(MethodsUtil.getScreenDensity() * 100);
        AdRequest request = new com.adgain.sdk.api.AdRequest.Builder()
                .setCodeId("11001838")
                .setWidth(width)
                .setHeight(height)
                .build();
        adgAd = new NativeUnifiedAd(request,new NativeAdLoadListener() {
            @Override
            public void onAdError(com.adgain.sdk.api.AdError adError) {
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadAdgAd onAdError "+adError.getMessage());
            }

            @Override
            public void onAdLoad(List<NativeAdData> list) {
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadAdgAd onAdLoad ");
                if(list == null || list.size() <= 0){
                    return;
                }
                adgAdData = list.get(0);
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadAdgAd onAdLoad "+adgAdData.getPrice());
                adgAdData.setNativeAdEventListener(new NativeAdEventListener() {
                    @Override
                    public void onAdExposed() {
                        LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadAdgAd onAdExposed ");

                        // The exposure is logged with show type 27, the union code this ad gets in
                        // showAd.
                        addShowLog(27);
                    }

                    @Override
                    public void onAdClicked() {
                        LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadAdgAd onAdClicked ");
                    }

                    @Override
                    public void onAdRenderFail(com.adgain.sdk.api.AdError adError) {
                        LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadAdgAd onAdRenderFail "+adError.getMessage());
                    }
                });
            }
        });
        adgAd.loadAd();
    }

    /**
     * Needs the avFlowReader flag and, like loadQdAd, uses only ActivityMainTab.mInstance. The
     * load timeout passed to the SDK is 5000 ms. onAdLoaded stores the TemplateAd, which counts as
     * available once its controller proxy reports isReady and is priced by the proxy's getECPM.
     */
    private void loadAvAd(){
        String av = OnlineConfigManager.getConfigParams(MyApp.mInstance, "avFlowReader");
        if(!av.equals("1")){
            return;
        }
        Activity activity = ActivityMainTab.mInstance;
        if(activity == null || activity.isFinishing()){
            return;
        }
        MyApp.mInstance.initAV(true);
        AdLoadParams adLoadParams = new AdLoadParams.Builder()
                .setSposId("20492506")
                .setMute(true)
                .setShakeButton(false)
                .setWidth(-1)
                .setHeight(-2)
                .setLoadTimeOut(5000)
                .build();

        AdvistaSdk.getInstance().loadNativeAd(activity,adLoadParams,new AdListener() {
            @Override
            public void onLoadError(int code, String msg) {
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadAvAd onLoadError "+msg);
            }

            @Override
            public void onShowError(int code, String msg) {
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadAvAd onShowError "+msg);
            }

            @Override
            public void onAdLoaded(TemplateAd ad) {
                avAd = ad;
            }

            @Override
            public void onResourceReady() {
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadAvAd onResourceReady ");
            }

            @Override
            public void onAdExposure() {
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadAvAd onAdExposure ");
                addShowLog(30);
            }

            @Override
            public void onAdExposureFailed(int code, String msg) {
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadAvAd onAdExposureFailed "+msg);
            }

            @Override
            public void onAdClicked() {
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadAvAd onAdClicked ");
            }

            @Override
            public void onAdSkipped() {
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadAvAd onAdSkipped ");
            }

            @Override
            public void onAdClosed() {
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadAvAd onAdClosed ");
            }
        });
    }

    /**
     * Needs the ltFlowReader flag and API 24. The loaded banner is usable while isReady is true
     * and isExpired is false. Its ECPM is cast to int in the auction, so 123.9 becomes 123.
     */
    private void loadLTAd(){
        String av = OnlineConfigManager.getConfigParams(MyApp.mInstance, "ltFlowReader");
        if(!av.equals("1") || BusinessUtil.getSdkInt() < 24){
            return;
        }
        MyApp.mInstance.initLT(true);
        LTAdSlot slot = new LTAdSlot.Builder()
                .setAdId("92838677803")
                .setRequestAdSize(MethodsUtil.getScreenWidth(), (int) (MethodsUtil.getScreenDensity() * 110))
                .setAdCount(1)
                .build();
        LTAdSdk.getInstance().getLTAdBannerLoader(slot, new LTAdBannerLoadListener() {

            @Override
            public void onLoaded(LTBannerAd ltBannerAd) {
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadLTAd onLoaded "+ltBannerAd.getEcpm() + " "+ltBannerAd.isReady()+" "+ltBannerAd.isExpired());
                ltAd = ltBannerAd;
                ltAd.setLTAdEventListener(new LTAdBannerEventListener() {
                    @Override
                    public void onAdShow() {
                        LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadLTAd onAdShow ");
                        addShowLog(31);
                    }

                    @Override
                    public void onAdClicked() {
                        LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadLTAd onAdClicked ");

                    }

                    @Override
                    public void onAdRenderFail(int i, String s) {
                        LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadLTAd onAdRenderFail "+s);

                    }

                    @Override
                    public void onClosed() {
                        LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadLTAd onClosed ");
                        try{
                            // Any exception from clearing the container is printed and swallowed,
                            // so a close event cannot propagate a failure out of the callback.
                            mLlAd.removeAllViews();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onAdLoadFailed(int code, String message) {
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadLTAd onAdLoadFailed "+message);
            }
        });

    }

    /**
     * Answers whether any source currently holds a usable ad, checking the same sources showAd
     * ranks, and returns true on the first hit. It does not apply the floor price, so a true
     * result does not guarantee that showAd will attach an ad.
     */
    public boolean isAdValid(){
        // tmAdView counts as soon as it is non-null; no validity call is made for it.
        if(tmAdView != null) {
            return true;
        }
        // Tier ads come from shared singleton managers, so this result can reflect tier ads that
        // another FlowReaderAd instance requested.
        ModelFlowTtAd ttTPHAd = FlowReaderTtTPHManager.getInstance().getTtAd();
        if(ttTPHAd != null && ttTPHAd.isValid()){
            return true;
        }
        ModelFlowTtAd ttTPAd = FlowReaderTtTPManager.getInstance().getTtAd();
        if(ttTPAd != null && ttTPAd.isValid()){
            return true;
        }
        ModelFlowTtAd ttTPLAd = FlowReaderTtTPLManager.getInstance().getTtAd();
        if(ttTPLAd != null && ttTPLAd.isValid()){
            return true;
        }
        ModelFlowTtAd ttNPAd = FlowReaderTtNPManager.getInstance().getTtAd();
        if(ttNPAd != null && ttNPAd.isValid()){
            return true;
        }
        if(gdtAdView != null && gdtAdView.isValid()) {
            return true;
        }
        ModelFlowGdtAd gdtTPHAd = FlowReaderGdtTPHManager.getInstance().getGdtAd();
        if(gdtTPHAd != null && gdtTPHAd.isValid()){
            return true;
        }
        ModelFlowGdtAd gdtTPAd = FlowReaderGdtTPManager.getInstance().getGdtAd();
        if(gdtTPAd != null && gdtTPAd.isValid()){
            return true;
        }
        ModelFlowGdtAd gdtTPLAd = FlowReaderGdtTPLManager.getInstance().getGdtAd();
        if(gdtTPLAd != null && gdtTPLAd.isValid()){
            return true;
        }
        ModelFlowGdtAd gdtNPAd = FlowReaderGdtNPManager.getInstance().getGdtAd();
        if(gdtNPAd != null && gdtNPAd.isValid()){
            return true;
        }
        ModelFlowBdAd bdTPHAd = FlowReaderBdTPHManager.getInstance().getAd();
        if(bdTPHAd != null && bdTPHAd.isValid()){
            return true;
        }
        ModelFlowBdAd bdTPAd = FlowReaderBdTPManager.getInstance().getAd();
        if(bdTPAd != null && bdTPAd.isValid()){
            return true;
        }
        ModelFlowBdAd bdTPLAd = FlowReaderBdTPLManager.getInstance().getAd();
        if(bdTPLAd != null && bdTPLAd.isValid()){
            return true;
        }
        if(bdAdView != null && bdAdView.isReady(MyApp.mInstance)){
            return true;
        }
        if(hyAd != null && hyAd.isAdValid()){
            return true;
        }
        // Bz is ready once its view has arrived, with no further SDK check.
        if(bzAd != null && bzAdView != null){
            return true;
        }
        // Yt also needs a non-null ECPM string, but its numeric value is not checked here.
        if(ytAd != null && ytAdView != null && ytAd.getECPM() != null){
            return true;
        }
        if(oaAd != null && oaAdResponse != null && oaView != null && oaPrice > 0){
            return true;
        }
        if(adgAd != null && adgAd.isReady() && adgAdData != null && adgAdData.getPrice() > 0 && adgAdData.getFeedView() != null){
            return true;
        }
        if(qdAd != null && qdAd.isUsable() && qdAdView != null){
            return true;
        }
        if(avAd != null && avAd.getAdControllerProxy().isReady()){
            return true;
        }
        if(ltAd != null && ltAd.isReady() && !ltAd.isExpired()){
            return true;
        }
        return false;
    }

    /**
     * Runs the auction and shows the winner in llAd. It returns 1 when an ad was attached and 0
     * when nothing was loaded or the best price is below the floor. It also settles bidding, which
     * does nothing if the 15 second fallback already did. The candidate list here must stay in
     * step with the one in the private sendBiddingNotification(boolean), since both rank the same
     * sources with the same union codes and prices.
     */
    public int showAd(ViewGroup llAd){
        LogUtil.writeLog("GdtUtil", getClass().getName() + " showAd start");
        mLlAd = llAd;
        // The container is emptied first, so it ends up holding only the winner's view, or nothing
        // when 0 is returned.
        llAd.removeAllViews();
        List<ModelSort> list = new ArrayList<>();
        ModelFlowTtAd ttTPHAd = FlowReaderTtTPHManager.getInstance().getTtAd();
        if(ttTPHAd != null && ttTPHAd.isValid()){
            ModelSort sort = new ModelSort();
            // Tier ads are priced by their configured tier price rather than by a price reported
            // by the ad. For example, a valid TPH Tt ad enters at 400 when ttTPHFlowReaderPrice is
            // not configured.
            sort.setAdUnion(17);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("ttTPHFlowReaderPrice", 400));
            list.add(sort);
        }
        ModelFlowTtAd ttTPAd = FlowReaderTtTPManager.getInstance().getTtAd();
        if(ttTPAd != null && ttTPAd.isValid()){
            ModelSort sort = new ModelSort();
            sort.setAdUnion(18);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("ttTPFlowReaderPrice", 200));
            list.add(sort);
        }
        ModelFlowTtAd ttTPLAd = FlowReaderTtTPLManager.getInstance().getTtAd();
        if(ttTPLAd != null && ttTPLAd.isValid()){
            ModelSort sort = new ModelSort();
            sort.setAdUnion(19);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("ttTPLFlowReaderPrice", 100));
            list.add(sort);
        }
        ModelFlowTtAd ttNPAd = FlowReaderTtNPManager.getInstance().getTtAd();
        if(ttNPAd != null && ttNPAd.isValid()){
            ModelSort sort = new ModelSort();
            sort.setAdUnion(24);
            sort.setPrice(getLowReaderPrice());
            // NP ads enter at the floor with a cPrice adjustment, default -3 here and -1 for Gdt
            // NP. The adjustment appears in the logged price and in the value the price-reading
            // overload returns, but the floor check below uses getPrice alone. Example: with floor
            // 100 and cPrice -3, the log shows 97, yet the ad still passes the floor at 100.
            sort.setCPrice(BusinessUtil.formatConfigStrToInt("ttNPFlowReaderCPrice", -3));
            list.add(sort);
        }
        // These flags record which direct-load ads were candidates, so only those receive loss
        // notices.
        boolean gdtValid = false;
        if(gdtAdView != null && gdtAdView.isValid()) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(1);
            sort.setPrice(gdtAdView.getECPM());
            list.add(sort);
            gdtValid = true;
        }
        if(ytAd != null && ytAdView != null) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(10);
            int ecpm = BusinessUtil.formatStrToInt(ytAd.getECPM(), 0);
            // The Yt ECPM is a string. It is parsed with 0 as the fallback, scaled by
            // getYTPriceRate and truncated. For example, "300" with a rate of 0.8 gives 240.
            sort.setPrice((int) (ecpm * BusinessUtil.getYTPriceRate()));
            list.add(sort);
        }
        ModelFlowGdtAd gdtTPAd = FlowReaderGdtTPManager.getInstance().getGdtAd();
        if(gdtTPAd != null && gdtTPAd.isValid()){
            ModelSort sort = new ModelSort();
            sort.setAdUnion(6);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("gdtTPFlowReaderPrice", 200));
            list.add(sort);
        }
        ModelFlowGdtAd gdtTPLAd = FlowReaderGdtTPLManager.getInstance().getGdtAd();
        if(gdtTPLAd != null && gdtTPLAd.isValid()){
            ModelSort sort = new ModelSort();
            sort.setAdUnion(7);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("gdtTPLFlowReaderPrice", 101));
            list.add(sort);
        }
        ModelFlowGdtAd gdtTPHAd = FlowReaderGdtTPHManager.getInstance().getGdtAd();
        if(gdtTPHAd != null && gdtTPHAd.isValid()){
            ModelSort sort = new ModelSort();
            sort.setAdUnion(8);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("gdtTPHFlowReaderPrice", 400));
            list.add(sort);
        }
        ModelFlowGdtAd gdtNPAd = FlowReaderGdtNPManager.getInstance().getGdtAd();
        if(gdtNPAd != null && gdtNPAd.isValid()){
            ModelSort sort = new ModelSort();
            sort.setAdUnion(23);
            sort.setPrice(getLowReaderPrice());
            sort.setCPrice(BusinessUtil.formatConfigStrToInt("gdtNPFlowReaderCPrice", -1));
            list.add(sort);
        }
        boolean tmValid = false;
        if(tmAdView != null) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(2);
            // The Tm price comes straight from the ad's bid price, with no config scaling.
            sort.setPrice(tmAdView.getBidPrice());
            list.add(sort);
            tmValid = true;
        }
        boolean bdValid = false;
        if(bdAdView != null && bdAdView.isReady(MyApp.mInstance) && bdAdView.getExpressAdView() != null){
            ModelSort sort = new ModelSort();
            sort.setAdUnion(3);
            // The Bd ECPM level is a string parsed with fallback 0, so an empty or non-numeric
            // level enters at price 0.
            sort.setPrice(BusinessUtil.formatStrToInt(bdAdView.getECPMLevel(), 0));
            list.add(sort);
            bdValid = true;
        }
        ModelFlowBdAd bdTPHAd = FlowReaderBdTPHManager.getInstance().getAd();
        if(bdTPHAd != null && bdTPHAd.isValid()){
            ModelSort sort = new ModelSort();
            sort.setAdUnion(14);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("bdTPHFlowReaderPrice", 400));
            list.add(sort);
        }
        ModelFlowBdAd bdTPAd = FlowReaderBdTPManager.getInstance().getAd();
        if(bdTPAd != null && bdTPAd.isValid()){
            ModelSort sort = new ModelSort();
            sort.setAdUnion(15);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("bdTPFlowReaderPrice", 200));
            list.add(sort);
        }
        ModelFlowBdAd bdTPLAd = FlowReaderBdTPLManager.getInstance().getAd();
        if(bdTPLAd != null && bdTPLAd.isValid()){
            ModelSort sort = new ModelSort();
            sort.setAdUnion(16);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("bdTPLFlowReaderPrice", 100));
            list.add(sort);
        }
        // The Hy ECPM string is parsed with Integer.valueOf. A non-numeric value prints the
        // exception and leaves the price at 0, but the ad is still added.
        if(hyAd != null && hyAd.isAdValid() && hyAd.getData() != null && hyAd.getData().getEcpm() != null){
            ModelSort sort = new ModelSort();
            sort.setAdUnion(9);
            int price = 0;
            try{
                price = Integer.valueOf(hyAd.getData().getEcpm());
            }catch (Exception e){
                e.printStackTrace();
            }
            sort.setPrice(price);
            list.add(sort);
        }
        if(bzAd != null && bzAdView != null){
            ModelSort sort = new ModelSort();
            sort.setAdUnion(12);
            sort.setPrice(bzAd.getECPM());
            list.add(sort);
        }
        if(oaAd != null && oaAdResponse != null && oaView != null && oaPrice > 0){
            ModelSort sort = new ModelSort();
            sort.setAdUnion(26);
            // The OA price is scaled by getOAPriceRate and truncated to int before ranking.
            sort.setPrice((int) (oaPrice * BusinessUtil.getOAPriceRate()));
            list.add(sort);
        }
        if(adgAd != null && adgAd.isReady() && adgAdData != null && adgAdData.getPrice() > 0 && adgAdData.getFeedView() != null){
            ModelSort sort = new ModelSort();
            sort.setAdUnion(27);
            sort.setPrice(adgAdData.getPrice());
            list.add(sort);
        }
        if(qdAd != null && qdAd.isUsable() && qdAdView != null){
            ModelSort sort = new ModelSort();
            sort.setAdUnion(29);
            sort.setPrice(qdAd.getECPM());
            list.add(sort);
        }
        if(avAd != null && avAd.getAdControllerProxy().isReady()){
            ModelSort sort = new ModelSort();
            sort.setAdUnion(30);
            sort.setPrice(avAd.getAdControllerProxy().getECPM());
            list.add(sort);
        }
        if(ltAd != null && ltAd.isReady() && !ltAd.isExpired()){
            ModelSort sort = new ModelSort();
            sort.setAdUnion(31);
            sort.setPrice((int) ltAd.getEcpm());
            list.add(sort);
        }

        // With no candidates the result is logged and settled with union -2. That type sends no
        // win notice and, being below -1, no loss notices; the call only marks bidding as settled.
        if(list.size() == 0){
            addJingJiaLog("READER_FLOW", -2, 0, 0, list);
            sendBiddingNotification(-2, 0, 0, false, false, false);
            return 0;
        }

        // MethodsUtil.sortAdByPrice orders the list in place. The code treats element 0 as the
        // winner and element 1 as the runner-up.
        MethodsUtil.sortAdByPrice(list);
        for(ModelSort ad : list){
            // Logged prices include cPrice, so they can differ from the prices used for the floor
            // check and the second price.
            int price = ad.getPrice() + ad.getCPrice();
            LogUtil.writeLog("GdtUtilTest", getClass().getName() + " showFlowAd type="+ad.getAdUnion()+",price="+price);
        }
        ModelSort firstModel = list.get(0);
        // Below the floor nothing is shown. The result is logged as -1, and the direct-load
        // candidates get loss notices with the floor as the winning price. For example, a best
        // price of 80 against a floor of 100 returns 0.
        if(firstModel.getPrice() < getLowReaderPrice()){
            addJingJiaLog("READER_FLOW", -1, getLowReaderPrice(), 0, list);
            sendBiddingNotification(-1, getLowReaderPrice(), 0, gdtValid, bdValid, tmValid);
            return 0;
        }
        // The second price starts from BusinessUtil.getSecondPrice of the winner's price and the
        // floor. It is raised to the runner-up's price when that is higher. Example: winner 300,
        // runner-up 250; if getSecondPrice yields less than 250, 250 is used.
        int jintuiPrice = BusinessUtil.getSecondPrice(firstModel.getPrice(), getLowReaderPrice());
        if(list.size() > 1){
            ModelSort secMode = list.get(1);
            if(secMode.getPrice() > jintuiPrice){
                jintuiPrice = list.get(1).getPrice();
            }
        }
        // Settled before any view is attached, so win and loss notices go out even if attaching
        // the view then fails.
        sendBiddingNotification(firstModel.getAdUnion(), firstModel.getPrice(), jintuiPrice, gdtValid, bdValid, tmValid);

        // The background is made transparent only on the path that shows an ad; the early returns
        // leave it as it was.
        llAd.setBackgroundColor(Color.TRANSPARENT);
        if(firstModel.getAdUnion() == 17){
            // The winning tier ad is adopted into a field so destroy can release it. It is also
            // marked used through its own setUsed and given a listener that logs its show.
            mTtTPHAd = ttTPHAd;
            if(mTtTPHAd != null){
                mTtTPHAd.setAdListener(new OnTtFlowAdListener() {
                    @Override
                    public void onAdShow() {
                        addShowLog(17);
                    }
                });
                mTtTPHAd.setUsed(true);
                llAd.addView(mTtTPHAd.getTtAdView());
            }
        }else if(firstModel.getAdUnion() == 18){
            mTtTPAd = ttTPAd;
            if(mTtTPAd != null){
                mTtTPAd.setAdListener(new OnTtFlowAdListener() {
                    @Override
                    public void onAdShow() {
                        addShowLog(18);
                    }
                });
                mTtTPAd.setUsed(true);
                llAd.addView(mTtTPAd.getTtAdView());
            }
        }else if(firstModel.getAdUnion() == 19){
            mTtTPLAd = ttTPLAd;
            if(mTtTPLAd != null){
                mTtTPLAd.setAdListener(new OnTtFlowAdListener() {
                    @Override
                    public void onAdShow() {
                        addShowLog(19);
                    }
                });
                mTtTPLAd.setUsed(true);
                llAd.addView(mTtTPLAd.getTtAdView());
            }
        }else if(firstModel.getAdUnion() == 24){
            mTtNPAd = ttNPAd;
            if(mTtNPAd != null){
                mTtNPAd.setAdListener(new OnTtFlowAdListener() {
                    @Override
                    public void onAdShow() {
                        addShowLog(24);
                    }
                });
                mTtNPAd.setUsed(true);
                llAd.addView(mTtNPAd.getTtAdView());
            }
        } else if(firstModel.getAdUnion() == 1){
            // The Gdt direct view was already rendered in loadGdtAd, so it is only added here.
            llAd.addView(gdtAdView);
        } else if(firstModel.getAdUnion() == 2){
            // The Tm view is added first and rendered only now, since loadTmAd never renders it.
            llAd.addView(tmAdView.getNativeExpressAdView());
            tmAdView.render();
        } else if(firstModel.getAdUnion() == 3){
            // The Bd direct view was checked for null when it became a candidate.
            llAd.addView(bdAdView.getExpressAdView());
        }else if(firstModel.getAdUnion() == 10){
            llAd.addView(ytAdView);
        } else if(firstModel.getAdUnion() == 14){
            mBdTPHAd = bdTPHAd;
            if(mBdTPHAd != null){
                mBdTPHAd.setAdListener(new OnBdFlowAdListener() {
                    @Override
                    public void onAdShow() {
                        addShowLog(14);
                    }
                });
                mBdTPHAd.setUsed(true);
                // The tier ad's own ExpressResponse provides the view that is added.
                llAd.addView(mBdTPHAd.getBdAdView().getExpressAdView());
            }
        }else if(firstModel.getAdUnion() == 15){
            mBdTPAd = bdTPAd;
            if(mBdTPAd != null){
                mBdTPAd.setAdListener(new OnBdFlowAdListener() {
                    @Override
                    public void onAdShow() {
                        addShowLog(15);
                    }
                });
                mBdTPAd.setUsed(true);
                llAd.addView(mBdTPAd.getBdAdView().getExpressAdView());
            }
        }else if(firstModel.getAdUnion() == 16){
            mBdTPLAd = bdTPLAd;
            if(mBdTPLAd != null){
                mBdTPLAd.setAdListener(new OnBdFlowAdListener() {
                    @Override
                    public void onAdShow() {
                        addShowLog(16);
                    }
                });
                mBdTPLAd.setUsed(true);
                llAd.addView(mBdTPLAd.getBdAdView().getExpressAdView());
            }
        }else if(firstModel.getAdUnion() == 6){
            mGdtTPAd = gdtTPAd;
            if(mGdtTPAd != null){
                mGdtTPAd.setAdListener(new OnGdtFlowAdListener() {
                    @Override
                    public void onAdShow() {
                        addShowLog(6);
                    }
                });
                mGdtTPAd.setUsed(true);
                // Gdt tier ads expose their view through getGdtTPAdView for every tier.
                llAd.addView(mGdtTPAd.getGdtTPAdView());
            }
        }else if(firstModel.getAdUnion() == 7){
            mGdtTPLAd = gdtTPLAd;
            if(mGdtTPLAd != null){
                mGdtTPLAd.setAdListener(new OnGdtFlowAdListener() {
                    @Override
                    public void onAdShow() {
                        addShowLog(7);
                    }
                });
                mGdtTPLAd.setUsed(true);
                llAd.addView(mGdtTPLAd.getGdtTPAdView());
            }
        }else if(firstModel.getAdUnion() == 8){
            mGdtTPHAd = gdtTPHAd;
            if(mGdtTPHAd != null){
                mGdtTPHAd.setAdListener(new OnGdtFlowAdListener() {
                    @Override
                    public void onAdShow() {
                        addShowLog(8);
                    }
                });
                mGdtTPHAd.setUsed(true);
                llAd.addView(mGdtTPHAd.getGdtTPAdView());
            }
        }else if(firstModel.getAdUnion() == 23){
            mGdtNPAd = gdtNPAd;
            if(mGdtNPAd != null){
                mGdtNPAd.setAdListener(new OnGdtFlowAdListener() {
                    @Override
                    public void onAdShow() {
                        addShowLog(23);
                    }
                });
                mGdtNPAd.setUsed(true);
                llAd.addView(mGdtNPAd.getGdtTPAdView());
            }
        }else if(firstModel.getAdUnion() == 9){
            List<View> views = new ArrayList<>();
            views.add(llAd);
            // Hy binds itself into llAd, with the container as its only clickable view. Its
            // interaction callbacks are left empty.
            hyAd.bindAdToView(MyApp.mInstance, llAd, views, new RecylcerAdInteractionListener() {
                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdRenderFailed() {

                }
            });
        }else if(firstModel.getAdUnion() == 12){
            llAd.addView(bzAdView);
        }else if(firstModel.getAdUnion() == 26){
            // The container is registered as clickable before the rendered express view is added
            // to it.
            oaAdResponse.registerNativeClickableView(llAd);
            llAd.addView(oaView);
        }else if(firstModel.getAdUnion() == 27){
            llAd.addView(adgAdData.getFeedView());
        }else if(firstModel.getAdUnion() == 29){
            llAd.addView(qdAdView);
        }else if(firstModel.getAdUnion() == 30){
            // Av and LT draw into the container themselves instead of handing back a view.
            avAd.getAdControllerProxy().showAd(llAd);
        }else if(firstModel.getAdUnion() == 31){
            ltAd.showAd(llAd);
        }

        // The log records the winner, its price and the second price, along with the full ranked
        // list.
        addJingJiaLog("READER_FLOW", firstModel.getAdUnion(), firstModel.getPrice(), jintuiPrice, list);
        // Every union code added above has a branch in this chain, so a new source needs both a
        // candidate block and a branch here.
        return 1;
    }

    /**
     * One-shot guard shared by showAd and the 15 second fallback. Once it is set, the public
     * sendBiddingNotification returns at once, so each instance reports win and loss results at
     * most once.
     */
    private boolean sendBiddingNoti;

    /**
     * Reports the auction result to the SDKs that accept one. currentType is the winning union
     * code, or -1 for below floor and -2 for no candidates; currentPrice is the winning price, or
     * the floor for -1; jintuiPrice is the second price. Only direct-load sources get notices: a
     * win notice for types 1, 2, 3, 10 and 12, and loss notices for the Gdt, Tm, Bd, Yt and Bz ads
     * that did not win. Tier ads get none here.
     */
    public void sendBiddingNotification(int currentType, int currentPrice, int jintuiPrice, boolean hasGdt, boolean hasBd, boolean hasTm){
        if(sendBiddingNoti){
            return;
        }
        // Gdt's win notice carries the winning price under expectCostPrice. The auctions in this
        // class only produce type 1 when gdtAdView was valid.
        if(currentType == 1){
            HashMap hashMap = new HashMap();
            hashMap.put("expectCostPrice", currentPrice);
            gdtAdView.sendWinNotification(hashMap);
            LogUtil.writeLog("GdtUtil", getClass().getName() + " sendBiddingNotification FLOW gdtAdView.sendWinNotification");
        }else if(currentType == 2){
            // Tm is told it won at its own bid price, which is the currentPrice passed in.
            tmAdView.sendWinNotice(currentPrice);
            LogUtil.writeLog("GdtUtil", getClass().getName() + " sendBiddingNotification FLOW tmAdView.sendWinNotice");
        }else if(currentType == 3){
            // A Bd win is reported only when the ad has a non-empty ECPM level. The map entries
            // are passed as given, and the result callback ignores the answer.
            if(bdAdView.getECPMLevel() != null && bdAdView.getECPMLevel().length() > 0) {
                LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
                map.put("ecpm", bdAdView.getECPMLevel());
                map.put("adn", 10);
                map.put("ad_t", 7);
                map.put("ad_time", System.currentTimeMillis() / 1000l);
                map.put("bid_t", 3);
                bdAdView.biddingSuccess(map, new BiddingListener() {
                    @Override
                    public void onBiddingResult(boolean b, String s, HashMap<String, Object> hashMap) {

                    }
                });
                LogUtil.writeLog("GdtUtil", getClass().getName() + " sendBiddingNotification FLOW bdAdView.biddingSuccess");
            }
        }else if(currentType == 10){
            // Yt is told it won at the second price jintuiPrice, not at its own price.
            yt.notifyBiddingWin(jintuiPrice, CurrencyEnum.CNY, AdnTypeEnum.OTHER_ADN,null);
        }else if(currentType == 12){
            // Bz gets its own ECPM as the win price and the second price as the highest losing
            // price, both as strings.
            Map extra = new HashMap();
            extra.put("winPrice",String.valueOf(bzAd.getECPM()));
            extra.put("highestLossPrice",""+jintuiPrice);
            bzAd.sendWinNotificationWithInfo(extra);
        }
        // Loss notices need currentType of -1 or above, so the -2 no-candidate case sends none.
        // Gdt, Tm and Bd are notified only when the caller's flag says they were candidates, and
        // each gets currentPrice as the price that beat it.
        if(currentType >= -1 && currentType != 1 && hasGdt){
            HashMap hashMap = new HashMap();
            hashMap.put("winPrice",  currentPrice);
            hashMap.put("lossReason",  1);//竞败原因
            hashMap.put("adnId",  2); //竞胜ADN ID
            gdtAdView.sendLossNotification(hashMap);
            LogUtil.writeLog("GdtUtil", getClass().getName() + " sendBiddingNotification FLOW gdtAdView.sendLossNotification");
        }
        if(currentType >= -1  && currentType != 2 && hasTm){
            // For the -1 case currentPrice is the floor, so Tm is told it lost to the floor price.
            tmAdView.sendLossNotice(currentPrice, 1);
            LogUtil.writeLog("GdtUtil", getClass().getName() + " sendBiddingNotification FLOW tmAdView.sendLossNotice");
        }
        // For Bd the ECPM level must also be non-empty, the same condition as its win notice.
        if(currentType >= -1  && currentType != 3 && hasBd && bdAdView.getECPMLevel() != null && bdAdView.getECPMLevel().length() > 0) {
            LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("ecpm", currentPrice);
            map.put("adn", 10);
            map.put("ad_t", 7);
            map.put("ad_time", System.currentTimeMillis() / 1000l);
            map.put("bid_t", 3);
            map.put("reason", "203");
            map.put("is_s", 2);
            map.put("is_c", 2);
            bdAdView.biddingFail(map, new BiddingListener() {
                @Override
                public void onBiddingResult(boolean b, String s, HashMap<String, Object> hashMap) {

                }
            });
            LogUtil.writeLog("GdtUtil", getClass().getName() + " sendBiddingNotification FLOW bdAdView.biddingFail");
        }
        // Yt and Bz losses are decided from the fields directly rather than from caller flags,
        // using the same conditions under which they enter the candidate list.
        if(currentType >= -1  && currentType != 10 && ytAd != null && ytAdView != null){
            yt.notifyBiddingLose(currentPrice, CurrencyEnum.CNY,AdnTypeEnum.OTHER_ADN, LoseReasonEnum.PRICE_LOW,null);
        }
        if(currentType >= -1  && currentType != 12 && bzAd != null && bzAdView != null){
            Map extra = new HashMap();
            extra.put("winPrice",""+currentPrice);
            extra.put("lossReason","1");
            bzAd.sendLossNotificationWithInfo(extra);
        }
        // The flag is set last, after all notices have been sent.
        sendBiddingNoti = true;
    }

    /**
     * Serves two purposes. With returnPrice true it only ranks the candidates and returns the top
     * price plus its cPrice, or 0 when empty; it sends nothing and works even after settlement,
     * which is how the poller compares against tier thresholds. With returnPrice false it settles
     * the auction like showAd, without logging or attaching a view, and always returns 0.
     */
    private int sendBiddingNotification(boolean returnPrice){

        // The settled guard applies only to the settling mode; reading the price is always
        // allowed.
        if(sendBiddingNoti && !returnPrice){
            return 0;
        }

        List<ModelSort> list = new ArrayList<>();
        ModelFlowTtAd ttTPHAd = FlowReaderTtTPHManager.getInstance().getTtAd();
        if(ttTPHAd != null && ttTPHAd.isValid()){
            ModelSort sort = new ModelSort();
            sort.setAdUnion(17);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("ttTPHFlowReaderPrice", 400));
            list.add(sort);
        }
        ModelFlowTtAd ttTPAd = FlowReaderTtTPManager.getInstance().getTtAd();
        if(ttTPAd != null && ttTPAd.isValid()){
            ModelSort sort = new ModelSort();
            sort.setAdUnion(18);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("ttTPFlowReaderPrice", 200));
            list.add(sort);
        }
        ModelFlowTtAd ttTPLAd = FlowReaderTtTPLManager.getInstance().getTtAd();
        if(ttTPLAd != null && ttTPLAd.isValid()){
            ModelSort sort = new ModelSort();
            sort.setAdUnion(19);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("ttTPLFlowReaderPrice", 100));
            list.add(sort);
        }
        ModelFlowTtAd ttNPAd = FlowReaderTtNPManager.getInstance().getTtAd();
        if(ttNPAd != null && ttNPAd.isValid()){
            ModelSort sort = new ModelSort();
            sort.setAdUnion(24);
            sort.setPrice(getLowReaderPrice());
            sort.setCPrice(BusinessUtil.formatConfigStrToInt("ttNPFlowReaderCPrice", -3));
            list.add(sort);
        }
        boolean gdtValid = false;
        if(gdtAdView != null && gdtAdView.isValid()) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(1);
            sort.setPrice(gdtAdView.getECPM());
            list.add(sort);
            gdtValid = true;
        }
        if(ytAd != null && ytAdView != null) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(10);
            int ecpm = BusinessUtil.formatStrToInt(ytAd.getECPM(), 0);
            sort.setPrice((int) (ecpm * BusinessUtil.getYTPriceRate()));
            list.add(sort);
        }
        ModelFlowGdtAd gdtTPAd = FlowReaderGdtTPManager.getInstance().getGdtAd();
        if(gdtTPAd != null && gdtTPAd.isValid()){
            ModelSort sort = new ModelSort();
            sort.setAdUnion(6);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("gdtTPFlowReaderPrice", 200));
            list.add(sort);
        }
        ModelFlowGdtAd gdtTPLAd = FlowReaderGdtTPLManager.getInstance().getGdtAd();
        if(gdtTPLAd != null && gdtTPLAd.isValid()){
            ModelSort sort = new ModelSort();
            sort.setAdUnion(7);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("gdtTPLFlowReaderPrice", 101));
            list.add(sort);
        }
        ModelFlowGdtAd gdtTPHAd = FlowReaderGdtTPHManager.getInstance().getGdtAd();
        if(gdtTPHAd != null && gdtTPHAd.isValid()){
            ModelSort sort = new ModelSort();
            sort.setAdUnion(8);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("gdtTPHFlowReaderPrice", 400));
            list.add(sort);
        }
        ModelFlowGdtAd gdtNPAd = FlowReaderGdtNPManager.getInstance().getGdtAd();
        if(gdtNPAd != null && gdtNPAd.isValid()){
            ModelSort sort = new ModelSort();
            sort.setAdUnion(23);
            sort.setPrice(getLowReaderPrice());
            sort.setCPrice(BusinessUtil.formatConfigStrToInt("gdtNPFlowReaderCPrice", -1));
            list.add(sort);
        }
        boolean tmValid = false;
        if(tmAdView != null) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(2);
            sort.setPrice(tmAdView.getBidPrice());
            list.add(sort);
            tmValid = true;
        }
        boolean bdValid = false;
        if(bdAdView != null && bdAdView.isReady(MyApp.mInstance) && bdAdView.getExpressAdView() != null){
            ModelSort sort = new ModelSort();
            sort.setAdUnion(3);
            sort.setPrice(BusinessUtil.formatStrToInt(bdAdView.getECPMLevel(), 0));
            list.add(sort);
            bdValid = true;
        }
        ModelFlowBdAd bdTPHAd = FlowReaderBdTPHManager.getInstance().getAd();
        if(bdTPHAd != null && bdTPHAd.isValid()){
            ModelSort sort = new ModelSort();
            sort.setAdUnion(14);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("bdTPHFlowReaderPrice", 400));
            list.add(sort);
        }
        ModelFlowBdAd bdTPAd = FlowReaderBdTPManager.getInstance().getAd();
        if(bdTPAd != null && bdTPAd.isValid()){
            ModelSort sort = new ModelSort();
            sort.setAdUnion(15);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("bdTPFlowReaderPrice", 200));
            list.add(sort);
        }
        ModelFlowBdAd bdTPLAd = FlowReaderBdTPLManager.getInstance().getAd();
        if(bdTPLAd != null && bdTPLAd.isValid()){
            ModelSort sort = new ModelSort();
            sort.setAdUnion(16);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("bdTPLFlowReaderPrice", 100));
            list.add(sort);
        }
        if(hyAd != null && hyAd.isAdValid() && hyAd.getData() != null && hyAd.getData().getEcpm() != null){
            ModelSort sort = new ModelSort();
            sort.setAdUnion(9);
            int price = 0;
            try{
                price = Integer.valueOf(hyAd.getData().getEcpm());
            }catch (Exception e){
                e.printStackTrace();
            }
            sort.setPrice(price);
            list.add(sort);
        }
        if(bzAd != null && bzAdView != null){
            ModelSort sort = new ModelSort();
            sort.setAdUnion(12);
            sort.setPrice(bzAd.getECPM());
            list.add(sort);
        }
        if(oaAd != null && oaAdResponse != null && oaView != null && oaPrice > 0){
            ModelSort sort = new ModelSort();
            sort.setAdUnion(26);
            sort.setPrice((int) (oaPrice * BusinessUtil.getOAPriceRate()));
            list.add(sort);
        }
        if(adgAd != null && adgAd.isReady() && adgAdData != null && adgAdData.getPrice() > 0 && adgAdData.getFeedView() != null){
            ModelSort sort = new ModelSort();
            sort.setAdUnion(27);
            sort.setPrice(adgAdData.getPrice());
            list.add(sort);
        }
        if(qdAd != null && qdAd.isUsable() && qdAdView != null){
            ModelSort sort = new ModelSort();
            sort.setAdUnion(29);
            sort.setPrice(qdAd.getECPM());
            list.add(sort);
        }
        if(avAd != null && avAd.getAdControllerProxy().isReady()){
            ModelSort sort = new ModelSort();
            sort.setAdUnion(30);
            sort.setPrice(avAd.getAdControllerProxy().getECPM());
            list.add(sort);
        }
        if(ltAd != null && ltAd.isReady() && !ltAd.isExpired()){
            ModelSort sort = new ModelSort();
            sort.setAdUnion(31);
            sort.setPrice((int) ltAd.getEcpm());
            list.add(sort);
        }

        if(list.size() == 0){
            // With no candidates the settling mode reports type -2, while the price-reading mode
            // just returns 0.
            if(!returnPrice) {
                sendBiddingNotification(-2, 0, 0, false, false, false);
            }
            return 0;
        }

        MethodsUtil.sortAdByPrice(list);
        ModelSort firstModel = list.get(0);
        if(returnPrice){
            // Example: if the only candidate is an NP Tt ad at floor 100 with cPrice -3, this
            // returns 97, which is below a threshold of 100.
            return firstModel.getPrice() + firstModel.getCPrice();
        }
        // The floor and second-price rules are the same as in showAd.
        if(firstModel.getPrice() < getLowReaderPrice()){
            sendBiddingNotification(-1, getLowReaderPrice(), 0, gdtValid, bdValid, tmValid);
            return 0;
        }
        int jintuiPrice = BusinessUtil.getSecondPrice(firstModel.getPrice(), getLowReaderPrice());
        if(list.size() > 1){
            ModelSort secMode = list.get(1);
            if(secMode.getPrice() > jintuiPrice){
                jintuiPrice = list.get(1).getPrice();
            }
        }
        sendBiddingNotification(firstModel.getAdUnion(), firstModel.getPrice(), jintuiPrice, gdtValid, bdValid, tmValid);

        return 0;
    }

    /**
     * Releases what this instance holds. It cancels the pending settle fallback and destroys the
     * direct-load ads and the tier ads adopted by showAd, removing each adopted tier ad from its
     * manager's map before destroying it. Tier ads never adopted are not touched here. Fields set
     * to null are skipped by a later destroy call.
     */
    public void destroy(){
        // Cancelling the fallback keeps a destroyed instance from sending bidding notices
        // afterwards; the tier poller and the deferred TPH task are cancelled as well.
        mHandler.removeCallbacksAndMessages(null);
        if(gdtAdView != null){
            gdtAdView.destroy();
        }
        if(mGdtTPHAd != null){
            // Removal from the manager's map comes before destroy, so the manager no longer holds
            // the released ad.
            FlowReaderGdtTPHManager.getInstance().removeFromHashMap(mGdtTPHAd);
            mGdtTPHAd.destroy();
            mGdtTPHAd = null;
        }
        if(mGdtTPAd != null){
            FlowReaderGdtTPManager.getInstance().removeFromHashMap(mGdtTPAd);
            mGdtTPAd.destroy();
            mGdtTPAd = null;
        }
        if(mGdtTPLAd != null){
            FlowReaderGdtTPLManager.getInstance().removeFromHashMap(mGdtTPLAd);
            mGdtTPLAd.destroy();
            mGdtTPLAd = null;
        }
        if(mGdtNPAd != null){
            FlowReaderGdtNPManager.getInstance().removeFromHashMap(mGdtNPAd);
            mGdtNPAd.destroy();
            mGdtNPAd = null;
        }
        if(mTtTPHAd != null){
            FlowReaderTtTPHManager.getInstance().removeFromHashMap(mTtTPHAd);
            mTtTPHAd.destroy();
            mTtTPHAd = null;
        }
        if(mTtTPAd != null){
            FlowReaderTtTPManager.getInstance().removeFromHashMap(mTtTPAd);
            mTtTPAd.destroy();
            mTtTPAd = null;
        }
        if(mTtTPLAd != null){
            FlowReaderTtTPLManager.getInstance().removeFromHashMap(mTtTPLAd);
            mTtTPLAd.destroy();
            mTtTPLAd = null;
        }
        if(mTtNPAd != null){
            FlowReaderTtNPManager.getInstance().removeFromHashMap(mTtNPAd);
            mTtNPAd.destroy();
            mTtNPAd = null;
        }
        if(mBdTPHAd != null){
            FlowReaderBdTPHManager.getInstance().removeFromHashMap(mBdTPHAd);
            mBdTPHAd.destroy();
            mBdTPHAd = null;
        }
        if(mBdTPAd != null){
            FlowReaderBdTPManager.getInstance().removeFromHashMap(mBdTPAd);
            mBdTPAd.destroy();
            mBdTPAd = null;
        }
        if(mBdTPLAd != null){
            FlowReaderBdTPLManager.getInstance().removeFromHashMap(mBdTPLAd);
            mBdTPLAd.destroy();
            mBdTPLAd = null;
        }
        if(tmAdView != null){
            tmAdView.release();
        }
        if(tmExpressAd != null){
            tmExpressAd.release();
        }
        if(hyAd != null){
            hyAd.destroy();
        }
        if(hyAdLoader != null){
            hyAdLoader.destroy();
        }
        if(bzAd!=null){
            bzAd.destroy();
            bzAd=null;
        }
        if(ytAd!=null){
            ytAd.destroy();
            ytAd=null;
        }
        if(oaAd != null){
            oaAd.onDestroy();
            oaAd = null;
        }
        if(oaAdResponse != null){
            oaAdResponse.onDestroy();
            oaAdResponse = null;
        }
        // adgAdData is released only inside this block, that is, only when adgAd is still set.
        if(adgAd != null){
            adgAd.destroyAd();
            adgAd = null;
            if(adgAdData != null){
                adgAdData.destroy();
                adgAdData = null;
            }
        }
        if(qdAd != null){
            qdAd.destroy();
            qdAd = null;
        }
        if(ltAd != null){
            ltAd.destroy();
            ltAd = null;
        }
    }

    /**
     * Floor price shared by the auction floor, the Bd bid floor and the NP tier price. It is read
     * from lowFlowReaderPrice, default 100, on every call rather than cached here.
     */
    public static int getLowReaderPrice(){
        return BusinessUtil.formatConfigStrToInt("lowFlowReaderPrice", 100);
    }

    /**
     * Returns true when any valid ad in the TPH, TP or TPL managers of the three networks is
     * priced at or above price; NP managers are not checked. Example: a valid TPH Gdt ad priced
     * 400 makes a TP request at 200 skip, while a valid TPL ad at 100 does not block a TPH request
     * at 400. Checking stops at the first match.
     */
    private boolean skipRequestLowTPPriceAd(int price){
        ModelFlowGdtAd gdtTPHAd = FlowReaderGdtTPHManager.getInstance().getGdtAd();
        if(gdtTPHAd != null && gdtTPHAd.isValid() && gdtTPHAd.getPrice() >= price){
            LogUtil.writeLog("GdtUtil", getClass().getName() + " skipRequestLowTPPriceAd price=" + price + ",existAdPrice = "+gdtTPHAd.getPrice() +",ad="+gdtTPHAd);
            return true;
        }
        ModelFlowTtAd ttTPHAd = FlowReaderTtTPHManager.getInstance().getTtAd();
        if(ttTPHAd != null && ttTPHAd.isValid() && ttTPHAd.getPrice() >= price){
            LogUtil.writeLog("GdtUtil", getClass().getName() + " skipRequestLowTPPriceAd price=" + price + ",existAdPrice = "+ttTPHAd.getPrice() +",ad="+ttTPHAd);
            return true;
        }
        ModelFlowBdAd bdTPHAd = FlowReaderBdTPHManager.getInstance().getAd();
        if(bdTPHAd != null && bdTPHAd.isValid() && bdTPHAd.getPrice() >= price){
            LogUtil.writeLog("GdtUtil", getClass().getName() + " skipRequestLowTPPriceAd price=" + price + ",existAdPrice = "+bdTPHAd.getPrice() +",ad="+bdTPHAd);
            return true;
        }
        ModelFlowGdtAd gdtTPAd = FlowReaderGdtTPManager.getInstance().getGdtAd();
        if(gdtTPAd != null && gdtTPAd.isValid() && gdtTPAd.getPrice() >= price){
            LogUtil.writeLog("GdtUtil", getClass().getName() + " skipRequestLowTPPriceAd price=" + price + ",existAdPrice = "+gdtTPAd.getPrice() +",ad="+gdtTPAd);
            return true;
        }
        ModelFlowTtAd ttTPAd = FlowReaderTtTPManager.getInstance().getTtAd();
        if(ttTPAd != null && ttTPAd.isValid() && ttTPAd.getPrice() >= price){
            LogUtil.writeLog("GdtUtil", getClass().getName() + " skipRequestLowTPPriceAd price=" + price + ",existAdPrice = "+ttTPAd.getPrice() +",ad="+ttTPAd);
            return true;
        }
        ModelFlowBdAd bdTPAd = FlowReaderBdTPManager.getInstance().getAd();
        if(bdTPAd != null && bdTPAd.isValid() && bdTPAd.getPrice() >= price){
            LogUtil.writeLog("GdtUtil", getClass().getName() + " skipRequestLowTPPriceAd price=" + price + ",existAdPrice = "+bdTPAd.getPrice() +",ad="+bdTPAd);
            return true;
        }
        ModelFlowGdtAd gdtTPLAd = FlowReaderGdtTPLManager.getInstance().getGdtAd();
        if(gdtTPLAd != null && gdtTPLAd.isValid() && gdtTPLAd.getPrice() >= price){
            LogUtil.writeLog("GdtUtil", getClass().getName() + " skipRequestLowTPPriceAd price=" + price + ",existAdPrice = "+gdtTPLAd.getPrice() +",ad="+gdtTPLAd);
            return true;
        }
        ModelFlowTtAd ttTPLAd = FlowReaderTtTPLManager.getInstance().getTtAd();
        if(ttTPLAd != null && ttTPLAd.isValid() && ttTPLAd.getPrice() >= price){
            LogUtil.writeLog("GdtUtil", getClass().getName() + " skipRequestLowTPPriceAd price=" + price + ",existAdPrice = "+ttTPLAd.getPrice() +",ad="+ttTPLAd);
            return true;
        }
        ModelFlowBdAd bdTPLAd = FlowReaderBdTPLManager.getInstance().getAd();
        if(bdTPLAd != null && bdTPLAd.isValid() && bdTPLAd.getPrice() >= price){
            LogUtil.writeLog("GdtUtil", getClass().getName() + " skipRequestLowTPPriceAd price=" + price + ",existAdPrice = "+bdTPLAd.getPrice() +",ad="+bdTPLAd);
            return true;
        }
        return false;
    }

    public boolean isUsed() {
        return used;
    }

    /**
     * Setting it to true stops the tier poller at its next tick; it has no other effect in this
     * class.
     */
    public void setUsed(boolean used) {
        this.used = used;
    }
}
