/*
 * Requests one muted template feed ad through the TTAdNative SDK and keeps it in a single shared
 * slot, ttAd, until it is used, returns no ad or stops being valid. requestAd puts a fresh
 * ModelFlowTtAd in that slot, starts loadFeedAd and maps the load listener to the model. On load,
 * the first ad gets a render listener that is mapped in a second table, and render success or
 * failure marks the model finished. Callers poll isAdFinish and read getTtAd, and onAdShow reports
 * the show back through the model's own ad listener. All state lives in one lazily created
 * instance.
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

public class FlowPopTtTPHManager {

    /**
     * Created on the first getInstance call and shared from then on.
     */
    private static FlowPopTtTPHManager instance;

    /**
     * Current ad slot. Null means nothing is pending; requestAd replaces it once the previous
     * model is used, has no ad or is invalid.
     */
    private ModelFlowTtAd ttAd;

    /**
     * Maps each load listener to the model it was made for, so a callback updates its own model
     * even if ttAd has since been replaced. The entry is removed on either load result.
     */
    private HashMap<TTAdNative.FeedAdListener, ModelFlowTtAd> hashMap = new HashMap<>();

    /**
     * Maps each render listener to its model. Entries leave only on render failure or through
     * removeFromHashMap, so a rendered ad is still found when onAdShow fires.
     */
    private HashMap<MediationExpressRenderListener, ModelFlowTtAd> hashMap1 = new HashMap<>();

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner one stops a second thread that passed the first test from creating another.
     */
    public static FlowPopTtTPHManager getInstance() {
        if (instance == null) {
            synchronized (FlowPopTtTPHManager.class) {
                if (instance == null) {
                    instance = new FlowPopTtTPHManager();
                }
            }
        }
        return instance;
    }

    /**
     * The price is only stored on the new model and is not part of the AdSlot. The method
     * returns without loading while the current model is still usable.
     */
    public void requestAd(int price
            , Activity activity) {
        LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd hashMap size=" + hashMap.size());

        // A used model is dropped without destroy; the no-ad and invalid cases below destroy it
        // first. Once one branch clears ttAd, the later checks are skipped.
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

        // A model that passed all three checks is kept, whether it is still loading or already
        // rendered, so no second request starts.
        if (ttAd != null) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " ttAd != null return");
            return;
        }

        LogUtil.writeLog("GdtUtil", getClass().getName() + " start requestAd");
        // The model is set in ttAd before loading starts, so getTtAd returns it while the request
        // is in flight.
        ttAd = new ModelFlowTtAd();
        ttAd.setPrice(price);
        ttAd.setCreateTime(System.currentTimeMillis());

        //step1:创建TTAdNative对象,用于调用广告请求接口
        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);

        //step2:创建广告请求参数AdSlot
        int width = (int) (MethodsUtil.getScreenWidth() / MethodsUtil.getScreenDensity());

        // Width is the screen width in pixels divided by density and truncated to dp, e.g. 1080 px
        // at density 3.0 gives 360. A height of 0 lets the template size itself. One muted ad is
        // requested.
        AdSlot adSlot = new AdSlot.Builder()
                //广告位id
                .setCodeId("YOUR_TPH_FEED_CODE_ID")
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
                // Marks the model as no-ad and finished, so the next requestAd destroys it and
                // loads again. The entry is removed even if no model was found.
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

                // The entry is removed before any check, so each listener resolves its model at
                // most once. A null model makes the callback do nothing.
                ModelFlowTtAd tad = hashMap.get(this);
                hashMap.remove(this);
                if (tad == null) {
                    return;
                }

                //加载广告成功
                if (ads == null || ads.size() == 0) {
                    // An empty or null list is handled like a load error: no ad, finished.
                    tad.setNoAd(true);
                    tad.setAdFinish(true);
                    return;
                }

                // Each load gets its own render listener, keyed in hashMap1, so render and show
                // events reach this model.
                MediationExpressRenderListener expressRenderListener = new MediationExpressRenderListener() {
                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onRenderFail");

                        // Render failure marks the model no-ad and finished and drops the entry,
                        // so later show events on this listener find nothing.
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
                        // Show handling runs only when a caller has attached an ad listener to the
                        // model; otherwise the show is only logged.
                        ModelFlowTtAd tad = hashMap1.get(this);
                        if (tad != null && tad.getAdListener() != null) {
                            // The dislike callback is attached only when the top activity exists
                            // and is not finishing. The show is still reported when this step is
                            // skipped.
                            Activity activity = BusinessUtil.getTopActivity();
                            if (activity != null && !activity.isFinishing()) {
                                tad.getTtFeedAd().setDislikeCallback(activity,
                                        new TTAdDislike.DislikeInteractionCallback() {
                                            @Override
                                            public void onSelected(int i, String s, boolean b) {
                                                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onSelected ");

                                                // Choosing a dislike reason removes every child of
                                                // the ad view's parent container, not only the ad
                                                // view.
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

                            // info stays null when the ad has no mediation manager or no show
                            // eCPM, and the log then prints null.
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
                            LogUtil.writeLog("GdtUtil", getClass().getName() + "addTtKp onSplashAdShow info=" + info
                                    + ", ttAdView=" + tad.getTtFeedAd().getAdView());
                            tad.getAdListener().onAdShow();
                        }

                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height, boolean isExpress) {
                        // 渲染成功
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onRenderSuccess view=" + view);

                        // Success marks the model finished and stores the SDK's ad view on it.
                        // Callers place that view, and the dislike handler later finds its parent
                        // through it.
                        ModelFlowTtAd tad = hashMap1.get(this);
                        if (tad != null) {
                            tad.setAdFinish(true);
                            tad.setTtAdView(tad.getTtFeedAd().getAdView());
                            LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onRenderSuccess ttAdView=" + tad.getTtAdView());
                        }

                    }
                };

                // The listener is mapped before render() is called, so a render result that comes
                // back at once still finds its model.
                hashMap1.put(expressRenderListener, tad);
                tad.setTtRenderListener(expressRenderListener);

                // Only the first ad in the list is kept.
                TTFeedAd ttFeedAd = ads.get(0);
                tad.setTtFeedAd(ttFeedAd);

                ttFeedAd.setExpressRenderListener(expressRenderListener);
                ttFeedAd.render();

            }
        };
        // The mapping is made before loadFeedAd is called; both load callbacks find their model
        // through this entry.
        hashMap.put(listener, ttAd);

        mTTAdNative.loadFeedAd(adSlot, listener);

    }

    /**
     * The model may be null, loading, rendered, used or empty. isAdFinish and the model's flags
     * tell these apart.
     */
    public ModelFlowTtAd getTtAd() {
        return ttAd;
    }

    /**
     * Removes the render-map entry through the listener stored on the model. Nothing happens when
     * that listener is null.
     */
    public void removeFromHashMap(ModelFlowTtAd ad) {
        if (ad.getTtRenderListener() != null) {
            hashMap1.remove(ad.getTtRenderListener());
        }
    }

    /**
     * Returns true when there is no model, so an idle manager counts as done. Otherwise it returns
     * the model's flag, which the callbacks set on load error, empty result, render failure or
     * render success.
     */
    public static boolean isAdFinish() {

        ModelFlowTtAd tad = FlowPopTtTPHManager.getInstance().getTtAd();
        if (tad == null) {
            return true;
        } else {
            return tad.isAdFinish();
        }

    }

}
