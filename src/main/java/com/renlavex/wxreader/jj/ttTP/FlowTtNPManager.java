/*
 * Holds one preloaded feed ad and moves it through loading, rendering and showing. requestAd keeps
 * the current ad while it is neither used, empty nor invalid; otherwise it makes a new model and
 * sends a single-ad request whose listener is mapped to that model. The load callback takes the
 * first ad, maps a new render listener to the same model and renders it. Later callbacks mark the
 * model finished, no-ad or ready with its view. isAdFinish and getTtAd let callers check whether
 * the held ad has settled and fetch it.
 */
package com.renlavex.wxreader.jj.ttTP;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.manager.TTAdManagerHolder;
import com.renlavex.wxreader.util.LogUtil;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.HashMap;
import java.util.List;

public class FlowTtNPManager {
    private static FlowTtNPManager instance;
    /**
     * The one model currently held. It stays in place across requestAd calls until it is used,
     * reports no ad or stops being valid.
     */
    private ModelFlowTtAd ttAd;
    /**
     * Request listener to model, found by identity since the anonymous listeners do not override
     * equals. Each entry is removed by whichever load callback runs.
     */
    private HashMap<TTAdNative.FeedAdListener, ModelFlowTtAd> hashMap = new HashMap<>();
    /**
     * Render listener to model. Only a render failure or removeFromHashMap takes an entry out.
     */
    private HashMap<MediationExpressRenderListener, ModelFlowTtAd> hashMap1 = new HashMap<>();

    /**
     * Lazy creation with a second null test under the class lock, so a thread that waited on the
     * lock reuses the instance already built.
     */
    public static FlowTtNPManager getInstance() {
        if (instance == null) {
            synchronized (FlowTtNPManager.class) {
                if (instance == null) {
                    instance = new FlowTtNPManager();
                }
            }
        }
        return instance;
    }

    /**
     * price and a creation timestamp go onto the model before the request is sent. activity is
     * only used to create the ad native.
     */
    public void requestAd(int price, Activity activity) {
        LogUtil.writeLog("GdtUtil",this.getClass().getName()+" requestAd hashMap size="+hashMap.size());
        // Here the used ad is just released from the field, while the no-ad and invalid cases
        // below call destroy first.
        if (ttAd != null && ttAd.isUsed()) {
            LogUtil.writeLog("GdtUtil",this.getClass().getName()+" isUsed");
            ttAd = null;
        }
        if (ttAd != null && ttAd.isNoAd()) {
            LogUtil.writeLog("GdtUtil",this.getClass().getName()+" noAd");
            ttAd.destroy();
            ttAd = null;
        }
        if (ttAd != null && !ttAd.isValid()) {
            LogUtil.writeLog("GdtUtil",this.getClass().getName()+" !isValid");
            ttAd.destroy();
            ttAd = null;
        }
        // Reaching this with an ad held means it is still loading or ready, and the method returns
        // without a request.
        if (ttAd != null) {
            LogUtil.writeLog("GdtUtil",this.getClass().getName()+" ttAd != null return");
            return;
        }

        LogUtil.writeLog("GdtUtil",this.getClass().getName()+" start requestAd");

        ttAd = new ModelFlowTtAd();
        ttAd.setPrice(price);
        ttAd.setCreateTime(System.currentTimeMillis());

        TTAdNative ttAdNative = TTAdManagerHolder.get().createAdNative(activity);
        //feed广告请求类型参数
        int dp = (int) (MethodsUtil.getScreenWidth()/ MethodsUtil.getScreenDensity());
        // Asks for one ad with mediation sound muted.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_CODE_ID")
                .setAdCount(1)
                .setExpressViewAcceptedSize(dp, (int) 0)//期望模板广告view的size,单位dp
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setMuted(true)
                        .build())
                .build();
        //调用feed广告异步请求接口
        TTAdNative.FeedAdListener feedAdListener = new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtil.writeLog("GdtUtil",this.getClass().getName()+" requestAd onError "+message);
                // A request error marks the model no-ad and finished, so isAdFinish is true and
                // the next requestAd destroys it.
                ModelFlowTtAd adTemp = hashMap.get(this);
                if (adTemp != null) {
                    adTemp.setNoAd(true);
                    adTemp.setAdFinish(true);
                }
                hashMap.remove(this);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                LogUtil.writeLog("GdtUtil",this.getClass().getName()+" requestAd onFeedAdLoad ");
                ModelFlowTtAd adTemp = hashMap.get(this);
                // The mapping is cleared before any early return, so the request listener never
                // keeps the model.
                hashMap.remove(this);
                if (adTemp == null) {
                    return;
                }
                // A null or empty list is treated like an error.
                if (ads == null || ads.size() == 0) {
                    adTemp.setNoAd(true);
                    adTemp.setAdFinish(true);
                    return;
                }
                MediationExpressRenderListener renderListener = new MediationExpressRenderListener() {
                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        LogUtil.writeLog("GdtUtil",this.getClass().getName()+" requestAd onRenderFail");
                        // A failed render ends the model with no ad and removes the render
                        // listener's entry.
                        ModelFlowTtAd adTemp = hashMap1.get(this);
                        if (adTemp != null) {
                            adTemp.setNoAd(true);
                            adTemp.setAdFinish(true);
                        }
                        hashMap1.remove(this);
                    }

                    @Override
                    public void onAdClick() {
                        LogUtil.writeLog("GdtUtil",this.getClass().getName()+" requestAd onAdClick");
                    }

                    @Override
                    public void onAdShow() {
                        LogUtil.writeLog("GdtUtil",this.getClass().getName()+" requestAd onAdShow ");
                        ModelFlowTtAd adTemp = hashMap1.get(this);
                        // The rest runs only when a model and its ad listener exist; otherwise the
                        // show is ignored.
                        if (adTemp == null || adTemp.getAdListener() == null) {
                            return;
                        }
                        Activity activity =
                                BusinessUtil.getTopActivity();

                        // The top activity must exist and not be finishing before the dislike
                        // callback is attached. A selected dislike clears all children of the ad
                        // view's parent.
                        if (activity != null && !activity.isFinishing()) {
                            adTemp.getTtFeedAd().setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                                @Override
                                public void onShow() {

                                }

                                @Override
                                public void onSelected(int i, String s, boolean b) {
                                    LogUtil.writeLog("GdtUtil",this.getClass().getName()+" requestAd onSelected ");
                                    View view = adTemp.getTtAdView();
                                    if (view != null && view.getParent() != null) {
                                        ((ViewGroup)view.getParent()).removeAllViews();
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }

                        // When the mediation manager or its show ecpm is null, info is left null
                        // and is logged that way.
                        String info = null;
                        if (adTemp.getTtFeedAd().getMediationManager() != null
                                && adTemp.getTtFeedAd().getMediationManager().getShowEcpm() != null) {
                            MediationAdEcpmInfo showEcpm = adTemp.getTtFeedAd().getMediationManager().getShowEcpm();
                            info = "EcpmInfo: " + "\nSdkName: " + showEcpm.getSdkName() + ",\nCustomSdkName: " + showEcpm.getCustomSdkName() + ",\nSlotId: " + showEcpm.getSlotId() + ",\nEcpm: " + showEcpm.getEcpm() + ",\nReqBiddingType: " + showEcpm.getReqBiddingType() + ",\nErrorMsg: " + showEcpm.getErrorMsg() + ",\nRequestId: " + showEcpm.getRequestId() + ",\nRitType: " + showEcpm.getRitType() + ",\nAbTestId: " + showEcpm.getAbTestId() + ",\nScenarioId: " + showEcpm.getScenarioId() + ",\nSegmentId: " + showEcpm.getSegmentId() + ",\nChannel: " + showEcpm.getChannel() + ",\nSubChannel: " + showEcpm.getSubChannel() + ",\ncustomData: " + showEcpm.getCustomData();
                        }
                        LogUtil.writeLog("GdtUtil",this.getClass().getName()+"addTtKp onSplashAdShow" + " info=" + info);

                        // The caller's listener hears about the show only after the dislike setup
                        // and the log line.
                        adTemp.getAdListener().onAdShow();
                    }

                    @Override
                    public void onRenderSuccess(View view, float v, float v1, boolean isExpress) {
                        LogUtil.writeLog("GdtUtil",this.getClass().getName()+" requestAd onRenderSuccess view="+view);
                        // Success sets finish and takes the view from getAdView on the feed ad,
                        // not from the callback's view parameter.
                        ModelFlowTtAd adTemp = hashMap1.get(this);
                        if (adTemp != null) {
                            adTemp.setAdFinish(true);
                            adTemp.setTtAdView(adTemp.getTtFeedAd().getAdView());
                            LogUtil.writeLog("GdtUtil",this.getClass().getName()+" requestAd onRenderSuccess ttAdView="+adTemp.getTtAdView());
                        }
                    }
                };
                // Mapping the render listener before render() lets any render callback locate the
                // model.
                hashMap1.put(renderListener, adTemp);
                adTemp.setTtRenderListener(renderListener);
                // Ads after the first are not used.
                TTFeedAd ttFeedAd = ads.get(0);
                adTemp.setTtFeedAd(ttFeedAd);
                ttFeedAd.setExpressRenderListener(renderListener);
                ttFeedAd.render();
            }
        };

        hashMap.put(feedAdListener, ttAd);
        ttAdNative.loadFeedAd(adSlot, feedAdListener);
    }

    public ModelFlowTtAd getTtAd() {
        return ttAd;
    }

    /**
     * Does nothing when the model has no render listener; otherwise only that entry of the render
     * map is removed.
     */
    public void removeFromHashMap(ModelFlowTtAd ttAd) {
        if (ttAd.getTtRenderListener() != null) {
            hashMap1.remove(ttAd.getTtRenderListener());
        }
    }

    /**
     * Gives true when nothing is held or the held ad has finished loading or rendering, either
     * way. Gives false while it is still in flight.
     */
    public static boolean isAdFinish() {
        ModelFlowTtAd ttAd = FlowTtNPManager.getInstance().getTtAd();
        if (ttAd == null) {
            return true;
        } else {
            return ttAd.isAdFinish();
        }
    }
}
