/*
 * Loads one muted feed ad at a time for a single ad slot through the ad SDK and tracks its state
 * in a ModelFlowTtAd. requestAd first decides whether the cached ad can be reused; if not, it
 * starts a load whose listener is mapped to a new model. The load callback takes the first feed
 * ad, attaches a render listener through a second map, and renders it. Render and show callbacks
 * then update that model (finish flag, view, dislike handling) and forward the show to the model's
 * own listener. Callers poll getTtAd or isAdFinish to see when the ad has settled.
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

public class FlowReaderTtTPHManager {
    /**
     * Shared singleton; all state below lives in the one instance from getInstance.
     */
    private static FlowReaderTtTPHManager instance = null;

    /**
     * Model of the current request cycle; only requestAd replaces it, and getTtAd and isAdFinish
     * read it.
     */
    private ModelFlowTtAd ttAd;
    /**
     * Pending load listener to the model it fills. Callbacks look themselves up with this, so an
     * entry lasts until onError or onFeedAdLoad removes it.
     */
    private HashMap<TTAdNative.FeedAdListener, ModelFlowTtAd> hashMap = new HashMap<>();
    /**
     * Render listener to its model. Entries are removed on render failure but kept after a
     * successful render, so a later onAdShow can still find the ad.
     */
    private HashMap<MediationExpressRenderListener, ModelFlowTtAd> hashMap1 = new HashMap<>();

    /**
     * Double-checked locking on the class object: the first call creates the instance and every
     * later call returns the same one.
     */
    public static FlowReaderTtTPHManager getInstance() {
        if (instance == null) {
            synchronized (FlowReaderTtTPHManager.class) {
                if (instance == null) {
                    instance = new FlowReaderTtTPHManager();
                }
            }
        }
        return instance;
    }

    /**
     * 请求信息流广告
     */
    public void requestAd(int price,Activity activity) {
        LogUtil.writeLog("GdtUtil",getClass().getName() + " requestAd hashMap size=" + hashMap.size());
        // Each check clears ttAd, so the null test after them chooses between reuse and a new
        // load. A used ad is dropped without destroy(), while an empty or invalid one is destroyed
        // first.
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
        // An ad still loading, or ready and valid, is kept as is. Repeated calls start no second
        // request, and the new price is ignored.
        if(ttAd!=null){
            LogUtil.writeLog("GdtUtil",getClass().getName() + " ttAd != null return");
            return;
        }

        LogUtil.writeLog("GdtUtil",getClass().getName() + " start requestAd");
        // The model is assigned before the load starts, so isAdFinish sees an unfinished ad at
        // once. Price and create time are stored on it for later checks such as isValid.
        ttAd = new ModelFlowTtAd();
        ttAd.setPrice(price);
        ttAd.setCreateTime(System.currentTimeMillis());
        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
        // Screen pixels to dp for the express size: 1080 px at density 3.0 gives 360 dp, and the
        // int cast drops any fraction.
        int widthDp = (int) (MethodsUtil.getScreenWidth() / MethodsUtil.getScreenDensity());

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("TT_FEED_CODE_ID_H_PLACEHOLDER")
                .setAdCount(1)
                .setExpressViewAcceptedSize(widthDp, 0) //期望的模板广告大小,单位dp
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setMuted(true)
                        .build())
                .build();
        // This anonymous listener's identity is its key in hashMap, so each load's callbacks reach
        // only the model made for that load.
        TTAdNative.FeedAdListener feedAdListener=new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int i, String s) {
                LogUtil.writeLog("GdtUtil",getClass().getName() + " requestAd onError " + s);
                // A failed load marks the model empty and finished, so isAdFinish returns true and
                // the next requestAd destroys it and loads again.
                ModelFlowTtAd ad=hashMap.get(this);
                if(ad!=null){
                    ad.setNoAd(true);
                    ad.setAdFinish(true);
                }
                hashMap.remove(this);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                LogUtil.writeLog("GdtUtil",getClass().getName() + " requestAd onFeedAdLoad ");
                ModelFlowTtAd ad=hashMap.get(this);
                // Removed before the list is checked, so the load entry is dropped whether or not
                // an ad came back.
                hashMap.remove(this);
                if (ad != null) {
                    // Only list.get(0) is used, matching the ad count of one. A null or empty list
                    // ends in the same state as onError.
                    if (list != null && list.size() != 0) {
                        MediationExpressRenderListener mediationExpressRenderListener = new MediationExpressRenderListener() {
                            @Override
                            public void onRenderFail(View view, String msg, int code) {
                                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onRenderFail");
                                // Render failure marks the model empty and finished and forgets
                                // this listener, so a later onAdShow from it finds nothing.
                                ModelFlowTtAd ad = hashMap1.get(this);
                                if (ad != null) {
                                    ad.setNoAd(true);
                                    ad.setAdFinish(true);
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
                                // Runs only when a caller has set an ad listener on the model;
                                // otherwise the show is only logged.
                                ModelFlowTtAd ad = hashMap1.get(this);
                                if (ad != null && ad.getAdListener() != null) {
                                    // The dislike dialog is attached only when a top activity
                                    // exists and is not finishing.
                                    Activity activity = BusinessUtil.getTopActivity();
                                    if (activity != null && !activity.isFinishing()) {
                                        ad.getTtFeedAd().setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                                            @Override
                                            public void onSelected(int position, String value, boolean enforce) {
                                                //移除广告
                                                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onSelected ");
                                                // A dislike choice calls removeAllViews on the ad
                                                // view's parent, clearing every child of that
                                                // container along with the ad.
                                                View view = ad.getTtAdView();
                                                if (view != null) {
                                                    if (view.getParent() != null) {
                                                        ((ViewGroup) view.getParent()).removeAllViews();
                                                    }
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

                                    // Summarises the mediation eCPM data for the log only; info
                                    // stays null when the SDK reports no show eCPM.
                                    String info = null;
                                    if (ad.getTtFeedAd().getMediationManager() != null
                                            && ad.getTtFeedAd().getMediationManager().getShowEcpm() != null) {
                                        MediationAdEcpmInfo showEcpm = ad.getTtFeedAd().getMediationManager().getShowEcpm();
                                        info = "EcpmInfo: \n" +
                                                "SdkName: " + showEcpm.getSdkName() + "," +
                                                "\n" +
                                                "CustomSdkName: " + showEcpm.getCustomSdkName() + "," +
                                                "\n" +
                                                "SlotId: " + showEcpm.getSlotId() + "," +
                                                "\n" +
                                                "Ecpm: " + showEcpm.getEcpm() + "," +
                                                "\n" +
                                                "ReqBiddingType: " + showEcpm.getReqBiddingType() + "," +
                                                "\n" +
                                                "ErrorMsg: " + showEcpm.getErrorMsg() + "," +
                                                "\n" +
                                                "RequestId: " + showEcpm.getRequestId() + "," +
                                                "\n" +
                                                "RitType: " + showEcpm.getRitType() + "," +
                                                "\n" +
                                                "AbTestId: " + showEcpm.getAbTestId() + "," +
                                                "\n" +
                                                "ScenarioId: " + showEcpm.getScenarioId() + "," +
                                                "\n" +
                                                "SegmentId: " + showEcpm.getSegmentId() + "," +
                                                "\n" +
                                                "Channel: " + showEcpm.getChannel() + "," +
                                                "\n" +
                                                "SubChannel: " + showEcpm.getSubChannel() + "," +
                                                "\n" +
                                                "customData: " + showEcpm.getCustomData() + "";
                                    }
                                    LogUtil.writeLog("GdtUtil", getClass().getName() + "addTtKp onSplashAdShow info=" + info+", ttAdView="+ad.getTtFeedAd().getAdView());
                                    // Reached for every SDK show callback on an ad with a
                                    // listener, after the dislike hook and logging.
                                    ad.getAdListener().onAdShow();
                                }
                            }

                            @Override
                            public void onRenderSuccess(View view, float width, float height, boolean isExpress) {
                                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onRenderSuccess view=" + view);
                                ModelFlowTtAd ad = hashMap1.get(this);
                                if (ad != null) {
                                    // Success marks the ad finished and stores getAdView as the
                                    // view callers place; the map entry is kept for onAdShow.
                                    ad.setAdFinish(true);
                                    ad.setTtAdView(ad.getTtFeedAd().getAdView());
                                    LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onRenderSuccess ttAdView=" + ad.getTtAdView());
                                }
                            }
                        };
                        // Mapped before render() so the render callbacks that follow can find the
                        // model.
                        hashMap1.put(mediationExpressRenderListener, ad);
                        ad.setTtRenderListener(mediationExpressRenderListener);
                        TTFeedAd feedAd = list.get(0);

                        // Stored on the model first, since the render and show callbacks read it
                        // back through getTtFeedAd.
                        ad.setTtFeedAd(feedAd);
                        feedAd.setExpressRenderListener(mediationExpressRenderListener);
                        feedAd.render();
                    } else {
                        ad.setNoAd(true);
                        ad.setAdFinish(true);
                    }
                }
            }
        };
        // The load listener is mapped to the model created above before loadFeedAd is called.
        hashMap.put(feedAdListener,ttAd);
        mTTAdNative.loadFeedAd(adSlot,feedAdListener);
    }

    /**
     * May return a model that is still loading; null before any request.
     */
    public ModelFlowTtAd getTtAd() {
        return ttAd;
    }

    /**
     * 移除广告渲染监听对应的记录
     */
    public void removeFromHashMap(ModelFlowTtAd ttAd){
        // Only the listener reported by getTtRenderListener is removed; a model without one leaves
        // hashMap1 unchanged.
        if(ttAd.getTtRenderListener()!=null){
            hashMap1.remove(ttAd.getTtRenderListener());
        }
    }

    /**
     * True when no ad exists yet, otherwise the model's finish flag, set on success, empty result
     * or any failure.
     */
    public static boolean isAdFinish(){
        ModelFlowTtAd ttAd=getInstance().getTtAd();
        if(ttAd==null){
            return true;
        }
        return ttAd.isAdFinish();
    }

}
