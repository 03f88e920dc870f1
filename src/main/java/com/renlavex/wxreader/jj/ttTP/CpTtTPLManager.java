/*
 * Manages a single full-screen video ad request through the TTAdSdk on a lazily created shared
 * instance. A call to requestAd retries after short delays until the SDK is ready, discards an ad
 * that is used, empty, or invalid, and otherwise creates a new ModelCpTtAd as ttAd and loads into
 * it. Callbacks locate their model by looking themselves up in one of two listener-keyed maps,
 * first the load map and then the interaction map once the ad is cached. isAdFinish reports
 * whether that request has reached an outcome.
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

/**
 * 穿山甲全屏视频广告
 */
public class CpTtTPLManager {

    /**
     * The single instance, built on first demand.
     */
    private static CpTtTPLManager instance;

    /**
     * The second null check inside the lock keeps concurrent first callers from each constructing
     * an instance.
     */
    public static CpTtTPLManager getInstance() {
        if (instance == null) {
            synchronized (CpTtTPLManager.class) {
                if (instance == null) {
                    instance = new CpTtTPLManager();
                }
            }
        }
        return instance;
    }

    /**
     * The current model. When it is null, isAdFinish answers true and requestAd starts a new load.
     */
    private ModelCpTtAd ttAd;

    /**
     * Number of readiness retries taken so far. Five is the limit before requestAd proceeds
     * regardless.
     */
    private int ttTryCount = 0;


    /**
     * Each load listener keyed to its model. Removed when the load errors or the ad is cached.
     */
    private HashMap<TTAdNative.FullScreenVideoAdListener, ModelCpTtAd> hashMap = new HashMap<>();

    /**
     * Each interaction listener keyed to its model. Removed in onAdClose.
     */
    private HashMap<TTFullScreenVideoAd.FullScreenVideoAdInteractionListener, ModelCpTtAd> hashMap1 = new HashMap<>();

    /**
     * Tied to the Looper of the thread that constructs the instance, which must have one. Delayed
     * retries run there.
     */
    private Handler mHandler = new Handler();

    /**
     * price goes onto the new model, and activity feeds createAdNative. Returns early while
     * waiting for the SDK or while a reusable ad is held.
     */
    public void requestAd(final int price, final Activity activity) {
        LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd hashMap size=" + hashMap.size());

        // Example: three calls arrive before the SDK is ready, so the counter reaches 3 with
        // retries 100 ms apart. The sixth attempt skips the wait because the counter equals 5.
        if (!TTAdSdk.isSdkReady() && ttTryCount < 5) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + "requestAd initSuccess false,try " + TTAdSdk.isSdkReady());
            ttTryCount++;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestAd(price, activity);

                }
            }, 100);
            return;
        }


        // A used model is released without destroy. A no-ad or invalid model is destroyed before
        // release. Whatever passes all three is reused.
        if (ttAd != null && ttAd.isUsed()) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " isUsed");
            ttAd = null;
        }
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

        if (ttAd != null) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " ttAd != null return");
            return;
        }

        LogUtil.writeLog("GdtUtil", getClass().getName() + " start requestAd");

        // Assigned first, so isAdFinish is false until a callback finishes this model.
        ttAd = new ModelCpTtAd();
        ttAd.setPrice(price);

        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
        //创建广告请求参数AdSlot,具体参数含义参考文档


        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_TT_FULLSCREEN_CODE_ID_L")
                .setOrientation(1)//必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                .setMediationAdSlot(new MediationAdSlot.Builder().setMuted(true).build())
                .build();

        // Each call makes a new listener object, and that identity keys its model in hashMap.
        TTAdNative.FullScreenVideoAdListener fullScreenAdListener = new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + "requestAd onError " + s);
                // The model is marked no-ad and finished, which makes the next requestAd destroy
                // it and reload.
                ModelCpTtAd ad = hashMap.get(this);
                hashMap.remove(this);
                if (ad != null) {
                    ad.setNoAd(true);
                    ad.setAdFinish(true);
                }

            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd advertisement) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + "requestAd onError " + advertisement);
                // Finishes the model but keeps its entry for the cached callback that follows.
                ModelCpTtAd ad = hashMap.get(this);
                if (ad != null) {
                    ad.setAdFinish(true);
                }
            }

            @Override
            public void onFullScreenVideoCached() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + "requestAd onFullScreenVideoCached ");

            }

            @Override
            public void onFullScreenVideoCached(final TTFullScreenVideoAd advertisement) {
                // A null cached ad leaves the model without an ad and its map entry in place.
                if (advertisement != null) {
                    LogUtil.writeLog("GdtUtil", getClass().getName() + "requestAd onFullScreenVideoCached " + advertisement);
                    ModelCpTtAd ad = hashMap.get(this);
                    hashMap.remove(this);
                    if (ad != null) {
                        ad.setAdFinish(true);
                        ad.setAd(advertisement);

                        final TTFullScreenVideoAd.FullScreenVideoAdInteractionListener fullScreenVideoAdInteractionListener=new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                            @Override
                            public void onAdShow() {
                                // Resolved through hashMap1, and null after this listener's close
                                // has removed its entry.
                                ModelCpTtAd ad = hashMap1.get(this);

                                LogUtil.writeLog("GdtUtil", getClass().getName() + "requestAd onSplashAdShow ,ad=" + ad + ",curAd=" + ttAd);
                                // Notifies the listener the showing code attached to the model.
                                if (ad != null && ad.getAdListener() != null) {
                                    ad.getAdListener().onAdShow();
                                }

                                String info = null;
                                // Collects the show eCPM fields into one log string. null when
                                // mediation data is absent.
                                if (ad != null && ad.getAd() != null && ad.getAd().getMediationManager() != null) {
                                    final MediationAdEcpmInfo showEcpm = ad.getAd().getMediationManager().getShowEcpm();
                                    if (showEcpm != null) {
                                        info = "EcpmInfo: " +
                                                "\nSdkName: " + showEcpm.getSdkName() + "," +
                                                "\nCustomSdkName: " + showEcpm.getCustomSdkName() + "," +
                                                "\nSlotId: " + showEcpm.getSlotId() + "," +
                                                "\nEcpm: " + showEcpm.getEcpm() + "," +
                                                "\nReqBiddingType: " + showEcpm.getReqBiddingType() + "," +
                                                "\nErrorMsg: " + showEcpm.getErrorMsg() + "," +
                                                "\nRequestId: " + showEcpm.getRequestId() + "," +
                                                "\nRitType: " + showEcpm.getRitType() + "," +
                                                "\nAbTestId: " + showEcpm.getAbTestId() + "," +
                                                "\nScenarioId: " + showEcpm.getScenarioId() + "," +
                                                "\nSegmentId: " + showEcpm.getSegmentId() + "," +
                                                "\nChannel: " + showEcpm.getChannel() + "," +
                                                "\nSubChannel: " + showEcpm.getSubChannel() + "," +
                                                "\ncustomData: " + showEcpm.getCustomData();
                                    }
                                }
                                LogUtil.writeLog("GdtUtil", getClass().getName() + "requestAd onSplashAdShow info=" + info);
                            }

                            @Override
                            public void onAdVideoBarClick() {
                                LogUtil.writeLog("GdtUtil", getClass().getName() + "requestAd onAdVideoBarClick");
                            }

                            @Override
                            public void onAdClose() {
                                LogUtil.writeLog("GdtUtil", getClass().getName() + "requestAd onAdVideoBarClick");
                                // Ends the mapping, so later callbacks from this listener reach no
                                // model.
                                hashMap1.remove(this);
                            }

                            @Override
                            public void onVideoComplete() {
                                LogUtil.writeLog("GdtUtil", getClass().getName() + "requestAd onVideoComplete");
                            }

                            @Override
                            public void onSkippedVideo() {
                                LogUtil.writeLog("GdtUtil", getClass().getName() + "requestAd onSkippedVideo");
                            }
                        };
                        advertisement.setFullScreenVideoAdInteractionListener(fullScreenVideoAdInteractionListener);

                        // Makes the model reachable from onAdShow.
                        hashMap1.put(fullScreenVideoAdInteractionListener,ad);


                    }
                }


            }
        };


        // Must precede the load call, so callbacks can resolve the model.
        hashMap.put(fullScreenAdListener, ttAd);


        // Results come back only through fullScreenAdListener.
        mTTAdNative.loadFullScreenVideoAd(adSlot, fullScreenAdListener);

    }

    public ModelCpTtAd getTtAd() {
        return ttAd;
    }


    /**
     * Polls the shared instance. True with no model, or after error, load or cache marks it
     * finished.
     */
    public static boolean isAdFinish() {
        ModelCpTtAd ad = getInstance().getTtAd();
        if (ad == null) {
            return true;
        }
        return ad.isAdFinish();
    }

}
