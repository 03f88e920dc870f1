/*
 * Keeps at most one Baidu native express ad for the reader in a shared singleton, so it can be
 * loaded ahead and picked up later through getAd. requestAd looks at the cached ModelFlowBdAd and
 * either keeps it or drops it and starts a new load. The SDK's anonymous callbacks find their ad
 * through identity-keyed maps: one map per listener type, each filled when that listener is
 * created. isAdFinish and the load callbacks share the cached ad's finish and no-ad flags, which
 * tell callers whether a load is still pending.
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

public class FlowReaderBdTPHManager {

    /**
     * Created lazily by getInstance; every static helper here goes through it.
     */
    private static FlowReaderBdTPHManager instance = null;
    private ModelFlowBdAd mAd;
    /**
     * Links each pending load listener to the ad it fills. Anonymous listener classes keep
     * Object's equals and hashCode, so keys match by identity. The entry is removed when the load
     * succeeds, fails or returns no ad.
     */
    private HashMap<BaiduNativeManager.ExpressAdListener, ModelFlowBdAd> hashMap = new HashMap<>();
    /**
     * Links each rendered response's interaction listener to its ad, so exposure callbacks can
     * reach the ad's own listener.
     */
    private HashMap<ExpressResponse.ExpressInteractionListener, ModelFlowBdAd> hashMap1 = new HashMap<>();
    /**
     * Links each dislike listener to its ad, so closing the dislike window can clear the view that
     * holds the ad.
     */
    private HashMap<ExpressResponse.ExpressDislikeListener, ModelFlowBdAd> hashMap2 = new HashMap<>();

    public FlowReaderBdTPHManager() {
    }

    /**
     * On first use, creates and stores the shared instance. The second null check runs inside the
     * class lock, so two threads that both pass the first check still build only one instance.
     */
    public static FlowReaderBdTPHManager getInstance() {
        if (instance == null) {
            synchronized (FlowReaderBdTPHManager.class) {
                if (instance == null) {
                    instance = new FlowReaderBdTPHManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns early while a usable ad is cached, so calling this often starts at most one load.
     * The price is stored only on a newly created ad: if an ad priced 100 is still cached,
     * requestAd(200) keeps it and keeps 100.
     */
    public void requestAd(int price) {
        String tag = "GdtUtil";
        LogUtil.writeLog(tag, getClass().getName() + " requestAd hashMap size=" + hashMap.size());

        // A used ad is only dereferenced, not destroyed, because it may still be on screen.
        if (mAd != null && mAd.isUsed()) {
            LogUtil.writeLog(tag, getClass().getName() + " isUsed");
            //这个广告已经使用过了，丢弃
            mAd = null;
        }
        // A load that ended with no ad is destroyed and replaced, so an empty result never blocks
        // later requests.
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
        // Reached only with an unused, valid ad that has content or is still loading; an
        // unfinished load is never restarted.
        if (mAd != null) {
            LogUtil.writeLog(tag, getClass().getName() + " mAd != null return");
            //还有广告，暂时就不取了
            return;
        }
        LogUtil.writeLog(tag, getClass().getName() + " start requestAd");
        mAd = new ModelFlowBdAd();
        mAd.setPrice(price);

        BaiduNativeManager mBaiduNativeManager = new BaiduNativeManager(MyApp.mInstance, "YOUR_BAIDU_AD_PLACE_ID_H");
        RequestParameters requestParameters = new RequestParameters.Builder().addExtra("use_dialog_frame", "true").build();
        // Inside this anonymous class, getClass().getName() logs the anonymous class name, such as
        // FlowReaderBdTPHManager$1, not the manager's name.
        BaiduNativeManager.ExpressAdListener expressAdListener =new BaiduNativeManager.ExpressAdListener() {
            @Override
            public void onNativeLoad(List<ExpressResponse> list) {
                LogUtil.writeLog("GdtUtil", getClass().getName() + "  requestAd flow onNativeLoad");
                // Looks the ad up by this listener and then drops the mapping, so each load
                // resolves its ad only once.
                ModelFlowBdAd item = hashMap.get(this);
                hashMap.remove(this);
                if (item != null) {
                    // The ad is marked finished before the list is checked, so isAdFinish turns
                    // true for empty results as well as filled ones.
                    item.setAdFinish(true);
                    if (list == null || list.size() == 0) {
                        item.setNoAd(true);
                    } else {
                        // Only the first response is used; any others in the list are ignored.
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
                                // Binds the response to whatever activity is on top when the ad is
                                // exposed, and only if there is one.
                                ActivityFrame activity = BusinessUtil.getTopActivity();
                                if (activity != null) {
                                    response.bindInteractionActivity(activity);
                                }
                                // The ad's own listener is told about the show only while this
                                // interaction listener is still mapped; a render failure removes
                                // the mapping.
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
                                // Each link in the getter chain is checked, because the response,
                                // its view or the view's parent may be absent once the window
                                // closes.
                                if (item != null && item.getBdAdView() != null && item.getBdAdView().getExpressAdView() != null && item.getBdAdView().getExpressAdView().getParent() != null) {
                                    ((ViewGroup) item.getBdAdView().getExpressAdView().getParent()).setBackgroundColor(Color.TRANSPARENT);
                                    ((ViewGroup) item.getBdAdView().getExpressAdView().getParent()).removeAllViews();
                                }
                            }
                        };
                        // Both maps are filled before render(), so render and exposure callbacks
                        // can find the ad.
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
                // A failed load is treated like an empty one: no-ad and finished are both set, so
                // the next requestAd destroys the ad and tries again.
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
        // Callbacks find the ad only after this put has run. setBdAdManager keeps the manager
        // reachable from the ad, so destroy can reach it.
        hashMap.put(expressAdListener, mAd);
        mAd.setBdAdManager(mBaiduNativeManager);
    }

    public ModelFlowBdAd getAd() {
        return mAd;
    }

    /**
     * The parameter hides the field and must be non-null. Listeners stored on the ad itself are
     * removed, and so is every map entry, including those added in onNativeLoad, that holds this ad.
     */
    public void removeFromHashMap(ModelFlowBdAd mAd) {
        if (mAd.getExpressDislikeListener() != null) {
            hashMap2.remove(mAd.getExpressDislikeListener());
        }
        if (mAd.getExpressInteractionListener() != null) {
            hashMap1.remove(mAd.getExpressInteractionListener());
        }
        hashMap1.values().removeAll(Collections.singleton(mAd));
        hashMap2.values().removeAll(Collections.singleton(mAd));
    }

    /**
     * Returns true when nothing is cached, so callers can tell "no load running" from "still
     * loading" without a null check.
     */
    public static boolean isAdFinish() {
        ModelFlowBdAd mAd = getInstance().getAd();
        if (mAd == null) {
            return true;
        }
        return mAd.isAdFinish();
    }
}
