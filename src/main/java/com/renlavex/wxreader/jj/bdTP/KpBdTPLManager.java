/*
 * Loads and holds one Baidu splash ad for the L place id, reusing it until it is used, empty or
 * not ready. requestAd decides whether the held ModelKpBdAd can stay; otherwise it builds a new
 * one, creates a SplashAd with a 5000 ms timeout and a single SplashInteractionListener, and maps
 * that listener to the model in hashMap. The callbacks find their model through the map, set its
 * finish, loaded and no-ad flags and forward show, click, close and no-ad events to the model's
 * own listener. isAdFinish lets callers poll whether loading has settled.
 */
package com.renlavex.wxreader.jj.bdTP;

import android.app.Activity;

import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.manager.OnlineConfigManager;
import com.renlavex.wxreader.util.LogUtil;

import java.util.HashMap;

public class KpBdTPLManager {
    private static final int TIME_OUT=5000;
    private static KpBdTPLManager instance;
    private ModelKpBdAd bdAd;
    /**
     * Maps each splash listener to its model; removed on dismiss, skip, landing page close and
     * load or cache failure, but kept on cache success so show and click callbacks still resolve.
     */
    private HashMap<SplashInteractionListener,ModelKpBdAd> hashMap=new HashMap<>();
    public static KpBdTPLManager getInstance(){
        if (instance == null) {
            synchronized (KpBdTPLManager.class) {
                if (instance == null) {
                    instance = new KpBdTPLManager();
                }
            }
        }
        return instance;
    }

    /**
     * Used ads are dropped without destroy; no-ad ones, or ones whose SplashAd reports not ready,
     * are destroyed first. Any ad passing all three checks is kept and no new load starts. The
     * ready check is skipped when the model holds no SplashAd.
     */
    public void requestAd(int price, Activity activity){
        LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd hashMap size="+hashMap.size());
        if (bdAd!=null&&bdAd.isUsed()){
            LogUtil.writeLog("GdtUtil",getClass().getName()+" isUsed");
            this.bdAd=null;
        }
        if (bdAd!=null&&bdAd.isNoAd()){
            LogUtil.writeLog("GdtUtil",getClass().getName()+" noAd");
            this.bdAd.destroy();
            this.bdAd=null;
        }
        if (bdAd!=null&&bdAd.getBdAd()!=null&&!bdAd.getBdAd().isReady()){
            LogUtil.writeLog("GdtUtil",getClass().getName()+" !isReady");
            hashMap.values().remove(this.bdAd);
            this.bdAd.destroy();
            this.bdAd=null;
        }
        if (bdAd!=null){
            LogUtil.writeLog("GdtUtil",getClass().getName()+" bdAd != null return");
            return;
        }
        LogUtil.writeLog("GdtUtil",getClass().getName()+" start requestAd");
        this.bdAd=new ModelKpBdAd();
        bdAd.setPrice(price);
        // The timeout goes in as the string "5000"; all extras are passed to the SDK as strings.
        RequestParameters.Builder builder=new RequestParameters.Builder()
                .addExtra("timeout",""+TIME_OUT)
                .addExtra("fetchAd","false")
                .addExtra("use_dialog_frame","true");
        SplashInteractionListener listener=new SplashInteractionListener() {
            @Override
            public void onLpClosed() {
                LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onLpClosed ");
                // this is the listener instance keyed in hashMap, so the lookup returns the model
                // of the request that created it.
                ModelKpBdAd ad=hashMap.get(this);
                if (ad!=null){
                    if (ad.getAdListener()!=null){
                        ad.getAdListener().onLpClose();
                    }
                }
                hashMap.remove(this);
            }

            @Override
            public void onAdPresent() {
                LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onAdPresent ");
            }

            @Override
            public void onAdExposed() {
                LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onAdExposed ");
                ModelKpBdAd ad=hashMap.get(this);
                if (ad!=null){
                    if (ad.getAdListener()!=null){
                        ad.getAdListener().onAdShow();
                    }
                }
            }

            @Override
            public void onAdDismissed() {
                ModelKpBdAd ad=hashMap.get(this);
                LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onAdDismissed ad="+ad+",cur ad="+bdAd);
                if (ad!=null){
                    if (ad.getAdListener()!=null){
                        ad.getAdListener().onAdClose();
                    }
                }
                hashMap.remove(this);
            }

            @Override
            public void onAdSkip() {
                ModelKpBdAd ad=hashMap.get(this);
                LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onAdSkip ad="+ad+",cur ad="+bdAd);
                if (ad!=null){
                    if (ad.getAdListener()!=null){
                        ad.getAdListener().onAdClose();
                    }
                }
                hashMap.remove(this);
            }

            @Override
            public void onAdClick() {
                LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onAdClick ");
                ModelKpBdAd ad=hashMap.get(this);
                if (ad!=null){
                    if (ad.getAdListener()!=null){
                        ad.getAdListener().onAdClick();
                    }
                }
            }

            @Override
            public void onAdCacheSuccess() {
                ModelKpBdAd ad=hashMap.get(this);
                LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onAdCacheSuccess ad="+ad+",cur ad="+bdAd);
                // The mapping stays so later exposure, click and close callbacks still reach the
                // model's listener; finish and loaded both become true.
                if (ad!=null){
                    ad.setBdFinish(true);
                    ad.setBdLoaded(true);
                }

            }

            @Override
            public void onAdCacheFailed() {
                ModelKpBdAd ad=hashMap.get(this);
                LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onAdCacheFailed ,ad="+ad+",cur Ad="+bdAd);
                // Finish is set but not no-ad, so on the next requestAd the ready check decides
                // whether this ad is destroyed.
                if (ad!=null){
                    ad.setBdFinish(true);
                }
                if (ad!=null){
                    if (ad.getAdListener()!=null){
                        ad.getAdListener().onNoAd("onAdCacheFailed");
                    }
                }
                hashMap.remove(this);
            }


            @Override
            public void onADLoaded() {
                LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onADLoaded ");
            }

            @Override
            public void onAdFailed(String s) {
                ModelKpBdAd ad=hashMap.get(this);
                LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onAdFailed "+s+",ad="+ad+",cur Ad="+bdAd);
                // Marking no-ad makes the next requestAd destroy this model and load again.
                if (ad!=null){
                    ad.setNoAd(true);
                    ad.setBdFinish(true);
                }
                if (ad!=null){
                    if (ad.getAdListener()!=null){
                        ad.getAdListener().onNoAd(s);
                    }
                }
                hashMap.remove(this);
            }
        };
        String placeId="YOUR_BAIDU_SPLASH_L_PLACE_ID";
        SplashAd splashAd=new SplashAd(activity,placeId, builder.build(),listener);
        // The SplashAd is stored on the model before load so a later requestAd can run the ready
        // check on it; the listener is mapped only after load has been called.
        this.bdAd.setBdAd(splashAd);
        splashAd.load();
        hashMap.put(listener,bdAd);
    }

    /**
     * May return null, or an ad that is still loading.
     */
    public ModelKpBdAd getBdAd(){
        return bdAd;
    }

    /**
     * Unless config value bdKp is exactly "1" there is nothing to wait for and the result is true;
     * with no held ad it is also true, otherwise the model's finish flag decides.
     */
    public static boolean isAdFinish(){
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance, "bdKp").equals("1")){
            return true;
        }
        ModelKpBdAd bdAd=getInstance().getBdAd();
        if (bdAd==null){
            return true;
        } else {
            return bdAd.isBdFinish();
        }
    }
}
