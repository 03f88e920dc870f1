/*
 * Holds one reward video ad, its caller's listener, a price and status flags. isValid requires a
 * stored ad that the SDK reports valid, that is not yet marked used and that has adLoaded set, so
 * the loaded flag must be set before the ad counts as ready. destroy only drops references.
 */
package com.renlavex.wxreader.jj.gdtTP;

import com.qq.e.ads.rewardvideo.RewardVideoAD;

import java.io.Serializable;

public class ModelVideoGdtAd implements Serializable {

    private RewardVideoAD ad;

    private OnGdtVideoAdListener adListener;//上层回调

    private boolean used;

    private boolean noAd;
    private int price;

    private boolean adFinish;
    private boolean adLoaded;

    public RewardVideoAD getAd() {
        return ad;
    }

    public void setAd(RewardVideoAD ad) {
        this.ad = ad;
    }

    public OnGdtVideoAdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(OnGdtVideoAdListener adListener) {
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
     * Both references are null afterwards, and the SDK object receives no destroy call here.
     */
    public void destroy() {
        if (ad != null) {
            ad = null;
        }
        adListener = null;
    }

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
