/*
 * Holds one interstitial ad together with its caller's listener, a price and status flags. isValid
 * combines the SDK object's own check with the used and adLoaded flags, so an ad counts as
 * showable only after a load has been recorded and before it is marked used. destroy releases the
 * SDK ad and drops the listener.
 */
package com.renlavex.wxreader.jj.gdtTP;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;

import java.io.Serializable;

public class ModelCpGdtAd implements Serializable {

    private UnifiedInterstitialAD ad;

    private OnGdtCpAdListener adListener;//上层回调

    private boolean used;

    private boolean noAd;
    private int price;

    private boolean adFinish;
    private boolean adLoaded;

    public UnifiedInterstitialAD getAd() {
        return ad;
    }

    public void setAd(UnifiedInterstitialAD ad) {
        this.ad = ad;
    }

    public OnGdtCpAdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(OnGdtCpAdListener adListener) {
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

    /**
     * The field is nulled after the SDK destroy, so a second call skips it.
     */
    public void destroy() {
        if (ad != null) {
            ad.destroy();
            ad = null;
        }
        adListener = null;
    }

    /**
     * All four conditions must hold; for example, a loaded, SDK-valid ad returns false once
     * setUsed(true) has been called.
     */
    public boolean isValid() {
        return ad != null && ad.isValid() && !used && adLoaded;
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

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public void setAdLoaded(boolean adLoaded) {
        this.adLoaded = adLoaded;
    }
}
