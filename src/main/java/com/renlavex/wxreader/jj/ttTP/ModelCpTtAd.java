/*
 * Holds one full-screen video ad with its caller's listener, a price and status flags. The
 * interaction listener given to the model is passed straight on to the SDK ad. The ad counts as
 * showable once the SDK ad is stored (the manager stores it when the video is cached) and until
 * it is marked used.
 */
package com.renlavex.wxreader.jj.ttTP;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

import java.io.Serializable;

public class ModelCpTtAd implements Serializable {

    private TTFullScreenVideoAd ad;

    private OnTtCpAdListener adListener;//上层回调

    private boolean used;

    private boolean noAd;
    private int price;

    private boolean adFinish;

    public TTFullScreenVideoAd getAd() {
        return ad;
    }

    public void setAd(TTFullScreenVideoAd ad) {
        this.ad = ad;
    }

    /**
     * Does nothing while no SDK ad is stored.
     */
    public void setFullScreenVideoAdInteractionListener(TTFullScreenVideoAd.FullScreenVideoAdInteractionListener listener) {
        if (ad != null) {
            ad.setFullScreenVideoAdInteractionListener(listener);
        }
    }

    public OnTtCpAdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(OnTtCpAdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public boolean isNoAd() {
        return noAd;
    }

    public void setNoAd(boolean noAd) {
        this.noAd = noAd;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public boolean isAdFinish() {
        return adFinish;
    }

    public void setAdFinish(boolean adFinish) {
        this.adFinish = adFinish;
    }

    public boolean isValid() {
        return ad != null && !used;
    }

    /**
     * Drops references only; the SDK video ad has no destroy call.
     */
    public void destroy() {
        ad = null;
        adListener = null;
    }
}
