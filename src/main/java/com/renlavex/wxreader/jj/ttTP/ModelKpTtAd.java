/*
 * Holds one splash ad for KpTtTPHManager, along with the caller's listener, a price, a creation
 * time and flags that the manager sets from SDK callbacks. ttFinish is set on render success, load
 * failure or render failure; ttShow once the splash has been displayed. isValid needs a rendered
 * splash that has not been used or shown and is younger than VALID_TIME.
 */
package com.renlavex.wxreader.jj.ttTP;

import com.bytedance.sdk.openadsdk.CSJSplashAd;

import java.io.Serializable;

public class ModelKpTtAd implements Serializable {
    /**
     * A rendered splash is shown within 30 minutes or not at all.
     */
    private static final long VALID_TIME = 30 * 60 * 1000;

    private CSJSplashAd ttTPAD;

    private OnTtKpAdListener adListener;//上层回调

    private boolean used;

    private boolean noAd;
    private int price;

    private boolean ttFinish;
    private boolean ttShow;
    private long createTime;

    public CSJSplashAd getTtTPAD() {
        return ttTPAD;
    }

    public void setTtTPAD(CSJSplashAd ttTPAD) {
        this.ttTPAD = ttTPAD;
    }

    public OnTtKpAdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(OnTtKpAdListener adListener) {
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

    public void setPrice(int price) {
        this.price = price;
    }

    public boolean isTtFinish() {
        return ttFinish;
    }

    public void setTtFinish(boolean ttFinish) {
        this.ttFinish = ttFinish;
    }

    public void setTtShow(boolean ttShow) {
        this.ttShow = ttShow;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isValid() {
        return ttTPAD != null && !used && !ttShow && System.currentTimeMillis() - createTime < VALID_TIME;
    }

    /**
     * Drops references only and makes no SDK call.
     */
    public void destroy() {
        ttTPAD = null;
        adListener = null;
    }
}
