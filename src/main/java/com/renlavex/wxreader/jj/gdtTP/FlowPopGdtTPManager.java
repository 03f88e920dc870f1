/*
 * Caches one GDT express feed ad for reuse and requests another only when the cached one can no
 * longer be shown. requestAd works through three discard checks (used, no ad, invalid view) and
 * then either keeps the surviving model and returns, or creates a new model, registers a new
 * listener for it in hashMap and loads. The listener callbacks look up their own model in hashMap
 * to attach the rendered view, set the finish and no-ad flags and forward exposures. isAdFinish
 * reports completion of the current model, or true when there is none.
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

public class FlowPopGdtTPManager {
    /**
     * A single shared manager, built on the first getInstance call; the inner null check under the
     * class lock stops a second instance being made when two threads race.
     */
    private static FlowPopGdtTPManager instance = null;
    public static FlowPopGdtTPManager getInstance() {
        if(instance == null) {
            synchronized(FlowPopGdtTPManager.class) {
                if(instance == null) {
                    instance = new FlowPopGdtTPManager();
                }
            }
        }
        return instance;
    }

    /**
     * Entries are added in requestAd and removed on render failure, on no ad, or through
     * removeFromHashMap. An entry survives a successful render so later callbacks can still find
     * its model.
     */
    private HashMap<NativeExpressAD.NativeExpressADListener, ModelFlowGdtAd> hashMap = new HashMap<>();
    private ModelFlowGdtAd gdtAd;
    public void requestAd(int price) {
        LogUtil.writeLog("GdtUtil",getClass().getName() + " requestAd hashMap size=" + hashMap.size());
        if(gdtAd != null && gdtAd.isUsed()) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " isUsed");
            gdtAd = null;
        }

        if(gdtAd != null && gdtAd.isNoAd()) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " noAd");
            gdtAd.destroy();
            gdtAd = null;
        }

        // Destroys a model whose view is no longer valid, so a fresh ad is requested in its place.
        if(gdtAd != null && gdtAd.getGdtTPAdView()!=null && !gdtAd.getGdtTPAdView().isValid()) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " !isValid");
            gdtAd.destroy();
            gdtAd = null;
        }


        // Reached only by a model that is still loading or that rendered a valid view and is not
        // yet used. Example: requestAd(300) followed by requestAd(600) before any callback returns
        // here, and the price stays 300.
        if(gdtAd != null) {
            LogUtil.writeLog("GdtUtil",getClass().getName() + " gdtAd != null return");
            return;
        }
        LogUtil.writeLog("GdtUtil",getClass().getName() + " start requestAd");

        gdtAd = new ModelFlowGdtAd();
        gdtAd.setPrice(price);
        NativeExpressAD.NativeExpressADListener listener = new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                LogUtil.writeLog("GdtUtil",getClass().getName() + " requestAd onADLoaded");
                if(list!=null && list.size() >0) {
                    NativeExpressADView nativeExpressADView = list.get(0);
                    // Rendering is what completes the request: the finish flag is set only in
                    // onRenderSuccess, onRenderFail or onNoAD.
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
                hashMap.remove(this);
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil",getClass().getName() + " requestAd onRenderSuccess");
                ModelFlowGdtAd model = hashMap.get(this);
                if(model != null) {
                    // Attaching the view both makes the ad available through getGdtAd and enables
                    // the isValid check on the next requestAd.
                    model.setGdtTPAdView(nativeExpressADView);
                    model.setAdFinish(true);
                }
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil",getClass().getName() + " requestAd onADExposure");
                ModelFlowGdtAd model = hashMap.get(this);
                if(model != null && model.getAdListener() != null) {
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
                    // Marking noAd makes the next requestAd destroy this model and load again,
                    // instead of keeping it.
                    model.setNoAd(true);
                    model.setAdFinish(true);
                }
                hashMap.remove(this);
            }
        };
        NativeExpressAD nativeExpressAD = new NativeExpressAD(MyApp.mInstance, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), "YOUR_GDT_POS_ID", listener);
        // Registered before loadAD so that even an immediate callback can find the model.
        hashMap.put(listener, gdtAd);
        gdtAd.setGdtTPExpressAD(nativeExpressAD);
        nativeExpressAD.loadAD(1);
    }
    public ModelFlowGdtAd getGdtAd() {
        return gdtAd;
    }
    public void removeFromHashMap(ModelFlowGdtAd gdtAd) {
        if(gdtAd.getGdtAdListener() != null) {
            hashMap.remove(gdtAd.getGdtAdListener());
        }
    }
    /**
     * 该广告是否加载完成
     */
    public static boolean isAdFinish() {
        // Returns true when no model exists, so a waiting caller is not held up; otherwise it
        // returns the model's own finish flag.
        FlowPopGdtTPManager manager = FlowPopGdtTPManager.getInstance();
        ModelFlowGdtAd gdtAd = manager.getGdtAd();
        if(gdtAd != null) {
            return gdtAd.isAdFinish();
        }else {
            return true;
        }
    }
}
