/*
 * Keeps a single Baidu express feed ad ready for a pop-up slot, and requests a new one only when
 * the current ad is used, empty or invalid. requestAd creates the ad model, starts an SDK load and
 * records in three maps which model each SDK listener serves. Each callback finds its model by
 * looking itself up in these maps instead of reading mAd, which a later request may have replaced.
 * The load callback fills the model, registers interaction and dislike listeners, then renders.
 * Exposure fires onAdShow, and closing the dislike window empties the host container; callers poll
 * isAdFinish and read getAd.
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

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class FlowPopBdTPLManager {
    private static FlowPopBdTPLManager instance;

    /**
     * The one current ad model, which may still be loading, loaded and waiting, or finished with
     * no fill; requestAd replaces it and getAd hands it out.
     */
    private ModelFlowBdAd mAd;
    /**
     * Maps a pending load listener to the model it will fill; onNativeLoad, onNativeFail and
     * onNoAd each remove the entry, so it only holds requests still in flight.
     */
    private HashMap<BaiduNativeManager.ExpressAdListener, ModelFlowBdAd> loadListenerMap = new HashMap<>();
    /**
     * Maps each interaction listener to its model so an exposure can reach that model's listener;
     * the entry is dropped on render failure or through removeFromHashMap.
     */
    private HashMap<ExpressResponse.ExpressInteractionListener, ModelFlowBdAd> interactionListenerMap = new HashMap<>();
    /**
     * Maps each dislike listener to its model; the entry is used up when the dislike window
     * closes.
     */
    private HashMap<ExpressResponse.ExpressDislikeListener,ModelFlowBdAd> dislikeListenerMap = new HashMap<>();

    /**
     * Creates the shared instance lazily, checking again inside the class lock so that concurrent
     * first calls build only one manager.
     */
    public static FlowPopBdTPLManager getInstance(){
        if(instance == null){
            synchronized (FlowPopBdTPLManager.class){
                if(instance == null){
                    instance = new FlowPopBdTPLManager();
                }
            }
        }

        return instance;
    }

    /**
     * Starts a load only when no usable ad is held. Example: requestAd(100) with mAd null creates
     * a model priced 100. A second call before the SDK answers finds that model not used and not
     * empty, and if isValid still holds it returns early, so its price is ignored.
     */
    public void requestAd(int price){
        LogUtil.writeLog("GdtUtil", getClass().getName()+" requestAd hashMap size="+loadListenerMap.size());

        // A used ad is only unlinked here without destroy, unlike the empty and invalid cases
        // below, which destroy the model first.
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
        // Reaching this point with mAd set means a load is pending or a ready ad is waiting, so no
        // second request is issued.
        if(mAd != null) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " mAd != null return");
            return;
        }

        LogUtil.writeLog("GdtUtil", getClass().getName()+" start requestAd");

        mAd = new ModelFlowBdAd();
        mAd.setPrice(price);
        // Each request gets its own SDK manager for this placement ID, which is stored on the
        // model once the load has started.
        BaiduNativeManager mBaiduNativeManager = new BaiduNativeManager(MyApp.mInstance, "YOUR_BAIDU_PLACE_ID_L");
        // Sends the extra use_dialog_frame=true along with the load request.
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
                // Finds the model through this listener instead of mAd, because mAd may already
                // point to a newer request; removing the entry makes the lookup one-shot.
                ModelFlowBdAd ad = loadListenerMap.get(this);
                loadListenerMap.remove(this);
                if(ad != null){
                    ad.setAdFinish(true);
                    // A null or empty list counts as no fill, and the next requestAd then destroys
                    // this model and starts over.
                    if(list == null || list.size() == 0){
                        ad.setNoAd(true);
                    }else{
                        // Only the first response is kept; any further responses in the list are
                        // ignored.
                        ExpressResponse mAdResponse = list.get(0);

                        ad.setBdAdView(mAdResponse);

                        // This listener captures mAdResponse, so an exposure binds the same
                        // response that was rendered.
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
                                // Every exposure binds the response to whatever activity is on top
                                // at that moment; with no top activity the binding is skipped.
                                ActivityFrame topActivity = BusinessUtil.getTopActivity();
                                if(topActivity != null){
                                    mAdResponse.bindInteractionActivity(topActivity);
                                }
                                // After a render failure this entry is gone, so the exposure no
                                // longer reaches onAdShow.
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
                                // Removing the entry stops any later exposure from notifying the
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

                                // The entry is taken only once, so a second close finds no model
                                // and leaves the views alone.
                                ModelFlowBdAd ad = dislikeListenerMap.get(this);
                                dislikeListenerMap.remove(this);

                                // Each link from the model to the express view's parent is
                                // null-checked before the parent is cast to ViewGroup. It then
                                // loses its background and all of its children, which removes the
                                // ad and anything else placed in that container.
                                if(ad != null && ad.getBdAdView() != null
                                        && ad.getBdAdView().getExpressAdView() != null
                                        && ad.getBdAdView().getExpressAdView().getParent() != null){
                                    ((ViewGroup) ad.getBdAdView().getExpressAdView().getParent()).setBackgroundColor(Color.TRANSPARENT);
                                    ((ViewGroup) ad.getBdAdView().getExpressAdView().getParent()).removeAllViews();
                                }
                            }
                        };
                        // Both listeners are registered before render so that callbacks raised by
                        // rendering can already find the model.
                        interactionListenerMap.put(interactionListener,ad);
                        dislikeListenerMap.put(dislikeListener,ad);

                        mAdResponse.setAdDislikeListener(dislikeListener);

                        // Rendering starts last, after the listeners and map entries are in place.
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
                // A failed load marks the model finished and empty, which makes isAdFinish return
                // true and lets the next requestAd discard it.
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
                // Treated like a failed load: the model becomes finished with no ad.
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
                // Video download results are only logged and do not change the model's state.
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

        // Once loadExpressAd returns, this listener is mapped to the new model, which is how the
        // load callbacks find it.
        mBaiduNativeManager.loadExpressAd(parameters, adListener);
        loadListenerMap.put(adListener, mAd);
        mAd.setBdAdManager(mBaiduNativeManager);
    }

    /**
     * The returned model may still be loading; isAdFinish tells whether a result has arrived.
     */
    public ModelFlowBdAd getAd() {
        return mAd;
    }

    /**
     * Removes the model's dislike and interaction entries using the listeners the model itself
     * reports, and any entry whose value is this model; the load map is not touched.
     */
    public void removeFromHashMap(ModelFlowBdAd ad){
        if(ad.getExpressDislikeListener() != null) {
            dislikeListenerMap.remove(ad.getExpressDislikeListener());
        }
        if(ad.getExpressInteractionListener() != null) {
            interactionListenerMap.remove(ad.getExpressInteractionListener());
        }
        dislikeListenerMap.values().removeAll(Collections.singleton(ad));
        interactionListenerMap.values().removeAll(Collections.singleton(ad));
    }

    /**
     * 判断广告是否已获取结束
     */
    public static boolean isAdFinish() {
        // With no model there is nothing to wait for, so it reports finished; otherwise it returns
        // the flag that the load callbacks set.
        ModelFlowBdAd ad = getInstance().getAd();
        if(ad == null){
            return true;
        }else{
            return ad.isAdFinish();
        }
    }

}
