/*
 * Keeps at most one preloaded feed ad at a time and carries it from request to a rendered view.
 * requestAd reuses the ad it holds unless that ad is used, has no ad or is invalid. Otherwise it
 * builds a fresh ModelFlowTtAd, sends a one-ad feed request, and records which model the request
 * listener belongs to. When ads arrive, the first one gets a render listener mapped to the same
 * model and is rendered. The render and show callbacks then set the model's finish, no-ad and view
 * state. Callers poll isAdFinish and read getTtAd to learn when the held ad has settled and to
 * take it.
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

public class FlowReaderTtTPManager {
    private static FlowReaderTtTPManager instance;
    /**
     * The single ad this manager holds. requestAd replaces it only once it is marked used, no-ad
     * or invalid, so repeated calls while a request is pending or an ad is ready do nothing.
     */
    private ModelFlowTtAd ttAd;
    /**
     * Maps each feed request listener to the model it fills. The anonymous listeners keep Object
     * identity equality, so a callback finds its own model by looking up this. Both onError and
     * onFeedAdLoad drop the entry.
     */
    private HashMap<TTAdNative.FeedAdListener, ModelFlowTtAd> hashMap = new HashMap<>();
    /**
     * Maps render listeners to models in the same way. An entry is added once a feed ad arrives.
     * onRenderFail removes it; onRenderSuccess and onAdShow leave it in place.
     */
    private HashMap<MediationExpressRenderListener, ModelFlowTtAd> hashMap1 = new HashMap<>();

    /**
     * Creates the instance on first use. It checks again inside the class lock, so a thread that
     * waited for the lock does not build a second object.
     */
    public static FlowReaderTtTPManager getInstance() {
        if (instance == null) {
            synchronized (FlowReaderTtTPManager.class) {
                if (instance == null) {
                    instance = new FlowReaderTtTPManager();
                }
            }
        }
        return instance;
    }

    /**
     * Sends a request only when no reusable ad is held. The price and the current time are stored
     * on the new model before the request goes out.
     */
    public void requestAd(int price, Activity activity) {
        LogUtil.writeLog("GdtUtil",this.getClass().getName()+" requestAd hashMap size="+hashMap.size());
        // A used ad is only dropped from the field, without destroy, unlike the two cases below.
        // Because the checks run in order, a field cleared here skips the later tests.
        if (ttAd != null && ttAd.isUsed()) {
            LogUtil.writeLog("GdtUtil",this.getClass().getName()+" isUsed");
            ttAd = null;
        }
        if (ttAd != null && ttAd.isNoAd()) {
            LogUtil.writeLog("GdtUtil",this.getClass().getName()+" noAd");
            ttAd.destroy();
            ttAd = null;
        }
        // An ad that loaded nothing or reports itself invalid is destroyed before it is replaced.
        if (ttAd != null && !ttAd.isValid()) {
            LogUtil.writeLog("GdtUtil",this.getClass().getName()+" !isValid");
            ttAd.destroy();
            ttAd = null;
        }
        // Any ad still held here is pending or ready, so no second request is made.
        if (ttAd != null) {
            LogUtil.writeLog("GdtUtil",this.getClass().getName()+" ttAd != null return");
            return;
        }

        LogUtil.writeLog("GdtUtil",this.getClass().getName()+" start requestAd");

        ttAd = new ModelFlowTtAd();
        ttAd.setPrice(price);
        ttAd.setCreateTime(System.currentTimeMillis());

        TTAdNative ttAdNative = TTAdManagerHolder.get().createAdNative(activity);
        //feed广告请求类型参数
        int dp = (int) (MethodsUtil.getScreenWidth()/ MethodsUtil.getScreenDensity());
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_CODE_ID")
                .setAdCount(1)
                .setExpressViewAcceptedSize(dp, (int) 0)//期望模板广告view的size,单位dp
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setMuted(true)
                        .build())
                .build();
        //调用feed广告异步请求接口
        TTAdNative.FeedAdListener feedAdListener = new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtil.writeLog("GdtUtil",this.getClass().getName()+" requestAd onError "+message);
                ModelFlowTtAd adTemp = hashMap.get(this);
                if (adTemp != null) {
                    adTemp.setNoAd(true);
                    adTemp.setAdFinish(true);
                }
                // Removing the entry even when it was absent means a failed request leaves nothing
                // behind in the map.
                hashMap.remove(this);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                LogUtil.writeLog("GdtUtil",this.getClass().getName()+" requestAd onFeedAdLoad ");
                ModelFlowTtAd adTemp = hashMap.get(this);
                // The entry is removed before the empty check, so after this callback the request
                // listener never refers to the model.
                hashMap.remove(this);
                if (adTemp == null) {
                    return;
                }
                // An empty result ends the same way as an error: noAd and finish are set, so the
                // next requestAd destroys the model and starts over.
                if (ads == null || ads.size() == 0) {
                    adTemp.setNoAd(true);
                    adTemp.setAdFinish(true);
                    return;
                }
                MediationExpressRenderListener renderListener = new MediationExpressRenderListener() {
                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        LogUtil.writeLog("GdtUtil",this.getClass().getName()+" requestAd onRenderFail");
                        // Marks the model as having no ad, so isAdFinish turns true and a later
                        // requestAd replaces it.
                        ModelFlowTtAd adTemp = hashMap1.get(this);
                        if (adTemp != null) {
                            adTemp.setNoAd(true);
                            adTemp.setAdFinish(true);
                        }
                        hashMap1.remove(this);
                    }

                    @Override
                    public void onAdClick() {
                        LogUtil.writeLog("GdtUtil",this.getClass().getName()+" requestAd onAdClick");
                    }

                    @Override
                    public void onAdShow() {
                        LogUtil.writeLog("GdtUtil",this.getClass().getName()+" requestAd onAdShow ");
                        ModelFlowTtAd adTemp = hashMap1.get(this);
                        // Without a model, or without an ad listener set on it, the show is
                        // ignored. No dislike handling or ecpm logging happens in that case.
                        if (adTemp == null || adTemp.getAdListener() == null) {
                            return;
                        }
                        Activity activity =
                                BusinessUtil.getTopActivity();

                        // The dislike callback is bound only while the top activity is alive. When
                        // it is chosen, every child of the ad view's parent is removed, not only
                        // the ad view.
                        if (activity != null && !activity.isFinishing()) {
                            adTemp.getTtFeedAd().setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                                @Override
                                public void onShow() {

                                }

                                @Override
                                public void onSelected(int i, String s, boolean b) {
                                    LogUtil.writeLog("GdtUtil",this.getClass().getName()+" requestAd onSelected ");
                                    View view = adTemp.getTtAdView();
                                    if (view != null && view.getParent() != null) {
                                        ((ViewGroup)view.getParent()).removeAllViews();
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }

                        // info stays null when there is no mediation manager or no show ecpm, and
                        // the log then prints info=null.
                        String info = null;
                        if (adTemp.getTtFeedAd().getMediationManager() != null
                                && adTemp.getTtFeedAd().getMediationManager().getShowEcpm() != null) {
                            MediationAdEcpmInfo showEcpm = adTemp.getTtFeedAd().getMediationManager().getShowEcpm();
                            info = "EcpmInfo: " + "\nSdkName: " + showEcpm.getSdkName() + ",\nCustomSdkName: " + showEcpm.getCustomSdkName() + ",\nSlotId: " + showEcpm.getSlotId() + ",\nEcpm: " + showEcpm.getEcpm() + ",\nReqBiddingType: " + showEcpm.getReqBiddingType() + ",\nErrorMsg: " + showEcpm.getErrorMsg() + ",\nRequestId: " + showEcpm.getRequestId() + ",\nRitType: " + showEcpm.getRitType() + ",\nAbTestId: " + showEcpm.getAbTestId() + ",\nScenarioId: " + showEcpm.getScenarioId() + ",\nSegmentId: " + showEcpm.getSegmentId() + ",\nChannel: " + showEcpm.getChannel() + ",\nSubChannel: " + showEcpm.getSubChannel() + ",\ncustomData: " + showEcpm.getCustomData();
                        }
                        LogUtil.writeLog("GdtUtil",this.getClass().getName()+"addTtKp onSplashAdShow" + " info=" + info);

                        // The show is forwarded last, after the dislike binding and the logging.
                        adTemp.getAdListener().onAdShow();
                    }

                    @Override
                    public void onRenderSuccess(View view, float v, float v1, boolean isExpress) {
                        LogUtil.writeLog("GdtUtil",this.getClass().getName()+" requestAd onRenderSuccess view="+view);
                        // On success the model is marked finished. The view stored on it comes
                        // from getAdView, not from the view argument.
                        ModelFlowTtAd adTemp = hashMap1.get(this);
                        if (adTemp != null) {
                            adTemp.setAdFinish(true);
                            adTemp.setTtAdView(adTemp.getTtFeedAd().getAdView());
                            LogUtil.writeLog("GdtUtil",this.getClass().getName()+" requestAd onRenderSuccess ttAdView="+adTemp.getTtAdView());
                        }
                    }
                };
                // The listener is mapped before render() is called, so a render callback can find
                // its model.
                hashMap1.put(renderListener, adTemp);
                adTemp.setTtRenderListener(renderListener);
                // Only the first returned ad is used; any others are ignored.
                TTFeedAd ttFeedAd = ads.get(0);
                adTemp.setTtFeedAd(ttFeedAd);
                ttFeedAd.setExpressRenderListener(renderListener);
                ttFeedAd.render();
            }
        };

        hashMap.put(feedAdListener, ttAd);
        ttAdNative.loadFeedAd(adSlot, feedAdListener);
    }

    public ModelFlowTtAd getTtAd() {
        return ttAd;
    }

    /**
     * Removes only the render listener entry reached through getTtRenderListener, and does nothing
     * when that is null.
     */
    public void removeFromHashMap(ModelFlowTtAd ttAd) {
        if (ttAd.getTtRenderListener() != null) {
            hashMap1.remove(ttAd.getTtRenderListener());
        }
    }

    /**
     * Returns true when no ad is held, or when the held one has rendered, failed or come back
     * empty. It returns false while a request or render is still in progress.
     */
    public static boolean isAdFinish() {
        ModelFlowTtAd ttAd = FlowReaderTtTPManager.getInstance().getTtAd();
        if (ttAd == null) {
            return true;
        } else {
            return ttAd.isAdFinish();
        }
    }
}
