/*
 * Runs a second feed ad reserve with the same logic as FlowReaderGdtTPHManager, but with its own
 * singleton, map, held ad and position. requestAd discards the held ModelFlowGdtAd if it was used,
 * failed or has an invalid view. It then creates a model, binds a listener to it in hashMap and
 * starts a one-ad load. Callbacks set the model's view, failure and finish flags, and isAdFinish
 * reports that finish flag to pollers.
 */
package com.renlavex.wxreader.jj.gdtTP;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.util.LogUtil;

import java.util.HashMap;
import java.util.List;

public class FlowReaderGdtTPLManager {
    private static FlowReaderGdtTPLManager instance = null;
    /**
     * Holds listener-to-model pairs. A callback calls hashMap.get(this), so results of an earlier
     * request update that request's model even after gdtAd was replaced. Failure paths remove the
     * pair, and success leaves it for the exposure callback.
     */
    private HashMap<NativeExpressAD.NativeExpressADListener, ModelFlowGdtAd> hashMap = new HashMap<>();//用来标记当前广告的实例，listener和ad的映射
    private ModelFlowGdtAd gdtAd;

    /**
     * Double-checked locking: a thread that waited on the lock rechecks instance, so only one
     * object is built.
     */
    public static FlowReaderGdtTPLManager getInstance() {
        if (instance == null) {
            synchronized (FlowReaderGdtTPLManager.class) {
                if (instance == null) {
                    instance = new FlowReaderGdtTPLManager();
                }
            }
        }
        return instance;
    }

    /**
     * With nothing held the answer is true, so pollers never block before a first request.
     * Otherwise the listener's finish flag decides.
     */
    public static boolean isAdFinish() {
        ModelFlowGdtAd gdtAd = getInstance().getGdtAd();
        if (gdtAd == null) {
            return true;
        } else {
            return gdtAd.isAdFinish();
        }
    }

    /**
     * Keeps the ad in reserve unless it was used, failed to fill or render, or holds an invalid
     * view. Only then does it start a new single-ad load at the given price.
     */
    public void requestAd(int price) {
        LogUtil.writeLog("GdtUtil", this.getClass().getName() + " requestAd hashMap size=" + hashMap.size());
        //优化的第一步，判断是否用过，若用过，则置空
        if (gdtAd != null && gdtAd.isUsed()) {
            LogUtil.writeLog("GdtUtil", this.getClass().getName() + " isUsed");
            gdtAd = null;
        }
        //优化的第二步，判断是否加载失败，若加载失败，则置空
        if (gdtAd != null && gdtAd.isNoAd()) {
            LogUtil.writeLog("GdtUtil", this.getClass().getName() + " noAd");
            gdtAd.destroy();
            gdtAd = null;
        }
        //优化的第三步，判断是否有效
        if (gdtAd != null && gdtAd.getGdtTPAdView() != null && !gdtAd.getGdtTPAdView().isValid()) {
            LogUtil.writeLog("GdtUtil", this.getClass().getName() + " !isValid");
            gdtAd.destroy();
            gdtAd = null;
        }
        // Worked case: a fresh, unused model that is still loading reaches here non-null, and the
        // call returns without a new load or a price change.
        if (gdtAd != null) {
            LogUtil.writeLog("GdtUtil", this.getClass().getName() + " gdtAd != null return");
            return;
        }
        LogUtil.writeLog("GdtUtil", this.getClass().getName() + " start requestAd");
        gdtAd = new ModelFlowGdtAd();
        gdtAd.setPrice(price);

        NativeExpressAD.NativeExpressADListener listener = new NativeExpressAD.NativeExpressADListener() {

            @Override
            public void onADLoaded(List<NativeExpressADView> adList) {
                LogUtil.writeLog("GdtUtil", this.getClass().getName() + " requestAd onADLoaded");
                // Only the first view is rendered. A null or empty list counts as no ad.
                if (adList != null && adList.size() > 0) {
                    NativeExpressADView nativeExpressADView = adList.get(0);
                    nativeExpressADView.render();//开始渲染
                    LogUtil.writeLog("GdtUtil", this.getClass().getName() + " requestAd onADLoaded");
                } else {
                    // The empty result reuses onNoAD with a null error, which is logged as an
                    // empty message.
                    onNoAD(null);
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView adView) {
                LogUtil.writeLog("GdtUtil", this.getClass().getName() + " requestAd onRenderFail");
                // Here this is the anonymous listener, the same object put in hashMap as the key.
                ModelFlowGdtAd ad = hashMap.get(this);
                if (ad != null) {
                    ad.setNoAd(true);
                    ad.setAdFinish(true);
                }
                hashMap.remove(this);
            }

            @Override
            public void onRenderSuccess(NativeExpressADView adView) {
                LogUtil.writeLog("GdtUtil", this.getClass().getName() + " requestAd onRenderSuccess");
                ModelFlowGdtAd ad = hashMap.get(this);
                if (ad != null) {
                    ad.setGdtTPAdView(adView);
                    // With the view stored, the next requestAd can check whether it is still
                    // valid.
                    ad.setAdFinish(true);
                }
            }

            @Override
            public void onADExposure(NativeExpressADView adView) {
                LogUtil.writeLog("GdtUtil", this.getClass().getName() + " requestAd onADExposure");
                ModelFlowGdtAd ad = hashMap.get(this);
                // Exposure is the only event passed on to the model's listener.
                if (ad != null && ad.getAdListener() != null) {
                    ad.getAdListener().onAdShow();
                }
            }

            @Override
            public void onADClicked(NativeExpressADView adView) {
                LogUtil.writeLog("GdtUtil", this.getClass().getName() + " requestAd onADClicked");
            }

            @Override
            public void onADClosed(NativeExpressADView adView) {
                LogUtil.writeLog("GdtUtil", this.getClass().getName() + " requestAd onADClosed");
            }

            @Override
            public void onADLeftApplication(NativeExpressADView adView) {
                LogUtil.writeLog("GdtUtil", this.getClass().getName() + " requestAd onADLeftApplication");
            }

            @Override
            public void onNoAD(AdError e) {
                LogUtil.writeLog("GdtUtil", this.getClass().getName() + " requestAd onNoAD error=" + (e == null ? "" : e.getErrorMsg()));
                ModelFlowGdtAd ad = hashMap.get(this);
                if (ad != null) {
                    ad.setNoAd(true);
                    ad.setAdFinish(true);
                }
                hashMap.remove(this);
            }
        };
        NativeExpressAD nativeExpressAD = new NativeExpressAD(MyApp.mInstance, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), "YOUR_GDT_FLOW_L_POS_ID", listener);
        // Registered before loadAD, so any callback arriving during the load can find its model.
        hashMap.put(listener, gdtAd);
        gdtAd.setGdtTPExpressAD(nativeExpressAD);
        nativeExpressAD.loadAD(1);
    }

    public ModelFlowGdtAd getGdtAd() {
        return gdtAd;
    }

    /**
     * Removes the entry that maps to this ad. Later callbacks for that listener
     * then change no ad.
     */
    public void removeFromHashMap(ModelFlowGdtAd gdtAd) {
        if (gdtAd.getGdtAdListener() != null) {
            hashMap.remove(gdtAd.getGdtAdListener());
        }
        // The values view removes a single entry equal to the ad, reaching it even when the model
        // has no stored listener.
        hashMap.values().remove(gdtAd);
    }
}
