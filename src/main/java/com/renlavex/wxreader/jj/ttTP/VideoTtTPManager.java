/*
 * Keeps one reward-video load for this tier and reuses it until it has been used, has reported no
 * ad, or is no longer valid. requestAd waits briefly for the SDK to report ready, replaces the
 * current ModelVideoTtAd when needed and starts a load. The load listener, and later the
 * interaction listener, find their own model through the two listener-keyed maps, so callbacks
 * update the model that started them even after ttAd has moved on. The interaction callbacks pass
 * show, reward and close events to the model's own listener. isAdFinish lets callers poll whether
 * the current load has ended. VideoTtTPHManager and VideoTtTPLManager are the same load for the
 * other two tiers, each under its own slot id.
 */
package com.renlavex.wxreader.jj.ttTP;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.renlavex.wxreader.manager.TTAdManagerHolder;
import com.renlavex.wxreader.util.LogUtil;

import java.util.HashMap;

public class VideoTtTPManager {
    private static VideoTtTPManager instance;
    private final String posId;
    private ModelVideoTtAd ttAd;
    /**
     * Load listener to the model it fills; the entry leaves on error or once the video is cached.
     */
    private HashMap<TTAdNative.RewardVideoAdListener, ModelVideoTtAd> hashMap = new HashMap<>();
    /**
     * Interaction listener to its model; the entry leaves when the video closes.
     */
    private HashMap<TTRewardVideoAd.RewardAdInteractionListener, ModelVideoTtAd> hashMap1 = new HashMap<>();
    /**
     * Bound to the Looper of the thread that first calls getInstance; readiness retries run there.
     */
    private Handler mHandler = new Handler();
    /**
     * Counts readiness retries across all calls; after five, loading goes ahead regardless.
     */
    private int ttTryCount = 0;

    VideoTtTPManager(String posId) {
        this.posId = posId;
    }

    public static VideoTtTPManager getInstance() {
        if (instance == null) {
            synchronized (VideoTtTPManager.class) {
                if (instance == null) {
                    instance = new VideoTtTPManager("YOUR_TT_TP_POS_ID");
                }
            }
        }
        return instance;
    }

    public void requestAd(final int price, final Activity activity) {
        LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd hashMap size=" + hashMap.size());
        if (!TTAdSdk.isSdkReady() && ttTryCount < 5) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd initSuccess false,try " + TTAdSdk.isSdkReady());
            ttTryCount++;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestAd(price, activity);
                }
            }, 100);
            return;
        }
        // A used ad is only dropped; a no-ad or finished invalid one is destroyed first. A still-usable
        // or still-loading model blocks a new load, and the passed price is dropped.
        if (ttAd != null && ttAd.isUsed()) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " isUsed");
            ttAd = null;
        }
        if (ttAd != null && ttAd.isNoAd()) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " noAd");
            ttAd.destroy();
            ttAd = null;
        }
        if (ttAd != null && ttAd.isAdFinish() && !ttAd.isValid()) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " !isValid");
            ttAd.destroy();
            ttAd = null;
        }
        if (ttAd != null) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " ttAd != null return");
            return;
        }
        LogUtil.writeLog("GdtUtil", getClass().getName() + " start requestAd");
        ttAd = new ModelVideoTtAd();
        ttAd.setPrice(price);

        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posId)
                .setOrientation(1)
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setMuted(true)
                        .build())
                .build();

        TTAdNative.RewardVideoAdListener rewardVideoAdListener = new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onError " + message);
                // The next requestAd destroys a no-ad model and loads again.
                ModelVideoTtAd ad = hashMap.get(this);
                hashMap.remove(this);
                if (ad != null) {
                    ad.setNoAd(true);
                    ad.setAdFinish(true);
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onRewardVideoAdLoad");
            }

            @Override
            public void onRewardVideoCached() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onRewardVideoCached");
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
                // Only a cached video makes the model showable; the load entry leaves here.
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onRewardVideoCached " + ttRewardVideoAd);
                ModelVideoTtAd ad = hashMap.get(this);
                hashMap.remove(this);
                if (ad == null) {
                    return;
                }
                ad.setAdFinish(true);
                if (ttRewardVideoAd == null) {
                    ad.setNoAd(true);
                    return;
                }
                ad.setAd(ttRewardVideoAd);
                TTRewardVideoAd.RewardAdInteractionListener interactionListener = new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        ModelVideoTtAd mAd = hashMap1.get(this);
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onAdShow " + mAd);
                        if (mAd != null && mAd.getAdListener() != null) {
                            mAd.getAdListener().onAdShow();
                        }
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onAdVideoBarClick");
                    }

                    @Override
                    public void onAdClose() {
                        ModelVideoTtAd mAd = hashMap1.get(this);
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onAdClose " + mAd);
                        if (mAd != null && mAd.getAdListener() != null) {
                            mAd.getAdListener().onAdClose();
                        }
                        hashMap1.remove(this);
                    }

                    @Override
                    public void onVideoComplete() {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onVideoComplete");
                    }

                    @Override
                    public void onVideoError() {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onVideoError");
                    }

                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                        ModelVideoTtAd mAd = hashMap1.get(this);
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onRewardArrived " + isRewardValid + "," + mAd);
                        if (isRewardValid && mAd != null && mAd.getAdListener() != null) {
                            mAd.getAdListener().onReward();
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onSkippedVideo");
                    }
                };
                ttRewardVideoAd.setRewardAdInteractionListener(interactionListener);
                hashMap1.put(interactionListener, ad);
            }
        };
        // Stored before the load starts, so every callback from it finds its model.
        hashMap.put(rewardVideoAdListener, ttAd);
        mTTAdNative.loadRewardVideoAd(adSlot, rewardVideoAdListener);
    }

    public ModelVideoTtAd getTtAd() {
        return ttAd;
    }

    public static boolean isAdFinish() {
        return getInstance().loadFinished();
    }

    /**
     * No model counts as finished, so callers never wait on an empty slot.
     */
    boolean loadFinished() {
        return ttAd == null || ttAd.isAdFinish();
    }
}
