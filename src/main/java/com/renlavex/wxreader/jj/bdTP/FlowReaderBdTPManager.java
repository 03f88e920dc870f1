/*
 * Keeps at most one Baidu express (template) native ad for the reader flow and reuses it until it
 * is used, empty or invalid. requestAd either keeps the held ModelFlowBdAd or creates a new one,
 * starts the SDK load and records the load listener in loadListenerAds so the anonymous callbacks
 * can find the model they fill. On a filled load the first response gets an interaction listener
 * and a dislike listener, both mapped to the same model, and is then rendered; an empty or failed
 * load marks the model no-ad. Every load outcome sets the model's finish flag, which isAdFinish
 * reports.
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

public class FlowReaderBdTPManager {
    private static FlowReaderBdTPManager instance;
    /**
     * The one ad held between requests; null means the next requestAd starts a new load.
     */
    private ModelFlowBdAd mAd;
    /**
     * Routes each load callback back to the model it was started for; the entry is removed on
     * success, failure or no-ad alike.
     */
    private HashMap<BaiduNativeManager.ExpressAdListener,ModelFlowBdAd> loadListenerAds=new HashMap<>();
    /**
     * Looked up on exposure to notify the model's listener; the entry is dropped on render failure
     * or through removeFromHashMap.
     */
    private HashMap<ExpressResponse.ExpressInteractionListener,ModelFlowBdAd> interactionListenerAds=new HashMap<>();
    /**
     * Looked up and removed when the dislike window closes, so the model's ad view can be taken
     * out of its container.
     */
    private HashMap<ExpressResponse.ExpressDislikeListener,ModelFlowBdAd> dislikeListenerAds=new HashMap<>();
    /**
     * Creates the single instance once, taking the class lock only while it is still null.
     */
    public static FlowReaderBdTPManager getInstance(){
        if (instance == null) {
            synchronized (FlowReaderBdTPManager.class) {
                if (instance == null) {
                    instance = new FlowReaderBdTPManager();
                }
            }
        }
        return instance;
    }

    /**
     * The checks run in order and each may clear mAd for the next: a used ad is dropped without
     * destroy, a no-ad or invalid one is destroyed and dropped. Whatever survives is still loading
     * or ready, so the call returns; e.g. calling twice before the first load settles issues only
     * one SDK request.
     */
    public void requestAd(int price){
        LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd hashMap size="+loadListenerAds.size());
        if (mAd!=null&&mAd.isUsed()){
            LogUtil.writeLog("GdtUtil",getClass().getName()+" isUsed");
            this.mAd=null;
        }
        if (mAd!=null&&mAd.isNoAd()){
            LogUtil.writeLog("GdtUtil",getClass().getName()+" noAd");
            this.mAd.destroy();
            this.mAd=null;
        }
        if (mAd!=null&&!mAd.isValid()){
            LogUtil.writeLog("GdtUtil",getClass().getName()+" !isValid");
            this.mAd.destroy();
            this.mAd=null;
        }
        if (mAd!=null){
            LogUtil.writeLog("GdtUtil",getClass().getName()+" mAd != null return");
            return;
        }
        LogUtil.writeLog("GdtUtil",getClass().getName()+" start requestAd");
        // The model exists before the load starts so the callbacks have something to mark; the
        // price is only stored on it here.
        this.mAd=new ModelFlowBdAd();
        mAd.setPrice(price);
        BaiduNativeManager baiduNativeManager=new BaiduNativeManager(MyApp.mInstance,"YOUR_BAIDU_FLOW_PLACE_ID");
        final RequestParameters requestParameters = new RequestParameters.Builder()
                .addExtra("use_dialog_frame", "true")
                .build();
        final BaiduNativeManager.ExpressAdListener expressAdListener=new BaiduNativeManager.ExpressAdListener() {
            @Override
            public void onNativeLoad(List<ExpressResponse> list) {
                LogUtil.writeLog("GdtUtil",getClass().getName()+"  requestAd flow onNativeLoad");
                // Inside the anonymous listener this is the listener itself, the key put into
                // loadListenerAds after loadExpressAd; removing it here means each load settles
                // its model once.
                final ModelFlowBdAd modelFlowBdAd=loadListenerAds.get(this);
                loadListenerAds.remove(this);
                if (modelFlowBdAd!=null){
                    // Finish is set before the list is examined, so both a filled and an empty
                    // result count as settled.
                    modelFlowBdAd.setAdFinish(true);
                    if (list!=null&&list.size()!=0){
                        // Only the first response is used; any further ones in the list are
                        // ignored.
                        ExpressResponse expressResponse=list.get(0);
                        modelFlowBdAd.setBdAdView(expressResponse);
                        ExpressResponse.ExpressInteractionListener expressInteractionListener=new ExpressResponse.ExpressInteractionListener() {
                            @Override
                            public void onAdClick() {
                                LogUtil.writeLog("GdtUtil",getClass().getName()+"  requestAd flow onAdClick");
                            }

                            @Override
                            public void onAdExposed() {
                                LogUtil.writeLog("GdtUtil",getClass().getName()+"  requestAd flow onAdExposed");
                                // The response is bound to the current top ActivityFrame at
                                // exposure; with none the bind is skipped and the show
                                // notification still goes out.
                                ActivityFrame activityFrame=BusinessUtil.getTopActivity();
                                if (activityFrame!=null){
                                    expressResponse.bindInteractionActivity(activityFrame);
                                }
                                ModelFlowBdAd modelFlowBdAd1=interactionListenerAds.get(this);
                                if (modelFlowBdAd1!=null){
                                    if (modelFlowBdAd1.getAdListener()!=null){
                                        modelFlowBdAd1.getAdListener().onAdShow();
                                    }
                                }
                            }

                            @Override
                            public void onAdRenderFail(View view, String s, int i) {
                                LogUtil.writeLog("GdtUtil",getClass().getName()+"  requestAd flow onAdRenderFail");
                                // Dropping the mapping means a later exposure on this listener
                                // finds no model and notifies nobody.
                                interactionListenerAds.remove(this);
                            }

                            @Override
                            public void onAdRenderSuccess(View view, float v, float v1) {
                                LogUtil.writeLog("GdtUtil",getClass().getName()+"  requestAd flow onAdRenderSuccess");
                            }

                            @Override
                            public void onAdUnionClick() {
                                LogUtil.writeLog("GdtUtil",getClass().getName()+"  requestAd flow onAdUnionClick");
                            }
                        };
                        expressResponse.setInteractionListener(expressInteractionListener);

                        // 模版广告需在调用render视图渲染()之前设置Dislike监听器
                        ExpressResponse.ExpressDislikeListener adDislikeListener= new ExpressResponse.ExpressDislikeListener() {
                            @Override
                            public void onDislikeWindowShow() {
                                LogUtil.writeLog("GdtUtil",getClass().getName()+"  requestAd flow onDislikeWindowShow");
                            }

                            @Override
                            public void onDislikeItemClick(String s) {
                                LogUtil.writeLog("GdtUtil",getClass().getName()+"  requestAd flow onDislikeItemClick");
                            }

                            @Override
                            public void onDislikeWindowClose() {
                                LogUtil.writeLog("GdtUtil",getClass().getName()+"  requestAd flow onDislikeWindowClose");
                                // The entry is removed before clearing, so a second close on the
                                // same listener does nothing.
                                ModelFlowBdAd modelFlowBdAd1=dislikeListenerAds.get(this);
                                dislikeListenerAds.remove(this);
                                if (modelFlowBdAd1!=null){
                                    if (modelFlowBdAd1.getBdAdView()!=null){
                                        if (modelFlowBdAd1.getBdAdView().getExpressAdView()!=null){
                                            // Clearing the parent's background and removing all
                                            // its children takes the ad out of the container that
                                            // shows it; the parent is cast to ViewGroup.
                                            if (modelFlowBdAd1.getBdAdView().getExpressAdView().getParent()!=null){
                                                ((ViewGroup)modelFlowBdAd1.getBdAdView().getExpressAdView().getParent()).setBackgroundColor(Color.TRANSPARENT);
                                                ((ViewGroup)modelFlowBdAd1.getBdAdView().getExpressAdView().getParent()).removeAllViews();
                                            }
                                        }
                                    }
                                }
                            }
                        };
                        // Both mappings are stored before the dislike listener is attached and
                        // render is called, so callbacks raised during rendering already find the
                        // model.
                        interactionListenerAds.put(expressInteractionListener,modelFlowBdAd);
                        dislikeListenerAds.put(adDislikeListener,modelFlowBdAd);
                        expressResponse.setAdDislikeListener(adDislikeListener);

                        expressResponse.render();
                    } else {
                        // A null or empty list marks the model no-ad, so the next requestAd
                        // destroys it and loads again.
                        modelFlowBdAd.setNoAd(true);
                    }
                }
            }
            @Override
            public void onNativeFail(int i, String s, ExpressResponse expressResponse) {
                LogUtil.writeLog("GdtUtil",getClass().getName()+"  requestAd flow onNativeFail");
                // Failure is handled like no-ad: the model is marked empty and finished, then its
                // load mapping is removed.
                ModelFlowBdAd modelFlowBdAd=loadListenerAds.get(this);
                if (modelFlowBdAd!=null){
                    modelFlowBdAd.setNoAd(true);
                    modelFlowBdAd.setAdFinish(true);
                }
                loadListenerAds.remove(this);
            }

            @Override
            public void onNoAd(int i, String s, ExpressResponse expressResponse) {
                // Same handling as onNativeFail; the SDK's error text only reaches the log.
                LogUtil.writeLog("GdtUtil",getClass().getName()+"  requestAd flow onNoAd error="+s);
                ModelFlowBdAd modelFlowBdAd=loadListenerAds.get(this);
                if (modelFlowBdAd!=null){
                    modelFlowBdAd.setNoAd(true);
                    modelFlowBdAd.setAdFinish(true);
                }
                loadListenerAds.remove(this);
            }

            @Override
            public void onVideoDownloadSuccess() {
                LogUtil.writeLog("GdtUtil",getClass().getName()+"  requestAd flow onVideoDownloadSuccess");
            }

            @Override
            public void onVideoDownloadFailed() {
                LogUtil.writeLog("GdtUtil",getClass().getName()+"  requestAd flow onVideoDownloadFailed");
            }

            @Override
            public void onLpClosed() {
                LogUtil.writeLog("GdtUtil",getClass().getName()+"  requestAd flow onLpClosed");
            }
        };


        // The listener is mapped after loadExpressAd returns, and the SDK manager is kept on the
        // model together with the ad.
        baiduNativeManager.loadExpressAd(requestParameters, expressAdListener);
        loadListenerAds.put(expressAdListener,this.mAd);
        this.mAd.setBdAdManager(baiduNativeManager);
    }

    /**
     * May return null, or a model whose load has not finished yet.
     */
    public ModelFlowBdAd getAd(){
        return mAd;
    }

    /**
     * Removes the dislike and interaction listeners stored on the model, each only when set, and
     * any entry still mapped to the model, so neither map points at it any more.
     */
    public void removeFromHashMap(ModelFlowBdAd modelFlowBdAd){
        if (modelFlowBdAd.getExpressDislikeListener()!=null){
            dislikeListenerAds.remove(modelFlowBdAd.getExpressDislikeListener());
        }
        if (modelFlowBdAd.getExpressInteractionListener()!=null){
            interactionListenerAds.remove(modelFlowBdAd.getExpressInteractionListener());
        }
        dislikeListenerAds.values().remove(modelFlowBdAd);
        interactionListenerAds.values().remove(modelFlowBdAd);
    }

    /**
     * With no ad held there is nothing to wait for, so the result is true; otherwise it follows
     * the held model's finish flag.
     */
    public static boolean isAdFinish(){
        ModelFlowBdAd modelFlowBdAd=getInstance().getAd();
        if (modelFlowBdAd==null){
            return true;
        } else {
            return modelFlowBdAd.isAdFinish();
        }
    }
}
