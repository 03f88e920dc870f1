/*
 * Holds one cached GDT express feed ad and starts a new load only when the cached one is gone or
 * unusable. On each requestAd call, the current ModelFlowGdtAd is checked for being used, empty or
 * holding an invalid view; any such model is cleared, and a model that is still pending or ready
 * stops the call early. A fresh request links its listener to a new model in hashMap, and the SDK
 * callbacks then fill in the rendered view and the finish and no-ad flags. isAdFinish and getGdtAd
 * let callers wait for the result and then take it.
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

public class FlowPopGdtTPLManager {
    /**
     * Lazily built by getInstance using a null check, then the class lock, then a second null
     * check, so concurrent first calls create one manager.
     */
    private static FlowPopGdtTPLManager instance = null;
    public static FlowPopGdtTPLManager getInstance() {
        if(instance == null) {
            synchronized(FlowPopGdtTPLManager.class) {
                if(instance == null) {
                    instance = new FlowPopGdtTPLManager();
                }
            }
        }
        return instance;
    }

    private HashMap<NativeExpressAD.NativeExpressADListener, ModelFlowGdtAd> hashMap = new HashMap<>();
    /**
     * The cached model. It stays set from the moment a request starts until requestAd clears it.
     */
    private ModelFlowGdtAd gdtAd;
    public void requestAd(int price) {
        LogUtil.writeLog("GdtUtil",getClass().getName() + " requestAd hashMap size=" + hashMap.size());
        if(gdtAd != null && gdtAd.isUsed()) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " isUsed");
            gdtAd = null;
        }

        // A model whose request returned no ad is destroyed and cleared, so this call starts a new
        // request.
        if(gdtAd != null && gdtAd.isNoAd()) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " noAd");
            gdtAd.destroy();
            gdtAd = null;
        }

        // Only a model that has a rendered view can fail this check; a model still loading has no
        // view yet and is kept.
        if(gdtAd != null && gdtAd.getGdtTPAdView()!=null && !gdtAd.getGdtTPAdView().isValid()) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " !isValid");
            gdtAd.destroy();
            gdtAd = null;
        }


        if(gdtAd != null) {
            LogUtil.writeLog("GdtUtil",getClass().getName() + " gdtAd != null return");
            return;
        }
        LogUtil.writeLog("GdtUtil",getClass().getName() + " start requestAd");

        gdtAd = new ModelFlowGdtAd();
        // The price is stored only on a newly created model; calls that return early leave the
        // cached model's price unchanged.
        gdtAd.setPrice(price);
        NativeExpressAD.NativeExpressADListener listener = new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                LogUtil.writeLog("GdtUtil",getClass().getName() + " requestAd onADLoaded");
                if(list!=null && list.size() >0) {
                    NativeExpressADView nativeExpressADView = list.get(0);
                    nativeExpressADView.render();
                    LogUtil.writeLog("GdtUtil",getClass().getName() + " requestAd onADLoaded");
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil",getClass().getName() + " requestAd onRenderFail");
                ModelFlowGdtAd model = hashMap.get(this);
                if(model != null) {
                    model.setNoAd(true);
                    model.setAdFinish(true);
                }
                // Unlike onRenderSuccess, failure removes the mapping, so this listener can no
                // longer change the model.
                hashMap.remove(this);
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil",getClass().getName() + " requestAd onRenderSuccess");
                ModelFlowGdtAd model = hashMap.get(this);
                if(model != null) {
                    model.setGdtTPAdView(nativeExpressADView);
                    model.setAdFinish(true);
                }
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil",getClass().getName() + " requestAd onADExposure");
                ModelFlowGdtAd model = hashMap.get(this);
                if(model != null && model.getAdListener() != null) {
                    // Forwards the exposure to the model's ad listener if one has been set;
                    // otherwise the event is only logged.
                    model.getAdListener().onAdShow();
                }
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil",getClass().getName() + " requestAd onADClicked");
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil",getClass().getName() + " requestAd onADClosed");
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil",getClass().getName() + " requestAd onADLeftApplication");
            }

            @Override
            public void onNoAD(AdError adError) {
                LogUtil.writeLog("GdtUtil",getClass().getName() + " requestAd onNoAD error=" + (adError==null?"":adError.getErrorMsg()));
                ModelFlowGdtAd model = hashMap.get(this);
                if(model != null) {
                    model.setNoAd(true);
                    model.setAdFinish(true);
                }
                hashMap.remove(this);
            }
        };
        NativeExpressAD nativeExpressAD = new NativeExpressAD(MyApp.mInstance, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), "YOUR_GDT_POS_ID", listener);
        hashMap.put(listener, gdtAd);
        gdtAd.setGdtTPExpressAD(nativeExpressAD);
        // Asks the SDK for one ad; onADLoaded renders only the first view in the list.
        nativeExpressAD.loadAD(1);
    }
    public ModelFlowGdtAd getGdtAd() {
        return gdtAd;
    }
    /**
     * Removes the entry keyed by the listener the model reports. It does nothing when that is null
     * and throws if the model itself is null.
     */
    public void removeFromHashMap(ModelFlowGdtAd gdtAd) {
        if(gdtAd.getGdtAdListener() != null) {
            hashMap.remove(gdtAd.getGdtAdListener());
        }
    }
    /**
     * 该广告是否加载完成
     */
    public static boolean isAdFinish() {
        FlowPopGdtTPLManager manager = FlowPopGdtTPLManager.getInstance();
        ModelFlowGdtAd gdtAd = manager.getGdtAd();
        if(gdtAd != null) {
            return gdtAd.isAdFinish();
        }else {
            return true;
        }
    }
}
