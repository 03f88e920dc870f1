/*
 * Caches one Baidu native express ad in a shared singleton, loading it in advance so a caller can
 * take it later with getAd. Each requestAd call checks the cached ModelFlowBdAd and either keeps
 * it or drops it and starts a fresh load. The SDK's anonymous listeners have no direct link to
 * their ad, so three identity-keyed maps link each listener to the ad it serves. The finish and
 * no-ad flags set by the load callbacks drive both isAdFinish and the next requestAd decision.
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

public class FlowReaderBdTPLManager {

    /**
     * Holds the one shared manager, built on demand by getInstance.
     */
    private static FlowReaderBdTPLManager instance = null;
    private ModelFlowBdAd mAd;
    /**
     * Maps each in-flight load listener to its ad. Keys compare by identity because anonymous
     * listener classes do not override equals or hashCode. The entry is cleared on any load
     * outcome.
     */
    private HashMap<BaiduNativeManager.ExpressAdListener, ModelFlowBdAd> hashMap = new HashMap<>();
    /**
     * Maps each interaction listener to its ad, so an exposure can be passed on to that ad's
     * listener.
     */
    private HashMap<ExpressResponse.ExpressInteractionListener, ModelFlowBdAd> hashMap1 = new HashMap<>();
    /**
     * Maps each dislike listener to its ad, so closing the dislike window can empty the container
     * that shows the ad.
     */
    private HashMap<ExpressResponse.ExpressDislikeListener, ModelFlowBdAd> hashMap2 = new HashMap<>();

    public FlowReaderBdTPLManager() {
    }

    /**
     * The double null check creates the instance under the class lock only when it is still
     * missing, so racing first calls share one object.
     */
    public static FlowReaderBdTPLManager getInstance() {
        if (instance == null) {
            synchronized (FlowReaderBdTPLManager.class) {
                if (instance == null) {
                    instance = new FlowReaderBdTPLManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps any usable cached ad, so a new load starts only once the slot is empty. The price is
     * applied only to a fresh ad: while an ad priced 50 is kept, requestAd(80) changes nothing and
     * the price stays 50.
     */
    public void requestAd(int price) {
        String tag = "GdtUtil";
        LogUtil.writeLog(tag, getClass().getName() + " requestAd hashMap size=" + hashMap.size());

        // A used ad is released from the cache without destroy, since the view that shows it may
        // still be in use.
        if (mAd != null && mAd.isUsed()) {
            LogUtil.writeLog(tag, getClass().getName() + " isUsed");
            //这个广告已经使用过了，丢弃
            mAd = null;
        }
        // An ad whose load returned nothing is destroyed, so the slot frees and a new load can
        // start in this same call.
        if (mAd != null && mAd.isNoAd()) {
            LogUtil.writeLog(tag, getClass().getName() + " noAd");
            mAd.destroy();
            mAd = null;
        }
        if (mAd != null && !mAd.isValid()) {
            //无效，销毁
            LogUtil.writeLog(tag, getClass().getName() + " !isValid");
            mAd.destroy();
            mAd = null;
        }
        // Any ad still here is unused and valid, whether it has finished loading or not, so a
        // pending load is left to complete.
        if (mAd != null) {
            LogUtil.writeLog(tag, getClass().getName() + " mAd != null return");
            //还有广告，暂时就不取了
            return;
        }
        LogUtil.writeLog(tag, getClass().getName() + " start requestAd");
        mAd = new ModelFlowBdAd();
        mAd.setPrice(price);

        BaiduNativeManager mBaiduNativeManager = new BaiduNativeManager(MyApp.mInstance, "YOUR_BAIDU_AD_PLACE_ID_L");
        RequestParameters requestParameters = new RequestParameters.Builder().addExtra("use_dialog_frame", "true").build();
        // Because this is an anonymous class, getClass().getName() logs a name such as
        // FlowReaderBdTPLManager$1 rather than the manager's.
        BaiduNativeManager.ExpressAdListener expressAdListener =new BaiduNativeManager.ExpressAdListener() {
            @Override
            public void onNativeLoad(List<ExpressResponse> list) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onNativeLoad");
                // Get then remove, so this load listener's ad is resolved once and not kept in the
                // map.
                ModelFlowBdAd item = hashMap.get(this);
                hashMap.remove(this);
                if (item != null) {
                    // Finished is set on both branches, so isAdFinish becomes true even when the
                    // list is empty.
                    item.setAdFinish(true);
                    if (list == null || list.size() == 0) {
                        item.setNoAd(true);
                    } else {
                        // Only index 0 is kept; any further responses are dropped.
                        ExpressResponse response = list.get(0);
                        item.setBdAdView(response);

                        //设置广告状态监听
                        ExpressResponse.ExpressInteractionListener interactionListener = new ExpressResponse.ExpressInteractionListener() {
                            @Override
                            public void onAdClick() {
                                LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onAdClick");
                            }

                            @Override
                            public void onAdExposed() {
                                LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onAdExposed");
                                // The response is bound to the current top activity at exposure
                                // time; with no top activity the bind is skipped.
                                ActivityFrame activity = BusinessUtil.getTopActivity();
                                if (activity != null) {
                                    response.bindInteractionActivity(activity);
                                }
                                // The ad's listener hears onAdShow only if this interaction
                                // listener is still mapped, which a render failure prevents.
                                ModelFlowBdAd item = hashMap1.get(this);
                                if (item != null && item.getAdListener() != null) {
                                    item.getAdListener().onAdShow();
                                }
                            }

                            @Override
                            public void onAdRenderFail(View view, String s, int i) {
                                LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onAdRenderFail");
                                hashMap1.remove(this);
                            }

                            @Override
                            public void onAdRenderSuccess(View view, float v, float v1) {
                                LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onAdRenderSuccess");
                            }

                            @Override
                            public void onAdUnionClick() {
                                LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onAdUnionClick");
                            }
                        };
                        response.setInteractionListener(interactionListener);
                        ExpressResponse.ExpressDislikeListener dislikeListener = new ExpressResponse.ExpressDislikeListener() {
                            @Override
                            public void onDislikeWindowShow() {
                                LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onDislikeWindowShow");
                            }

                            @Override
                            public void onDislikeItemClick(String s) {
                                LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onDislikeItemClick");
                            }

                            @Override
                            public void onDislikeWindowClose() {
                                LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onDislikeWindowClose");
                                ModelFlowBdAd item = hashMap2.get(this);
                                hashMap2.remove(this);
                                // The whole chain is null-checked because the response, its view
                                // or the view's parent may be gone when the window closes.
                                if (item != null && item.getBdAdView() != null && item.getBdAdView().getExpressAdView() != null && item.getBdAdView().getExpressAdView().getParent() != null) {
                                    ((ViewGroup) item.getBdAdView().getExpressAdView().getParent()).setBackgroundColor(Color.TRANSPARENT);
                                    ((ViewGroup) item.getBdAdView().getExpressAdView().getParent()).removeAllViews();
                                }
                            }
                        };
                        // Registered before render() so callbacks fired during or after rendering
                        // can look the ad up.
                        hashMap1.put(interactionListener, item);
                        hashMap2.put(dislikeListener, item);
                        response.setAdDislikeListener(dislikeListener);
                        response.render();
                    }
                }
            }

            @Override
            public void onNativeFail(int i, String s, ExpressResponse expressResponse) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onNativeFail");
                // A failure marks the ad no-ad and finished, so isAdFinish reports true and the
                // next requestAd replaces it.
                ModelFlowBdAd item = hashMap.get(this);
                if (item != null) {
                    item.setNoAd(true);
                    item.setAdFinish(true);
                }
                hashMap.remove(this);
            }

            @Override
            public void onNoAd(int i, String s, ExpressResponse expressResponse) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onNoAd error=" + s);
                ModelFlowBdAd item = hashMap.get(this);
                if (item != null) {
                    item.setNoAd(true);
                    item.setAdFinish(true);
                }
                hashMap.remove(this);
            }

            @Override
            public void onVideoDownloadSuccess() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onVideoDownloadSuccess");
            }

            @Override
            public void onVideoDownloadFailed() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onVideoDownloadFailed");
            }

            @Override
            public void onLpClosed() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onLpClosed");
            }
        };
        mBaiduNativeManager.loadExpressAd(requestParameters, expressAdListener);
        // The mapping exists only after this put, so callbacks find the ad once it has run. The
        // manager is stored on the ad so destroy can reach it.
        hashMap.put(expressAdListener, mAd);
        mAd.setBdAdManager(mBaiduNativeManager);
    }

    public ModelFlowBdAd getAd() {
        return mAd;
    }

    /**
     * The parameter shadows the field and must not be null. Listeners stored on the ad are
     * removed, and so are the entries put in onNativeLoad that map to this ad.
     */
    public void removeFromHashMap(ModelFlowBdAd mAd) {
        hashMap1.values().remove(mAd);
        hashMap2.values().remove(mAd);
        if (mAd.getExpressDislikeListener() != null) {
            hashMap2.remove(mAd.getExpressDislikeListener());
        }
        if (mAd.getExpressInteractionListener() != null) {
            hashMap1.remove(mAd.getExpressInteractionListener());
        }
    }

    /**
     * Returns true when nothing is cached, so an empty slot reads the same as a finished load.
     */
    public static boolean isAdFinish() {
        ModelFlowBdAd mAd = getInstance().getAd();
        if (mAd == null) {
            return true;
        }
        return mAd.isAdFinish();
    }
}
