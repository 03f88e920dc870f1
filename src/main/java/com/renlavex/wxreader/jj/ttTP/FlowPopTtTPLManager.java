/*
 * Loads one muted template feed ad through the TTAdNative SDK and holds it in the shared ttAd slot
 * until it is used, comes back empty or is no longer valid. requestAd creates the model, calls
 * loadFeedAd and records which listener belongs to which model. When ads arrive, the first one is
 * rendered with a render listener that is recorded in a second map, and its result sets the
 * finished flag. Callers check isAdFinish, take the model from getTtAd, and learn of the show
 * through the model's ad listener. A single lazily built instance owns all of this state.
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

public class FlowPopTtTPLManager {

    /**
     * Built on the first getInstance call and reused after that.
     */
    private static FlowPopTtTPLManager instance;

    /**
     * The one ad this manager tracks. It stays until requestAd finds it used, empty or invalid.
     */
    private ModelFlowTtAd ttAd;

    /**
     * Load listener to model. Because each request has its own listener, a late result updates the
     * model it belongs to and not a newer ttAd. Either load callback removes the entry.
     */
    private HashMap<TTAdNative.FeedAdListener, ModelFlowTtAd> hashMap = new HashMap<>();

    /**
     * Render listener to model. Only render failure or removeFromHashMap removes entries, so
     * onAdShow can still look up a rendered ad.
     */
    private HashMap<MediationExpressRenderListener, ModelFlowTtAd> hashMap1 = new HashMap<>();

    /**
     * The first null check avoids locking once the instance exists; the second, inside the lock,
     * keeps two racing threads from each building one.
     */
    public static FlowPopTtTPLManager getInstance() {
        if (instance == null) {
            synchronized (FlowPopTtTPLManager.class) {
                if (instance == null) {
                    instance = new FlowPopTtTPLManager();
                }
            }
        }
        return instance;
    }

    /**
     * The price is kept on the model only and is not put in the request. An existing usable
     * model ends the call before any load.
     */
    public void requestAd(int price
            , Activity activity) {
        LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd hashMap size=" + hashMap.size());

        // A used model is simply dropped, while the no-ad and invalid cases call destroy first.
        // After any branch clears ttAd, the remaining checks do nothing.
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

        // Anything still here passed all three checks, pending or rendered, so the existing model
        // is kept.
        if (ttAd != null) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " ttAd != null return");
            return;
        }

        LogUtil.writeLog("GdtUtil", getClass().getName() + " start requestAd");
        // ttAd is assigned before loading, so getTtAd sees the pending model right away.
        ttAd = new ModelFlowTtAd();
        ttAd.setPrice(price);
        ttAd.setCreateTime(System.currentTimeMillis());

        //step1:创建TTAdNative对象,用于调用广告请求接口
        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);

        //step2:创建广告请求参数AdSlot
        int width = (int) (MethodsUtil.getScreenWidth() / MethodsUtil.getScreenDensity());

        // Requested width in dp is the pixel width divided by density, truncated; for example 720
        // px at density 2.0 gives 360. Height 0 asks for automatic height. One ad, muted.
        AdSlot adSlot = new AdSlot.Builder()
                //广告位id
                .setCodeId("YOUR_TPL_FEED_CODE_ID")
                //请求广告数量
                .setAdCount(1)
                // int 期望模板广告view的大小,单位dp
                .setExpressViewAcceptedSize(width
                        //高度指定为0，即高度自适应
                        , 0f
                )
                .setMediationAdSlot(new MediationAdSlot.Builder().setMuted(true).build())
                .build();

        //step3:调用loadFeedAd（）方法拉去广告
        TTAdNative.FeedAdListener listener = new TTAdNative.FeedAdListener() {

            @Override
            public void onError(int code, String message) {
                // The model is flagged no-ad and finished, so the next requestAd destroys it and
                // requests anew. The map entry is removed in every case.
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onError " + message);
                //加载广告失败
                ModelFlowTtAd tad = hashMap.get(this);
                if (tad != null) {
                    tad.setNoAd(true);
                    tad.setAdFinish(true);
                }
                hashMap.remove(this);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onFeedAdLoad ");

                // Removing the entry before checking means each listener uses its model once. If
                // no model is found, the callback returns.
                ModelFlowTtAd tad = hashMap.get(this);
                hashMap.remove(this);
                if (tad == null) {
                    return;
                }

                //加载广告成功
                if (ads == null || ads.size() == 0) {
                    // A null or empty list counts as no ad, and the model is finished.
                    tad.setNoAd(true);
                    tad.setAdFinish(true);
                    return;
                }

                // A new render listener per load, mapped to this model in hashMap1.
                MediationExpressRenderListener expressRenderListener = new MediationExpressRenderListener() {
                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onRenderFail");

                        // On render failure the model becomes no-ad and finished, and the entry is
                        // dropped so later events on this listener are ignored.
                        ModelFlowTtAd tad = hashMap1.get(this);
                        if (tad != null) {
                            tad.setNoAd(true);
                            tad.setAdFinish(true);
                        }
                        hashMap1.remove(this);
                    }

                    @Override
                    public void onAdClick() {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onAdClick");
                    }

                    @Override
                    public void onAdShow() {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onAdShow ");
                        // Without an ad listener on the model, the show is only logged.
                        ModelFlowTtAd tad = hashMap1.get(this);
                        if (tad != null && tad.getAdListener() != null) {
                            // The dislike callback needs a top activity that is not finishing; if
                            // there is none, that step is skipped and the show is still reported.
                            Activity activity = BusinessUtil.getTopActivity();
                            if (activity != null && !activity.isFinishing()) {
                                tad.getTtFeedAd().setDislikeCallback(activity,
                                        new TTAdDislike.DislikeInteractionCallback() {
                                            @Override
                                            public void onSelected(int i, String s, boolean b) {
                                                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onSelected ");

                                                // A chosen dislike reason clears all children of the
                                                // container that holds the ad view.
                                                View ttAdView = tad.getTtAdView();
                                                if (ttAdView != null && ttAdView.getParent() != null) {
                                                    ViewGroup parent = (ViewGroup) ttAdView.getParent();
                                                    parent.removeAllViews();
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

                            // info remains null if the mediation manager or its show eCPM is
                            // missing.
                            String info = null;
                            if (tad.getTtFeedAd().getMediationManager() != null &&
                                    tad.getTtFeedAd().getMediationManager().getShowEcpm() != null) {
                                MediationAdEcpmInfo showEcpm = tad.getTtFeedAd().getMediationManager().getShowEcpm();
                                info = "EcpmInfo: \n" +
                                        "SdkName: " + showEcpm.getSdkName() + ",\n" +
                                        "CustomSdkName: " + showEcpm.getCustomSdkName() + ",\n" +
                                        "SlotId: " + showEcpm.getSlotId() + ",\n" +
                                        "Ecpm: " + showEcpm.getEcpm() + ",\n" +
                                        "ReqBiddingType: " + showEcpm.getReqBiddingType() + ",\n" +
                                        "ErrorMsg: " + showEcpm.getErrorMsg() + ",\n" +
                                        "RequestId: " + showEcpm.getRequestId() + ",\n" +
                                        "RitType: " + showEcpm.getRitType() + ",\n" +
                                        "AbTestId: " + showEcpm.getAbTestId() + ",\n" +
                                        "ScenarioId: " + showEcpm.getScenarioId() + ",\n" +
                                        "SegmentId: " + showEcpm.getSegmentId() + ",\n" +
                                        "Channel: " + showEcpm.getChannel() + ",\n" +
                                        "SubChannel: " + showEcpm.getSubChannel() + ",\n" +
                                        "customData: " + showEcpm.getCustomData();
                            }
                            LogUtil.writeLog("GdtUtil", getClass().getName() + "addTtKp onSplashAdShow info=" + info);
                            tad.getAdListener().onAdShow();
                        }

                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height, boolean isExpress) {
                        // 渲染成功
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onRenderSuccess view=" + view);

                        // Marks the model finished and saves the SDK's ad view, which callers
                        // display and which the dislike handler uses to find the container.
                        ModelFlowTtAd tad = hashMap1.get(this);
                        if (tad != null) {
                            tad.setAdFinish(true);
                            tad.setTtAdView(tad.getTtFeedAd().getAdView());
                            LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onRenderSuccess ttAdView=" + tad.getTtAdView());
                        }

                    }
                };

                // The mapping exists before render() runs, so even an immediate render callback
                // finds its model.
                hashMap1.put(expressRenderListener, tad);
                tad.setTtRenderListener(expressRenderListener);

                // Only the first returned ad is used.
                TTFeedAd ttFeedAd = ads.get(0);
                tad.setTtFeedAd(ttFeedAd);

                ttFeedAd.setExpressRenderListener(expressRenderListener);
                ttFeedAd.render();

            }
        };
        // The listener is registered before loadFeedAd is called, and both load callbacks rely on
        // this entry.
        hashMap.put(listener, ttAd);

        mTTAdNative.loadFeedAd(adSlot, listener);

    }

    /**
     * The result can be null or a model in any state; check isAdFinish and the model's flags
     * before use.
     */
    public ModelFlowTtAd getTtAd() {
        return ttAd;
    }

    /**
     * Drops the render entry through the model's stored render listener; nothing happens if that
     * listener is null.
     */
    public void removeFromHashMap(ModelFlowTtAd ad) {
        if (ad.getTtRenderListener() != null) {
            hashMap1.remove(ad.getTtRenderListener());
        }
    }

    /**
     * True when no model exists. Otherwise it returns the model's flag, which error, empty load,
     * render failure and render success each set to true.
     */
    public static boolean isAdFinish() {

        ModelFlowTtAd tad = FlowPopTtTPLManager.getInstance().getTtAd();
        if (tad == null) {
            return true;
        } else {
            return tad.isAdFinish();
        }

    }

}
