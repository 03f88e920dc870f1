/*
 * Holds one express feed ad in a singleton and loads a replacement only after the held ad is used,
 * has no fill, or stops being valid. Each requestAd call creates a ModelFlowBdAd, keeps it in mAd,
 * and ties the load listener to it through hashMap. The callbacks look themselves up in the maps
 * by `this` to find the model they serve. A loaded response gets an interaction listener
 * (hashMap1) and a dislike listener (hashMap2) before it is rendered. isAdFinish reports whether
 * the current request has settled, and removeFromHashMap detaches an ad from those two maps.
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

public class FlowBdTPLManager
{
    /**
     * The single held ad, or null. requestAd keeps it while it is pending, or loaded, unused and
     * valid.
     */
    private ModelFlowBdAd mAd;
    /**
     * Pairs each load listener with its model. The entry is read and removed by whichever load
     * callback fires first.
     */
    private HashMap<BaiduNativeManager.ExpressAdListener, ModelFlowBdAd> hashMap = new HashMap<>();
    /**
     * Pairs the interaction listener with its model, so exposure can reach the model's AdListener.
     * Render failure and removeFromHashMap both drop the entry.
     */
    private HashMap<ExpressResponse.ExpressInteractionListener, ModelFlowBdAd> hashMap1 = new HashMap<>();
    /**
     * Pairs the dislike listener with its model, so closing the dislike window can clear the ad's
     * container. Dropped on window close or by removeFromHashMap.
     */
    private HashMap<ExpressResponse.ExpressDislikeListener, ModelFlowBdAd> hashMap2 = new HashMap<>();

    private static FlowBdTPLManager instance;

    /**
     * Built on first use. The re-check inside the lock keeps concurrent first calls from creating
     * two instances.
     */
    public static FlowBdTPLManager getInstance() {
        if (instance == null) {
            synchronized (FlowBdTPLManager.class) {
                if (instance == null) {
                    instance = new FlowBdTPLManager();
                }
            }
        }
        return instance;
    }

    /**
     * Clears a stale ad step by step, then either returns early or starts one new load carrying
     * the given price. Example: a held ad that reports !isValid is destroyed, mAd becomes null,
     * and a fresh model is requested.
     */
    public void requestAd(int price)
    {
        LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd hashMap size="+hashMap.size());
        // A used ad is dropped without destroy(), while the no-fill and invalid cases below
        // destroy it first.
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
        // A remaining ad is pending or ready, so the call does nothing more.
        if(mAd!=null)
        {
            LogUtil.writeLog("GdtUtil",getClass().getName()+" mAd != null return");
            return;
        }
        LogUtil.writeLog("GdtUtil",getClass().getName()+" start requestAd");
        // Stored in mAd before loading, so further calls return early while this load is in
        // flight.
        mAd=new ModelFlowBdAd();
        mAd.setPrice(price);

        // Built with the application context. The interacting activity is attached only on
        // exposure.
        BaiduNativeManager mBaiduNativeManager = new BaiduNativeManager(MyApp.mInstance,"YOUR_BD_PLACE_ID_L");

        final RequestParameters requestParameters = new RequestParameters.Builder().addExtra("use_dialog_frame","true")
                .build();
        // The callbacks reach their model through the maps rather than mAd, so they act on their
        // own request even after mAd has moved on.
        BaiduNativeManager.ExpressAdListener listener=new BaiduNativeManager.ExpressAdListener() {
            @Override
            public void onNativeLoad(List<ExpressResponse> list) {
                LogUtil.writeLog("GdtUtil",getClass().getName() + "  requestAd flow onNativeLoad");

                // Removing the entry here makes the load callbacks settle the model only once. A
                // missing entry means nothing is updated.
                ModelFlowBdAd modelFlowBdAd = hashMap.get(this);
                hashMap.remove(this);
                if(modelFlowBdAd==null)
                {
                    return;
                }
                // Marked finished first, so an empty result still ends finished and no-ad, and the
                // next requestAd replaces it.
                modelFlowBdAd.setAdFinish(true);
                if (list == null || list.size() == 0) {
                    modelFlowBdAd.setNoAd(true);
                    return;
                }

                // Only the first response is kept.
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

                        // The top activity is bound when there is one. The model's AdListener is
                        // told of the exposure only while hashMap1 still holds the model.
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
                        // After this removal, exposure no longer notifies the model's AdListener.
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
                        // Every step of the chain is null-checked. The ad view's parent is then
                        // given a transparent background and emptied of all children.
                        if(modelFlowBdAd!=null&&modelFlowBdAd.getBdAdView()!=null&&modelFlowBdAd.getBdAdView().getExpressAdView()!=null&&modelFlowBdAd.getBdAdView().getExpressAdView().getParent()!=null)
                        {
                            ((ViewGroup)modelFlowBdAd.getBdAdView().getExpressAdView().getParent()).setBackgroundColor(Color.TRANSPARENT);
                            ((ViewGroup)modelFlowBdAd.getBdAdView().getExpressAdView().getParent()).removeAllViews();
                        }
                    }
                };
                // Registered before render(), so callbacks raised while rendering can find the
                // model.
                hashMap1.put(expressInteractionListener,modelFlowBdAd);
                hashMap2.put(expressDislikeListener,modelFlowBdAd);
                bdAdView.setAdDislikeListener(expressDislikeListener);

                bdAdView.render();
            }

            @Override
            public void onNativeFail(int i, String s, ExpressResponse expressResponse) {
                LogUtil.writeLog("GdtUtil",getClass().getName() + "  requestAd flow onNativeFail");
                // Failure sets no-ad and finished together. isAdFinish becomes true, and the next
                // requestAd destroys and replaces this model.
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
                // No fill is handled the same way as a load failure.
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
        // This entry is what the load callbacks look up by `this`.
        hashMap.put(listener,mAd);

        // The manager is stored on the model along with its price.
        mAd.setBdAdManager(mBaiduNativeManager);
    }

    /**
     * The held model as is. It may be null or in any state, so callers check it themselves.
     */
    public ModelFlowBdAd getAd()
    {
        return mAd;
    }

    /**
     * Each listener the model reports is removed if it is not null, then any entry still mapped to
     * the model. After that, its exposure and dislike-close callbacks no longer find the model.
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
     * Returns true when nothing is held. Otherwise it returns the finished flag that the load,
     * failure and no-fill callbacks set.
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
