/*
 * Loads and renders one mediated feed ad at a time for a reader placement, keeping the current ad
 * in one ModelFlowTtAd on a lazily created singleton. requestAd keeps the held model unless it was
 * used, found no ad or is no longer valid, and otherwise starts a load whose FeedAdListener maps
 * back to the model through hashMap. When the load returns, the first ad is rendered with a
 * listener registered in hashMap1, and render results and show events update that same model.
 * Callers read the model through getTtAd or isAdFinish and can release a render entry with
 * removeFromHashMap.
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

public class FlowReaderTtNPManager {
    private static FlowReaderTtNPManager instance;
    /**
     * Load listener to model; each anonymous listener hashes by identity, so concurrent or
     * repeated requests never share a key, and the entry goes away on the first load or error
     * callback.
     */
    private HashMap<TTAdNative.FeedAdListener, ModelFlowTtAd> hashMap = new HashMap<>();
    /**
     * Render listener to model; the entry survives a successful render because onAdShow needs it
     * later, and is dropped only on render failure or through removeFromHashMap.
     */
    private HashMap<MediationExpressRenderListener, ModelFlowTtAd> hashMap1 = new HashMap<>();

    /**
     * The one ad loading or ready for this placement.
     */
    private ModelFlowTtAd ttAd;

    /**
     * Creates the instance lazily, locking on the class only while it is still null.
     */
    public static FlowReaderTtNPManager getInstance(){
        if(instance == null) {
            synchronized (FlowReaderTtNPManager.class) {
                if (instance == null) {
                    instance = new FlowReaderTtNPManager();
                }
            }
        }
        return instance;
    }

    /** 请求广告 */
    public void requestAd(int price, final Activity context) {
        // Runs three checks before deciding to load. For example, a model still loading is not
        // used and has no noAd flag, so if it is still valid the method returns without a new
        // request.
        LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd hashMap size="+hashMap.size());
        // A used ad is just released from this manager, not destroyed, because the code that used
        // it owns it now.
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

        // Stored in ttAd before loading, so repeated calls during the load see a model and return
        // early.
        ttAd = new ModelFlowTtAd();
        ttAd.setPrice(price);
        ttAd.setCreateTime(System.currentTimeMillis());
        final TTAdNative adNative = TTAdManagerHolder.get().createAdNative(context);
        // Screen width in dp. For example, 1440 px at density 4.0 gives 360 dp; any fraction is
        // truncated by the cast.
        int width = (int) (MethodsUtil.getScreenWidth() / MethodsUtil.getScreenDensity());
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_READER_FEED_CODE_ID") //广告位id
                .setAdCount(1)
                // 模板广告需要设置期望个性化模板广告的大小,单位dp,代表广告渲染后的期望尺寸
                .setExpressViewAcceptedSize(width,0)
                .setMediationAdSlot(new MediationAdSlot.Builder().setMuted(true).build())
                .build();

        // One listener per request, so its callbacks reach their own model through hashMap even
        // after ttAd has moved on to a newer request.
        final TTAdNative.FeedAdListener feedAdListener = new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onError "+message);
                ModelFlowTtAd tad = hashMap.get(this);
                if(tad!=null) {
                    tad.setNoAd(true);
                    // With both flags set, isAdFinish reports true and the next requestAd destroys
                    // this model and requests again.
                    tad.setAdFinish(true);
                }
                hashMap.remove(this);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onFeedAdLoad ");
                // Removing first means a repeated callback on this listener finds nothing and
                // returns.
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
                            // Success also sets finish, so only isNoAd separates a rendered ad
                            // from a failed one.
                            tad.setAdFinish(true);
                            // The view is read from the feed ad, not taken from the callback's
                            // view argument.
                            tad.setTtAdView(tad.getTtFeedAd().getAdView());
                            LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onRenderSuccess ttAdView="+tad.getTtAdView());
                        }
                    }

                    @Override
                    public void onAdShow() {
                        LogUtil.writeLog("GdtUtil",getClass().getName()+ " requestAd onAdShow ");
                        final ModelFlowTtAd tad = hashMap1.get(this);
                        // With no ad listener on the model, this returns before setting the
                        // dislike callback, logging the ecpm or forwarding the show.
                        if(tad==null||tad.getAdListener()==null) return;
                        Activity activity = BusinessUtil.getTopActivity();
                        // The dislike callback needs a live activity, so it is skipped when the
                        // top activity is missing or finishing.
                        if(activity!=null&&!activity.isFinishing()) {
                            tad.getTtFeedAd().setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                                @Override
                                public void onSelected(int position, String value, boolean enforce) {
                                    LogUtil.writeLog("GdtUtil",getClass().getName() + " requestAd onSelected ");
                                    View adView = tad.getTtAdView();
                                    if (adView != null) {
                                        ViewParent adp = adView.getParent();
                                        // Removes all children of the ad view's parent, not just
                                        // the ad view.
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

                        // Left null when there is no mediation manager or no show ecpm, and then
                        // logged as the text "null".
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
                // Mapped before render starts, so render callbacks can look the model up.
                hashMap1.put(mediationExpressRenderListener,tad);
                tad.setTtRenderListener(mediationExpressRenderListener);
                // Only the first ad is taken, in line with setAdCount(1).
                TTFeedAd ttFeedAd = ads.get(0);
                tad.setTtFeedAd(ttFeedAd);
                ttFeedAd.setExpressRenderListener(mediationExpressRenderListener);
                ttFeedAd.render();
            }
        };
        // Mapped before loadFeedAd, so a callback fired inside it still finds and marks the
        // model.
        hashMap.put(feedAdListener, ttAd);
        adNative.loadFeedAd(adSlot, feedAdListener);
    }

    /**
     * Null only until the first requestAd; afterwards the model may be loading, failed or
     * rendered.
     */
    public ModelFlowTtAd getTtAd() {
        return ttAd;
    }

    /**
     * Does nothing for a model without a render listener.
     */
    public void removeFromHashMap(ModelFlowTtAd tad) {
        if(tad.getTtRenderListener() != null) {
            hashMap1.remove(tad.getTtRenderListener());
        }
    }

    /** 当前没有广告时返回true，否则返回广告是否已结束 */
    public static boolean isAdFinish(){
        // For example, with no request yet this returns true; during a load it returns false until
        // a load, render or error callback sets the finish flag.
        ModelFlowTtAd tad = getInstance().getTtAd();
        if(tad==null) return true;
        return tad.isAdFinish();
    }
}
