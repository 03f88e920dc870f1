/*
 * Requests, renders and caches a single muted feed ad for one slot via the ad SDK, with its status
 * held in a ModelFlowTtAd. requestAd keeps a cached ad that is still usable and otherwise begins a
 * fresh load. Its load listener and, later, a render listener each find the model through their
 * own map keyed by listener identity. Loading sets the feed ad, rendering sets the view and finish
 * flag, and showing adds a dislike hook and forwards to the model's listener. getTtAd and
 * isAdFinish let callers poll the result.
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

public class FlowReaderTtTPLManager {
    /**
     * Lazily built singleton holding all of the fields below.
     */
    private static FlowReaderTtTPLManager instance = null;

    /**
     * Current request's model, set only by requestAd and read by getTtAd and isAdFinish.
     */
    private ModelFlowTtAd ttAd;
    /**
     * In-flight load listener to its model. The callbacks query with this and remove themselves
     * once they have fired.
     */
    private HashMap<TTAdNative.FeedAdListener, ModelFlowTtAd> hashMap = new HashMap<>();
    /**
     * Render listener to its model. onRenderFail removes its entry, while success leaves it so
     * onAdShow can still resolve the model.
     */
    private HashMap<MediationExpressRenderListener, ModelFlowTtAd> hashMap1 = new HashMap<>();

    /**
     * The first call builds the instance under the class lock; later calls return it without
     * locking.
     */
    public static FlowReaderTtTPLManager getInstance() {
        if (instance == null) {
            synchronized (FlowReaderTtTPLManager.class) {
                if (instance == null) {
                    instance = new FlowReaderTtTPLManager();
                }
            }
        }
        return instance;
    }

    /**
     * 请求信息流广告
     */
    public void requestAd(int price, Activity activity) {
        LogUtil.writeLog("GdtUtil",getClass().getName() + " requestAd hashMap size=" + hashMap.size());
        // Order matters because each branch nulls ttAd before the next test. Used ads are released
        // without destroy(), while empty or invalid ones are destroyed.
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
        // A model still loading, or loaded and valid, is reused, so concurrent callers share one
        // load and the price passed now is not applied.
        if(ttAd!=null){
            LogUtil.writeLog("GdtUtil",getClass().getName() + " ttAd != null return");
            return;
        }
        LogUtil.writeLog("GdtUtil",getClass().getName() + " start requestAd");
        // Set before the load so isAdFinish reports false while it runs. Price and creation time
        // go on the model, which isValid and other checks can use.
        ttAd = new ModelFlowTtAd();
        ttAd.setPrice(price);
        ttAd.setCreateTime(System.currentTimeMillis());
        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
        // For example, 720 px at density 2.0 gives 360 dp; the cast to int truncates.
        int widthDp = (int) (MethodsUtil.getScreenWidth() / MethodsUtil.getScreenDensity());

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("TT_FEED_CODE_ID_L_PLACEHOLDER")
                .setAdCount(1)
                .setExpressViewAcceptedSize(widthDp, 0) //期望的模板广告大小,单位dp
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setMuted(true)
                        .build())
                .build();
        // Keyed in hashMap by its own identity, so callbacks from this load update only the model
        // created for it.
        TTAdNative.FeedAdListener feedAdListener=new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int i, String s) {
                LogUtil.writeLog("GdtUtil",getClass().getName() + " requestAd onError " + s);
                // On error the model becomes empty and finished; the next requestAd will destroy
                // it and start over.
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
                // Dropped before the result is inspected, so the load entry never outlives this
                // callback.
                hashMap.remove(this);
                if(ad!=null){
                    // Only the first ad is used, in line with an ad count of one. A null or empty
                    // list is handled like an error.
                    if (list != null && list.size() != 0) {
                        MediationExpressRenderListener mediationExpressRenderListener = new MediationExpressRenderListener() {
                            @Override
                            public void onRenderFail(View view, String msg, int code) {
                                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onRenderFail");
                                // A failed render leaves the model empty and finished and removes
                                // this listener's entry.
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
                                ModelFlowTtAd ad = hashMap1.get(this);
                                // Without an ad listener on the model, nothing beyond the log
                                // happens.
                                if (ad != null && ad.getAdListener() != null) {
                                    Activity activity = BusinessUtil.getTopActivity();
                                    // The dislike dialog needs a live activity, so it is hooked
                                    // only when the top activity exists and is not finishing.
                                    if (activity != null && !activity.isFinishing()) {
                                        ad.getTtFeedAd().setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                                            @Override
                                            public void onSelected(int position, String value, boolean enforce) {
                                                //移除广告
                                                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onSelected ");
                                                // Selecting a dislike reason empties the whole
                                                // parent container of the ad view, not just the ad.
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

                                    // eCPM details are assembled only for logging and stay null
                                    // when getShowEcpm gives nothing.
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
                                    LogUtil.writeLog("GdtUtil", getClass().getName() + "addTtKp onSplashAdShow info=" + info);
                                    // The caller's onAdShow runs on every SDK show callback once
                                    // the model has a listener.
                                    ad.getAdListener().onAdShow();
                                }
                            }

                            @Override
                            public void onRenderSuccess(View view, float width, float height, boolean isExpress) {
                                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onRenderSuccess view=" + view);
                                ModelFlowTtAd ad = hashMap1.get(this);
                                if (ad != null) {
                                    // Rendering success finishes the ad and records getAdView as
                                    // the view to show; the hashMap1 entry is left in place.
                                    ad.setAdFinish(true);
                                    ad.setTtAdView(ad.getTtFeedAd().getAdView());
                                    LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onRenderSuccess ttAdView=" + ad.getTtAdView());
                                }
                            }
                        };
                        // Mapped before render() so the first render callback already finds the
                        // model.
                        hashMap1.put(mediationExpressRenderListener, ad);
                        ad.setTtRenderListener(mediationExpressRenderListener);
                        TTFeedAd feedAd = list.get(0);

                        // The ad goes on the model before render, since later callbacks read it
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
        // The load listener is mapped to its model before loadFeedAd is called.
        hashMap.put(feedAdListener,ttAd);
        mTTAdNative.loadFeedAd(adSlot,feedAdListener);
    }

    /**
     * Null before the first request; otherwise a model that may still be loading.
     */
    public ModelFlowTtAd getTtAd() {
        return ttAd;
    }

    /**
     * 移除广告渲染监听对应的记录
     */
    public void removeFromHashMap(ModelFlowTtAd ttAd){
        // Removes only the listener returned by getTtRenderListener; if that is null, hashMap1 is
        // untouched.
        if(ttAd.getTtRenderListener()!=null){
            hashMap1.remove(ttAd.getTtRenderListener());
        }
    }

    /**
     * With no model yet this returns true; otherwise it returns the finish flag, set by success,
     * empty result, load error or render failure.
     */
    public static boolean isAdFinish(){
        ModelFlowTtAd ttAd=getInstance().getTtAd();
        if(ttAd==null){
            return true;
        }
        return ttAd.isAdFinish();
    }

}
