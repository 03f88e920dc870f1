/*
 * Holds one feed ad: the SDK ad, the view it rendered and the caller's listener, plus a price, a
 * creation time and status flags. The ad counts as valid once its view has been rendered, until
 * it is used or older than VALID_TIME. destroy releases the SDK ad and drops every reference.
 */
package com.renlavex.wxreader.jj.ttTP;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;

import java.io.Serializable;

public class ModelFlowTtAd implements Serializable {
    /**
     * A loaded feed ad is shown within 30 minutes or not at all.
     */
    private static final long VALID_TIME = 30 * 60 * 1000;

    private TTFeedAd ttFeedAd;
    private View ttAdView;
    private MediationExpressRenderListener ttRenderListener;

    private OnTtFlowAdListener adListener;//上层回调

    private boolean used;

    private boolean noAd;
    private int price;

    private boolean adFinish;
    private long createTime;

    public TTFeedAd getTtFeedAd() {
        return ttFeedAd;
    }

    public void setTtFeedAd(TTFeedAd ttFeedAd) {
        this.ttFeedAd = ttFeedAd;
    }

    public View getTtAdView() {
        return ttAdView;
    }

    public void setTtAdView(View ttAdView) {
        this.ttAdView = ttAdView;
    }

    /**
     * The render listener the manager keys this model by; removeFromHashMap reads it.
     */
    public MediationExpressRenderListener getTtRenderListener() {
        return ttRenderListener;
    }

    public void setTtRenderListener(MediationExpressRenderListener ttRenderListener) {
        this.ttRenderListener = ttRenderListener;
    }

    public OnTtFlowAdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(OnTtFlowAdListener adListener) {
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

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * True for a rendered view that is not marked used and was requested less than VALID_TIME
     * ago.
     */
    public boolean isValid() {
        return ttAdView != null && !used && System.currentTimeMillis() - createTime < VALID_TIME;
    }

    public void destroy() {
        if (ttFeedAd != null) {
            ttFeedAd.destroy();
            ttFeedAd = null;
        }
        ttAdView = null;
        adListener = null;
    }
}
