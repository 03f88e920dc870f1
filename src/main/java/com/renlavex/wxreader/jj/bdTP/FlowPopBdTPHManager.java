/*
 * Holds one cached Baidu express ad for the "BAIDU_FLOW_POP_AD_PLACE_ID" placement in a
 * process-wide singleton and fetches a replacement only when the cached one is used, empty or
 * invalid. A request builds a ModelFlowBdAd and starts an asynchronous load. Three maps keyed by
 * listener let each SDK callback find the ad it belongs to: the load listener until the load
 * settles, then the interaction and dislike listeners of the rendered response. Callers poll getAd
 * or isAdFinish for the outcome, and call removeFromHashMap to release the per-ad listener
 * entries.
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

public class FlowPopBdTPHManager {
    /**
     * Created on the first getInstance call and shared by every caller along with the cached ad
     * and the listener maps.
     */
    private static FlowPopBdTPHManager instance;
    /**
     * The one cached pop ad; requestAd replaces it only after it is used, flagged as having no ad,
     * or found invalid.
     */
    private ModelFlowBdAd mAd;
    /**
     * Maps each pending load listener to its ad; the entry is added when the load starts and
     * removed by whichever load outcome arrives first.
     */
    private HashMap<BaiduNativeManager.ExpressAdListener, ModelFlowBdAd> hashMap = new HashMap<>();
    /**
     * Maps an interaction listener to its ad so an exposure can notify the ad's listener; entries
     * are cleared on render failure or through removeFromHashMap.
     */
    private HashMap<ExpressResponse.ExpressInteractionListener, ModelFlowBdAd> hashMap1 = new HashMap<>();
    /**
     * Maps a dislike listener to its ad so closing the dislike window can clear the ad's
     * container; entries are cleared on close or through removeFromHashMap.
     */
    private HashMap<ExpressResponse.ExpressDislikeListener, ModelFlowBdAd> hashMap2 = new HashMap<>();

    public FlowPopBdTPHManager() {
    }

    // 公共方法，用于获取单例实例
    public static FlowPopBdTPHManager getInstance() {
        // 当第一次调用getInstance()时，会初始化instance
        if (instance == null) {
            synchronized (FlowPopBdTPHManager.class) {
                if (instance == null) {
                    instance = new FlowPopBdTPHManager();
                }
            }
        }
        // 后续调用直接返回instance
        return instance;
    }

    /**
     * The price is applied only when a new ad is created; if a usable ad is still cached, the call
     * returns early and the ad keeps the price it was created with, for example 50 from an earlier
     * call even when this call passes 80.
     */
    public void requestAd(int price) {
        LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd hashMap size=" + hashMap.size());
        // A used ad is only dropped from the cache, while the no-ad and invalid cases below also
        // call destroy.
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
        // Stored before loading starts, so isAdFinish returns false for this ad until one of the
        // load callbacks marks it finished.
        mAd = new ModelFlowBdAd();
        mAd.setPrice(price);
        // 实例化BaiduNativeManager
        BaiduNativeManager mBaiduNativeManager = new BaiduNativeManager(MyApp.mInstance, "BAIDU_FLOW_POP_AD_PLACE_ID");
        // 实例化RequestParameters
        RequestParameters requestParameters = new RequestParameters.Builder().addExtra("use_dialog_frame", "true")
                .build();
        // The listener looks its ad up in hashMap instead of using mAd, so a replacement made by a
        // later requestAd does not change which ad an earlier callback updates.
        BaiduNativeManager.ExpressAdListener expressAdListener = new BaiduNativeManager.ExpressAdListener() {
            @Override
            public void onNativeLoad(List<ExpressResponse> list) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onNativeLoad");
                ModelFlowBdAd ad = hashMap.get(this);
                // Removed whatever the result, so the map holds only loads still in flight.
                hashMap.remove(this);
                if (ad != null) {
                    // Set before checking the list, so an empty or null result still counts as
                    // finished and is flagged as no ad for the next requestAd to discard.
                    ad.setAdFinish(true);
                    if (list == null || list.size() == 0) {
                        ad.setNoAd(true);
                        return;
                    }
                    // Only the first response is kept; extra responses are ignored.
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
                            // The ad is bound to the ActivityFrame on top at exposure time;
                            // without one the bind is skipped, yet the ad listener is still told
                            // of the show.
                            if (topActivity != null) {
                                response.bindInteractionActivity(topActivity);
                            }
                            // Read through hashMap1, shadowing the outer ad, so once this
                            // listener's entry is gone through render failure or
                            // removeFromHashMap, exposures no longer reach the ad listener.
                            ModelFlowBdAd ad = hashMap1.get(this);
                            if (ad != null && ad.getAdListener() != null) {
                                ad.getAdListener().onAdShow();
                            }
                        }

                        @Override
                        public void onAdRenderFail(View view, String message, int code) {
                            LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onAdRenderFail");
                            // Removing the entry here means a later exposure of this response does
                            // not notify the ad listener.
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
                            // Every step of the chain is null-checked; when the ad view has a
                            // parent, that whole container is made transparent and emptied of all
                            // children.
                            if (flowBdAd != null && flowBdAd.getBdAdView() != null
                                    && flowBdAd.getBdAdView().getExpressAdView() != null
                                    && flowBdAd.getBdAdView().getExpressAdView().getParent() != null) {
                                ((ViewGroup) flowBdAd.getBdAdView().getExpressAdView().getParent()).setBackgroundColor(Color.TRANSPARENT);
                                ((ViewGroup) flowBdAd.getBdAdView().getExpressAdView().getParent()).removeAllViews();
                            }
                        }
                    };

                    // Registered before render, so callbacks triggered by rendering can already
                    // resolve the ad.
                    hashMap1.put(expressInteractionListener, ad);
                    hashMap2.put(expressDislikeListener, ad);
                    response.setAdDislikeListener(expressDislikeListener);
                    response.render();
                    return;
                }
            }

            @Override
            public void onNativeFail(int errorCode, String message, ExpressResponse response) {
                // A failed load is treated like no-ad: the ad is marked empty and finished, ending
                // any polling, and the next requestAd destroys it.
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
        // Added after loadExpressAd returns; the load callbacks see this ad only through this
        // entry.
        hashMap.put(expressAdListener, mAd);
        mAd.setBdAdManager(mBaiduNativeManager);
    }

    public ModelFlowBdAd getAd() {
        return mAd;
    }

    /**
     * Clears only the interaction and dislike entries for the listeners the ad reports and any
     * that hold the ad; the load entry is removed by the load callbacks instead.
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
     * With no cached ad it answers true, so a caller waiting for a load is not held up when
     * nothing was requested.
     */
    public static boolean isAdFinish() {
        ModelFlowBdAd ad = getInstance().getAd();
        if (ad == null) {
            return true;
        }
        return ad.isAdFinish();
    }
}
