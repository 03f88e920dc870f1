/*
 * Keeps a single Baidu express feed ad ready for a pop-up slot, and starts a new load only when
 * the current ad is used, empty or invalid. requestAd creates the ad model, starts an SDK load and
 * records in three maps which model each SDK listener belongs to. Callbacks find their model by
 * looking themselves up in these maps instead of reading mAd, which a later request may have
 * replaced. The load callback fills the model, wires interaction and dislike listeners, then
 * renders. Exposure calls onAdShow, and closing the dislike window empties the host container;
 * callers poll isAdFinish and read getAd.
 */
package com.renlavex.wxreader.jj.bdTP;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.ExpressResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.util.LogUtil;

import java.util.HashMap;
import java.util.List;

public class FlowPopBdTPManager {
    private static FlowPopBdTPManager instance;

    /**
     * The single current ad model: loading, loaded and waiting, or finished without fill;
     * requestAd swaps it and getAd returns it.
     */
    private ModelFlowBdAd mAd;
    /**
     * Maps an in-flight load listener to the model it will fill; each of the three load outcome
     * callbacks removes the entry.
     */
    private HashMap<BaiduNativeManager.ExpressAdListener, ModelFlowBdAd> loadListenerMap = new HashMap<>();
    /**
     * Maps each interaction listener to its model so that exposure can notify that model's
     * listener; removed on render failure or by removeFromHashMap.
     */
    private HashMap<ExpressResponse.ExpressInteractionListener, ModelFlowBdAd> interactionListenerMap = new HashMap<>();
    /**
     * Maps each dislike listener to its model; the entry is consumed when the dislike window
     * closes.
     */
    private HashMap<ExpressResponse.ExpressDislikeListener,ModelFlowBdAd> dislikeListenerMap = new HashMap<>();

    /**
     * Builds the shared instance on first use, checking again under the class lock so that racing
     * first calls create only one manager.
     */
    public static FlowPopBdTPManager getInstance(){
        if(instance == null){
            synchronized (FlowPopBdTPManager.class){
                if(instance == null){
                    instance = new FlowPopBdTPManager();
                }
            }
        }

        return instance;
    }

    /**
     * Loads only when no usable ad is held. Example: requestAd(50) with mAd null creates a model
     * priced 50. Calling requestAd(80) before the SDK replies finds it neither used nor empty, and
     * if isValid still returns true it returns early, so the price 80 is never applied.
     */
    public void requestAd(int price){
        LogUtil.writeLog("GdtUtil", getClass().getName()+" requestAd hashMap size="+loadListenerMap.size());

        // A used ad is simply unlinked without destroy, while the empty and invalid cases below
        // destroy the model before dropping it.
        if(mAd != null && mAd.isUsed()) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " isUsed");
            mAd = null;
        }
        if(mAd != null && mAd.isNoAd()){
            LogUtil.writeLog("GdtUtil", getClass().getName() + " noAd");
            mAd.destroy();
            mAd = null;
        }
        if(mAd != null && !mAd.isValid()){
            LogUtil.writeLog("GdtUtil", getClass().getName() + " !isValid");
            mAd.destroy();
            mAd = null;
        }
        // A model still set here is either pending or ready, so the method stops without sending
        // another request.
        if(mAd != null) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " mAd != null return");
            return;
        }

        LogUtil.writeLog("GdtUtil", getClass().getName()+" start requestAd");

        mAd = new ModelFlowBdAd();
        mAd.setPrice(price);
        // A fresh SDK manager is created per request for this placement ID and attached to the
        // model after the load starts.
        BaiduNativeManager mBaiduNativeManager = new BaiduNativeManager(MyApp.mInstance, "YOUR_BAIDU_PLACE_ID");
        // The request carries the extra use_dialog_frame=true.
        RequestParameters parameters = new RequestParameters.Builder()
                .addExtra("use_dialog_frame","true").build();
        BaiduNativeManager.ExpressAdListener adListener = new BaiduNativeManager.ExpressAdListener() {
            /**
             * 信息流模板广告加载成功时调用
             * @param list : 模板广告列表
             */
            @Override
            public void onNativeLoad(List<ExpressResponse> list) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onNativeLoad");
                // The model is looked up by this listener rather than through mAd, which a newer
                // request may have replaced; the entry is removed so the lookup happens once.
                ModelFlowBdAd ad = loadListenerMap.get(this);
                loadListenerMap.remove(this);
                if(ad != null){
                    ad.setAdFinish(true);
                    // An absent or empty list means no fill; the following requestAd destroys this
                    // model and requests again.
                    if(list == null || list.size() == 0){
                        ad.setNoAd(true);
                    }else{
                        // Only the first returned response is used; the rest are ignored.
                        ExpressResponse mAdResponse = list.get(0);

                        ad.setBdAdView(mAdResponse);

                        // The listener captures mAdResponse, so exposure binds exactly the
                        // response being rendered.
                        ExpressResponse.ExpressInteractionListener interactionListener = new ExpressResponse.ExpressInteractionListener() {
                            /**
                             * 广告点击回调
                             */
                            @Override
                            public void onAdClick() {
                                LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onAdClick");
                            }

                            /**
                             * 广告展现回调
                             */
                            @Override
                            public void onAdExposed() {
                                LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onAdExposed");
                                // Each exposure binds the response to the activity currently on
                                // top, if there is one.
                                ActivityFrame topActivity = BusinessUtil.getTopActivity();
                                if(topActivity != null){
                                    mAdResponse.bindInteractionActivity(topActivity);
                                }
                                // Once a render failure has removed the entry, this lookup fails
                                // and onAdShow is not called.
                                ModelFlowBdAd ad = interactionListenerMap.get(this);
                                if(ad != null && ad.getAdListener() != null){
                                    ad.getAdListener().onAdShow();
                                }
                            }

                            /**
                             * 模板广告渲染失败回调
                             */
                            @Override
                            public void onAdRenderFail(View adView, String reason,int resultCode) {
                                LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onAdRenderFail");
                                // With this entry gone, later exposures no longer notify the
                                // model's listener.
                                interactionListenerMap.remove(this);
                            }

                            /**
                             * 模板广告渲染成功回调
                             * @param adView ： 广告view
                             * @param adWidth ： 广告渲染的宽
                             * @param adHeight ： 广告渲染的高
                             */
                            @Override
                            public void onAdRenderSuccess(View adView, float adWidth, float adHeight) {
                                LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onAdRenderSuccess");
                            }

                            /**
                             * 联盟sdk 广告点击回调
                             */
                            @Override
                            public void onAdUnionClick() {
                                LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onAdUnionClick");
                            }
                        };
                        /**
                         * 信息流模板广告交互监听器
                         */
                        mAdResponse.setInteractionListener(interactionListener);

                        /**
                         * 信息流模板广告关闭按钮回调接口
                         */
                        ExpressResponse.ExpressDislikeListener dislikeListener = new ExpressResponse.ExpressDislikeListener() {
                            /**
                             * dislike 广告展示
                             */
                            @Override
                            public void onDislikeWindowShow() {
                                LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onDislikeWindowShow");
                            }

                            /**
                             * 用户选择不喜欢原因
                             * @param s 不喜欢原因
                             */
                            @Override
                            public void onDislikeItemClick(String s) {
                                LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onDislikeItemClick");
                            }

                            /**
                             * dislike 窗口关闭回调，移除广告展示
                             */
                            @Override
                            public void onDislikeWindowClose() {
                                LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onDislikeWindowClose");

                                // Taking and removing the entry means only the first close acts;
                                // any later close finds no model.
                                ModelFlowBdAd ad = dislikeListenerMap.get(this);
                                dislikeListenerMap.remove(this);

                                // Null-checks every step from model to the express view's parent
                                // before casting it to ViewGroup. It then clears the parent's
                                // background and removes all of its children, taking away the ad
                                // along with anything else in that container.
                                if(ad != null && ad.getBdAdView() != null
                                        && ad.getBdAdView().getExpressAdView() != null
                                        && ad.getBdAdView().getExpressAdView().getParent() != null){
                                    ((ViewGroup) ad.getBdAdView().getExpressAdView().getParent()).setBackgroundColor(Color.TRANSPARENT);
                                    ((ViewGroup) ad.getBdAdView().getExpressAdView().getParent()).removeAllViews();
                                }
                            }
                        };
                        // Map entries are added before render so that any callback raised during
                        // rendering can find the model.
                        interactionListenerMap.put(interactionListener,ad);
                        dislikeListenerMap.put(dislikeListener,ad);

                        mAdResponse.setAdDislikeListener(dislikeListener);

                        // Rendering is started only after both listeners and their map entries
                        // exist.
                        mAdResponse.render();
                    }
                }
            }

            /**
             * 模板广告拉取失败时回调
             * @param i 错误码
             * @param s 错误信息
             */
            @Override
            public void onNativeFail(int i, String s, ExpressResponse expressResponse) {

                LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onNativeFail");
                // On failure the model is marked finished and empty, so isAdFinish returns true
                // and the next requestAd throws it away.
                ModelFlowBdAd ad = loadListenerMap.get(this);
                if(ad != null){
                    ad.setNoAd(true);
                    ad.setAdFinish(true);
                }
                loadListenerMap.remove(this);
            }

            /**
             * 无广告回调
             * @param i 错误码
             * @param s 错误信息
             */
            @Override
            public void onNoAd(int i, String s, ExpressResponse expressResponse) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onNoAd error="+s);
                // Handled exactly like a failed load, leaving the model finished with no ad.
                ModelFlowBdAd ad = loadListenerMap.get(this);
                if(ad != null){
                    ad.setNoAd(true);
                    ad.setAdFinish(true);
                }
                loadListenerMap.remove(this);
            }

            /**
             * 视频加载成功回调
             */
            @Override
            public void onVideoDownloadSuccess() {
                // Video download outcomes are logged only and leave the model unchanged.
                LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onVideoDownloadSuccess");
            }

            /**
             * 视频加载失败回调
             */
            @Override
            public void onVideoDownloadFailed() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onVideoDownloadFailed");
            }

            @Override
            public void onLpClosed() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onLpClosed");
            }
        };

        // After loadExpressAd returns, the listener is mapped to the new model, which is the link
        // the load callbacks rely on.
        mBaiduNativeManager.loadExpressAd(parameters, adListener);
        loadListenerMap.put(adListener, mAd);
        mAd.setBdAdManager(mBaiduNativeManager);
    }

    /**
     * The model returned may still be waiting for its load; isAdFinish shows whether a result is
     * in.
     */
    public ModelFlowBdAd getAd() {
        return mAd;
    }

    /**
     * Drops the dislike and interaction entries keyed by the listeners the model reports, skipping
     * null ones, and any entry still holding the model; the load map is left as is.
     */
    public void removeFromHashMap(ModelFlowBdAd ad){
        if(ad.getExpressDislikeListener() != null) {
            dislikeListenerMap.remove(ad.getExpressDislikeListener());
        }
        if(ad.getExpressInteractionListener() != null) {
            interactionListenerMap.remove(ad.getExpressInteractionListener());
        }
        dislikeListenerMap.values().remove(ad);
        interactionListenerMap.values().remove(ad);
    }

    /**
     * 判断广告是否已获取结束
     */
    public static boolean isAdFinish() {
        // No model means nothing is pending, so it reports finished; otherwise it returns the
        // finished flag set by the load callbacks.
        ModelFlowBdAd ad = getInstance().getAd();
        if(ad == null){
            return true;
        }else{
            return ad.isAdFinish();
        }
    }

}
