/*
 * Tracks one splash request for KpBdTPManager: the SplashAd, the listener events are forwarded to,
 * the price and the flags used, noAd, bdFinish and bdLoaded that the manager's callbacks set.
 */
package com.renlavex.wxreader.jj.bdTP;

import com.baidu.mobads.sdk.api.SplashAd;

import java.io.Serializable;

public class ModelKpBdAd implements Serializable {


    private OnBdKpAdListener adListener;
    private boolean used;
    private boolean noAd;

    public OnBdKpAdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(OnBdKpAdListener adListener) {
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
     * Flags stay set. Callbacks still find this model but forward nothing, because adListener is
     * null.
     */
    public void destroy() {
        bdAd = null;
        adListener = null;
    }

    /**
     * bdLoaded becomes true only in the manager's onAdCacheSuccess, so a ready ad whose cache
     * failed is not valid.
     */
    public boolean isValid() {
        return bdAd != null && bdAd.isReady() && bdLoaded && !used;
    }


    private int price;
    //是否请求完毕,失败或者成果
    private boolean bdFinish;
    //是否成功-成功标志，否则可能是失败或者处于中间状态
    private boolean bdLoaded;

    private SplashAd bdAd;

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public SplashAd getBdAd() {
        return bdAd;
    }

    public void setBdAd(SplashAd bdAd) {
        this.bdAd = bdAd;
    }

    public boolean isBdFinish() {
        return bdFinish;
    }

    public void setBdFinish(boolean bdFinish) {
        this.bdFinish = bdFinish;
    }

    public boolean isBdLoaded() {
        return bdLoaded;
    }

    public void setBdLoaded(boolean bdLoaded) {
        this.bdLoaded = bdLoaded;
    }
}
