/*
 * Holds a single feed ad loaded from the bytedance ad SDK with muting on, and reports its state
 * through getTtAd and the static isAdFinish. requestAd throws away an ad that was used, failed or
 * is no longer valid, and starts a new load only when none is left. On load it renders the first
 * ad, and render success or failure updates the shared ModelFlowTtAd model. Listener-keyed maps
 * connect each asynchronous SDK callback to the ad of the request that created it, so a late
 * callback from an older request cannot change the current ttAd.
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

public class FlowTtTPLManager {
    /**
     * The single held ad; its used, noAd and valid flags decide whether requestAd reloads.
     */
    private ModelFlowTtAd ttAd;
    /**
     * Ads whose load is still pending, keyed by the load listener; the first result or error
     * removes the entry.
     */
    private HashMap<TTAdNative.FeedAdListener, ModelFlowTtAd> hashMap = new HashMap<>();
    /**
     * Ads under rendering or rendered, keyed by the render listener; success leaves the entry in
     * place for onAdShow, while failure or removeFromHashMap clears it.
     */
    private HashMap<MediationExpressRenderListener, ModelFlowTtAd> hashMap1 = new HashMap<>();
    private static FlowTtTPLManager instance;

    /**
     * A null ad counts as finished, so callers never wait when nothing was requested.
     */
    public static boolean isAdFinish() {
        ModelFlowTtAd ttAd = getInstance().getTtAd();
        if (ttAd == null) {
            return true;
        }
        return ttAd.isAdFinish();
    }

    /**
     * Lazy creation with a null check both outside and inside the class lock.
     */
    public static FlowTtTPLManager getInstance() {
        if (instance == null) {
            synchronized (FlowTtTPLManager.class) {
                if (instance == null) {
                    instance = new FlowTtTPLManager();
                }
            }
        }
        return instance;
    }

    /**
     * A no-op while a usable ad is held; otherwise a new ad is made with the price and creation
     * time and loaded asynchronously.
     */
    public void requestAd(int price, Activity activity) {
        LogUtil.writeLog("GdtUtil", getClass().getName()+" requestAd hashMap size=" + hashMap.size());
        // Only cleared, not destroyed, while the noAd and invalid branches call destroy.
        if (ttAd != null && ttAd.isUsed()) {
            LogUtil.writeLog("GdtUtil", getClass().getName()+" isUsed");
            ttAd = null;
        }
        // Set by onError, an empty load or a render failure, so a failed ad is replaced on the
        // next call.
        if (ttAd != null && ttAd.isNoAd()) {
            LogUtil.writeLog("GdtUtil", getClass().getName()+" noAd");
            ttAd.destroy();
            ttAd = null;
        }
        if (ttAd != null && !ttAd.isValid()) {
            LogUtil.writeLog("GdtUtil", getClass().getName()+" !isValid");
            ttAd.destroy();
            ttAd = null;
        }
        // Only an unused, valid ad with content gets this far, and it is kept.
        if (ttAd != null) {
            LogUtil.writeLog("GdtUtil", getClass().getName()+" ttAd != null return");
            return;
        }
        LogUtil.writeLog("GdtUtil", getClass().getName()+" start requestAd");
        ttAd = new ModelFlowTtAd();
        ttAd.setPrice(price);
        ttAd.setCreateTime(System.currentTimeMillis());
        TTAdNative ttAdNative = TTAdManagerHolder.get().createAdNative(activity);
        // Width in the dp unit given to the slot below, cut to an int; a 1080 / 3.0 screen gives
        // 360.
        int w = (int) (MethodsUtil.getScreenWidth() / MethodsUtil.getScreenDensity());
        //穿山甲竞价代码位ID，必填
        AdSlot adSlot = new AdSlot.Builder().setCodeId("102721293")
                .setAdCount(1)
                .setExpressViewAcceptedSize(w, 0) //期望模板广告view的size,单位dp
                .setMediationAdSlot(new MediationAdSlot.Builder().setMuted(true).build())
                .build();
        // A fresh listener per request acts as the map key, so callbacks from earlier requests
        // still reach their own ad.
        TTAdNative.FeedAdListener listener = new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int i, String message) {
                LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onError "+message);
                // Load errors set noAd and finished, and the entry is dropped either way.
                ModelFlowTtAd ad = hashMap.get(this);
                if (ad != null) {
                    ad.setNoAd(true);
                    ad.setAdFinish(true);
                }
                hashMap.remove(this);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onFeedAdLoad ");
                ModelFlowTtAd ad = hashMap.get(this);
                // Taken out of the map first, so the callback runs only once per request and
                // returns if the ad is not found.
                hashMap.remove(this);
                if (ad == null) {
                    return;
                }

                // No ads returned is handled like a load error.
                if (list == null || list.size() == 0) {
                    ad.setNoAd(true);
                    ad.setAdFinish(true);
                    return;
                }

                // Keyed by this render listener in hashMap1, so each render and show callback
                // finds its own ad.
                MediationExpressRenderListener renderListener = new MediationExpressRenderListener() {
                    @Override
                    public void onAdClick() {
                        LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onAdClick");
                    }

                    @Override
                    public void onAdShow() {
                        LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onAdShow ");
                        ModelFlowTtAd tad = hashMap1.get(this);
                        // Returns unless a consumer has set an ad listener on this ad.
                        if (tad == null || tad.getAdListener() == null) {
                            return;
                        }
                        // The dislike dialog is wired only to a top activity that is still alive.
                        Activity topActivity = BusinessUtil.getTopActivity();
                        if (topActivity != null && !topActivity.isFinishing()) {
                            tad.getTtFeedAd().setDislikeCallback(topActivity, new TTAdDislike.DislikeInteractionCallback() {
                                //在广告成功渲染后，点击dislike弹窗中内容后回调
                                @Override
                                public void onSelected(int i, String s, boolean b) {
                                    LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onSelected ");
                                    View ttAdView = tad.getTtAdView();
                                    // Clears all children of the container that holds the ad view.
                                    if (ttAdView != null && ttAdView.getParent() != null) {
                                        ViewGroup viewGroup = (ViewGroup) ttAdView.getParent();
                                        viewGroup.removeAllViews();
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onShow() {

                                }
                            });
                        }
                        // Used only in the log line below; left null when there is no mediation
                        // manager or show eCPM.
                        String info = null;
                        if (tad.getTtFeedAd().getMediationManager() != null && tad.getTtFeedAd().getMediationManager().getShowEcpm() != null) {
                            MediationAdEcpmInfo showEcpm = tad.getTtFeedAd().getMediationManager().getShowEcpm();
                            info =
                                    "EcpmInfo: "
                                            + "\nSdkName: "
                                            + showEcpm.getSdkName()
                                            + ",\nCustomSdkName: "
                                            + showEcpm.getCustomSdkName()
                                            + ",\nSlotId: "
                                            + showEcpm.getSlotId()
                                            + ",\nEcpm: "
                                            + showEcpm.getEcpm()
                                            + ",\nReqBiddingType: "
                                            + showEcpm.getReqBiddingType()
                                            + ",\nErrorMsg: "
                                            + showEcpm.getErrorMsg()
                                            + ",\nRequestId: "
                                            + showEcpm.getRequestId()
                                            + ",\nRitType: "
                                            + showEcpm.getRitType()
                                            + ",\nAbTestId: "
                                            + showEcpm.getAbTestId()
                                            + ",\nScenarioId: "
                                            + showEcpm.getScenarioId()
                                            + ",\nSegmentId: "
                                            + showEcpm.getSegmentId()
                                            + ",\nChannel: "
                                            + showEcpm.getChannel()
                                            + ",\nSubChannel: "
                                            + showEcpm.getSubChannel()
                            ;
                            info += (",\ncustomData: " + showEcpm.getCustomData());
                        }
                        LogUtil.writeLog("GdtUtil",getClass().getName()+"addTtKp onSplashAdShow info=" + info);
                        // Passes the show event on to the consumer's ad listener.
                        tad.getAdListener().onAdShow();
                    }

                    @Override
                    public void onRenderFail(View view, String s, int i) {
                        LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onRenderFail");
                        // Render failure sets noAd and finished and drops the map entry, like a
                        // load error.
                        ModelFlowTtAd ad = hashMap1.get(this);
                        if (ad != null) {
                            ad.setNoAd(true);
                            ad.setAdFinish(true);
                        }
                        hashMap1.remove(this);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height, boolean b) {
                        LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onRenderSuccess view="+view);
                        // Success marks the ad finished and stores its view; the hashMap1 entry is
                        // kept for onAdShow.
                        ModelFlowTtAd ad = hashMap1.get(this);
                        if (ad != null) {
                            ad.setAdFinish(true);
                            ad.setTtAdView(ad.getTtFeedAd().getAdView());
                            LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onRenderSuccess ttAdView="+ad.getTtAdView());
                        }
                    }
                };
                // Put in the map before render so the render callbacks can find this ad.
                hashMap1.put(renderListener, ad);
                ad.setTtRenderListener(renderListener);
                // Only the first ad is used, as the slot asks for one.
                TTFeedAd ttFeedAd = list.get(0);
                ad.setTtFeedAd(ttFeedAd);
                ttFeedAd.setExpressRenderListener(renderListener);
                ttFeedAd.render();
            }
        };
        // Ties this listener to the new ad, which the load callbacks look up.
        hashMap.put(listener,ttAd);
        ttAdNative.loadFeedAd(adSlot, listener);
    }

    public ModelFlowTtAd getTtAd() {
        return ttAd;
    }

    /**
     * Removes the ad's render entry only when the ad has a render listener set; a null ad is not
     * allowed.
     */
    public void removeFromHashMap(ModelFlowTtAd ad) {
        if (ad.getTtRenderListener() != null) {
            hashMap1.remove(ad.getTtRenderListener());
        }
    }
}
