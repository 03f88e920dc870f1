/*
 * Loads one muted feed ad through the bytedance ad SDK and keeps it in the ttAd field, holding at
 * most one ad that is still loading or waiting to be shown. requestAd starts a load only when no
 * usable ad remains. The load callback renders the first returned ad, and the render callbacks set
 * flags and the ad view on the shared ModelFlowTtAd that callers read through getTtAd and
 * isAdFinish. Two maps keyed by the anonymous listener objects let each callback find the ad it
 * was created for, even after ttAd points to a newer ad.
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

public class FlowTtTPHManager {
    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static FlowTtTPHManager instance;
    /**
     * The current ad slot: null, loading, rendered, or flagged as used or failed; requestAd
     * decides from these flags whether to reload.
     */
    private ModelFlowTtAd ttAd;
    /**
     * Pending loads, keyed by the load listener and removed when that listener gets its first
     * result or error.
     */
    private HashMap<TTAdNative.FeedAdListener, ModelFlowTtAd> hashMap = new HashMap<>();
    /**
     * Ads handed to rendering, keyed by their render listener; success keeps the entry so onAdShow
     * can still reach the ad, and only failure or removeFromHashMap drops it.
     */
    private HashMap<MediationExpressRenderListener, ModelFlowTtAd> hashMap1 = new HashMap<>();

    /**
     * Returns true when there is no ad at all, so "nothing pending" counts the same as a finished
     * load or render.
     */
    public static boolean isAdFinish() {
        ModelFlowTtAd ttAd = FlowTtTPHManager.getInstance().getTtAd();
        if (ttAd == null) {
            return true;
        }
        return ttAd.isAdFinish();
    }

    /**
     * Double-checked creation: the lock is taken only while the instance is still null.
     */
    public static FlowTtTPHManager getInstance() {
        if (instance == null) {
            synchronized (FlowTtTPHManager.class) {
                if (instance == null) {
                    instance = new FlowTtTPHManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns at once when a usable ad is already held, so repeated calls start at most one load;
     * price and the current time are stored on the new ad before loading.
     */
    public void requestAd(int price, Activity activity) {
        LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd hashMap size=" + hashMap.size());
        // A used ad is only forgotten, not destroyed, unlike the two cases below.
        if (ttAd != null && ttAd.isUsed()) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " isUsed");
            ttAd = null;
        }
        // A failed load or render sets noAd, so the next call destroys that ad and starts over.
        if (ttAd != null && ttAd.isNoAd()) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " noAd");
            ttAd.destroy();
            ttAd = null;
        }
        if (ttAd != null && !ttAd.isValid()) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " !isValid");
            ttAd.destroy();
            ttAd = null;
        }
        // Reached only when the held ad is unused, has an ad and is valid, so it is kept.
        if (ttAd != null) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " ttAd != null return");
            return;
        }
        LogUtil.writeLog("GdtUtil", getClass().getName() + " start requestAd");
        ttAd = new ModelFlowTtAd();
        ttAd.setPrice(price);
        ttAd.setCreateTime(System.currentTimeMillis());
        TTAdNative ttAdNative = TTAdManagerHolder.get().createAdNative(activity);
        // Screen width divided by density, with the fraction dropped; for example 1080 / 2.75 =
        // 392.7 gives 392.
        int w = (int) (MethodsUtil.getScreenWidth() / MethodsUtil.getScreenDensity());
        //穿山甲竞价代码位ID，必填
        AdSlot adSlot = new AdSlot.Builder().setCodeId("102724168")
                .setAdCount(1)
                .setExpressViewAcceptedSize(w, 0) //期望模板广告view的size,单位dp
                .setMediationAdSlot(new MediationAdSlot.Builder().setMuted(true).build())
                .build();
        // Each request gets its own listener instance, and since the maps use it as the key,
        // callbacks from an older request update only that request's ad.
        TTAdNative.FeedAdListener listener = new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int i, String message) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onError " + message);
                // An error marks the ad as having no ad and finished, so isAdFinish stops waiting
                // and requestAd reloads next time.
                ModelFlowTtAd ad = hashMap.get(this);
                if (ad != null) {
                    ad.setNoAd(true);
                    ad.setAdFinish(true);
                }
                hashMap.remove(this);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onFeedAdLoad ");
                ModelFlowTtAd ad = hashMap.get(this);
                // The entry is removed before any check, so a later callback for the same listener
                // finds null and does nothing.
                hashMap.remove(this);
                if (ad == null) {
                    return;
                }

                // Treated like an error: an empty or null list ends the load with noAd set.
                if (list == null || list.size() == 0) {
                    ad.setNoAd(true);
                    ad.setAdFinish(true);
                    return;
                }

                // The render listener is the key in hashMap1, so each callback below gets its own
                // ad by looking up this.
                MediationExpressRenderListener renderListener = new MediationExpressRenderListener() {
                    @Override
                    public void onAdClick() {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onAdClick");
                    }

                    @Override
                    public void onAdShow() {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onAdShow ");
                        ModelFlowTtAd tad = hashMap1.get(this);
                        // Nothing is done until a consumer has set an ad listener on the ad.
                        if (tad == null || tad.getAdListener() == null) {
                            return;
                        }
                        // The dislike callback is attached only while the top activity exists and
                        // is not finishing.
                        Activity topActivity = BusinessUtil.getTopActivity();
                        if (topActivity != null && !topActivity.isFinishing()) {
                            tad.getTtFeedAd().setDislikeCallback(topActivity, new TTAdDislike.DislikeInteractionCallback() {
                                //在广告成功渲染后，点击dislike弹窗中内容后回调
                                @Override
                                public void onSelected(int i, String s, boolean b) {
                                    LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onSelected ");
                                    View ttAdView = tad.getTtAdView();
                                    // Choosing a dislike reason removes every child of the ad
                                    // view's parent, not just the ad view.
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
                        // Stays null when the mediation manager or its show eCPM is missing; the
                        // string is only logged.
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
                        LogUtil.writeLog("GdtUtil", getClass().getName() + "addTtKp onSplashAdShow info=" + info + ", ttAdView=" + tad.getTtFeedAd().getAdView());
                        // Forwards the show event to the ad listener checked above.
                        tad.getAdListener().onAdShow();
                    }

                    @Override
                    public void onRenderFail(View view, String s, int i) {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onRenderFail");
                        // A render failure marks the ad the same way as a load error and drops its
                        // map entry.
                        ModelFlowTtAd ad = hashMap1.get(this);
                        if (ad != null) {
                            ad.setNoAd(true);
                            ad.setAdFinish(true);
                        }
                        hashMap1.remove(this);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height, boolean b) {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onRenderSuccess view=" + view);
                        // Sets finished without noAd, so isAdFinish becomes true and requestAd
                        // keeps this ad until it is used or invalid.
                        ModelFlowTtAd ad = hashMap1.get(this);
                        if (ad != null) {
                            ad.setAdFinish(true);
                            ad.setTtAdView(ad.getTtFeedAd().getAdView());
                            LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onRenderSuccess ttAdView=" + ad.getTtAdView());
                        }
                    }
                };
                // Registered before render is called so the render callbacks can find the ad.
                hashMap1.put(renderListener, ad);
                ad.setTtRenderListener(renderListener);
                // Only the first ad is used, matching the ad count of 1 in the slot.
                TTFeedAd ttFeedAd = list.get(0);
                ad.setTtFeedAd(ttFeedAd);
                ttFeedAd.setExpressRenderListener(renderListener);
                ttFeedAd.render();
            }
        };
        // Links the listener to the new ad; the callbacks above find their ad through this entry.
        hashMap.put(listener, ttAd);
        ttAdNative.loadFeedAd(adSlot, listener);
    }

    public ModelFlowTtAd getTtAd() {
        return ttAd;
    }

    /**
     * Removes the ad's render entry only when the ad carries a render listener; ad itself must not
     * be null.
     */
    public void removeFromHashMap(ModelFlowTtAd ad) {
        if (ad.getTtRenderListener() != null) {
            hashMap1.remove(ad.getTtRenderListener());
        }
    }
}
