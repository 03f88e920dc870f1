/*
 * Holds one splash ad for KpGdtTPLManager and KpGdtTPManager, along with the caller's listener, a
 * price and flags that the managers set from SDK callbacks. gdtLoaded is set on load, and
 * gdtFinish is set on load or no fill. isValid needs the SDK's own check, gdtLoaded and not used.
 */
package com.renlavex.wxreader.jj.gdtTP;

import com.qq.e.ads.splash.SplashAD;

import java.io.Serializable;

public class ModelKpGdtAd implements Serializable {

    private SplashAD gdtTPAD;

    private OnGdtKpAdListener adListener;//上层回调

    private boolean used;

    private boolean noAd;
    private int price;

    private boolean gdtFinish;
    private boolean gdtLoaded;

    public OnGdtKpAdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(OnGdtKpAdListener adListener) {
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
     * Drops references only and makes no SDK call.
     */
    public void destroy() {
        gdtTPAD = null;
        adListener = null;
    }

    /**
     * For example, after onNoAD, gdtLoaded stays false, so this returns false even if a SplashAD
     * is still set.
     */
    public boolean isValid() {
        return gdtTPAD != null && gdtTPAD.isValid() && gdtLoaded && !used;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public SplashAD getGdtTPAD() {
        return gdtTPAD;
    }

    public void setGdtTPAD(SplashAD gdtTPAD) {
        this.gdtTPAD = gdtTPAD;
    }

    public boolean isGdtFinish() {
        return gdtFinish;
    }

    public void setGdtFinish(boolean gdtFinish) {
        this.gdtFinish = gdtFinish;
    }

    public boolean isGdtLoaded() {
        return gdtLoaded;
    }

    public void setGdtLoaded(boolean gdtLoaded) {
        this.gdtLoaded = gdtLoaded;
    }
}
