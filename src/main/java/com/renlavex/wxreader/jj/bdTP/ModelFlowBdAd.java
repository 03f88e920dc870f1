/*
 * Holds the state of one native express ad: the SDK manager, the response, its interaction and
 * dislike listeners, a price and the flags used, noAd and adFinish. Callers fill it through
 * setters and then ask isValid whether the response can still be shown.
 */
package com.renlavex.wxreader.jj.bdTP;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.ExpressResponse;
import com.renlavex.wxreader.app.MyApp;

import java.io.Serializable;

public class ModelFlowBdAd implements Serializable {


    private OnBdFlowAdListener adListener;
    private boolean used;
    private boolean noAd;

    public OnBdFlowAdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(OnBdFlowAdListener adListener) {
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
     * Clears references only, so flags and price keep their values. isValid becomes false because
     * bdAdView is null.
     */
    public void destroy() {
        bdAdManager = null;
        bdAdView = null;
        expressInteractionListener = null;
        expressDislikeListener = null;
        adListener = null;
    }

    /**
     * Readiness is checked against the application context MyApp.mInstance, not an activity.
     * Setting used to true makes it false even when the view is ready.
     */
    public boolean isValid() {
        return bdAdView != null && bdAdView.getExpressAdView() != null && bdAdView.isReady(MyApp.mInstance) && !used;
    }


    /**
     * Set by callers, not by this class.
     */
    private boolean adFinish;//广告请求是否结束

    private BaiduNativeManager bdAdManager;
    private ExpressResponse bdAdView;
    private ExpressResponse.ExpressInteractionListener expressInteractionListener;
    private ExpressResponse.ExpressDislikeListener expressDislikeListener;
    private int price;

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

    public BaiduNativeManager getBdAdManager() {
        return bdAdManager;
    }

    public void setBdAdManager(BaiduNativeManager bdAdManager) {
        this.bdAdManager = bdAdManager;
    }

    public ExpressResponse getBdAdView() {
        return bdAdView;
    }

    public void setBdAdView(ExpressResponse bdAdView) {
        this.bdAdView = bdAdView;
    }

    public ExpressResponse.ExpressInteractionListener getExpressInteractionListener() {
        return expressInteractionListener;
    }

    public void setExpressInteractionListener(ExpressResponse.ExpressInteractionListener expressInteractionListener) {
        this.expressInteractionListener = expressInteractionListener;
    }

    public ExpressResponse.ExpressDislikeListener getExpressDislikeListener() {
        return expressDislikeListener;
    }

    public void setExpressDislikeListener(ExpressResponse.ExpressDislikeListener expressDislikeListener) {
        this.expressDislikeListener = expressDislikeListener;
    }
}
