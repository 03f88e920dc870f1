/*
 * Manages one pending splash ad request at a time, kept in bdAd as a ModelKpBdAd. requestAd drops
 * the current request if it was used, marked no-ad or is no longer ready, and otherwise returns
 * early. Each request gets its own SplashInteractionListener, mapped to its model in hashMap. SDK
 * callbacks therefore reach their own model even after bdAd was replaced: they update its flags,
 * forward events to its OnBdKpAdListener, and remove the mapping on terminal events. isAdFinish
 * lets callers wait until the current request has concluded.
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

public class KpBdTPManager {
    /**
     * Milliseconds, sent to the SDK as the string extra "timeout", e.g. "5000".
     */
    private static final int TIME_OUT = 5000;
    /**
     * Created lazily by getInstance under a class lock with a second null check, so concurrent
     * first calls build one instance.
     */
    private static KpBdTPManager instance;
    /**
     * Keyed by listener identity. Entries leave on landing-page close, dismiss, skip, cache
     * failure or load failure, or when requestAd drops an ad that is not ready.
     */
    private HashMap<SplashInteractionListener, ModelKpBdAd> hashMap = new HashMap<>();
    /**
     * Latest request, exposed through getBdAd and replaced only inside requestAd.
     */
    private ModelKpBdAd bdAd;

    public static KpBdTPManager getInstance() {
        if (instance == null) {
            synchronized (KpBdTPManager.class) {
                if (instance == null) {
                    instance = new KpBdTPManager();
                }
            }
        }
        return instance;
    }


    /**
     * The checks run in this order. A used ad is only unlinked, not destroyed, so its adListener
     * survives and later callbacks from the showing ad are still forwarded through hashMap.
     */
    public void requestAd(final int price, final Activity activity) {
        LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd hashMap size=" + hashMap.size());
        if (bdAd != null && bdAd.isUsed()) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " isUsed");
            bdAd = null;
        }
        if (bdAd != null && bdAd.isNoAd()) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " noAd");
            bdAd.destroy();
            bdAd = null;
        }
        if (bdAd != null && bdAd.getBdAd() != null && !bdAd.getBdAd().isReady()) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " !isReady");
            hashMap.values().remove(bdAd);
            bdAd.destroy();
            bdAd = null;
        }
        // A pending or still-ready ad is reused and keeps its first price: calling with 100 and
        // then 200 while the first request is pending leaves the price at 100.
        if (bdAd != null) {
            LogUtil.writeLog("GdtUtil", getClass().getName() + " bdAd != null return");
            return;
        }
        LogUtil.writeLog("GdtUtil", getClass().getName() + " start requestAd");
        bdAd = new ModelKpBdAd();
        bdAd.setPrice(price);

        RequestParameters.Builder builder = new RequestParameters.Builder()
                .addExtra("timeout", "" + TIME_OUT) // 超时时间(ms)
                .addExtra("fetchAd", "false")
                .addExtra("use_dialog_frame", "true");

        // Inside this anonymous class, this is the listener itself, which is the hashMap key.
        // getClass() in the logs names the anonymous class, not the manager.
        SplashInteractionListener interactionListener = new SplashInteractionListener() {
            @Override
            public void onLpClosed() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onLpClosed ");
                // Null once the mapping has been removed, so late callbacks are ignored.
                ModelKpBdAd ad = hashMap.get(this);
                if (ad != null && ad.getAdListener() != null) {
                    ad.getAdListener().onLpClose();
                }
                hashMap.remove(this);

            }

            @Override
            public void onAdPresent() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onAdPresent ");
                ModelKpBdAd ad = hashMap.get(this);
                if (ad != null && ad.getAdListener() != null) {
                    ad.getAdListener().onAdShow();
                }
            }

            @Override
            public void onAdExposed() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onAdExposed ");
            }

            @Override
            public void onAdDismissed() {
                ModelKpBdAd ad = hashMap.get(this);
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onADDismissed ad=" + ad + ",cur ad=" + bdAd);

                if (ad != null && ad.getAdListener() != null) {
                    ad.getAdListener().onAdClose();
                }
                hashMap.remove(this);
            }

            @Override
            public void onAdSkip() {
                ModelKpBdAd ad = hashMap.get(this);
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onAdSkip ad=" + ad + ",cur ad=" + bdAd);

                if (ad != null && ad.getAdListener() != null) {
                    ad.getAdListener().onAdClose();
                }

                hashMap.remove(this);
            }

            @Override
            public void onAdClick() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onAdClick ");
                ModelKpBdAd ad = hashMap.get(this);
                if (ad != null && ad.getAdListener() != null) {
                    ad.getAdListener().onAdClick();
                }
            }

            // Sets both flags, which lets ModelKpBdAd.isValid pass. Nothing is forwarded to the
            // adListener here.
            @Override
            public void onAdCacheSuccess() {
                ModelKpBdAd ad = hashMap.get(this);
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onAdCacheSuccess ad=" + ad + ",cur ad=" + bdAd);

                if (ad != null) {
                    ad.setBdFinish(true);
                    ad.setBdLoaded(true);
                }
            }

            // Marks the request finished but not noAd, so the next requestAd discards it only if
            // isReady is false.
            @Override
            public void onAdCacheFailed() {
                ModelKpBdAd ad = hashMap.get(this);
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onAdCacheFailed ,ad=" + ad + ",cur Ad=" + bdAd);
                if (ad != null) {
                    ad.setBdFinish(true);
                }
                if (ad != null && ad.getAdListener() != null) {
                    ad.getAdListener().onNoAd("onAdCacheFailed");
                }
                hashMap.remove(this);
            }

            @Override
            public void onADLoaded() {
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onADLoaded ");
            }

            // Setting noAd makes the next requestAd destroy this model and start a fresh request.
            @Override
            public void onAdFailed(String error) {
                ModelKpBdAd ad = hashMap.get(this);
                LogUtil.writeLog("GdtUtil", getClass().getName() + " requestAd onAdFailed " + error + ",ad=" + ad + ",cur Ad=" + bdAd);
                if (ad != null) {
                    ad.setNoAd(true);
                    ad.setBdFinish(true);
                }
                if (ad != null && ad.getAdListener() != null) {
                    ad.getAdListener().onNoAd(error);
                }
                hashMap.remove(this);
            }
        };

        // The model gets its SplashAd before load so the readiness check in requestAd can use it.
        SplashAd splashAd = new SplashAd(activity, "YOUR_BAIDU_SPLASH_AD_ID", builder.build(),
                interactionListener);
        bdAd.setBdAd(splashAd);
        splashAd.load();

        // Registered after load(). Any callback delivered during load() would find no model.
        hashMap.put(interactionListener, bdAd);
    }


    public ModelKpBdAd getBdAd() {
        return bdAd;
    }

    /**
     * Returns true when the "bdKp" config is not "1" or no request exists; otherwise it waits on
     * bdFinish, which success, cache failure and load failure all set.
     */
    public static boolean isAdFinish() {
        String showBd = OnlineConfigManager.getConfigParams(MyApp.mInstance, "bdKp");
        if (!showBd.equals("1")) {
            return true;
        }
        KpBdTPManager manager = KpBdTPManager.getInstance();
        ModelKpBdAd bdAd = manager.getBdAd();
        if (bdAd == null) {
            return true;
        }
        return bdAd.isBdFinish();

    }

}
