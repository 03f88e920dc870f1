/*
 * Runs a one-shot price auction for a single feed ad slot. loadAd starts direct requests to many
 * ad sources, and each source parks its result in a field of this object when its SDK callback
 * fires; 50 ms later it asks the tt, gdt and bd tier managers for fixed-price high-tier ads. A
 * handler loop then walks down the tp, tpl and np tiers, requesting a lower tier only when the
 * tier above has finished and the best price held is below the new tier's price. showAd sorts
 * every ready candidate, drops a winner under getLowReaderPrice, sends win and loss notices once,
 * and puts the winner's view into the caller's container. A 15-second runnable sends the notices
 * if showAd never runs, and destroy stops the handler and releases the SDK objects.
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
import com.kc.openset.ad._native.OSETNative;
import com.kc.openset.ad._native.OSETNativeAd;
import com.kc.openset.ad.listener.OSETNativeAdLoadListener;
import com.kc.openset.ad.listener.OSETNativeListener;
import com.elvazo.ltsdk.core.LTAdSdk;
import com.elvazo.ltsdk.core.load.draw.LTAdDrawLoadListener;
import com.elvazo.ltsdk.core.load.draw.LTAdDrawNativeEventListener;
import com.elvazo.ltsdk.core.load.draw.LTDrawAd;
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
import com.wangmai.appsdkdex.ads.WMAdNativeExpress;
import com.wangmai.common.Ilistener.XAdNativeExpressListener;
import com.wangmai.common.bean.WMAdSlot;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.activity.ActivityMainTab;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.jj.bdTP.FlowBdTPHManager;
import com.renlavex.wxreader.jj.bdTP.FlowBdTPLManager;
import com.renlavex.wxreader.jj.bdTP.FlowBdTPManager;
import com.renlavex.wxreader.jj.bdTP.ModelFlowBdAd;
import com.renlavex.wxreader.jj.bdTP.OnBdFlowAdListener;
import com.renlavex.wxreader.jj.gdtTP.FlowGdtNPManager;
import com.renlavex.wxreader.jj.gdtTP.FlowGdtTPHManager;
import com.renlavex.wxreader.jj.gdtTP.FlowGdtTPLManager;
import com.renlavex.wxreader.jj.gdtTP.FlowGdtTPManager;
import com.renlavex.wxreader.jj.gdtTP.ModelFlowGdtAd;
import com.renlavex.wxreader.jj.gdtTP.OnGdtFlowAdListener;
import com.renlavex.wxreader.jj.ttTP.FlowTtNPManager;
import com.renlavex.wxreader.jj.ttTP.FlowTtTPHManager;
import com.renlavex.wxreader.jj.ttTP.FlowTtTPLManager;
import com.renlavex.wxreader.jj.ttTP.FlowTtTPManager;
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

/**
 * 信息流广告，多家广告平台竞价，展示价格最高的广告
 */
public class FlowAd extends BaseAd {
    /**
     * Bidding gdt express view from loadGdtAd. It is set as soon as onADLoaded fires, is priced by
     * its own getECPM, and is the only gdt object that gets a win or loss notice in
     * sendBiddingNotification.
     */
    private NativeExpressADView gdtAdView;
    /**
     * The four gdt tier ads below are set only when showAd displays that tier. This lets destroy
     * take the displayed ad out of its manager's map and destroy it. Tiers that were only queried
     * stay null here and are left with their managers.
     */
    private ModelFlowGdtAd mGdtTPHAd;
    private ModelFlowGdtAd mGdtTPAd;
    private ModelFlowGdtAd mGdtTPLAd;
    private ModelFlowGdtAd mGdtNPAd;

    /**
     * Used only by loadBdAd for the direct bd request. The loaded ExpressResponse goes into
     * bdAdView once its listeners are attached and render() has been called.
     */
    private BaiduNativeManager bdAdManager;
    private ExpressResponse bdAdView;
    /**
     * The bd tier ads that showAd displayed, kept for destroy in the same way as the gdt tier
     * fields. There is no bd np tier.
     */
    private ModelFlowBdAd mBdTPHAd;
    private ModelFlowBdAd mBdTPAd;
    private ModelFlowBdAd mBdTPLAd;

    /**
     * Loader for the direct gdt request. Its result arrives in gdtAdView through the listener
     * built in loadGdtAd.
     */
    private NativeExpressAD gdtExpressAD;
    /**
     * bzAd is the loader and the price source through getECPM. bzAdView arrives in onAdLoaded, and
     * both must be non-null for bz to be a candidate or to receive a loss notice.
     */
    private NativeAd bzAd;
    private View bzAdView;

    /**
     * yt is the SDK instance, and it is the object that sends the win and lose notices. ytAd is
     * the loaded feed ad, and ytAdView is the view delivered by onRenderSuccess; both must be set
     * before yt counts as a candidate.
     */
    private SAAllianceAd yt;
    private SAExpressFeedAd ytAd;
    private View ytAdView;

    /**
     * adgAd is the request object and adgAdData the first loaded item. Both, together with a
     * positive price and a feed view, are required for the adg candidate.
     */
    private NativeUnifiedAd adgAd;
    private NativeAdData adgAdData;

    /**
     * oa state: oaAdResponse and oaPrice are cached in onAdReady, and oaView is filled only after
     * express rendering succeeds. All four fields must be present, with oaPrice above zero, for oa
     * to be offered.
     */
    private com.open.ad.polyunion.view.NativeAd oaAd;
    private NativeAdsResponse oaAdResponse;
    private View oaView;
    private int oaPrice;

    /**
     * mmRequestTime is stamped when the mm view renders. isAdValid and showAd accept the mm ad
     * only while less than 29 minutes (1,740,000 ms) have passed since that moment.
     */
    private WMAdNativeExpress mmAd;
    private View mmAdView;
    private long mmRequestTime;

    /**
     * qdAd is stored on load success, and qdAdView only after render succeeds. A loaded but
     * unrendered qd ad therefore never becomes a candidate.
     */
    private OSETNativeAd qdAd;
    private View qdAdView;

    /**
     * Template ad handed over by onAdLoaded. Its readiness and price are both read through
     * getAdControllerProxy().
     */
    private TemplateAd avAd;

    /**
     * Held only when the loaded lt ad is an express (template) ad; other lt ads are ignored in
     * onLoaded.
     */
    private LTDrawAd ltAd;

    /**
     * tmExpressAd is the tm loader and tmAdView the first received ad. tmAdView counts as a
     * candidate as soon as it is non-null, and it is rendered only when showAd picks it.
     */
    private NativeExpressAd tmExpressAd;
    private NativeExpressAdInfo tmAdView;
    /**
     * The tt tier ads that showAd displayed, kept so destroy can remove them from their managers
     * and destroy them.
     */
    private ModelFlowTtAd mTtTPHAd;
    private ModelFlowTtAd mTtTPAd;
    private ModelFlowTtAd mTtTPLAd;
    private ModelFlowTtAd mTtNPAd;

    /**
     * hy loader and the first ad from onAdReady. hyAd is priced by parsing its data's ecpm string.
     */
    private RecyclerMixAdLoader hyAdLoader;
    private RecyclerAdData hyAd;

    /**
     * Set at the end of the six-argument sendBiddingNotification, so each FlowAd reports at most
     * one auction result. Whichever of showAd or the 15-second runnable gets there first wins; the
     * other returns early.
     */
    private boolean sendBiddingNoti;

    /**
     * Container passed to the last showAd call. The oa and lt close callbacks clear it, so it is
     * only meaningful after showAd has run.
     */
    private ViewGroup mLlAd;

    private long requestTime;  // 请求时间
    private boolean used; // 是否已经被使用了
    /**
     * The four tier flags only go from false to true. tph is set by the 50 ms runnable in loadAd
     * and the rest by the check loop, so no tier is requested twice by one instance.
     */
    private boolean tphRequest; // tph 高价格广告是否已经请求
    private boolean tpRequest; // tp 普通价格广告是否已经请求
    private boolean tplRequest; // tpl 低价格广告是否已经请求
    private boolean npRequest; // np 底价广告是否已经请求
    /**
     * Only the check loop sets this flag, and it is read at the top of each tick. Once a tier is
     * skipped because a higher price is held, the loop stops from the next tick on.
     */
    private boolean skipRequestMore; // 跳过继续请求其他类型的广告，因为已经有更高价格出价的广告了
    /**
     * Fallback reporter posted 15 seconds after loadAd; it sends the bidding notices if showAd has
     * not sent them yet.
     */
    private Runnable mRunnable;
    /**
     * Tier ladder loop, first posted 100 ms after loadAd and reposting itself every 100 ms until a
     * stop condition is met.
     */
    private Runnable mCheckRunnable;

    /**
     * Builds the handler and the two runnables. No ad is requested until loadAd is called.
     */
    public FlowAd() {
        LogUtil.writeLog("GdtUtil", getClass().getName() + "########################### create new FlowAd " + this);
        // A no-argument Handler binds to the Looper of the constructing thread. Every runnable
        // posted by this class, and therefore every tier step, runs on that thread.
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // Reports with whatever candidates are held at the 15-second mark. If showAd
                // already reported, the private method returns 0 at once because sendBiddingNoti
                // is true.
                sendBiddingNotification(false);
            }
        };
        mCheckRunnable = new Runnable() {
            @Override
            public void run() {
                // requestTime is set in loadAd just before this loop is first posted, so diffTime
                // starts near 100 ms on the first tick.
                long diffTime = System.currentTimeMillis() - requestTime; // 请求之后已经有多长时间了

                // used is set from outside through setUsed. Once the ad has been taken, no lower
                // tier is requested.
                if (used) { // 广告已经被使用了
                    LogUtil.writeLog("GdtUtil", getClass().getName() + " this ad be used,do not request more ad" + " diffTime=" + diffTime);
                    return;
                }

                if (skipRequestMore) { // 条件已经提前控制，不要再继续请求其他广告流程了
                    LogUtil.writeLog("GdtUtil", getClass().getName() + " skipRequestMore=true,do not request more ad" + " diffTime=" + diffTime);
                    return;
                }

                // After 10 seconds the loop stops for good even if some tiers were never
                // requested; the 15-second runnable still reports later.
                if (diffTime > 10000) { // 时间已经太长了，不要再请求其他广告了，广告已经是timeout状态了
                    LogUtil.writeLog("GdtUtil", getClass().getName() + " this ad timeout,do not request more ad" + " diffTime=" + diffTime);
                    return;
                }

                // The tp tier starts only after the tph tier was requested and all three tph
                // managers report finished, so the tiers run strictly in order. Until then each
                // tick falls through and reposts.
                if (!tpRequest && tphRequest && FlowGdtTPHManager.isAdFinish() && FlowTtTPHManager.isAdFinish() && FlowBdTPHManager.isAdFinish()) {
                    tpRequest = true;
                    // The gate for the whole tier uses the tt tp price, default 200. The gdt and
                    // bd tp loaders then read their own price keys. Example: nothing held,
                    // nowHighestPrice 0 < 200, so all three tp requests start; a valid tt tph ad
                    // at 400 gives 400 >= 200, and the tier is skipped.
                    int tierPrice = BusinessUtil.formatConfigStrToInt("ttTPFlowPrice", 200);
                    // Called with true, this only returns the top candidate's price plus cPrice
                    // and sends no notice.
                    int nowHighestPrice = sendBiddingNotification(true);
                    if (nowHighestPrice < tierPrice) { // 当前最高价低于该档价格时才请求该档广告
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " nowHighestPrice=" + nowHighestPrice + ",start tp ad" + " time=" + diffTime);
                        loadGdtTPAd();
                        loadTtTPAd();
                        loadBdTPAd(); // 百度普通价格广告
                    } else {
                        // A price at or above this tier is already held, so lower tiers cannot
                        // beat it and the loop should stop.
                        skipRequestMore = true;
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " nowHighestPrice=" + nowHighestPrice + ",skip tp ad" + " time=" + diffTime);
                    }
                }

                // Same ladder step for the tpl tier, which waits for all three tp managers to
                // finish. The tier price comes from the tt tpl key, default 100.
                if (!tplRequest && tpRequest && FlowGdtTPManager.isAdFinish() && FlowTtTPManager.isAdFinish() && FlowBdTPManager.isAdFinish()) {
                    tplRequest = true;
                    int tierPrice = BusinessUtil.formatConfigStrToInt("ttTPLFlowPrice", 100);
                    int nowHighestPrice = sendBiddingNotification(true);
                    if (nowHighestPrice < tierPrice) { // 当前最高价低于该档价格时才请求该档广告
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " nowHighestPrice=" + nowHighestPrice + ",start tpl ad" + " time=" + diffTime);
                        loadGdtTPLAd();
                        loadTtTPLAd();
                        loadBdTPLAd(); // 百度低价格广告
                    } else {
                        skipRequestMore = true;
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " nowHighestPrice=" + nowHighestPrice + ",skip tpl ad" + " time=" + diffTime);
                    }
                }

                // The np tier waits for the three tpl managers and is priced at the low floor
                // (default 100). Only gdt and tt have an np request.
                if (!npRequest && tplRequest && FlowGdtTPLManager.isAdFinish() && FlowTtTPLManager.isAdFinish() && FlowBdTPLManager.isAdFinish()) {
                    npRequest = true;
                    int tierPrice = getLowReaderPrice();
                    // For an np candidate this value already includes its negative cPrice, so a
                    // held np ad at 100 with cPrice -3 reports 97 here.
                    int nowHighestPrice = sendBiddingNotification(true);
                    if (nowHighestPrice < tierPrice) { // 当前最高价低于该档价格时才请求该档广告
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " nowHighestPrice=" + nowHighestPrice + ",start np ad" + " time=" + diffTime);
                        loadGdtNPAd();
                        loadTtNPAd();
                    } else {
                        skipRequestMore = true;
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " nowHighestPrice=" + nowHighestPrice + ",skip np ad" + " time=" + diffTime);
                    }
                }

                // All tiers have been tried, so the loop ends without reposting.
                if (tpRequest && tplRequest && npRequest) { // 各档广告都已请求过
                    return;
                }

                // Otherwise the loop checks again in 100 ms, waiting for the managers' isAdFinish
                // to turn true.
                mHandler.postDelayed(this, 100);
            }
        };
    }

    /**
     * Starts the auction: the direct requests go out synchronously, the tier ladder is handed to
     * the handler, and the 15-second fallback report is scheduled. Each loader checks its own
     * online config switch and returns early when the switch is off.
     */
    public void loadAd() {
        // The timestamps only feed the diff logs between loader calls. The first log measures
        // nothing, because no call sits between startTime and time1.
        long startTime = System.currentTimeMillis();
        long time1 = System.currentTimeMillis();
        LogUtil.writeLog("GdtUtil", "################################### flow loadKsAd diff=" + (time1 - startTime));
        loadGdtAd();
        long time2 = System.currentTimeMillis();
        LogUtil.writeLog("GdtUtil", "################################### flow loadGdtAd diff=" + (time2 - time1));
        loadTmAd();
        long time3 = System.currentTimeMillis();
        LogUtil.writeLog("GdtUtil", "################################### flow loadTmAd diff=" + (time3 - time2));
        loadBdAd();
        long time4 = System.currentTimeMillis();
        LogUtil.writeLog("GdtUtil", "################################### flow loadBdAd diff=" + (time4 - time3));
        loadHyAd();
        long time5 = System.currentTimeMillis();
        LogUtil.writeLog("GdtUtil", "################################### flow loadHyAd diff=" + (time5 - time4));
        loadBzAd();
        LogUtil.writeLog("GdtUtil", "################################### flow loadBzAd diff=" + (System.currentTimeMillis() - time5));
        loadYtAd();
        loadOAAd();
        loadAdgAd();
        loadMmAd();
        loadQdAd();
        loadAvAd();
        loadLTAd();

        // The high tier is requested 50 ms later on the same handler. Being posted earlier with a
        // shorter delay, it runs before the first check at 100 ms, so tphRequest is already true
        // then.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tphRequest = true;
                loadGdtTPHAd();  // 广点通高价格广告
                loadTtTPHAd(); // 穿山甲高价格广告
                loadBdTPHAd(); // 百度高价格广告
            }
        }, 50);
        // Taken after all direct loaders have returned, so the 10-second cutoff in the check loop
        // does not count the time those calls took.
        requestTime = System.currentTimeMillis(); // 请求时间
        mHandler.postDelayed(mCheckRunnable, 100);
        // Fallback: if showAd is not called within 15 seconds, the held candidates are reported
        // anyway.
        mHandler.postDelayed(mRunnable, 15 * 1000);
    }

    /**
     * 预请求广点通广告
     */
    private void loadGdtAd() {
        // Every loader is gated by an online config flag that must equal "1". Any other value,
        // including an unset one, skips that source.
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance, "gdtFlow").equals("1")) {
            return;
        }
        MyApp.mInstance.initGDT(true);
        // Full width with automatic height. The listener stores the first loaded view in
        // gdtAdView, which makes it a candidate.
        gdtExpressAD = new NativeExpressAD(MyApp.mInstance, new com.qq.e.ads.nativ.ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), "YOUR_GDT_FLOW_POS_ID", new NativeExpressAD.NativeExpressADListener() {
            /**
             * 广告加载回调
             * @param list
             */
            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                if (list != null && list.size() > 0) {
                    // Only the first view is kept. It is stored before rendering finishes, and
                    // render success is only logged, so showAd may pick a view whose render has
                    // not completed.
                    gdtAdView = list.get(0);
                    gdtAdView.render();
                    LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtAd flow onADLoaded ecpm=" + gdtAdView.getECPM());
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtAd flow onRenderFail");
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtAd flow onRenderSuccess");
            }

            /**
             * 广告曝光回调
             * @param nativeExpressADView
             */
            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtAd flow onADExposure");
                // Each source reports its exposure with its own fixed code to addShowLog; tier ads
                // report theirs through listeners that showAd attaches.
                addShowLog(1);
            }

            /**
             * 广告被点击回调
             * @param nativeExpressADView
             */
            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtAd flow onADClicked");
            }

            /**
             * 广告已被用户关闭
             * @param nativeExpressADView
             */
            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtAd flow onADClosed");
            }

            /**
             * 用户点击了应用退出到后台的回调
             * @param nativeExpressADView
             */
            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtAd flow onADLeftApplication");
            }

            /**
             * 拉取原生广告失败
             * @param adError
             */
            @Override
            public void onNoAD(AdError adError) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadGdtAd flow onNoAD error=" + (adError == null ? "" : adError.getErrorMsg()));
            }
        });
        gdtExpressAD.loadAD(1); // 每次加载一条广告
    }


    /**
     * 预请求广点通高价格广告
     */
    private void loadGdtTPHAd() {
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance, "gdtFlow").equals("1")) {
            return;
        }
        MyApp.mInstance.initGDT(true);
        // Fixed tier price from config, default 400. If any tier manager already holds a valid ad
        // priced at or above it, the request is skipped.
        int price = BusinessUtil.formatConfigStrToInt("gdtTPHFlowPrice", 400);
        if (skipRequestLowTPPriceAd(price)) {
            return; // 已有不低于该价位的广告，不请求了
        }
        // The manager requests the ad, and the result is read back later through getGdtAd in
        // showAd, isAdValid and the check loop.
        FlowGdtTPHManager.getInstance().requestAd(price);
    }

    /**
     * 预请求广点通普通价格广告
     */
    private void loadGdtTPAd() {
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance, "gdtFlow").equals("1")) {
            return;
        }
        MyApp.mInstance.initGDT(true);
        // Same as the tph loader with the tp price, default 200. Example: a held tt tph ad at 400
        // makes skipRequestLowTPPriceAd(200) true, so no gdt tp request goes out.
        int price = BusinessUtil.formatConfigStrToInt("gdtTPFlowPrice", 200);
        if (skipRequestLowTPPriceAd(price)) {
            return; // 已有不低于该价位的广告，不请求了
        }
        FlowGdtTPManager.getInstance().requestAd(price);
    }

    /**
     * 预请求广点通低价格广告
     */
    private void loadGdtTPLAd() {
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance, "gdtFlow").equals("1")) {
            return;
        }
        MyApp.mInstance.initGDT(true);
        // The tpl price defaults to 101 for gdt, while the tt and bd tpl defaults are 100.
        int price = BusinessUtil.formatConfigStrToInt("gdtTPLFlowPrice", 101);
        if (skipRequestLowTPPriceAd(price)) {
            return; // 已有不低于该价位的广告，不请求了
        }
        FlowGdtTPLManager.getInstance().requestAd(price);
    }

    /**
     * 预请求广点通底价广告
     */
    private void loadGdtNPAd() {
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance, "gdtFlow").equals("1")) {
            return;
        }
        MyApp.mInstance.initGDT(true);
        // The np tier is priced at the global low floor, so it shares its number with the minimum
        // accepted winning price.
        int price = getLowReaderPrice();
        if (skipRequestLowTPPriceAd(price)) {
            return; // 已有不低于该价位的广告，不请求了
        }
        FlowGdtNPManager.getInstance().requestAd(price);
    }

    /**
     * 预请求天目广告
     */
    private void loadTmAd() {
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance, "tmFlow").equals("1")) {
            return;
        }
        MyApp.mInstance.initTM(true);
        // Width is the screen width in pixels and height is 0; the received ad is only stored here
        // and is rendered later in showAd.
        int logicHeight = 0;
        int logicWidth = MethodsUtil.getScreenWidth();

        tmExpressAd = new NativeExpressAd(MyApp.mInstance, new AdSize(logicWidth, logicHeight));
        tmExpressAd.setListener(new NativeExpressAdListener() {
            @Override
            public void onAdReceive(List<NativeExpressAdInfo> list) {
                if (list != null && list.size() != 0) {
                    // Only the first received ad is kept, and its bid price becomes its auction
                    // price.
                    tmAdView = list.get(0); // 获取广告数据
                    LogUtil.writeLog("GdtUtil", getClass().getName() + " loadTmAd flow onAdReceive ecpm=" + tmAdView.getBidPrice());
                } else {
                    LogUtil.writeLog("GdtUtil", getClass().getName() + " loadTmAd flow onAdReceive");
                }
            }

            @Override
            public void onAdFailed(TianmuError tianmuError) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadTmAd flow onAdFailed error=" + (tianmuError == null ? "" : tianmuError.getError()));
            }

            @Override
            public void onAdExpose(NativeExpressAdInfo adInfo) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadTmAd flow onAdExpose");
                addShowLog(2);
            }

            @Override
            public void onAdClick(NativeExpressAdInfo expressAdView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadTmAd flow nativeExpressAdInfo");
            }

            @Override
            public void onAdClose(NativeExpressAdInfo expressAdView) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadTmAd flow nativeExpressAdInfo");
                // On close, the view's parent container is emptied. The null checks cover a close
                // before the view has been attached anywhere.
                if (tmAdView != null && tmAdView.getNativeExpressAdView() != null && tmAdView.getNativeExpressAdView().getParent() != null) {
                    ((ViewGroup) tmAdView.getNativeExpressAdView().getParent()).removeAllViews();
                }
            }

            @Override
            public void onRenderFailed(NativeExpressAdInfo expressAdView, TianmuError tianmuError) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadTmAd flow onRenderFailed");
            }
        });
        tmExpressAd.setMute(true);
        tmExpressAd.loadAd("YOUR_TM_FLOW_POS_ID", 1);
    }

    /**
     * 预请求百度广告
     */
    private void loadBdAd() {
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance, "bdFlow").equals("1")) {
            return;
        }
        // The bd SDK is initialised before the manager is built, with the same pattern as the
        // other sources.
        MyApp.mInstance.initBD(true);
        String appSid = "YOUR_BD_FLOW_POS_ID";
        bdAdManager = new BaiduNativeManager(MyApp.mInstance, appSid);

        // addExtra("use_dialog_frame", "true")设置应用详情为弹窗样式
        RequestParameters requestParameters = new RequestParameters.Builder().addExtra("use_dialog_frame", "true").build();

        // 设置底价
        bdAdManager.setBidFloor(getLowReaderPrice());

        bdAdManager.loadExpressAd(requestParameters, new BaiduNativeManager.ExpressAdListener() {
            @Override
            public void onNativeLoad(List<ExpressResponse> list) {
                // Listeners are attached to the first response before it is rendered, and only
                // then is it stored in bdAdView.
                if (list != null && list.size() != 0) {
                    ExpressResponse ad = list.get(0);
                    LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onNativeLoad ecpm=" + ad.getECPMLevel());
                    ad.setInteractionListener(new ExpressResponse.ExpressInteractionListener() {

                        @Override
                        public void onAdUnionClick() {
                            LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onAdUnionClick");
                        }

                        @Override
                        public void onAdRenderFail(View view, String s, int i) {
                            LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onAdRenderFail");
                        }

                        @Override
                        public void onAdRenderSuccess(View view, float width, float height) {
                            LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onAdRenderSuccess");
                        }

                        @Override
                        public void onAdExposed() {
                            LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onAdExposed");
                            // The exposure handler binds the current top activity for interaction
                            // when one exists; with none, it only logs and counts the show.
                            ActivityFrame topActivity = BusinessUtil.getTopActivity();
                            if (topActivity != null) {
                                ad.bindInteractionActivity(topActivity); // 绑定交互用的 activity
                            }
                            addShowLog(3);
                        }

                        @Override
                        public void onAdClick() {
                            LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onAdClick");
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
                            // Closing the dislike window clears the ad's parent container and
                            // makes its background transparent.
                            if (bdAdView != null && bdAdView.getExpressAdView() != null && bdAdView.getExpressAdView().getParent() != null) {
                                ((ViewGroup) bdAdView.getExpressAdView().getParent()).setBackgroundColor(Color.TRANSPARENT);
                                ((ViewGroup) bdAdView.getExpressAdView().getParent()).removeAllViews();
                            }
                        }
                    });
                    ad.render();
                    // Stored after render() is called, so bdAdView only holds responses that
                    // already have listeners; showAd still requires isReady and a non-null express
                    // view.
                    bdAdView = ad;
                } else {
                    LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onNativeLoad");
                }
            }

            @Override
            public void onNativeFail(int i, String s, ExpressResponse expressResponse) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onNativeFail");
            }

            @Override
            public void onNoAd(int i, String s, ExpressResponse expressResponse) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBdAd flow onNoAd error=" + s);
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
     * 预请求百度高价格广告
     */
    private void loadBdTPHAd() {
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance, "bdFlow").equals("1")) {
            return;
        }
        MyApp.mInstance.initBD(true);
        // bd tph price, default 400, with the same skip rule as the gdt tiers.
        int price = BusinessUtil.formatConfigStrToInt("bdTPHFlowPrice", 400);
        if (skipRequestLowTPPriceAd(price)) {
            return; // 已有不低于该价位的广告，不请求了
        }
        FlowBdTPHManager.getInstance().requestAd(price);
    }

    /**
     * 预请求百度普通价格广告
     */
    private void loadBdTPAd() {
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance, "bdFlow").equals("1")) {
            return;
        }
        MyApp.mInstance.initBD(true);
        // bd tp price, default 200.
        int price = BusinessUtil.formatConfigStrToInt("bdTPFlowPrice", 200);
        if (skipRequestLowTPPriceAd(price)) {
            return; // 已有不低于该价位的广告，不请求了
        }
        FlowBdTPManager.getInstance().requestAd(price);
    }

    /**
     * 预请求百度低价格广告
     */
    private void loadBdTPLAd() {
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance, "bdFlow").equals("1")) {
            return;
        }
        MyApp.mInstance.initBD(true);
        // bd tpl price, default 100. No bd np loader exists, so the np step of the check loop
        // requests only gdt and tt.
        int price = BusinessUtil.formatConfigStrToInt("bdTPLFlowPrice", 100);
        if (skipRequestLowTPPriceAd(price)) {
            return; // 已有不低于该价位的广告，不请求了
        }
        FlowBdTPLManager.getInstance().requestAd(price);
    }

    /**
     * 预请求穿山甲高价格广告
     */
    private void loadTtTPHAd() {
        // tt tiers are requested only on SDK level 24 or higher and on devices that support arm64.
        if (BusinessUtil.getSdkInt() < 24 || !BusinessUtil.supportArm64()) {
            return;
        }
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance, "ttFlow").equals("1")) {
            return;
        }
        // The tt manager needs a live Activity. If the first top activity is missing or finishing,
        // a second lookup is tried before giving up.
        Activity topActivity = BusinessUtil.getTopActivity();
        if (topActivity == null || topActivity.isFinishing()) {
            topActivity = BusinessUtil.getTopActivity1();
            if (topActivity == null || topActivity.isFinishing()) {
                return;
            }
        }
        MyApp.mInstance.initTT(true);
        // tt tph price, default 400; it is also the price showAd assigns to a valid tt tph ad.
        int price = BusinessUtil.formatConfigStrToInt("ttTPHFlowPrice", 400);
        if (skipRequestLowTPPriceAd(price)) {
            return; // 已有不低于该价位的广告，不请求了
        }
        FlowTtTPHManager.getInstance().requestAd(price, topActivity);
    }

    /**
     * 预请求穿山甲普通价格广告
     */
    private void loadTtTPAd() {
        if (BusinessUtil.getSdkInt() < 24 || !BusinessUtil.supportArm64()) {
            return;
        }
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance, "ttFlow").equals("1")) {
            return;
        }
        Activity topActivity = BusinessUtil.getTopActivity();
        if (topActivity == null || topActivity.isFinishing()) {
            topActivity = BusinessUtil.getTopActivity1();
            if (topActivity == null || topActivity.isFinishing()) {
                return;
            }
        }
        MyApp.mInstance.initTT(true);
        // tt tp price, default 200. The same key sets the gate price for the whole tp step in the
        // check loop.
        int price = BusinessUtil.formatConfigStrToInt("ttTPFlowPrice", 200);
        if (skipRequestLowTPPriceAd(price)) {
            return; // 已有不低于该价位的广告，不请求了
        }
        FlowTtTPManager.getInstance().requestAd(price, topActivity);
    }

    /**
     * 预请求穿山甲低价格广告
     */
    private void loadTtTPLAd() {
        if (BusinessUtil.getSdkInt() < 24 || !BusinessUtil.supportArm64()) {
            return;
        }
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance, "ttFlow").equals("1")) {
            return;
        }
        Activity topActivity = BusinessUtil.getTopActivity();
        if (topActivity == null || topActivity.isFinishing()) {
            topActivity = BusinessUtil.getTopActivity1();
            if (topActivity == null || topActivity.isFinishing()) {
                return;
            }
        }
        MyApp.mInstance.initTT(true);
        // tt tpl price, default 100. The same key gates the tpl step in the check loop.
        int price = BusinessUtil.formatConfigStrToInt("ttTPLFlowPrice", 100);
        if (skipRequestLowTPPriceAd(price)) {
            return; // 已有不低于该价位的广告，不请求了
        }
        FlowTtTPLManager.getInstance().requestAd(price, topActivity);
    }

    /**
     * 预请求穿山甲底价广告
     */
    private void loadTtNPAd() {
        if (BusinessUtil.getSdkInt() < 24 || !BusinessUtil.supportArm64()) {
            return;
        }
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance, "ttFlow").equals("1")) {
            return;
        }
        Activity topActivity = BusinessUtil.getTopActivity();
        if (topActivity == null || topActivity.isFinishing()) {
            topActivity = BusinessUtil.getTopActivity1();
            if (topActivity == null || topActivity.isFinishing()) {
                return;
            }
        }
        MyApp.mInstance.initTT(true);
        // tt np uses the low floor price; showAd adds the ttNPFlowCPrice offset to it, default -3.
        int price = getLowReaderPrice();
        if (skipRequestLowTPPriceAd(price)) {
            return; // 已有不低于该价位的广告，不请求了
        }
        FlowTtNPManager.getInstance().requestAd(price, topActivity);
    }

    /**
     * 预请求 hy 广告
     */
    private void loadHyAd() {
        // hy needs SDK level 21 or higher.
        if (BusinessUtil.getSdkInt() < 21) {
            return;
        }
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance, "hyFlow").equals("1")) {
            return;
        }
        MyApp.mInstance.initHY(true);
        // Asks for one ad. Only onAdReady stores it; onAdLoaded is just logged.
        hyAdLoader = new RecyclerMixAdLoader(MyApp.mInstance, "YOUR_HY_FLOW_POS_ID", 1, new RecyclerMixAdListener() {
            @Override
            public void onAdLoaded(List<RecyclerAdData> list) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadHyAd onAdLoaded");
            }

            @Override
            public void onAdError() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadHyAd onAdError");
            }

            @Override
            public void onAdReady(List<RecyclerAdData> list) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadHyAd onAdReady");
                if (list != null && list.size() > 0) {
                    LogUtil.writeLog("GdtUtil", getClass().getName() + " loadHyAd onAdReady " + list.size());
                    // First ready item kept. Its ecpm string is parsed as the price in showAd.
                    hyAd = list.get(0);
                }
            }

            @Override
            public void onAdRenderFail(String s, int i) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadHyAd onAdRenderFail");
            }

            @Override
            public void onAdExposure() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadHyAd onAdExposure");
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
        });
        hyAdLoader.loadAd();
    }

    /**
     * 预请求 bz 广告
     */
    private void loadBzAd() {
        // bz requires SDK level 21 or higher and a non-finishing activity, found with the same
        // fallback lookup the tt loaders use.
        if (BusinessUtil.getSdkInt() < 21) {
            return;
        }
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance, "bzFlow").equals("1")) {
            return;
        }
        Activity topActivity = BusinessUtil.getTopActivity();
        if (topActivity == null || topActivity.isFinishing()) {
            topActivity = BusinessUtil.getTopActivity1();
            if (topActivity == null || topActivity.isFinishing()) {
                return;
            }
        }
        MyApp.mInstance.initBZ(true);

        String currentPlayId = "YOUR_BZ_FLOW_POS_ID"; // 广告位 id
        // The trailing 5000 and 4 are passed straight to the bz NativeAd constructor and are not
        // used anywhere else in this class.
        bzAd = new NativeAd(topActivity, currentPlayId, new NativeAdListener() {

            @Override
            public void onAdFailed(int code) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBzAd onAdFailed code=" + code);
            }

            @Override
            public void onAdLoaded(View view) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBzAd onAdLoaded ");
                // Receiving the view is what makes bz a candidate; its price is read from
                // bzAd.getECPM when the auction runs.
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
                if (bzAdView != null && bzAdView.getParent() != null) {
                    ((ViewGroup) bzAdView.getParent()).removeAllViews();
                }
            }

            @Override
            public void onAdClosed(View view) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBzAd onAdClosed view=" + view);
                if (bzAdView != null && bzAdView.getParent() != null) {
                    ((ViewGroup) bzAdView.getParent()).removeAllViews();
                }
            }

            @Override
            public void onAdClick() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadBzAd onAdClick");
            }
        }, 5000, 4);
        // Requested at the screen width in dp and a height of 100 dp.
        int adWidthDp = MethodsUtil.getScreenWidthDpi();
        float adHeightDp = 100;
        bzAd.loadAd(adWidthDp, adHeightDp);
    }

    /**
     * 预请求 yt 广告
     */
    private void loadYtAd() {
        // Here the config switch is checked before the SDK level, the reverse of hy and bz; both
        // must pass.
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance, "ytFlow").equals("1")) {
            return;
        }
        if (BusinessUtil.getSdkInt() < 21) {
            return;
        }
        Activity topActivity = BusinessUtil.getTopActivity();
        if (topActivity == null || topActivity.isFinishing()) {
            topActivity = BusinessUtil.getTopActivity1();
            if (topActivity == null || topActivity.isFinishing()) {
                return;
            }
        }
        MyApp.mInstance.initYT(true);
        SAAllianceAdParams adParams = new SAAllianceAdParams(); //构造请求参数
        adParams.setPosId("YOUR_YT_FLOW_POS_ID"); //广告位id
        adParams.setMute(true); //视频广告静音
        adParams.setImageAcceptedWidth(MethodsUtil.getScreenWidthDpi());
        adParams.setImageAcceptedHeight(100);
        // The yt SDK instance is kept in a field because the win and lose notices are sent through
        // it, not through the ad.
        yt = SAAllianceAdSdk.getSAAllianceAdManager().createSAAllianceAd(topActivity); //创建ad实例
        yt.loadSAExpressFeedAd(adParams, null, new SAExpressFeedAdLoadListener() {
            @Override
            public void onError(int code, String msg) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadYtAd onError");
            }

            @Override
            public void onExpressFeedAdLoad(List<SAExpressFeedAd> ads) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadYtAd onExpressFeedAdLoad " + ads);
                // Empty or null lists return without touching ytAd, so a previous value would stay
                // in place.
                if (ads == null || ads.isEmpty()) return;

                ytAd = ads.get(0);//取第一个
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadYtAd onExpressFeedAdLoad ecpm=" + ytAd.getECPM());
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
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " loadYtAd onAdClose view=" + ytAdView);
                        if (ytAdView != null && ytAdView.getParent() != null) {
                            ((ViewGroup) ytAdView.getParent()).removeAllViews();
                        }
                    }

                    @Override
                    public void onRenderSuccess(View view) {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " loadYtAd onRenderSuccess");
                        // ytAdView arrives only here. Until render succeeds, yt is neither a
                        // candidate nor a loss-notice target.
                        ytAdView = view;
                    }

                    @Override
                    public void onRenderFail(int adType, String msg) {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " loadYtAd onRenderFail");
                    }
                });
                ytAd.render(); //提前渲染，在 onRenderSuccess 中拿到广告视图
            }

            @Override
            public void onResourceLoad() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " loadYtAd onResourceLoad");
            }
        });
    }

    /**
     * 预请求 oa 广告
     */
    private void loadOAAd() {
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance, "oaFlow").equals("1")) {
            return;
        }
        if (BusinessUtil.getSdkInt() < 21) {
            return;
        }
        Activity topActivity = BusinessUtil.getTopActivity();
        if (topActivity == null || topActivity.isFinishing()) {
            topActivity = BusinessUtil.getTopActivity1();
            if (topActivity == null || topActivity.isFinishing()) {
                return;
            }
        }
        MyApp.mInstance.initOA(true);
        // initOA may not succeed; without the init flag no request object is built.
        if (!MyApp.mInstance.mOAInitSuccess) {
            return;
        }
        // One ad at screen width by 100 dp, with video sound off and autoplay disabled.
        AdRequestConfig adRequestConfig = new AdRequestConfig.Builder()
                .slotId("YOUR_OA_FLOW_SLOT_ID")
                .widthDp(MethodsUtil.getScreenWidthDpi())
                .heightDp(100)
                .isVideoVoiceOn(false)
                .isAdNeedRemoveDuplicates(false)
                .requestCount(1) // 请求广告数量
                .videoAutoPlayPolicy(AdRequestConfig.VideoAutoPlayPolicy.NEVER)
                .showDownloadConfirmDialog(true)
                .build();
        oaAd = new com.open.ad.polyunion.view.NativeAd(topActivity, adRequestConfig);
        oaAd.setListener(new NativeAdsListener() {
            @Override
            public void onAdReady(List<NativeAdsResponse> adDataList) {
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadOAAd onAdReady");
                if (adDataList == null || adDataList.size() == 0) {
                    return;
                }
                oaAdResponse = adDataList.get(0);
                // The raw price is cached here; showAd multiplies it by
                // BusinessUtil.getOAPriceRate. Example: price 300 at rate 0.8 gives 240.
                oaPrice = oaAdResponse.getPrice();
                // Only express ads are rendered, so only they can reach onExpressRenderSuccess and
                // set oaView; without oaView, oa is never a candidate.
                if (oaAdResponse.isExpressAd()) {
                    oaAdResponse.render();
                }
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadOAAd onAdReady " + oaAdResponse.getPrice());
                oaAdResponse.setNativeActionListener(new NativeAdsResponse.NativeActionListener() {
                    @Override
                    public void onAdShow(CAdInfo adInfo) {
                        LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadOAAd onAdShow " + adInfo.getEcpm());
                        addShowLog(26);
                    }

                    @Override
                    public void onAdClick() {
                        LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadOAAd onAdClick");
                    }

                    @Override
                    public void onAdClose(String errorMsg) {
                        LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadOAAd onAdClose " + errorMsg);
                        // Clears the container from the last showAd call. It assumes showAd has
                        // already set mLlAd, which holds when the ad was actually displayed.
                        mLlAd.removeAllViews();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadOAAd onError " + errorMsg);
                    }

                    @Override
                    public void onExpressRenderSuccess(View view, float width, float height) {
                        LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadOAAd onExpressRenderSuccess " + view + " " + oaAdResponse.getExpressAdView());
                        // The view is taken from the response rather than from the callback's view
                        // argument.
                        oaView = oaAdResponse.getExpressAdView();
                    }

                    @Override
                    public void onExpressRenderFail(String errorMsg) {
                        LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadOAAd onExpressRenderFail " + errorMsg);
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
            public void onAdFailed(String errorMsg) {
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadOAAd onAdFailed " + errorMsg);
            }
        });
    }

    /**
     * 预请求 adg 广告
     */
    private void loadAdgAd() {
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance, "adgFlow").equals("1")) {
            return;
        }
        if (BusinessUtil.getSdkInt() < 21) {
            return;
        }
        MyApp.mInstance.initADG(true);
        // Height is set in dp and converted to pixels. Example: 200 dp at density 3.0 gives 600
        // px; width is the screen width in pixels.
        float realAdHeightDp = 200; // 单位是dp
        int realAdHeightPx = (int) (realAdHeightDp * MethodsUtil.getScreenDensity()); // 需要转换成px
        AdRequest request = new AdRequest.Builder().setCodeId("YOUR_ADG_FLOW_CODE_ID").setWidth(MethodsUtil.getScreenWidth()).setHeight(realAdHeightPx).build();
        adgAd = new NativeUnifiedAd(request, new NativeAdLoadListener() {

            @Override
            public void onAdError(com.adgain.sdk.api.AdError error) {
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadAdgAd onAdError " + error.getMessage());
            }

            @Override
            public void onAdLoad(List<NativeAdData> nativeAdDataList) {
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadAdgAd onAdLoad ");
                if (nativeAdDataList == null) {
                    return;
                }
                if (nativeAdDataList.size() > 0) {
                    // First item only. Its getPrice must be above zero and its feed view non-null
                    // for it to bid.
                    adgAdData = nativeAdDataList.get(0);
                    LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadAdgAd onAdLoad " + adgAdData.getPrice());
                    adgAdData.setNativeAdEventListener(new NativeAdEventListener() {
                        @Override
                        public void onAdExposed() {
                            LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadAdgAd onAdExposed ");
                            addShowLog(27);
                        }

                        @Override
                        public void onAdClicked() {
                            LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadAdgAd onAdClicked ");
                        }

                        @Override
                        public void onAdRenderFail(com.adgain.sdk.api.AdError error) {
                            LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadAdgAd onAdRenderFail " + error.getMessage());
                        }
                    });
                }
            }
        });
        adgAd.loadAd();
    }

    /**
     * 预请求 mm 广告
     */
    private void loadMmAd() {
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance, "mmFlow").equals("1")) {
            return;
        }
        if (BusinessUtil.getSdkInt() < 21) {
            return;
        }
        MyApp.mInstance.initMM(true);

        // 广告宽高比 20:3
        int width = MethodsUtil.getScreenWidth();
        // Keeps a 20:3 ratio in integer maths. Example: width 1080 gives 1080 * 3 / 20 = 162 px.
        int height = width * 3 / 20;

        WMAdSlot adSlot = new WMAdSlot.Builder()
                .setSlotId("YOUR_MM_FLOW_SLOT_ID")
                .setAdSize(width, height)
                .builder();
        mmAd = new WMAdNativeExpress(adSlot, new XAdNativeExpressListener() {

            @Override
            public void onAdRequest() {
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadMmAd onAdRequest price=" + mmAd.getECPM());
            }

            @Override
            public void onNoAd(String error) {
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadMmAd onNoAd " + error);
            }

            @Override
            public void onClick() {
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadMmAd onAdClose ");
            }

            @Override
            public void onAdClose() {
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadMmAd onAdClose ");
            }

            @Override
            public void onExposure() {
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadMmAd onExposure ");
                addShowLog(28);
            }

            @Override
            public void onRenderSuccess(View view, int width, int height) {
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadMmAd onRenderSuccess ");
                mmAdView = view;
                // The render time starts the 29-minute window in which isAdValid and showAd accept
                // the mm ad.
                mmRequestTime = System.currentTimeMillis();
            }

            @Override
            public void onADIsVideo(boolean b) {

            }
        });
    }

    /**
     * 预请求 qd 广告
     */
    private void loadQdAd() {
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance, "qdFlow").equals("1")) {
            return;
        }
        if (BusinessUtil.getSdkInt() < 24) {
            return;
        }
        // qd uses only the main tab activity and has no fallback lookup, unlike bz, yt and oa.
        Activity topActivity = ActivityMainTab.mInstance;
        if (topActivity == null || topActivity.isFinishing()) {
            return;
        }
        MyApp.mInstance.initQD(true);
        OSETNative.getInstance()
                .setContext(topActivity)
                .setPosId("YOUR_QD_FLOW_POS_ID")
                .loadAd(new OSETNativeAdLoadListener() {
            /**
             * Ad Load Success
             */
            @Override
            public void onLoadSuccess(OSETNativeAd ad) {
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadQdAd onLoadSuccess ");
                qdAd = ad;
                // The activity is checked again at callback time, because it may have finished
                // since the request was sent. In that case qdAd stays set but no view is rendered.
                Activity topAct = ActivityMainTab.mInstance;
                if (topAct == null || topAct.isFinishing()) {
                    return;
                }
                ad.render(topAct, new OSETNativeListener() {
                    /**
                     * Ad Render Success
                     */
                    @Override
                    public void onRenderSuccess(View adView) {
                        LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadQdAd onRenderSuccess ");
                        // qdAdView together with qdAd.isUsable() makes qd a candidate.
                        qdAdView = adView;
                    }

                    /**
                     * Ad Show
                     */
                    @Override
                    public void onShow(View adView) {
                        LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadQdAd onShow ");
                        addShowLog(29);
                    }

                    /**
                     * Ad Click
                     */
                    @Override
                    public void onClick(View adView) {
                        LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadQdAd onClick ");
                    }

                    /**
                     * Ad Close
                     */
                    @Override
                    public void onClose(View adView) {
                        LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadQdAd onClose ");
                    }

                    @Override
                    public void onError(String s, String s1) {
                        LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadQdAd onError " + s + "," + s1);
                    }
                });
            }

            /**
             * @param s 错误码
             * @param s1 错误信息
             */
            @Override
            public void onLoadFail(String s, String s1) {
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadQdAd onLoadFail " + s + "," + s1);
            }
        });
    }

    /**
     * 预请求 av 广告
     */
    private void loadAvAd() {
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance, "avFlow").equals("1")) {
            return;
        }
        // av also depends on the main tab activity. It has no SDK level check and uses a 5000 ms
        // load timeout.
        Activity topActivity = ActivityMainTab.mInstance;
        if (topActivity == null || topActivity.isFinishing()) {
            return;
        }
        MyApp.mInstance.initAV(true);
        AdLoadParams adLoadParams = new AdLoadParams.Builder()
                .setSposId("YOUR_AV_FLOW_POS_ID")
                .setMute(true)
                .setShakeButton(false)
                .setWidth(-1)
                .setHeight(-2)
                .setLoadTimeOut(5000)
                .build();
        AdvistaSdk.getInstance().loadNativeAd(topActivity, adLoadParams, new AdListener() {
            @Override
            public void onLoadError(int i, String s) {
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadAvAd onLoadError " + s);
            }

            @Override
            public void onShowError(int i, String s) {
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadAvAd onShowError " + s);
            }

            @Override
            public void onAdLoaded(TemplateAd templateAd) {
                // Stored without further checks; readiness and price are queried through the
                // controller proxy when needed.
                avAd = templateAd;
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
            public void onAdExposureFailed(int i, String s) {
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadAvAd onAdExposureFailed " + s);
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
     * 预请求 lt 广告
     */
    private void loadLTAd() {
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance, "ltFlow").equals("1")) {
            return;
        }
        if (BusinessUtil.getSdkInt() < 24) {
            return;
        }
        MyApp.mInstance.initLT(true);
        // Height is 400 times the screen density in pixels. Example: density 2.75 gives 1100 px,
        // truncated by the int cast.
        LTAdSlot adSlot = new LTAdSlot.Builder()
                .setAdId("YOUR_LT_FLOW_AD_ID") //广告id
                .setRequestAdSize(MethodsUtil.getScreenWidth(), (int) (MethodsUtil.getScreenDensity() * 400)) //期望的广告宽高
                .setAdCount(1) //每次拉取1个广告
                .build();

        LTAdSdk.getInstance().getLTAdDrawLoader(adSlot, new LTAdDrawLoadListener() {
            @Override
            public void onLoaded(LTDrawAd ad) {
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadLTAd onLoaded " + ad.getEcpm() + " " + ad.isReady() + " " + ad.isExpired() + " " + ad.isExpress());
                // Non-express ads are dropped, so ltAd always refers to an express ad.
                if (!ad.isExpress()) { // 非模板
                    return;
                }
                ltAd = ad;
                ltAd.setLTAdEventListener(new LTAdDrawNativeEventListener() {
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
                    public void onAdRenderFail(int code, String msg) {
                        LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadLTAd onAdRenderFail " + msg);
                    }

                    @Override
                    public void onClosed() {
                        LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadLTAd onClosed ");
                        try {
                            // The removal is wrapped in try and catch, so a missing container from
                            // showAd only prints a stack trace instead of crashing the callback.
                            mLlAd.removeAllViews();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onAdLoadFailed(int code, String msg) {
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadLTAd onAdLoadFailed " + msg);
            }
        });
    }

    /**
     * 是否有可用的广告
     *
     * @return
     */
    public boolean isAdValid() {
        // Returns true at the first ready source it finds, checking tm first, then tt, gdt and bd
        // tiers, then the other direct sources. The conditions largely repeat those in showAd;
        // where they differ, the stricter one decides what showAd will actually offer.
        if (tmAdView != null) {
            return true;
        }

        // 穿山甲
        ModelFlowTtAd ttAd = FlowTtTPHManager.getInstance().getTtAd();
        // Tier ads are read from the shared managers each time, so another FlowAd instance taking
        // an ad can change the result between calls.
        if (ttAd != null && ttAd.isValid()) {
            return true;
        }
        ttAd = FlowTtTPManager.getInstance().getTtAd();
        if (ttAd != null && ttAd.isValid()) {
            return true;
        }
        ttAd = FlowTtTPLManager.getInstance().getTtAd();
        if (ttAd != null && ttAd.isValid()) {
            return true;
        }
        ttAd = FlowTtNPManager.getInstance().getTtAd();
        if (ttAd != null && ttAd.isValid()) {
            return true;
        }

        // 广点通
        if (gdtAdView != null && gdtAdView.isValid()) {
            return true;
        }

        ModelFlowGdtAd gdtAd = FlowGdtTPHManager.getInstance().getGdtAd();
        if (gdtAd != null && gdtAd.isValid()) {
            return true;
        }
        gdtAd = FlowGdtTPManager.getInstance().getGdtAd();
        if (gdtAd != null && gdtAd.isValid()) {
            return true;
        }
        gdtAd = FlowGdtTPLManager.getInstance().getGdtAd();
        if (gdtAd != null && gdtAd.isValid()) {
            return true;
        }
        gdtAd = FlowGdtNPManager.getInstance().getGdtAd();
        if (gdtAd != null && gdtAd.isValid()) {
            return true;
        }

        // 百度
        ModelFlowBdAd bdAd = FlowBdTPHManager.getInstance().getAd();
        if (bdAd != null && bdAd.isValid()) {
            return true;
        }
        bdAd = FlowBdTPManager.getInstance().getAd();
        if (bdAd != null && bdAd.isValid()) {
            return true;
        }
        bdAd = FlowBdTPLManager.getInstance().getAd();
        if (bdAd != null && bdAd.isValid()) {
            return true;
        }
        // The bd ready check needs the application context. Unlike showAd, it does not require a
        // non-null express view.
        if (bdAdView != null && bdAdView.isReady(MyApp.mInstance)) {
            return true;
        }
        if (hyAd != null && hyAd.isAdValid()) {
            return true;
        }
        if (bzAd != null && bzAdView != null) {
            return true;
        }
        // This check also requires a non-null ECPM string, which showAd does not test.
        if (ytAd != null && ytAdView != null && ytAd.getECPM() != null) {
            return true;
        }
        if (oaAd != null && oaAdResponse != null && oaView != null && oaPrice > 0) {
            return true;
        }
        if (adgAd != null && adgAd.isReady() && adgAdData != null && adgAdData.getPrice() > 0 && adgAdData.getFeedView() != null) {
            return true;
        }
        // Both checks must agree with showAd. A render time in the future makes diffTime negative,
        // and that fails the diffTime > 0 test.
        if (mmAd != null && mmAdView != null && mmAd.getECPM() > 0) {
            long diffTime = System.currentTimeMillis() - mmRequestTime;
            if (diffTime > 0 && diffTime < 29 * 60 * 1000) {
                return true;
            }
        }
        if (qdAd != null && qdAd.isUsable() && qdAdView != null) {
            return true;
        }
        if (avAd != null && avAd.getAdControllerProxy().isReady()) {
            return true;
        }
        // Only isReady is tested here, while showAd also excludes expired lt ads, so isAdValid can
        // be true when showAd shows nothing.
        if (ltAd != null && ltAd.isReady()) {
            return true;
        }
        // false means no source holds a usable ad right now; the tier managers may still deliver
        // one later.
        return false;
    }

    /**
     * 展示广告
     *
     * @param llAd
     */
    public int showAd(ViewGroup llAd) {
        // Builds the candidate list, runs the auction, notifies bidders and attaches the winner.
        // It returns 1 when an ad was placed and 0 when none qualified. It must run on the UI
        // thread because it changes views.
        LogUtil.writeLog("GdtUtil", getClass().getName() + " showAd start");
        // Remembered so the oa and lt close callbacks can clear the same container later.
        mLlAd = llAd;
        // Cleared first, so an earlier ad is gone even when this call ends up returning 0.
        llAd.removeAllViews();

        // Each ModelSort pairs an adUnion code, which the switch below maps back to a source, with
        // a price. Tier ads carry their configured tier price, and bidding sources carry their
        // live bid.
        List<ModelSort> adList = new ArrayList<>();

        // 穿山甲
        ModelFlowTtAd ttTPHAd = FlowTtTPHManager.getInstance().getTtAd();
        // Tier ads bid at their configured price, not at a price reported by the ad, so changing a
        // config key changes both the request price and the auction price.
        if (ttTPHAd != null && ttTPHAd.isValid()) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(17);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("ttTPHFlowPrice", 400));
            adList.add(sort);
        }
        ModelFlowTtAd ttTPAd = FlowTtTPManager.getInstance().getTtAd();
        if (ttTPAd != null && ttTPAd.isValid()) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(18);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("ttTPFlowPrice", 200));
            adList.add(sort);
        }
        ModelFlowTtAd ttTPLAd = FlowTtTPLManager.getInstance().getTtAd();
        if (ttTPLAd != null && ttTPLAd.isValid()) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(19);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("ttTPLFlowPrice", 100));
            adList.add(sort);
        }
        ModelFlowTtAd ttNPAd = FlowTtNPManager.getInstance().getTtAd();
        if (ttNPAd != null && ttNPAd.isValid()) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(24);
            // The np price equals the floor, and the cPrice offset (default -3 for tt) lowers only
            // the logged and queried price. The floor test below uses getPrice alone, so a tt np
            // ad at 100 still passes a floor of 100.
            sort.setPrice(getLowReaderPrice());
            sort.setCPrice(BusinessUtil.formatConfigStrToInt("ttNPFlowCPrice", -3));
            adList.add(sort);
        }

        // 广点通
        boolean sendGdtLoss = false;
        // The flag marks that gdtAdView took part, so it can receive a loss notice when another
        // source wins.
        if (gdtAdView != null && gdtAdView.isValid()) {
            sendGdtLoss = true;
            ModelSort sort = new ModelSort();
            sort.setAdUnion(1);
            sort.setPrice(gdtAdView.getECPM());
            adList.add(sort);
        }
        if (ytAd != null && ytAdView != null) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(10);
            // The yt ECPM string is parsed, with 0 when unparsable, and scaled by the yt rate.
            // Example: "500" at rate 0.9 gives 450 after the int cast.
            sort.setPrice((int) (BusinessUtil.formatStrToInt(ytAd.getECPM(), 0) * BusinessUtil.getYTPriceRate()));
            adList.add(sort);
        }

        ModelFlowGdtAd gdtTPAd = FlowGdtTPManager.getInstance().getGdtAd();
        if (gdtTPAd != null && gdtTPAd.isValid()) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(6);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("gdtTPFlowPrice", 200));
            adList.add(sort);
        }
        ModelFlowGdtAd gdtTPLAd = FlowGdtTPLManager.getInstance().getGdtAd();
        if (gdtTPLAd != null && gdtTPLAd.isValid()) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(7);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("gdtTPLFlowPrice", 101));
            adList.add(sort);
        }

        ModelFlowGdtAd gdtTPHAd = FlowGdtTPHManager.getInstance().getGdtAd();
        if (gdtTPHAd != null && gdtTPHAd.isValid()) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(8);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("gdtTPHFlowPrice", 400));
            adList.add(sort);
        }

        ModelFlowGdtAd gdtNPAd = FlowGdtNPManager.getInstance().getGdtAd();
        if (gdtNPAd != null && gdtNPAd.isValid()) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(23);
            sort.setPrice(getLowReaderPrice());
            sort.setCPrice(BusinessUtil.formatConfigStrToInt("gdtNPFlowCPrice", -1));
            adList.add(sort);
        }

        // 天目
        boolean sendTmLoss = false;
        if (tmAdView != null) {
            sendTmLoss = true;
            ModelSort sort = new ModelSort();
            sort.setAdUnion(2);
            sort.setPrice(tmAdView.getBidPrice());
            adList.add(sort);
        }

        // 百度
        boolean sendBdLoss = false;
        // The bd bid is its ECPM level string parsed to int, with 0 when unparsable. sendBdLoss
        // marks bd for a loss notice.
        if (bdAdView != null && bdAdView.isReady(MyApp.mInstance) && bdAdView.getExpressAdView() != null) {
            sendBdLoss = true;
            ModelSort sort = new ModelSort();
            sort.setAdUnion(3);
            sort.setPrice(BusinessUtil.formatStrToInt(bdAdView.getECPMLevel(), 0));
            adList.add(sort);
        }
        ModelFlowBdAd bdTPHAd = FlowBdTPHManager.getInstance().getAd();
        if (bdTPHAd != null && bdTPHAd.isValid()) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(14);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("bdTPHFlowPrice", 400));
            adList.add(sort);
        }
        ModelFlowBdAd bdTPAd = FlowBdTPManager.getInstance().getAd();
        if (bdTPAd != null && bdTPAd.isValid()) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(15);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("bdTPFlowPrice", 200));
            adList.add(sort);
        }
        ModelFlowBdAd bdTPLAd = FlowBdTPLManager.getInstance().getAd();
        if (bdTPLAd != null && bdTPLAd.isValid()) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(16);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("bdTPLFlowPrice", 100));
            adList.add(sort);
        }

        // A non-numeric ecpm leaves the price at 0; the exception is only printed, and the ad
        // still joins the list, where the floor check can never pick it.
        if (hyAd != null && hyAd.isAdValid() && hyAd.getData() != null && hyAd.getData().getEcpm() != null) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(9);
            int price = 0;
            try {
                price = Integer.valueOf(hyAd.getData().getEcpm());
            } catch (Exception e) {
                e.printStackTrace();
            }
            sort.setPrice(price);
            adList.add(sort);
        }
        if (bzAd != null && bzAdView != null) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(12);
            sort.setPrice(bzAd.getECPM());
            adList.add(sort);
        }
        if (oaAd != null && oaAdResponse != null && oaView != null && oaPrice > 0) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(26);
            // The cached oa price is scaled by the oa rate and truncated to int.
            sort.setPrice((int) (oaPrice * BusinessUtil.getOAPriceRate()));
            adList.add(sort);
        }
        if (adgAd != null && adgAd.isReady() && adgAdData != null && adgAdData.getPrice() > 0 && adgAdData.getFeedView() != null) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(27);
            sort.setPrice(adgAdData.getPrice());
            adList.add(sort);
        }
        // Same 29-minute freshness window as isAdValid.
        if (mmAd != null && mmAdView != null && mmAd.getECPM() > 0) {
            long diffTime = System.currentTimeMillis() - mmRequestTime;
            if (diffTime > 0 && diffTime < 29 * 60 * 1000) {
                ModelSort sort = new ModelSort();
                sort.setAdUnion(28);
                sort.setPrice(mmAd.getECPM());
                adList.add(sort);
            }
        }
        if (qdAd != null && qdAd.isUsable() && qdAdView != null) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(29);
            sort.setPrice(qdAd.getECPM());
            adList.add(sort);
        }
        if (avAd != null && avAd.getAdControllerProxy().isReady()) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(30);
            sort.setPrice(avAd.getAdControllerProxy().getECPM());
            adList.add(sort);
        }
        // Expired lt ads are left out even when ready.
        if (ltAd != null && ltAd.isReady() && !ltAd.isExpired()) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(31);
            sort.setPrice((int) ltAd.getEcpm());
            adList.add(sort);
        }

        // Empty list: logged with type -2 and reported as -2, which marks the auction done without
        // sending any win or loss notice.
        if (adList.size() == 0) { // 没广告
            addJingJiaLog("CO_FLOW", -2, 0, 0, adList);
            sendBiddingNotification(-2, 0, 0, false, false, false);
            return 0;
        }

        // The first entry after this sort is treated as the winner and the second as the
        // runner-up.
        MethodsUtil.sortAdByPrice(adList);
        for (ModelSort sort : adList) {
            // Logs the charged price, price plus cPrice; only the np entries set a cPrice in this
            // method.
            int tempPrice = sort.getPrice() + sort.getCPrice(); // 计价价格
            LogUtil.writeLog("GdtUtilTest", getClass().getName() + " showFlowAd type=" + sort.getAdUnion() + ",price=" + tempPrice);
        }
        ModelSort firstSort = adList.get(0);
        // If even the top bid is under the floor, nothing is shown. The floor is reported as the
        // winning price to every loss-notice source.
        if (firstSort.getPrice() < getLowReaderPrice()) { // 最低价格以下的广告不能要
            addJingJiaLog("CO_FLOW", -1, getLowReaderPrice(), 0, adList);
            sendBiddingNotification(-1, getLowReaderPrice(), 0, sendGdtLoss, sendBdLoss, sendTmLoss);
            return 0;
        }
        // The clearing price starts from BusinessUtil.getSecondPrice and is raised to the
        // runner-up's bid when that is higher. Example: winner 400 and runner-up 300 give 300
        // whenever the helper returns less.
        int secondPrice = BusinessUtil.getSecondPrice(firstSort.getPrice(), getLowReaderPrice()); // 计算第二档的价格
        if (adList.size() > 1 && adList.get(1).getPrice() > secondPrice) {
            secondPrice = adList.get(1).getPrice();
        }
        // Reporting happens before the view is attached and only once per instance. A later call
        // from the 15-second runnable then returns early.
        sendBiddingNotification(firstSort.getAdUnion(), firstSort.getPrice(), secondPrice, sendGdtLoss, sendBdLoss, sendTmLoss); // 价格最高的胜出，通知各方竞价结果

        // Cleared because close handlers for some sources leave the container with whatever
        // background was set.
        llAd.setBackgroundColor(Color.TRANSPARENT);

        // Every adUnion code that can enter the list has a branch here. Tier branches remember the
        // ad for destroy, attach a show listener with their own code and mark the ad used in its
        // manager.
        if (firstSort.getAdUnion() == 17) {
            mTtTPHAd = ttTPHAd;
            if (ttTPHAd != null) {
                ttTPHAd.setAdListener(new OnTtFlowAdListener() {
                    @Override
                    public void onAdShow() {
                        addShowLog(17);
                    }
                });
                // Marking the tier ad used is meant to stop it from being shown by another owner.
                mTtTPHAd.setUsed(true);
                llAd.addView(mTtTPHAd.getTtAdView());
            }
        } else if (firstSort.getAdUnion() == 18) {
            mTtTPAd = ttTPAd;
            if (ttTPAd != null) {
                ttTPAd.setAdListener(new OnTtFlowAdListener() {
                    @Override
                    public void onAdShow() {
                        addShowLog(18);
                    }
                });
                mTtTPAd.setUsed(true);
                llAd.addView(mTtTPAd.getTtAdView());
            }
        } else if (firstSort.getAdUnion() == 19) {
            mTtTPLAd = ttTPLAd;
            if (ttTPLAd != null) {
                ttTPLAd.setAdListener(new OnTtFlowAdListener() {
                    @Override
                    public void onAdShow() {
                        addShowLog(19);
                    }
                });
                mTtTPLAd.setUsed(true);
                llAd.addView(mTtTPLAd.getTtAdView());
            }
        } else if (firstSort.getAdUnion() == 24) {
            mTtNPAd = ttNPAd;
            if (ttNPAd != null) {
                ttNPAd.setAdListener(new OnTtFlowAdListener() {
                    @Override
                    public void onAdShow() {
                        addShowLog(24);
                    }
                });
                mTtNPAd.setUsed(true);
                llAd.addView(mTtNPAd.getTtAdView());
            }
        } else if (firstSort.getAdUnion() == 1) {
            // The gdt view was rendered at load time, so it is only attached here.
            llAd.addView(gdtAdView);
        } else if (firstSort.getAdUnion() == 2) {
            // tm is attached first and rendered afterwards, unlike gdt and bd, which render at
            // load time.
            llAd.addView(tmAdView.getNativeExpressAdView());
            tmAdView.render();
        } else if (firstSort.getAdUnion() == 3) {
            llAd.addView(bdAdView.getExpressAdView());
        } else if (firstSort.getAdUnion() == 10) {
            llAd.addView(ytAdView);
        } else if (firstSort.getAdUnion() == 14) {
            mBdTPHAd = bdTPHAd;
            if (bdTPHAd != null) {
                bdTPHAd.setAdListener(new OnBdFlowAdListener() {
                    @Override
                    public void onAdShow() {
                        addShowLog(14);
                    }
                });
                mBdTPHAd.setUsed(true);
                llAd.addView(mBdTPHAd.getBdAdView().getExpressAdView());
            }
        } else if (firstSort.getAdUnion() == 15) {
            mBdTPAd = bdTPAd;
            if (bdTPAd != null) {
                bdTPAd.setAdListener(new OnBdFlowAdListener() {
                    @Override
                    public void onAdShow() {
                        addShowLog(15);
                    }
                });
                mBdTPAd.setUsed(true);
                llAd.addView(mBdTPAd.getBdAdView().getExpressAdView());
            }
        } else if (firstSort.getAdUnion() == 16) {
            mBdTPLAd = bdTPLAd;
            if (bdTPLAd != null) {
                bdTPLAd.setAdListener(new OnBdFlowAdListener() {
                    @Override
                    public void onAdShow() {
                        addShowLog(16);
                    }
                });
                mBdTPLAd.setUsed(true);
                llAd.addView(mBdTPLAd.getBdAdView().getExpressAdView());
            }
        } else if (firstSort.getAdUnion() == 6) {
            mGdtTPAd = gdtTPAd;
            if (gdtTPAd != null) {
                gdtTPAd.setAdListener(new OnGdtFlowAdListener() {
                    @Override
                    public void onAdShow() {
                        addShowLog(6);
                    }
                });
                mGdtTPAd.setUsed(true);
                llAd.addView(mGdtTPAd.getGdtTPAdView());
            }
        } else if (firstSort.getAdUnion() == 7) {
            mGdtTPLAd = gdtTPLAd;
            if (gdtTPLAd != null) {
                gdtTPLAd.setAdListener(new OnGdtFlowAdListener() {
                    @Override
                    public void onAdShow() {
                        addShowLog(7);
                    }
                });
                mGdtTPLAd.setUsed(true);
                llAd.addView(mGdtTPLAd.getGdtTPAdView());
            }
        } else if (firstSort.getAdUnion() == 8) {
            mGdtTPHAd = gdtTPHAd;
            if (gdtTPHAd != null) {
                gdtTPHAd.setAdListener(new OnGdtFlowAdListener() {
                    @Override
                    public void onAdShow() {
                        addShowLog(8);
                    }
                });
                mGdtTPHAd.setUsed(true);
                llAd.addView(mGdtTPHAd.getGdtTPAdView());
            }
        } else if (firstSort.getAdUnion() == 23) {
            mGdtNPAd = gdtNPAd;
            if (gdtNPAd != null) {
                gdtNPAd.setAdListener(new OnGdtFlowAdListener() {
                    @Override
                    public void onAdShow() {
                        addShowLog(23);
                    }
                });
                mGdtNPAd.setUsed(true);
                llAd.addView(mGdtNPAd.getGdtTPAdView());
            }
        } else if (firstSort.getAdUnion() == 9) {
            List<View> clickViews = new ArrayList<>();
            clickViews.add(llAd);
            // hy binds its content into the container itself and uses the whole container as the
            // click area, so no view is added here.
            hyAd.bindAdToView(MyApp.mInstance, llAd, clickViews, new RecylcerAdInteractionListener() {
                @Override
                public void onAdRenderFailed() {
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdClicked() {
                }
            });
        } else if (firstSort.getAdUnion() == 12) {
            llAd.addView(bzAdView);
        } else if (firstSort.getAdUnion() == 26) {
            // The container is registered for clicks before the express view is added.
            oaAdResponse.registerNativeClickableView(llAd);
            llAd.addView(oaView);
        } else if (firstSort.getAdUnion() == 27) {
            llAd.addView(adgAdData.getFeedView());
        } else if (firstSort.getAdUnion() == 28) {
            llAd.addView(mmAdView);
        } else if (firstSort.getAdUnion() == 29) {
            llAd.addView(qdAdView);
        } else if (firstSort.getAdUnion() == 30) {
            // av and lt draw into the container through their own showAd calls instead of
            // returning a view.
            avAd.getAdControllerProxy().showAd(llAd);
        } else if (firstSort.getAdUnion() == 31) {
            ltAd.showAd(llAd);
        }
        // The log carries the winner, its price, the clearing price and the full candidate list.
        addJingJiaLog("CO_FLOW", firstSort.getAdUnion(), firstSort.getPrice(), secondPrice, adList);
        // 1 means an ad was placed, even though exposure is only counted later in the source's
        // show callback.
        return 1;
    }

    /**
     * 上报竞价结果请求
     *
     * @param maxPriceType 胜出的广告类型，-2 没有广告，-1 最高价低于底价
     * @param maxPrice     胜出价格
     * @param secondPrice  第二档价格
     * @param gdtFlag      此次预加载是否包含广点通广告
     * @param bdFlag       此次预加载是否包含百度广告
     * @param tmFlag       此次预加载是否包含天目广告
     */
    public void sendBiddingNotification(int maxPriceType, int maxPrice, int secondPrice, boolean gdtFlag, boolean bdFlag, boolean tmFlag) {
        // Once the flag is set, every later call is ignored, whether it comes from showAd, the
        // 15-second runnable or the query path.
        if (sendBiddingNoti) {
            return;
        }

        // Win notices are sent only for the bidding sources 1, 2, 3, 10, 12 and 28. Tier winners
        // and the other sources send none, but their win still triggers loss notices to the
        // bidding sources below.
        if (maxPriceType == 1) { // 最终出的是广点通的，所以不发广点通的 lossNotify
            HashMap<String, Object> winNoticeInfo = new HashMap<>();
            winNoticeInfo.put("expectCostPrice", maxPrice); // 竞胜者实际出价，单位：分
            // gdt learns its own price as the winning cost.
            gdtAdView.sendWinNotification(winNoticeInfo);
            LogUtil.writeLog("GdtUtil", getClass().getName() + " sendBiddingNotification FLOW gdtAdView.sendWinNotification");
        } else if (maxPriceType == 2) { // 最终出的是天目的，所以不发天目的 lossNotify
            tmAdView.sendWinNotice(maxPrice);
            LogUtil.writeLog("GdtUtil", getClass().getName() + " sendBiddingNotification FLOW tmAdView.sendWinNotice");
        } else if (maxPriceType == 3) { // 最终出的是百度的，所以不发百度的 lossNotify
            // bd is told of its win only when its ECPM level string is non-empty, and the notice
            // reuses that string as the cost.
            if (bdAdView.getECPMLevel() != null && bdAdView.getECPMLevel().length() > 0) {
                LinkedHashMap<String, Object> map = new LinkedHashMap<>();
                map.put("ecpm", bdAdView.getECPMLevel()); // 投放竞胜胜者的实际消耗成本
                map.put("adn", 10); // 赢得对决的广告ADN
                map.put("ad_t", 7); // 该广告的广告形式
                map.put("ad_time", System.currentTimeMillis() / 1000); // 单位：秒
                map.put("bid_t", 3); // 竞价方式，3：RTB-Realtime Bidding实时竞价
                bdAdView.biddingSuccess(map, new BiddingListener() {
                    @Override
                    public void onBiddingResult(boolean success, String reason, final HashMap<String, Object> extra) {
                    }
                });
                LogUtil.writeLog("GdtUtil", getClass().getName() + " sendBiddingNotification FLOW bdAdView.biddingSuccess");
            }
        } else if (maxPriceType == 10) {
            // yt is told the clearing price, not its own bid.
            yt.notifyBiddingWin(secondPrice, CurrencyEnum.CNY, AdnTypeEnum.OTHER_ADN, null);
        } else if (maxPriceType == 12) {
            Map<String, String> winNoticeInfo = new HashMap<>();
            // 竞胜者的竞价
            winNoticeInfo.put("winPrice", String.valueOf(bzAd.getECPM()));
            // 最高竞败者的竞价
            winNoticeInfo.put("highestLossPrice", secondPrice + "");
            // bz receives its own ECPM as the winning price and the clearing price as the highest
            // losing bid.
            bzAd.sendWinNotificationWithInfo(winNoticeInfo);
        } else if (maxPriceType == 28) {
            // mm is given no extra information about its win.
            if (mmAd != null) {
                mmAd.sendWinNotificationWithInfo(null);
            }
        }
        // maxPriceType -2 (no ads) fails the >= -1 test, so no loss notices go out. With -1 or any
        // winner, each flagged source other than the winner is told it lost at maxPrice.
        if (maxPriceType >= -1 && maxPriceType != 1 && gdtFlag) {
            HashMap<String, Object> lossNoticeInfo = new HashMap<>();
            lossNoticeInfo.put("winPrice", maxPrice); // 竞胜者出价，单位：分
            lossNoticeInfo.put("lossReason", 1); // 竞败原因
            lossNoticeInfo.put("adnId", 2);
            gdtAdView.sendLossNotification(lossNoticeInfo);
            LogUtil.writeLog("GdtUtil", getClass().getName() + " sendBiddingNotification FLOW gdtAdView.sendLossNotification");
        }
        // tm receives the winning price and a reason code of 1.
        if (maxPriceType >= -1 && maxPriceType != 2 && tmFlag) {
            tmAdView.sendLossNotice(maxPrice, 1);
            LogUtil.writeLog("GdtUtil", getClass().getName() + " sendBiddingNotification FLOW tmAdView.sendLossNotice");
        }
        // bd loss also needs a non-empty ECPM level, matching the rule for its win notice.
        if (maxPriceType >= -1 && maxPriceType != 3 && bdFlag && bdAdView.getECPMLevel() != null && bdAdView.getECPMLevel().length() > 0) {
            LinkedHashMap<String, Object> map = new LinkedHashMap<>();
            map.put("ecpm", maxPrice); // 竞胜者出价
            map.put("adn", 10);
            map.put("ad_t", 7); // 该广告的广告形式
            map.put("ad_time", System.currentTimeMillis() / 1000); // 单位：秒
            map.put("bid_t", 3); // 竞价方式，3：RTB-Realtime Bidding实时竞价
            map.put("reason", "203"); // 竞价失败的原因
            map.put("is_s", 2); // 是否支持广告单元重新排序（1：支持，2：不支持）
            map.put("is_c", 2); // 是否计费（1：计费，2：不计费）
            bdAdView.biddingFail(map, new BiddingListener() {
                @Override
                public void onBiddingResult(boolean success, String reason, final HashMap<String, Object> extra) {
                }
            });
            LogUtil.writeLog("GdtUtil", getClass().getName() + " sendBiddingNotification FLOW bdAdView.biddingFail");
        }
        // bz and yt are notified whenever their ad and view are held, without a separate flag
        // argument, so the -1 path also tells them they lost.
        if (maxPriceType >= -1 && maxPriceType != 12 && bzAd != null && bzAdView != null) {
            Map<String, String> winNoticeInfo = new HashMap<>();
            winNoticeInfo.put("winPrice", String.valueOf(maxPrice));
            winNoticeInfo.put("lossReason", "1");
            bzAd.sendLossNotificationWithInfo(winNoticeInfo);
        }
        if (maxPriceType >= -1 && maxPriceType != 10 && ytAd != null && ytAdView != null) {
            yt.notifyBiddingLose(maxPrice, CurrencyEnum.CNY, AdnTypeEnum.OTHER_ADN, LoseReasonEnum.PRICE_LOW, null);
        }
        // mm is told it lost whenever mmAd exists, even if its view never rendered or it fell
        // outside the 29-minute window.
        if (maxPriceType >= -1 && maxPriceType != 28) {
            if (mmAd != null) {
                mmAd.sendLossNotificationWithInfo(null);
            }
        }
        // Set after all notices, so the once-only guard covers the whole report.
        sendBiddingNoti = true;
    }

    /**
     * 上报竞价结果请求
     *
     * @param nothing true 时只返回当前最高计价价格，不发送竞价通知
     * @return nowMaxPrice
     */
    private int sendBiddingNotification(boolean nothing) {
        // With nothing true, this works as a price query even after reporting, which the check
        // loop relies on. With false, it reports at most once.
        if (sendBiddingNoti && !nothing) { // 已经发送过竞价通知，且不是只查询价格
            return 0;
        }

        // Builds the same candidate list as showAd, without logs or view work, so the two must be
        // kept in step when a source is added.
        List<ModelSort> adList = new ArrayList<>();

        // 穿山甲
        ModelFlowTtAd ttAd = FlowTtTPHManager.getInstance().getTtAd();
        if (ttAd != null && ttAd.isValid()) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(17);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("ttTPHFlowPrice", 400));
            adList.add(sort);
        }
        ttAd = FlowTtTPManager.getInstance().getTtAd();
        if (ttAd != null && ttAd.isValid()) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(18);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("ttTPFlowPrice", 200));
            adList.add(sort);
        }
        ttAd = FlowTtTPLManager.getInstance().getTtAd();
        if (ttAd != null && ttAd.isValid()) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(19);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("ttTPLFlowPrice", 100));
            adList.add(sort);
        }
        ttAd = FlowTtNPManager.getInstance().getTtAd();
        if (ttAd != null && ttAd.isValid()) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(24);
            sort.setPrice(getLowReaderPrice());
            sort.setCPrice(BusinessUtil.formatConfigStrToInt("ttNPFlowCPrice", -3));
            adList.add(sort);
        }

        // 广点通
        boolean sendGdtLoss = false;
        if (gdtAdView != null && gdtAdView.isValid()) {
            sendGdtLoss = true;
            ModelSort sort = new ModelSort();
            sort.setAdUnion(1);
            sort.setPrice(gdtAdView.getECPM());
            adList.add(sort);
        }

        if (ytAd != null && ytAdView != null) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(10);
            int price = BusinessUtil.formatStrToInt(ytAd.getECPM(), 0);
            sort.setPrice((int) (price * BusinessUtil.getYTPriceRate()));
            adList.add(sort);
        }

        ModelFlowGdtAd gdtAd = FlowGdtTPManager.getInstance().getGdtAd();
        if (gdtAd != null && gdtAd.isValid()) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(6);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("gdtTPFlowPrice", 200));
            adList.add(sort);
        }
        gdtAd = FlowGdtTPLManager.getInstance().getGdtAd();
        if (gdtAd != null && gdtAd.isValid()) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(7);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("gdtTPLFlowPrice", 101));
            adList.add(sort);
        }

        gdtAd = FlowGdtTPHManager.getInstance().getGdtAd();
        if (gdtAd != null && gdtAd.isValid()) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(8);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("gdtTPHFlowPrice", 400));
            adList.add(sort);
        }

        gdtAd = FlowGdtNPManager.getInstance().getGdtAd();
        if (gdtAd != null && gdtAd.isValid()) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(23);
            sort.setPrice(getLowReaderPrice());
            sort.setCPrice(BusinessUtil.formatConfigStrToInt("gdtNPFlowCPrice", -1));
            adList.add(sort);
        }

        // 天目
        boolean sendTmLoss = false;
        if (tmAdView != null) {
            sendTmLoss = true;
            ModelSort sort = new ModelSort();
            sort.setAdUnion(2);
            sort.setPrice(tmAdView.getBidPrice());
            adList.add(sort);
        }

        // 百度
        boolean sendBdLoss = false;
        if (bdAdView != null && bdAdView.isReady(MyApp.mInstance) && bdAdView.getExpressAdView() != null) {
            sendBdLoss = true;
            ModelSort sort = new ModelSort();
            sort.setAdUnion(3);
            sort.setPrice(BusinessUtil.formatStrToInt(bdAdView.getECPMLevel(), 0));
            adList.add(sort);
        }
        ModelFlowBdAd bdAd = FlowBdTPHManager.getInstance().getAd();
        if (bdAd != null && bdAd.isValid()) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(14);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("bdTPHFlowPrice", 400));
            adList.add(sort);
        }
        bdAd = FlowBdTPManager.getInstance().getAd();
        if (bdAd != null && bdAd.isValid()) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(15);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("bdTPFlowPrice", 200));
            adList.add(sort);
        }
        bdAd = FlowBdTPLManager.getInstance().getAd();
        if (bdAd != null && bdAd.isValid()) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(16);
            sort.setPrice(BusinessUtil.formatConfigStrToInt("bdTPLFlowPrice", 100));
            adList.add(sort);
        }

        if (hyAd != null && hyAd.isAdValid() && hyAd.getData() != null && hyAd.getData().getEcpm() != null) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(9);
            int price = 0;
            try {
                price = Integer.valueOf(hyAd.getData().getEcpm());
            } catch (Exception e) {
                e.printStackTrace();
            }
            sort.setPrice(price);
            adList.add(sort);
        }
        if (bzAd != null && bzAdView != null) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(12);
            sort.setPrice(bzAd.getECPM());
            adList.add(sort);
        }
        if (oaAd != null && oaAdResponse != null && oaView != null && oaPrice > 0) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(26);
            sort.setPrice((int) (oaPrice * BusinessUtil.getOAPriceRate()));
            adList.add(sort);
        }
        if (adgAd != null && adgAd.isReady() && adgAdData != null && adgAdData.getPrice() > 0 && adgAdData.getFeedView() != null) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(27);
            sort.setPrice(adgAdData.getPrice());
            adList.add(sort);
        }
        if (mmAd != null && mmAdView != null && mmAd.getECPM() > 0) {
            long diffTime = System.currentTimeMillis() - mmRequestTime;
            if (diffTime > 0 && diffTime < 29 * 60 * 1000) {
                ModelSort sort = new ModelSort();
                sort.setAdUnion(28);
                sort.setPrice(mmAd.getECPM());
                adList.add(sort);
            }
        }
        if (qdAd != null && qdAd.isUsable() && qdAdView != null) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(29);
            sort.setPrice(qdAd.getECPM());
            adList.add(sort);
        }
        if (avAd != null && avAd.getAdControllerProxy().isReady()) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(30);
            sort.setPrice(avAd.getAdControllerProxy().getECPM());
            adList.add(sort);
        }
        if (ltAd != null && ltAd.isReady() && !ltAd.isExpired()) {
            ModelSort sort = new ModelSort();
            sort.setAdUnion(31);
            sort.setPrice((int) ltAd.getEcpm());
            adList.add(sort);
        }

        // With no candidates, a query returns 0 and a report sends the -2 result.
        if (adList.size() == 0) { // 没广告
            if (!nothing) {
                sendBiddingNotification(-2, 0, 0, false, false, false);
            }
            return 0;
        }

        MethodsUtil.sortAdByPrice(adList);
        ModelSort firstSort = adList.get(0);
        // Query mode returns the top entry's price plus cPrice. Example: a lone gdt np ad at 100
        // with cPrice -1 returns 99.
        if (nothing) {
            return firstSort.getPrice() + firstSort.getCPrice();
        }
        // Report mode applies the same floor and clearing-price rules as showAd but shows nothing
        // and always returns 0.
        if (firstSort.getPrice() < getLowReaderPrice()) { // 最低价格以下的广告不能要
            sendBiddingNotification(-1, getLowReaderPrice(), 0, sendGdtLoss, sendBdLoss, sendTmLoss);
            return 0;
        }
        int secondPrice = BusinessUtil.getSecondPrice(firstSort.getPrice(), getLowReaderPrice()); // 计算第二档的价格
        if (adList.size() > 1 && adList.get(1).getPrice() > secondPrice) {
            secondPrice = adList.get(1).getPrice();
        }
        // 价格最高的胜出，通知各方竞价结果
        sendBiddingNotification(firstSort.getAdUnion(), firstSort.getPrice(), secondPrice, sendGdtLoss, sendBdLoss, sendTmLoss);
        return 0;
    }

    public void destroy() {
        // Removing every callback stops the check loop, the pending tph request and the 15-second
        // report, so no report is sent after destroy.
        mHandler.removeCallbacksAndMessages(null);
        if (gdtAdView != null) {
            gdtAdView.destroy();
        }
        // Only tier ads this instance displayed are removed from their managers and destroyed; ads
        // still waiting in the managers are not touched.
        if (mGdtTPHAd != null) {
            FlowGdtTPHManager.getInstance().removeFromHashMap(mGdtTPHAd);
            mGdtTPHAd.destroy();
            mGdtTPHAd = null;
        }
        if (mGdtTPAd != null) {
            FlowGdtTPManager.getInstance().removeFromHashMap(mGdtTPAd);
            mGdtTPAd.destroy();
            mGdtTPAd = null;
        }
        if (mGdtTPLAd != null) {
            FlowGdtTPLManager.getInstance().removeFromHashMap(mGdtTPLAd);
            mGdtTPLAd.destroy();
            mGdtTPLAd = null;
        }
        if (mGdtNPAd != null) {
            FlowGdtNPManager.getInstance().removeFromHashMap(mGdtNPAd);
            mGdtNPAd.destroy();
            mGdtNPAd = null;
        }

        if (mTtTPHAd != null) {
            FlowTtTPHManager.getInstance().removeFromHashMap(mTtTPHAd);
            mTtTPHAd.destroy();
            mTtTPHAd = null;
        }
        if (mTtTPAd != null) {
            FlowTtTPManager.getInstance().removeFromHashMap(mTtTPAd);
            mTtTPAd.destroy();
            mTtTPAd = null;
        }
        if (mTtTPLAd != null) {
            FlowTtTPLManager.getInstance().removeFromHashMap(mTtTPLAd);
            mTtTPLAd.destroy();
            mTtTPLAd = null;
        }
        if (mTtNPAd != null) {
            FlowTtNPManager.getInstance().removeFromHashMap(mTtNPAd);
            mTtNPAd.destroy();
            mTtNPAd = null;
        }

        if (mBdTPHAd != null) {
            FlowBdTPHManager.getInstance().removeFromHashMap(mBdTPHAd);
            mBdTPHAd.destroy();
            mBdTPHAd = null;
        }
        if (mBdTPAd != null) {
            FlowBdTPManager.getInstance().removeFromHashMap(mBdTPAd);
            mBdTPAd.destroy();
            mBdTPAd = null;
        }
        if (mBdTPLAd != null) {
            FlowBdTPLManager.getInstance().removeFromHashMap(mBdTPLAd);
            mBdTPLAd.destroy();
            mBdTPLAd = null;
        }

        // Direct-source objects are released even if they never won. The fields of tm, hy and gdt
        // are not nulled, unlike most of the others.
        if (tmAdView != null) {
            tmAdView.release();
        }
        if (tmExpressAd != null) {
            tmExpressAd.release();
        }

        if (hyAd != null) {
            hyAd.destroy();
        }
        if (hyAdLoader != null) {
            hyAdLoader.destroy();
        }
        if (bzAd != null) {
            bzAd.destroy();
            bzAd = null;
        }
        if (ytAd != null) {
            ytAd.destroy();
            ytAd = null;
        }
        if (oaAd != null) {
            oaAd.onDestroy();
            oaAd = null;
        }
        if (oaAdResponse != null) {
            oaAdResponse.onDestroy();
            oaAdResponse = null;
        }
        // adgAdData is destroyed only when adgAd is non-null, because it sits inside that branch.
        if (adgAd != null) {
            adgAd.destroyAd();
            adgAd = null;
            if (adgAdData != null) {
                adgAdData.destroy();
                adgAdData = null;
            }
        }
        if (mmAd != null) {
            mmAd.destroy();
            mmAd = null;
        }
        if (qdAd != null) {
            qdAd.destroy();
            qdAd = null;
        }
        if (ltAd != null) {
            ltAd.destroy();
            ltAd = null;
        }
    }

    /**
     * Config value with default 100. It serves as the minimum winning price, the np tier price and
     * the bd bid floor.
     */
    public static int getLowReaderPrice() {
        return BusinessUtil.formatConfigStrToInt("lowFlowPrice", 100);
    }

    /**
     * Checks the nine tier managers in order (tph, then tp, then tpl, each for gdt, tt and bd) and
     * returns true at the first valid ad whose own price is at or above the requested price.
     * Example: requesting 101 while a bd tp ad holds 200 returns true. np managers are not
     * consulted.
     */
    private boolean skipRequestLowTPPriceAd(int price) {
        // 手中已经持有广点通一个不低于该价格的广告了
        ModelFlowGdtAd gdtAd = FlowGdtTPHManager.getInstance().getGdtAd();
        if (gdtAd != null && gdtAd.isValid() && gdtAd.getPrice() >= price) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " skipRequestLowTPPriceAd price=" + price + ",existAdPrice = " + gdtAd.getPrice() + ",ad=" + gdtAd);
            return true;
        }

        // 手中已经持有穿山甲一个不低于该价格的广告了
        ModelFlowTtAd ttAd = FlowTtTPHManager.getInstance().getTtAd();
        if (ttAd != null && ttAd.isValid() && ttAd.getPrice() >= price) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " skipRequestLowTPPriceAd price=" + price + ",existAdPrice = " + ttAd.getPrice() + ",ad=" + ttAd);
            return true;
        }

        // 手中已经持有百度一个不低于该价格的广告了
        ModelFlowBdAd bdAd = FlowBdTPHManager.getInstance().getAd();
        if (bdAd != null && bdAd.isValid() && bdAd.getPrice() >= price) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " skipRequestLowTPPriceAd price=" + price + ",existAdPrice = " + bdAd.getPrice() + ",ad=" + bdAd);
            return true;
        }

        // 手中已经持有广点通一个不低于该价格的广告了
        gdtAd = FlowGdtTPManager.getInstance().getGdtAd();
        if (gdtAd != null && gdtAd.isValid() && gdtAd.getPrice() >= price) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " skipRequestLowTPPriceAd price=" + price + ",existAdPrice = " + gdtAd.getPrice() + ",ad=" + gdtAd);
            return true;
        }

        // 手中已经持有穿山甲一个不低于该价格的广告了
        ttAd = FlowTtTPManager.getInstance().getTtAd();
        if (ttAd != null && ttAd.isValid() && ttAd.getPrice() >= price) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " skipRequestLowTPPriceAd price=" + price + ",existAdPrice = " + ttAd.getPrice() + ",ad=" + ttAd);
            return true;
        }

        // 手中已经持有百度一个不低于该价格的广告了
        bdAd = FlowBdTPManager.getInstance().getAd();
        if (bdAd != null && bdAd.isValid() && bdAd.getPrice() >= price) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " skipRequestLowTPPriceAd price=" + price + ",existAdPrice = " + bdAd.getPrice() + ",ad=" + bdAd);
            return true;
        }

        // 手中已经持有广点通一个不低于该价格的广告了
        gdtAd = FlowGdtTPLManager.getInstance().getGdtAd();
        if (gdtAd != null && gdtAd.isValid() && gdtAd.getPrice() >= price) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " skipRequestLowTPPriceAd price=" + price + ",existAdPrice = " + gdtAd.getPrice() + ",ad=" + gdtAd);
            return true;
        }

        // 手中已经持有穿山甲一个不低于该价格的广告了
        ttAd = FlowTtTPLManager.getInstance().getTtAd();
        if (ttAd != null && ttAd.isValid() && ttAd.getPrice() >= price) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " skipRequestLowTPPriceAd price=" + price + ",existAdPrice = " + ttAd.getPrice() + ",ad=" + ttAd);
            return true;
        }

        // 手中已经持有百度一个不低于该价格的广告了
        bdAd = FlowBdTPLManager.getInstance().getAd();
        if (bdAd != null && bdAd.isValid() && bdAd.getPrice() >= price) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " skipRequestLowTPPriceAd price=" + price + ",existAdPrice = " + bdAd.getPrice() + ",ad=" + bdAd);
            return true;
        }
        // No held tier ad matches the price, so the caller goes ahead with its request.
        return false;
    }

    /**
     * Read by callers to learn whether this auction's ad has been taken.
     */
    public boolean isUsed() {
        return used;
    }

    /**
     * Setting true stops the check loop at its next tick; it does not affect a report already
     * made.
     */
    public void setUsed(boolean used) {
        this.used = used;
    }
}
