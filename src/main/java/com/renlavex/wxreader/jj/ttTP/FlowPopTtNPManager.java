/*
 * Preloads one express feed ad through the ad SDK and holds it in a singleton until it is used,
 * fails or is no longer valid. requestAd keeps a live ModelFlowTtAd, or creates a new one stamped
 * with the price and creation time and loads a single feed ad sized to the screen width in dp. The
 * load listener, keyed in hashMap, takes the first returned ad and starts rendering it. The render
 * listener, keyed in hashMap1, then stores the rendered view on success or marks the model no-ad
 * on failure. When the ad is shown it attaches a dislike callback that clears the ad's container,
 * and forwards the show event.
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

public class FlowPopTtNPManager {
    private static FlowPopTtNPManager instance;
    /**
     * The currently held feed ad model; null means none is held and requestAd will start a load.
     */
    private ModelFlowTtAd ttAd;
    /**
     * Maps each feed load listener to its model; the entry is removed on error or once the load
     * result arrives.
     */
    private HashMap<TTAdNative.FeedAdListener, ModelFlowTtAd> hashMap = new HashMap();
    /**
     * Maps each render listener to its model. Entries are removed on render failure or through
     * removeFromHashMap.
     */
    private HashMap<MediationExpressRenderListener, ModelFlowTtAd> hashMap1 = new HashMap();

    public static FlowPopTtNPManager getInstance(){
        if (instance == null){
            synchronized (FlowPopTtNPManager.class){
                if (instance == null){
                    instance = new FlowPopTtNPManager();
                }
            }
        }
        return instance;
    }

    /**
     * Unlike the full-screen manager, this does not wait for SDK readiness; it goes straight to
     * checking the held ad.
     */
    public void requestAd(int price, Activity activity) {
        LogUtil.writeLog("GdtUtil", this.getClass().getName() + " requestAd hashMap size=" + hashMap.size());
        // A used ad is only cleared, while no-ad and invalid ads are also destroyed. Any ad that
        // survives all three checks stops the request.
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

        ttAd = new ModelFlowTtAd();
        ttAd.setPrice(price);
        // Stamped with the current wall-clock time in milliseconds.
        ttAd.setCreateTime(System.currentTimeMillis());

        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
        // Pixel width divided by density gives dp. For example, 1080 px at density 3.0 gives 360
        // dp, which becomes the accepted express view width.
        int screenWidth = (int) (MethodsUtil.getScreenWidth()/MethodsUtil.getScreenDensity());

        AdSlot adSlot = new AdSlot.Builder()
                //广告代码位ID
                .setCodeId("102724464")
                .setAdCount(1)
                .setExpressViewAcceptedSize(screenWidth, 0) //期望模板渲染宽度,单位dp
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setMuted(true)
                        .build())
                .build();

        TTAdNative.FeedAdListener feedAdListener = new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int i, String s) {
                LogUtil.writeLog("GdtUtil", this.getClass().getName() + " requestAd onError "+s);
                // On failure the model is marked no-ad and finished, so the next requestAd
                // destroys and replaces it.
                ModelFlowTtAd ttAd = hashMap.get(this);

                if (ttAd != null){
                    ttAd.setNoAd(true);
                    ttAd.setAdFinish(true);
                }
                hashMap.remove(this);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                LogUtil.writeLog("GdtUtil", this.getClass().getName() + " requestAd onFeedAdLoad ");
                // The load entry is removed first. A null or empty list then marks the model no-ad
                // and finished, and no render is attempted.
                ModelFlowTtAd modelFlowTtAd = hashMap.get(this);
                hashMap.remove(this);
                if (modelFlowTtAd != null){
                    if (list == null || list.size() == 0){
                        modelFlowTtAd.setNoAd(true);
                        modelFlowTtAd.setAdFinish(true);
                        return;
                    }

                    // The model becomes finished only through these render callbacks, so
                    // isAdFinish stays false between load and render.
                    MediationExpressRenderListener renderListener = new MediationExpressRenderListener() {
                        @Override
                        public void onRenderFail(View view, String s, int i) {
                            LogUtil.writeLog("GdtUtil", this.getClass().getName() + " requestAd onRenderFail");
                            // A render failure marks the model no-ad and finished and drops its
                            // hashMap1 entry.
                            ModelFlowTtAd ttAd = hashMap1.get(this);
                            if (ttAd != null){
                                ttAd.setNoAd(true);
                                ttAd.setAdFinish(true);
                            }
                            hashMap1.remove(this);
                        }

                        @Override
                        public void onAdClick() {
                            LogUtil.writeLog("GdtUtil", this.getClass().getName() + " requestAd onAdClick");
                        }

                        @Override
                        public void onAdShow() {
                            LogUtil.writeLog("GdtUtil", this.getClass().getName() + " requestAd onAdShow ");
                            // All show handling runs only when the model has an ad listener. The
                            // dislike callback is attached only if a top activity exists and is
                            // not finishing.
                            ModelFlowTtAd tad = hashMap1.get(this);
                            if (tad != null && tad.getAdListener() != null){
                                Activity activity1 = BusinessUtil.getTopActivity();
                                if (activity1 != null && !activity1.isFinishing()) {
                                    tad.getTtFeedAd().setDislikeCallback(activity1, new TTAdDislike.DislikeInteractionCallback() {
                                        @Override
                                        public void onShow() {

                                        }

                                        @Override
                                        public void onSelected(int position, String value, boolean enforce) {
                                            LogUtil.writeLog("GdtUtil", this.getClass().getName() + " requestAd onSelected ");
                                            //用户选择不喜欢原因后，移除广告展示
                                            View adView = tad.getTtAdView();
                                            if (adView != null && adView.getParent() != null){
                                                ((ViewGroup) adView.getParent()).removeAllViews();
                                            }
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                                }
                                // eCPM details are logged only when the feed ad's mediation
                                // manager and its show eCPM are both present; otherwise info stays
                                // null.
                                String info = null;
                                if (tad.getTtFeedAd().getMediationManager() != null && tad.getTtFeedAd().getMediationManager().getShowEcpm() != null) {
                                    MediationAdEcpmInfo showEcpm = tad.getTtFeedAd().getMediationManager().getShowEcpm();
                                    info = "EcpmInfo: \nSdkName: " + showEcpm.getSdkName() +",\nCustomSdkName: " + showEcpm.getCustomSdkName()+",\nSlotId: " + showEcpm.getSlotId()+",\nEcpm: " + showEcpm.getEcpm()+
                                            ",\nReqBiddingType: " + showEcpm.getReqBiddingType()+",\nErrorMsg: " + showEcpm.getErrorMsg()+",\nRequestId: " + showEcpm.getRequestId()+",\nRitType: " + showEcpm.getRitType()+
                                            ",\nAbTestId: " + showEcpm.getAbTestId()+",\nScenarioId: " + showEcpm.getScenarioId()+",\nSegmentId: " + showEcpm.getSegmentId()+",\nChannel: " + showEcpm.getChannel()+
                                            ",\nSubChannel: " + showEcpm.getSubChannel()+",\ncustomData: " + showEcpm.getCustomData();
                                }
                                LogUtil.writeLog("GdtUtil", this.getClass().getName() + "addTtKp onSplashAdShow info=" + info);
                                // The show event reaches the model's listener after the dislike
                                // callback is set up and the eCPM info is logged.
                                tad.getAdListener().onAdShow();
                            }
                        }

                        @Override
                        public void onRenderSuccess(View view, float v, float v1, boolean b) {
                            LogUtil.writeLog("GdtUtil", this.getClass().getName() + " requestAd onRenderSuccess view="+view);
                            // On success the model is marked finished and keeps the feed ad's
                            // rendered view, which the dislike callback later removes.
                            ModelFlowTtAd ttAd = hashMap1.get(this);
                            if (ttAd != null){
                                ttAd.setAdFinish(true);
                                ttAd.setTtAdView(ttAd.getTtFeedAd().getAdView());
                                LogUtil.writeLog("GdtUtil", this.getClass().getName() + " requestAd onRenderSuccess ttAdView="+ttAd.getTtAdView());
                            }
                        }
                    };
                    // Registered before render() is called, so a render callback finds its model.
                    hashMap1.put(renderListener,modelFlowTtAd);
                    modelFlowTtAd.setTtRenderListener(renderListener);
                    // Only the first ad is used, matching the slot's ad count of one.
                    TTFeedAd ttFeedAd = list.get(0);
                    modelFlowTtAd.setTtFeedAd(ttFeedAd);
                    ttFeedAd.setExpressRenderListener(renderListener);
                    ttFeedAd.render();//自动渲染
                }
            }
        };
        // Maps the load listener to this request's model so onError and onFeedAdLoad can update
        // it.
        hashMap.put(feedAdListener,ttAd);
        mTTAdNative.loadFeedAd(adSlot, feedAdListener);
    }

    public ModelFlowTtAd getTtAd() {
        return ttAd;
    }

    /**
     * Removes the model's render-listener entry from hashMap1. Nothing is removed when
     * getTtRenderListener returns null.
     */
    public void removeFromHashMap(ModelFlowTtAd ttAd) {
        if (ttAd.getTtRenderListener() != null){
            hashMap1.remove(ttAd.getTtRenderListener());
        }
    }

    /**
     * Having no ad counts as finished. Otherwise the result is the model's own flag, which is set
     * on load error, empty result or either render outcome.
     */
    public static boolean isAdFinish(){
        ModelFlowTtAd ttAd = FlowPopTtNPManager.getInstance().getTtAd();
        if (ttAd == null){
            return true;
        }
        return ttAd.isAdFinish();
    }
}
