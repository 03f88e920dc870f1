/*
 * Keeps at most one express feed ad in a lazily created singleton and starts a new load only when
 * the current one is used, empty or no longer valid. requestAd stores a fresh ModelFlowBdAd in
 * mAd, starts an asynchronous load, and maps the load listener to that model in hashMap. The
 * anonymous callbacks find their model by looking up `this` in the maps, not by reading mAd. On a
 * successful load, the first response gets interaction and dislike listeners, which are registered
 * in hashMap1 and hashMap2, and then it is rendered. Callers poll isAdFinish, read the model
 * through getAd, and call removeFromHashMap to drop an ad's listener entries.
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

public class FlowBdTPHManager
{
    /**
     * The one current ad. Null means none is held. Until requestAd replaces it, it may be pending,
     * loaded, empty or used.
     */
    private ModelFlowBdAd mAd;
    /**
     * Load listener to the model it fills. The load callbacks read this entry and remove it, so
     * each listener settles its model only once.
     */
    private HashMap<BaiduNativeManager.ExpressAdListener, ModelFlowBdAd> hashMap = new HashMap<>();
    /**
     * Interaction listener to model, so onAdExposed can reach the model's AdListener. The entry is
     * removed on render failure or by removeFromHashMap.
     */
    private HashMap<ExpressResponse.ExpressInteractionListener, ModelFlowBdAd> hashMap1 = new HashMap<>();
    /**
     * Dislike listener to model, so closing the dislike window can empty the ad's container. The
     * entry is removed when the window closes or by removeFromHashMap.
     */
    private HashMap<ExpressResponse.ExpressDislikeListener, ModelFlowBdAd> hashMap2 = new HashMap<>();

    private static FlowBdTPHManager instance;

    /**
     * The second null check inside the class lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static FlowBdTPHManager getInstance() {
        if (instance == null) {
            synchronized (FlowBdTPHManager.class) {
                if (instance == null) {
                    instance = new FlowBdTPHManager();
                }
            }
        }
        return instance;
    }

    /**
     * The checks run in order and can each clear mAd, so a new load starts only when nothing
     * usable is left. Example: a loaded, unused, valid ad returns at the mAd != null check, while
     * an ad with no fill is destroyed and replaced.
     */
    public void requestAd(int price)
    {
        LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd hashMap size="+hashMap.size());
        // A used ad is only dereferenced here, not destroyed, unlike the no-fill and invalid cases
        // below.
        if(mAd!=null&&mAd.isUsed())
        {
            LogUtil.writeLog("GdtUtil",getClass().getName()+" isUsed");
            mAd=null;
        }
        if(mAd!=null&&mAd.isNoAd())
        {
            LogUtil.writeLog("GdtUtil",getClass().getName()+" noAd");
            mAd.destroy();
            mAd=null;
        }
        if(mAd!=null&&!mAd.isValid())
        {
            LogUtil.writeLog("GdtUtil",getClass().getName()+" !isValid");
            mAd.destroy();
            mAd=null;
        }
        // Anything still held is pending or loaded and unused, so no second load is started.
        if(mAd!=null)
        {
            LogUtil.writeLog("GdtUtil",getClass().getName()+" mAd != null return");
            return;
        }
        LogUtil.writeLog("GdtUtil",getClass().getName()+" start requestAd");
        // The model is stored in mAd before the load begins, so repeated calls hit the early
        // return instead of stacking loads.
        mAd=new ModelFlowBdAd();
        mAd.setPrice(price);

        // The manager gets the application context. An activity is bound only later, when the ad
        // is exposed.
        BaiduNativeManager mBaiduNativeManager = new BaiduNativeManager(MyApp.mInstance,"YOUR_BD_PLACE_ID_H");

        final RequestParameters requestParameters = new RequestParameters.Builder().addExtra("use_dialog_frame","true")
                .build();
        // The callbacks resolve their model through hashMap by `this`. A callback that arrives
        // after mAd was replaced therefore updates the model it was created for.
        BaiduNativeManager.ExpressAdListener listener=new BaiduNativeManager.ExpressAdListener() {
            @Override
            public void onNativeLoad(List<ExpressResponse> list) {
                LogUtil.writeLog("GdtUtil",getClass().getName() + "  requestAd flow onNativeLoad");

                // A null lookup means the entry is gone, so the response is ignored and the model
                // is left untouched.
                ModelFlowBdAd modelFlowBdAd = hashMap.get(this);
                hashMap.remove(this);
                if(modelFlowBdAd==null)
                {
                    return;
                }
                // Finished is set before the empty check, so an empty list leaves the model
                // finished and no-ad, and the next requestAd destroys it.
                modelFlowBdAd.setAdFinish(true);
                if (list == null || list.size() == 0) {
                    modelFlowBdAd.setNoAd(true);
                    return;
                }

                // Only the first response is used. Any others in the list are ignored.
                final ExpressResponse bdAdView = list.get(0);

                modelFlowBdAd.setBdAdView(bdAdView);

                ExpressResponse.ExpressInteractionListener expressInteractionListener = new ExpressResponse.ExpressInteractionListener() {
                    @Override
                    public void onAdClick() {
                        LogUtil.writeLog("GdtUtil",getClass().getName() + "  requestAd flow onAdClick");
                    }

                    @Override
                    public void onAdExposed() {
                        LogUtil.writeLog("GdtUtil",getClass().getName() + "  requestAd flow onAdExposed");

                        // Binds the top activity for interaction if there is one, then notifies
                        // the model's AdListener. After a render failure has removed the hashMap1
                        // entry, no AdListener is notified.
                        ActivityFrame activity = BusinessUtil.getTopActivity();
                        if(activity!=null)
                        {
                            bdAdView.bindInteractionActivity(activity);
                        }
                        ModelFlowBdAd modelFlowBdAd = hashMap1.get(this);
                        if(modelFlowBdAd!=null&&modelFlowBdAd.getAdListener()!=null)
                        {
                            modelFlowBdAd.getAdListener().onAdShow();
                        }
                    }

                    @Override
                    public void onAdRenderFail(View view, String s, int i) {
                        LogUtil.writeLog("GdtUtil",getClass().getName() + "  requestAd flow onAdRenderFail");
                        // After a render failure, later exposure callbacks for this ad find no
                        // model.
                        hashMap1.remove(this);
                    }

                    @Override
                    public void onAdRenderSuccess(View view, float width, float height) {
                        LogUtil.writeLog("GdtUtil",getClass().getName() + "  requestAd flow onAdRenderSuccess");
                    }

                    @Override
                    public void onAdUnionClick() {
                        LogUtil.writeLog("GdtUtil",getClass().getName() + "  requestAd flow onAdUnionClick");
                    }
                };
                bdAdView.setInteractionListener(expressInteractionListener);

                ExpressResponse.ExpressDislikeListener expressDislikeListener=new ExpressResponse.ExpressDislikeListener() {
                    @Override
                    public void onDislikeWindowShow() {
                        LogUtil.writeLog("GdtUtil",getClass().getName() + "  requestAd flow onDislikeWindowShow");
                    }

                    @Override
                    public void onDislikeItemClick(String s) {
                        LogUtil.writeLog("GdtUtil",getClass().getName() + "  requestAd flow onDislikeItemClick");
                    }

                    @Override
                    public void onDislikeWindowClose() {
                        LogUtil.writeLog("GdtUtil",getClass().getName() + "  requestAd flow onDislikeWindowClose");

                        ModelFlowBdAd modelFlowBdAd = hashMap2.get(this);
                        hashMap2.remove(this);
                        // Each link in the chain is null-checked. The container holding the ad
                        // view is made transparent and emptied, which takes the ad off screen.
                        if(modelFlowBdAd!=null&&modelFlowBdAd.getBdAdView()!=null&&modelFlowBdAd.getBdAdView().getExpressAdView()!=null&&modelFlowBdAd.getBdAdView().getExpressAdView().getParent()!=null)
                        {
                            ((ViewGroup)modelFlowBdAd.getBdAdView().getExpressAdView().getParent()).setBackgroundColor(Color.TRANSPARENT);
                            ((ViewGroup)modelFlowBdAd.getBdAdView().getExpressAdView().getParent()).removeAllViews();
                        }
                    }
                };
                // Both maps are filled before render(), so any callbacks that rendering triggers
                // can find the model.
                hashMap1.put(expressInteractionListener,modelFlowBdAd);
                hashMap2.put(expressDislikeListener,modelFlowBdAd);
                bdAdView.setAdDislikeListener(expressDislikeListener);

                bdAdView.render();
            }

            @Override
            public void onNativeFail(int i, String s, ExpressResponse expressResponse) {
                LogUtil.writeLog("GdtUtil",getClass().getName() + "  requestAd flow onNativeFail");
                // Failure marks the model both no-ad and finished. isAdFinish then returns true,
                // and the next requestAd destroys this model and loads again.
                ModelFlowBdAd modelFlowBdAd = hashMap.get(this);
                if(modelFlowBdAd!=null)
                {
                    modelFlowBdAd.setNoAd(true);
                    modelFlowBdAd.setAdFinish(true);
                }
                hashMap.remove(this);
            }

            @Override
            public void onNoAd(int i, String s, ExpressResponse expressResponse) {
                // No fill is handled exactly like a load failure.
                LogUtil.writeLog("GdtUtil",getClass().getName() + "  requestAd flow onNoAd error="+s);
                ModelFlowBdAd modelFlowBdAd = hashMap.get(this);
                if(modelFlowBdAd!=null)
                {
                    modelFlowBdAd.setNoAd(true);
                    modelFlowBdAd.setAdFinish(true);
                }
                hashMap.remove(this);
            }

            @Override
            public void onVideoDownloadSuccess() {
                LogUtil.writeLog("GdtUtil",getClass().getName() + "  requestAd flow onVideoDownloadSuccess");
            }

            @Override
            public void onVideoDownloadFailed() {
                LogUtil.writeLog("GdtUtil",getClass().getName() + "  requestAd flow onVideoDownloadFailed");
            }

            @Override
            public void onLpClosed() {
                LogUtil.writeLog("GdtUtil",getClass().getName() + "  requestAd flow onLpClosed");
            }
        };
        mBaiduNativeManager.loadExpressAd(requestParameters, listener);
        // This is the entry the load callbacks read and remove.
        hashMap.put(listener,mAd);

        // The manager is kept on the model, next to the price set above.
        mAd.setBdAdManager(mBaiduNativeManager);
    }

    /**
     * Returns the current model. It may be null, pending, loaded, empty or already used.
     */
    public ModelFlowBdAd getAd()
    {
        return mAd;
    }

    /**
     * Uses the listeners the model reports and skips any that are null, then drops any entry still
     * mapped to the model. Afterwards, exposure and dislike-close callbacks for that ad no longer
     * reach it.
     */
    public void removeFromHashMap(ModelFlowBdAd ad)
    {
        if(ad.getExpressDislikeListener()!=null)
        {
            hashMap2.remove(ad.getExpressDislikeListener());
        }
        if(ad.getExpressInteractionListener()!=null)
        {
            hashMap1.remove(ad.getExpressInteractionListener());
        }
        hashMap2.values().remove(ad);
        hashMap1.values().remove(ad);
    }

    /**
     * Returns true when no ad is held. Otherwise it returns the model's finished flag, which the
     * load, failure and no-fill callbacks set.
     */
    public static boolean isAdFinish()
    {
        ModelFlowBdAd flowBdAd=getInstance().getAd();
        if(flowBdAd==null)
        {
            return true;
        }
        else
        {
            return flowBdAd.isAdFinish();
        }
    }
}
