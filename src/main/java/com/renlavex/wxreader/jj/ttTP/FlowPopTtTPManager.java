/*
 * Loads and renders one mediated feed ad at a time for a pop placement, holding the current ad in
 * a single ModelFlowTtAd on a lazily created singleton. requestAd keeps the held model unless it
 * was used, had no ad or is no longer valid; otherwise it starts a load whose FeedAdListener is
 * looked up in hashMap to find its model. On load, the first ad gets a render listener registered
 * in hashMap1, and render and show events are written back onto that same model. Callers poll
 * getTtAd or isAdFinish, and can drop a render entry through removeFromHashMap.
 */
package com.renlavex.wxreader.jj.ttTP;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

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

public class FlowPopTtTPManager {
    private static FlowPopTtTPManager instance;
    /**
     * Maps each load listener to the model it fills; the anonymous listeners use identity hashing,
     * so every request has its own key, removed on the first load or error callback.
     */
    private HashMap<TTAdNative.FeedAdListener, ModelFlowTtAd> hashMap = new HashMap<>();
    /**
     * Maps each render listener to its model; a successful render keeps the entry so later
     * onAdShow calls still find the model, and only render failure or removeFromHashMap drops it.
     */
    private HashMap<MediationExpressRenderListener, ModelFlowTtAd> hashMap1 = new HashMap<>();

    /**
     * The single ad currently loading or ready for this placement.
     */
    private ModelFlowTtAd ttAd;

    /**
     * Builds the instance on first access, taking the class lock only while instance is still
     * null.
     */
    public static FlowPopTtTPManager getInstance(){
        if(instance == null) {
            synchronized (FlowPopTtTPManager.class) {
                if (instance == null) {
                    instance = new FlowPopTtTPManager();
                }
            }
        }
        return instance;
    }

    /** 请求广告 */
    public void requestAd(int price, final Activity context) {
        // Decides whether the held model can be kept. For example, a request still in flight is
        // not used, has no noAd flag and, if still valid, makes this call return without loading
        // again.
        LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd hashMap size="+hashMap.size());
        // A used ad is only dereferenced, not destroyed, since whoever used it now holds it.
        if(ttAd!=null&&ttAd.isUsed()) {
            LogUtil.writeLog("GdtUtil",getClass().getName()+" isUsed");
            ttAd = null;
        }
        if(ttAd!=null&&ttAd.isNoAd()){
            LogUtil.writeLog("GdtUtil",getClass().getName()+" noAd");
            ttAd.destroy();
            ttAd = null;
        }
        if(ttAd!=null&&!ttAd.isValid()){
            LogUtil.writeLog("GdtUtil",getClass().getName()+" !isValid");
            ttAd.destroy();
            ttAd = null;
        }
        if(ttAd!=null) {
            LogUtil.writeLog("GdtUtil",getClass().getName()+" ttAd != null return");
            return;
        }
        LogUtil.writeLog("GdtUtil",getClass().getName()+" start requestAd");

        // The model is stored in ttAd before the load starts, so a second requestAd during the
        // load sees it and returns early.
        ttAd = new ModelFlowTtAd();
        ttAd.setPrice(price);
        ttAd.setCreateTime(System.currentTimeMillis());
        final TTAdNative adNative = TTAdManagerHolder.get().createAdNative(context);
        // Converts pixels to dp. For example, a 1080 px wide screen at density 3.0 gives 360 dp,
        // and the cast drops any fraction.
        int width = (int) (MethodsUtil.getScreenWidth() / MethodsUtil.getScreenDensity());
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_POP_FEED_CODE_ID") //广告位id
                .setAdCount(1)
                // 模板广告需要设置期望个性化模板广告的大小,单位dp,代表广告渲染后的期望尺寸
                .setExpressViewAcceptedSize(width,0)
                .setMediationAdSlot(new MediationAdSlot.Builder().setMuted(true).build())
                .build();

        // A new listener per request lets its callbacks find their own model through hashMap
        // rather than through ttAd, which may already point to a newer request.
        final TTAdNative.FeedAdListener feedAdListener = new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onError "+message);
                ModelFlowTtAd tad = hashMap.get(this);
                if(tad!=null) {
                    tad.setNoAd(true);
                    // Setting finish together with noAd makes isAdFinish report true and makes the
                    // next requestAd destroy this model and load again.
                    tad.setAdFinish(true);
                }
                hashMap.remove(this);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onFeedAdLoad ");
                // The entry is removed before any checks, so a repeated callback on this listener
                // finds nothing and returns.
                ModelFlowTtAd tad = hashMap.get(this);
                hashMap.remove(this);
                if(tad==null) return;
                if (ads == null || ads.size() == 0) {
                    tad.setNoAd(true);
                    tad.setAdFinish(true);
                    return;
                }

                MediationExpressRenderListener mediationExpressRenderListener = new MediationExpressRenderListener() {

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onRenderFail");
                        ModelFlowTtAd tad = hashMap1.get(this);
                        if(tad!=null) {
                            tad.setNoAd(true);
                            tad.setAdFinish(true);
                        }
                        hashMap1.remove(this);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height, boolean mIsExpress) {
                        LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onRenderSuccess view="+view);
                        ModelFlowTtAd tad = hashMap1.get(this);
                        if(tad!=null) {
                            // Finish is set on success as well as on failure, so isNoAd, not
                            // isAdFinish, tells the two apart.
                            tad.setAdFinish(true);
                            // The stored view comes from the feed ad, not from the view argument
                            // of this callback.
                            tad.setTtAdView(tad.getTtFeedAd().getAdView());
                            LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onRenderSuccess ttAdView="+tad.getTtAdView());
                        }
                    }

                    @Override
                    public void onAdShow() {
                        LogUtil.writeLog("GdtUtil",getClass().getName()+ " requestAd onAdShow ");
                        final ModelFlowTtAd tad = hashMap1.get(this);
                        // Without an ad listener on the model, nothing after this line runs: no
                        // dislike callback, no ecpm log and no forwarded show.
                        if(tad==null||tad.getAdListener()==null) return;
                        Activity activity = BusinessUtil.getTopActivity();
                        // The dislike callback is tied to the top activity, so it is skipped when
                        // there is none or it is finishing.
                        if(activity!=null&&!activity.isFinishing()) {
                            tad.getTtFeedAd().setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                                @Override
                                public void onSelected(int position, String value, boolean enforce) {
                                    LogUtil.writeLog("GdtUtil",getClass().getName() + " requestAd onSelected ");
                                    View adView = tad.getTtAdView();
                                    if (adView != null) {
                                        ViewParent adp = adView.getParent();
                                        // Clears every child of the ad view's parent, not only the
                                        // ad view itself.
                                        if (adp != null) ((ViewGroup)adp).removeAllViews();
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

                        // Stays null when the ad has no mediation manager or no show ecpm, and is
                        // then logged as the text "null".
                        String showEcpm = null;
                        if (tad.getTtFeedAd().getMediationManager() != null && tad.getTtFeedAd().getMediationManager().getShowEcpm() != null) {
                            MediationAdEcpmInfo bestEcpm = tad.getTtFeedAd().getMediationManager().getShowEcpm();
                            showEcpm = "EcpmInfo: "
                                    + "\nSdkName: "
                                    + bestEcpm.getSdkName()
                                    + ",\nCustomSdkName: "
                                    + bestEcpm.getCustomSdkName()
                                    + ",\nSlotId: "
                                    + bestEcpm.getSlotId()
                                    + ",\nEcpm: "
                                    + bestEcpm.getEcpm()
                                    + ",\nReqBiddingType: "
                                    + bestEcpm.getReqBiddingType()
                                    + ",\nErrorMsg: "
                                    + bestEcpm.getErrorMsg()
                                    + ",\nRequestId: "
                                    + bestEcpm.getRequestId()
                                    + ",\nRitType: "
                                    + bestEcpm.getRitType()
                                    + ",\nAbTestId: "
                                    + bestEcpm.getAbTestId()
                                    + ",\nScenarioId: "
                                    + bestEcpm.getScenarioId()
                                    + ",\nSegmentId: "
                                    + bestEcpm.getSegmentId()
                                    + ",\nChannel: "
                                    + bestEcpm.getChannel()
                                    + ",\nSubChannel: "
                                    + bestEcpm.getSubChannel()
                                    + ",\ncustomData: "
                                    + bestEcpm.getCustomData();
                        }
                        LogUtil.writeLog("GdtUtil",getClass().getName()+"addTtKp onSplashAdShow info="+showEcpm);
                        tad.getAdListener().onAdShow();
                    }

                    @Override
                    public void onAdClick() {
                        LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onAdClick");
                    }
                };
                // Registered before render is called, so the render callbacks can already find the
                // model.
                hashMap1.put(mediationExpressRenderListener,tad);
                tad.setTtRenderListener(mediationExpressRenderListener);
                // Only the first ad is used, matching setAdCount(1).
                TTFeedAd ttFeedAd = ads.get(0);
                tad.setTtFeedAd(ttFeedAd);
                ttFeedAd.setExpressRenderListener(mediationExpressRenderListener);
                ttFeedAd.render();
            }
        };
        // The listener is mapped before loadFeedAd is called, so a callback arriving during the
        // call still finds its model.
        hashMap.put(feedAdListener, ttAd);
        adNative.loadFeedAd(adSlot, feedAdListener);
    }

    /**
     * Null only before the first requestAd; afterwards it may be loading, failed or rendered.
     */
    public ModelFlowTtAd getTtAd() {
        return ttAd;
    }

    /**
     * A model whose render listener is null is left alone.
     */
    public void removeFromHashMap(ModelFlowTtAd tad) {
        if(tad.getTtRenderListener() != null) {
            hashMap1.remove(tad.getTtRenderListener());
        }
    }

    /** 当前没有广告时返回true，否则返回广告是否已结束 */
    public static boolean isAdFinish(){
        // For example, before any request this returns true, and during a load it returns false
        // until a load, render or error callback sets the finish flag.
        ModelFlowTtAd tad = getInstance().getTtAd();
        if(tad==null) return true;
        return tad.isAdFinish();
    }
}
