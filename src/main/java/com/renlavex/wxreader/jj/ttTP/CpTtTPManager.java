/*
 * Preloads one full-screen video ad through the ad SDK and holds it in a process-wide singleton
 * until it is used, fails or is no longer valid. requestAd first waits for the SDK to become ready
 * by rescheduling itself on the handler. It then either keeps the current ModelCpTtAd or replaces
 * it and starts a new load. The load listener, and later the show-interaction listener, are each
 * mapped to the model they fill, so callbacks update the model that started them even if ttAd has
 * since been replaced. isAdFinish lets callers poll whether the pending load has settled.
 */
package com.renlavex.wxreader.jj.ttTP;

import android.app.Activity;
import android.os.Handler;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.renlavex.wxreader.manager.TTAdManagerHolder;
import com.renlavex.wxreader.util.LogUtil;

import java.util.HashMap;

public class CpTtTPManager {
    /**
     * Created once by getInstance; the second null check inside the class lock keeps two racing
     * threads from each building an instance.
     */
    private static CpTtTPManager instance;
    /**
     * The currently held ad model; null means none is held. requestAd replaces it once it is used,
     * has no ad, or is no longer valid.
     */
    private ModelCpTtAd ttAd;
    /**
     * Maps each load listener still in flight to the model it must fill; the entry is removed on
     * error or when the video is cached.
     */
    private HashMap<TTAdNative.FullScreenVideoAdListener, ModelCpTtAd> hashMap = new HashMap();
    /**
     * Maps each interaction listener to its model so onAdShow can find it; the entry is removed
     * when the ad closes.
     */
    private HashMap<TTFullScreenVideoAd.FullScreenVideoAdInteractionListener, ModelCpTtAd> hashMap1 = new HashMap();
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that first
     * calls getInstance.
     */
    private Handler mHandler = new Handler();
    /**
     * Counts SDK-readiness retries across all calls, never per call, so in total at most five 100
     * ms waits occur.
     */
    private int ttTryCount = 0;

    public static CpTtTPManager getInstance(){
        if (instance == null){
            synchronized (CpTtTPManager.class){
                if (instance == null){
                    instance = new CpTtTPManager();
                }
            }
        }
        return instance;
    }

    /**
     * Makes sure one usable ad, tagged with the given price, is either held or loading; the
     * activity is only used to create the loader.
     */
    public void requestAd(int price, Activity activity) {
        LogUtil.writeLog("GdtUtil", this.getClass().getName() + " requestAd hashMap size=" + hashMap.size());
        // If the SDK is not ready, this same call is re-posted 100 ms later. Once the count
        // reaches 5, the load goes ahead even if the SDK is still not ready.
        if (!TTAdSdk.isSdkReady() && ttTryCount < 5){
            LogUtil.writeLog("GdtUtil", this.getClass().getName() + "requestAd initSuccess false,try " + TTAdSdk.isSdkReady());
            ttTryCount++;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestAd(price,activity);
                }
            },100);
            return;
        }


        // A used ad is only cleared, while no-ad and invalid ads are also destroyed. An ad that
        // passes all three checks is kept, and no new request starts.
        if (ttAd != null && ttAd.isUsed()){
            LogUtil.writeLog("GdtUtil", this.getClass().getName() + " isUsed");
            ttAd = null;
        }
        if (ttAd != null && ttAd.isNoAd()){
            LogUtil.writeLog("GdtUtil", this.getClass().getName() + " noAd");
            ttAd.destroy();
            ttAd = null;
        }

        if (ttAd != null && !ttAd.isValid()){
            LogUtil.writeLog("GdtUtil", this.getClass().getName() + " !isValid");
            ttAd.destroy();
            ttAd = null;
        }
        if (ttAd != null){
            LogUtil.writeLog("GdtUtil", this.getClass().getName() + " ttAd != null return");
            return;
        }

        LogUtil.writeLog("GdtUtil", this.getClass().getName() + " start requestAd");

        // The new model is stored before loading, so getTtAd and isAdFinish see the pending model
        // while the load runs.
        ttAd = new ModelCpTtAd();
        ttAd.setPrice(price);

        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
        AdSlot adSlot = new AdSlot.Builder()
                //广告代码位ID
                .setCodeId("102721821")
                .setOrientation(1)
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setMuted(true)
                        .build())
                .build();

        // Callbacks look themselves up in hashMap instead of reading the ttAd field, so they only
        // touch the model this request created.
        TTAdNative.FullScreenVideoAdListener fullScreenVideoAdListener = new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                LogUtil.writeLog("GdtUtil", this.getClass().getName() + "requestAd onError " + s);
                // On failure the model is marked no-ad and finished, so the next requestAd
                // destroys it and loads a replacement.
                ModelCpTtAd ttAd = hashMap.get(this);
                hashMap.remove(this);
                if (ttAd != null){
                    ttAd.setNoAd(true);
                    ttAd.setAdFinish(true);
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                // Load marks the model finished but keeps the map entry; the ad object itself is
                // stored only once the video is cached.
                LogUtil.writeLog("GdtUtil", this.getClass().getName() + "requestAd onError " + ttFullScreenVideoAd);
                ModelCpTtAd ttAd = hashMap.get(this);
                if (ttAd != null){
                    ttAd.setAdFinish(true);
                }
            }

            @Override
            public void onFullScreenVideoCached() {
                LogUtil.writeLog("GdtUtil", this.getClass().getName() + "requestAd onFullScreenVideoCached ");

            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
                // Only a non-null cached ad is stored. Removing the entry here means later
                // callbacks from this listener find no model.
                if (ttFullScreenVideoAd != null) {
                    LogUtil.writeLog("GdtUtil", this.getClass().getName() + "requestAd onFullScreenVideoCached " + ttFullScreenVideoAd);
                    ModelCpTtAd ttAd = hashMap.get(this);
                    hashMap.remove(this);
                    if (ttAd != null) {
                        ttAd.setAdFinish(true);
                        ttAd.setAd(ttFullScreenVideoAd);
                        TTFullScreenVideoAd.FullScreenVideoAdInteractionListener adInteractionListener = new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                            @Override
                            public void onAdShow() {
                                // Forwards the show event to the model's own listener, then logs
                                // mediation eCPM details when the mediation manager and its show
                                // eCPM exist.
                                ModelCpTtAd mAd = hashMap1.get(this);
                                LogUtil.writeLog("GdtUtil", this.getClass().getName() + "requestAd onSplashAdShow ,ad=" + mAd + ",curAd=" + CpTtTPManager.this.ttAd);
                                if (mAd != null && mAd.getAdListener() != null){
                                    mAd.getAdListener().onAdShow();
                                }

                                String info = null;
                                if (mAd != null && mAd.getAd() != null && mAd.getAd().getMediationManager() != null && mAd.getAd().getMediationManager().getShowEcpm() != null) {
                                    MediationAdEcpmInfo showEcpm = mAd.getAd().getMediationManager().getShowEcpm();
                                    info = "EcpmInfo: \nSdkName: " + showEcpm.getSdkName() +",\nCustomSdkName: " + showEcpm.getCustomSdkName()+",\nSlotId: " + showEcpm.getSlotId()+",\nEcpm: " + showEcpm.getEcpm()+
                                            ",\nReqBiddingType: " + showEcpm.getReqBiddingType()+",\nErrorMsg: " + showEcpm.getErrorMsg()+",\nRequestId: " + showEcpm.getRequestId()+",\nRitType: " + showEcpm.getRitType()+
                                            ",\nAbTestId: " + showEcpm.getAbTestId()+",\nScenarioId: " + showEcpm.getScenarioId()+",\nSegmentId: " + showEcpm.getSegmentId()+",\nChannel: " + showEcpm.getChannel()+
                                            ",\nSubChannel: " + showEcpm.getSubChannel()+",\ncustomData: " + showEcpm.getCustomData();
                                }
                                LogUtil.writeLog("GdtUtil", this.getClass().getName() + "requestAd onSplashAdShow info=" + info);
                            }

                            @Override
                            public void onAdVideoBarClick() {
                                LogUtil.writeLog("GdtUtil", this.getClass().getName() + "requestAd onAdVideoBarClick");
                            }

                            @Override
                            public void onAdClose() {
                                LogUtil.writeLog("GdtUtil", this.getClass().getName() + "requestAd onAdVideoBarClick");
                                // This is the only place interaction-listener entries leave
                                // hashMap1.
                                hashMap1.remove(this);
                            }

                            @Override
                            public void onVideoComplete() {
                                LogUtil.writeLog("GdtUtil", this.getClass().getName() + "requestAd onVideoComplete");
                            }

                            @Override
                            public void onSkippedVideo() {
                                LogUtil.writeLog("GdtUtil", this.getClass().getName() + "requestAd onSkippedVideo");
                            }
                        };
                        ttAd.setFullScreenVideoAdInteractionListener(adInteractionListener);
                        // Registered after being attached to the model so onAdShow can map back
                        // from the listener to the model.
                        hashMap1.put(adInteractionListener,ttAd);
                    }
                }
            }
        };
        // The entry is stored before loadFullScreenVideoAd, so even a callback delivered
        // synchronously finds its model.
        hashMap.put(fullScreenVideoAdListener,ttAd);
        mTTAdNative.loadFullScreenVideoAd(adSlot, fullScreenVideoAdListener);
    }

    public ModelCpTtAd getTtAd() {
        return ttAd;
    }

    /**
     * Having no ad counts as finished, so callers waiting on a load do not wait when nothing was
     * requested.
     */
    public static boolean isAdFinish(){
        ModelCpTtAd ttAd = CpTtTPManager.getInstance().getTtAd();
        if (ttAd == null){
            return true;
        }
        return ttAd.isAdFinish();
    }
}
