/*
 * Requests and holds one full-screen video ad at a time through the TTAdSdk, on a single
 * process-wide instance. requestAd waits briefly for the SDK to report ready, then drops a held ad
 * that is used, has no ad, or is invalid, and otherwise starts a load into a fresh ModelCpTtAd
 * stored in ttAd. The load listener, and later the interaction listener, reach their own model
 * through the two maps keyed by listener object, so each callback updates the model it was built
 * for even after ttAd has moved on. isAdFinish lets callers poll whether the current request has
 * settled.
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
public class CpTtTPHManager {

    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static CpTtTPHManager instance;

    /**
     * The outer null test skips the lock once the instance exists. The inner test stops two
     * threads that both saw null from each building one.
     */
    public static CpTtTPHManager getInstance() {
        if (instance == null) {
            synchronized (CpTtTPHManager.class) {
                if (instance == null) {
                    instance = new CpTtTPHManager();
                }
            }
        }
        return instance;
    }

    /**
     * The model being loaded or held. Null means no request is outstanding, which isAdFinish
     * reports as finished.
     */
    private ModelCpTtAd ttAd;

    /**
     * Counts delayed readiness retries. Once it reaches five, requestAd stops waiting and goes
     * ahead.
     */
    private int ttTryCount = 0;


    /**
     * Load listener to the model it fills. The entry is removed on error or on a cached ad.
     */
    private HashMap<TTAdNative.FullScreenVideoAdListener, ModelCpTtAd> hashMap = new HashMap<>();

    /**
     * Interaction listener to its model, so show events reach that model's listener and eCPM data.
     * The entry is removed on close.
     */
    private HashMap<TTFullScreenVideoAd.FullScreenVideoAdInteractionListener, ModelCpTtAd> hashMap1 = new HashMap<>();

    /**
     * A no-argument Handler binds to the constructing thread's Looper, so getInstance must first
     * run on a thread that has one. Retries are posted to that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * The price is stored on the new model, and the activity is passed to createAdNative. Returns
     * without loading while a retry is pending or a usable ad is already held.
     */
    public void requestAd(final int price, final Activity activity) {
        LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd hashMap size=" + hashMap.size());

        // Example: the SDK is not ready on the first call, so ttTryCount goes from 0 to 1 and the
        // call is reposted after 100 ms. After five reposts, about 500 ms, the test fails and
        // loading proceeds even if the SDK is still not ready.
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


        // The checks run in order. A used ad is dropped without destroy, while a no-ad or invalid
        // ad is destroyed first. An ad that survives all three is kept and no load starts.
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

        // Set before loading, so isAdFinish returns false until a callback marks this model
        // finished.
        ttAd = new ModelCpTtAd();
        ttAd.setPrice(price);

        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
        //创建广告请求参数AdSlot,具体参数含义参考文档


        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_TT_FULLSCREEN_CODE_ID_H")
                .setOrientation(1)//必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                .setMediationAdSlot(new MediationAdSlot.Builder().setMuted(true).build())
                .build();

        // The anonymous listener's identity is the map key, so hashMap.get(this) in its callbacks
        // yields the model created for this request.
        TTAdNative.FullScreenVideoAdListener fullScreenAdListener = new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + "requestAd onError " + s);
                // Marking no-ad and finished makes the next requestAd destroy this model and load
                // again.
                ModelCpTtAd ad = hashMap.get(this);
                hashMap.remove(this);
                if (ad != null) {
                    ad.setNoAd(true);
                    ad.setAdFinish(true);
                }

            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd advertisement) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + "requestAd onFullScreenVideoAdLoad " + advertisement);
                // Marks the request finished but leaves the map entry, so the cached callback can
                // still find the model.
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
                // Only a non-null cached ad is stored in the model and given an interaction
                // listener.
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
                                // Looked up through hashMap1 rather than the outer variable.
                                // Returns null once onAdClose has removed the entry.
                                ModelCpTtAd ad = hashMap1.get(this);

                                LogUtil.writeLog("GdtUtil", getClass().getName() + "requestAd onSplashAdShow ,ad=" + ad + ",curAd=" + ttAd);
                                // Forwards the show event to whatever listener the showing code
                                // set on the model.
                                if (ad != null && ad.getAdListener() != null) {
                                    ad.getAdListener().onAdShow();
                                }

                                String info = null;
                                // Builds a multi-line eCPM summary for the log. info stays null
                                // when there is no mediation manager or no show eCPM.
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
                                // After removal, later show callbacks from this listener find no
                                // model and forward nothing.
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

                        // Registers the model so onAdShow can reach it through this listener.
                        hashMap1.put(fullScreenVideoAdInteractionListener,ad);
                    }
                }


            }
        };


        // Registered before the load call, so the listener finds its model in every callback.
        hashMap.put(fullScreenAdListener, ttAd);


        // The outcome is delivered only through fullScreenAdListener's callbacks, which update the
        // model and maps.
        mTTAdNative.loadFullScreenVideoAd(adSlot, fullScreenAdListener);

    }

    public ModelCpTtAd getTtAd() {
        return ttAd;
    }


    /**
     * True when no ad is held, or when the held request has ended by error, load or cache. False
     * while a load is in flight.
     */
    public static boolean isAdFinish() {
        ModelCpTtAd ad = getInstance().getTtAd();
        if (ad == null) {
            return true;
        }
        return ad.isAdFinish();
    }

}
