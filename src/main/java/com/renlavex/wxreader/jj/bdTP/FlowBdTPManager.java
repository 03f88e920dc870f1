/*
 * Keeps at most one Baidu express feed ad cached in a process-wide singleton, and loads a new one
 * only when the cached ad is used, empty or invalid. requestAd creates a ModelFlowBdAd and starts
 * an asynchronous load on the flow placement. It registers the load listener in a map so the
 * callback can find its ad. On success, the first response gets interaction and dislike listeners,
 * also mapped back to the ad, and is rendered. Callers poll getAd or isAdFinish to see when the
 * load has settled, and call removeFromHashMap when they are done with an ad.
 */
package com.renlavex.wxreader.jj.bdTP;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.ExpressResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.util.LogUtil;

import java.util.HashMap;
import java.util.List;

public class FlowBdTPManager {
    /**
     * Lazily created by getInstance; all callers share this one cached ad and the three listener
     * maps.
     */
    private static FlowBdTPManager instance;
    /**
     * The single cached ad; requestAd replaces it only once it is used, reports no ad, or is
     * invalid.
     */
    private ModelFlowBdAd mAd;
    /**
     * Maps a load listener to the ad it was started for; the entry lives from requestAd until a
     * load, fail or no-ad callback removes it. Anonymous listeners keep Object identity, so each
     * request has its own key.
     */
    private HashMap<BaiduNativeManager.ExpressAdListener, ModelFlowBdAd> hashMap = new HashMap<>();
    /**
     * Maps an interaction listener to its ad, read on exposure to forward onAdShow; entries are
     * removed on render failure or by removeFromHashMap.
     */
    private HashMap<ExpressResponse.ExpressInteractionListener, ModelFlowBdAd> hashMap1 = new HashMap<>();
    /**
     * Maps a dislike listener to its ad, read when the dislike window closes to clear the ad's
     * container; entries are removed then or by removeFromHashMap.
     */
    private HashMap<ExpressResponse.ExpressDislikeListener, ModelFlowBdAd> hashMap2 = new HashMap<>();

    public FlowBdTPManager() {
    }

    // 公共方法，用于获取单例实例
    public static FlowBdTPManager getInstance() {
        // 当第一次调用getInstance()时，会初始化instance
        if (instance == null) {
            synchronized (FlowBdTPManager.class) {
                if (instance == null) {
                    instance = new FlowBdTPManager();
                }
            }
        }
        // 后续调用直接返回instance
        return instance;
    }

    /**
     * Reuses the cached ad unless it must be replaced, so a new price is ignored while an ad is
     * cached: requestAd(100) then requestAd(200) before the first ad is used leaves the ad at
     * price 100.
     */
    public void requestAd(int price) {
        LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd hashMap size=" + hashMap.size());
        // A used ad is dropped without destroy, unlike the no-ad and invalid cases below.
        if (mAd != null && mAd.isUsed()) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " isUsed");
            mAd = null;
        }
        if (mAd != null && mAd.isNoAd()) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " noAd");
            mAd.destroy();
            mAd = null;
        }
        if (mAd != null && !mAd.isValid()) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " !isValid");
            mAd.destroy();
            mAd = null;
        }
        if (mAd != null) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " mAd != null return");
            return;
        }
        LogUtil.writeLog("GdtUtil", getClass().getName() + " start requestAd");
        // The new ad is stored in mAd before the load returns, so isAdFinish reports false until a
        // callback sets the finish flag.
        mAd = new ModelFlowBdAd();
        mAd.setPrice(price);
        // 实例化BaiduNativeManager
        BaiduNativeManager mBaiduNativeManager = new BaiduNativeManager(MyApp.mInstance, "BAIDU_FLOW_AD_PLACE_ID");
        // 实例化RequestParameters
        RequestParameters requestParameters = new RequestParameters.Builder().addExtra("use_dialog_frame", "true")
                .build();
        // Callbacks resolve their ad through hashMap rather than reading mAd, so a later requestAd
        // that replaces mAd cannot point an older callback at the new ad.
        BaiduNativeManager.ExpressAdListener expressAdListener = new BaiduNativeManager.ExpressAdListener() {
            @Override
            public void onNativeLoad(List<ExpressResponse> list) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onNativeLoad");
                ModelFlowBdAd ad = hashMap.get(this);
                // The entry is removed on every load outcome, so finished requests do not stay in
                // the map.
                hashMap.remove(this);
                if (ad != null) {
                    // The ad is marked finished before the empty check, so an empty or null list
                    // still ends the wait, with noAd set so the next requestAd destroys it.
                    ad.setAdFinish(true);
                    if (list == null || list.size() == 0) {
                        ad.setNoAd(true);
                        return;
                    }
                    // Only the first response is used; any others in the list are ignored.
                    ExpressResponse response = list.get(0);
                    ad.setBdAdView(response);
                    ExpressResponse.ExpressInteractionListener expressInteractionListener = new ExpressResponse.ExpressInteractionListener() {
                        @Override
                        public void onAdClick() {
                            LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onAdClick");
                        }

                        @Override
                        public void onAdExposed() {
                            LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onAdExposed");
                            // 获取当前最顶层的Activity
                            ActivityFrame topActivity = BusinessUtil.getTopActivity();
                            // Binding happens at exposure, so the ad is tied to whichever
                            // ActivityFrame is on top when it is shown; with none on top the
                            // binding is skipped but onAdShow still fires.
                            if (topActivity != null) {
                                response.bindInteractionActivity(topActivity);
                            }
                            // This inner ad shadows the outer one and comes from hashMap1, so
                            // after a render failure or removeFromHashMap the ad's listener is no
                            // longer told of the show.
                            ModelFlowBdAd ad = hashMap1.get(this);
                            if (ad != null && ad.getAdListener() != null) {
                                ad.getAdListener().onAdShow();
                            }
                        }

                        @Override
                        public void onAdRenderFail(View view, String message, int code) {
                            LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onAdRenderFail");
                            // Dropping the entry here stops later exposure callbacks from reaching
                            // the ad's listener.
                            hashMap1.remove(this);
                        }

                        @Override
                        public void onAdRenderSuccess(View view, float v, float v1) {
                            LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onAdRenderSuccess");
                        }

                        @Override
                        public void onAdUnionClick() {
                            LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onAdUnionClick");
                        }
                    };
                    response.setInteractionListener(expressInteractionListener);

                    ExpressResponse.ExpressDislikeListener expressDislikeListener = new ExpressResponse.ExpressDislikeListener() {
                        @Override
                        public void onDislikeWindowShow() {
                            LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onDislikeWindowShow");
                        }

                        @Override
                        public void onDislikeItemClick(String s) {
                            LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onDislikeItemClick");
                        }

                        @Override
                        public void onDislikeWindowClose() {
                            LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onDislikeWindowClose");
                            ModelFlowBdAd flowBdAd = hashMap2.get(this);
                            hashMap2.remove(this);
                            // Each link of the chain may be null; only when the ad view is
                            // attached does closing clear its parent, making it transparent and
                            // removing all its children, not just the ad view.
                            if (flowBdAd != null && flowBdAd.getBdAdView() != null
                                    && flowBdAd.getBdAdView().getExpressAdView() != null
                                    && flowBdAd.getBdAdView().getExpressAdView().getParent() != null) {
                                ((ViewGroup) flowBdAd.getBdAdView().getExpressAdView().getParent()).setBackgroundColor(Color.TRANSPARENT);
                                ((ViewGroup) flowBdAd.getBdAdView().getExpressAdView().getParent()).removeAllViews();
                            }
                        }
                    };

                    // Both maps are filled before render, so any callback raised by rendering can
                    // already find the ad.
                    hashMap1.put(expressInteractionListener, ad);
                    hashMap2.put(expressDislikeListener, ad);
                    response.setAdDislikeListener(expressDislikeListener);
                    response.render();
                    return;
                }
            }

            @Override
            public void onNativeFail(int errorCode, String message, ExpressResponse response) {
                // Failure is handled like no-ad: the ad is flagged empty and finished, so polling
                // stops and the next requestAd destroys and replaces it.
                LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onNativeFail");
                ModelFlowBdAd ad = hashMap.get(this);
                if (ad != null) {
                    ad.setNoAd(true);
                    ad.setAdFinish(true);
                }
                hashMap.remove(this);
            }

            @Override
            public void onNoAd(int errorCode, String message, ExpressResponse response) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onNoAd error="
                        + message);

                ModelFlowBdAd ad = hashMap.get(this);
                if (ad != null) {
                    ad.setNoAd(true);
                    ad.setAdFinish(true);
                }
                hashMap.remove(this);
            }

            @Override
            public void onVideoDownloadSuccess() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onVideoDownloadSuccess");
            }

            @Override
            public void onVideoDownloadFailed() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onVideoDownloadFailed");
            }

            @Override
            public void onLpClosed() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onLpClosed");
            }
        };
        // 调用loadExpressAd获取广告信息流数据
        mBaiduNativeManager.loadExpressAd(requestParameters, expressAdListener);
        // Registered after loadExpressAd returns; the callbacks find the ad only through this
        // entry.
        hashMap.put(expressAdListener, mAd);
        mAd.setBdAdManager(mBaiduNativeManager);
    }

    public ModelFlowBdAd getAd() {
        return mAd;
    }

    /**
     * Removes only the interaction and dislike entries: those keyed by the listeners the ad itself
     * reports and any that hold the ad; the load entry in hashMap is left to the load callbacks.
     */
    public void removeFromHashMap(ModelFlowBdAd ad) {
        if (ad.getExpressDislikeListener() != null) {
            hashMap2.remove(ad.getExpressDislikeListener());
        }

        if (ad.getExpressInteractionListener() != null) {
            hashMap1.remove(ad.getExpressInteractionListener());
        }
        hashMap2.values().remove(ad);
        hashMap1.values().remove(ad);
    }

    /**
     * Returns true when no ad has been requested, so callers waiting on a load do not block when
     * nothing is pending.
     */
    public static boolean isAdFinish() {
        ModelFlowBdAd ad = getInstance().getAd();
        if (ad == null) {
            return true;
        }
        return ad.isAdFinish();
    }
}
