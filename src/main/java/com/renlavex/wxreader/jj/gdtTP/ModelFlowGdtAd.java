/*
 * Holds one native express ad: the loader that requested it, the view that renders it, the SDK
 * listener and the caller's listener, plus a price and status flags. Validity is judged on the
 * stored view alone, and unlike the other models there is no loaded flag. destroy tears down the
 * view and drops every other reference.
 */
package com.renlavex.wxreader.jj.gdtTP;

import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.io.Serializable;

public class ModelFlowGdtAd implements Serializable {

    private NativeExpressAD gdtTPExpressAD;
    private NativeExpressADView gdtTPAdView;

    private OnGdtFlowAdListener adListener;//上层回调
    private NativeExpressAD.NativeExpressADListener gdtAdListener;

    private boolean used;

    private boolean noAd;
    private int price;

    private boolean adFinish;

    public NativeExpressAD getGdtTPExpressAD() {
        return gdtTPExpressAD;
    }

    public void setGdtTPExpressAD(NativeExpressAD gdtTPExpressAD) {
        this.gdtTPExpressAD = gdtTPExpressAD;
    }

    public NativeExpressADView getGdtTPAdView() {
        return gdtTPAdView;
    }

    public void setGdtTPAdView(NativeExpressADView gdtTPAdView) {
        this.gdtTPAdView = gdtTPAdView;
    }

    public OnGdtFlowAdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(OnGdtFlowAdListener adListener) {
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
     * Only the view gets an SDK destroy call; the loader and both listeners are just dereferenced,
     * so the model holds nothing usable afterwards.
     */
    public void destroy() {
        if (gdtTPAdView != null) {
            gdtTPAdView.destroy();
            gdtTPAdView = null;
        }
        gdtAdListener = null;
        gdtTPExpressAD = null;
        adListener = null;
    }

    /**
     * True only for a stored view that the SDK still reports valid and that is not marked used;
     * the loader is not consulted.
     */
    public boolean isValid() {
        return gdtTPAdView != null && gdtTPAdView.isValid() && !used;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public NativeExpressAD.NativeExpressADListener getGdtAdListener() {
        return gdtAdListener;
    }

    public void setGdtAdListener(NativeExpressAD.NativeExpressADListener gdtAdListener) {
        this.gdtAdListener = gdtAdListener;
    }

    public boolean isAdFinish() {
        return adFinish;
    }

    public void setAdFinish(boolean adFinish) {
        this.adFinish = adFinish;
    }

}
