/*
 * Holds one reward video ad, its caller's listener, a price and status flags. isValid requires a
 * stored ad (the manager stores it once the video is cached) that is not yet marked used. destroy
 * only drops references.
 */
package com.renlavex.wxreader.jj.ttTP;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.io.Serializable;

public class ModelVideoTtAd implements Serializable {

    private TTRewardVideoAd ad;

    private OnTtVideoAdListener adListener;//上层回调

    private boolean used;

    private boolean noAd;
    private int price;

    private boolean adFinish;

    public TTRewardVideoAd getAd() {
        return ad;
    }

    public void setAd(TTRewardVideoAd ad) {
        this.ad = ad;
    }

    public OnTtVideoAdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(OnTtVideoAdListener adListener) {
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

    public void destroy() {
        ad = null;
        adListener = null;
    }

    public boolean isValid() {
        return ad != null && !used;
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
}
