// Stand-in for Tianmu's NativeExpressAdInfo: a placeholder express ad view; it reports exposure
// when rendered on screen and click when tapped.
package com.tianmu.ad.bean;

import android.content.Context;
import android.view.View;

import com.tianmu.ad.listener.NativeExpressAdListener;

import standin.StandInAd;

public class NativeExpressAdInfo {
    private final View view;

    public NativeExpressAdInfo(Context context, final NativeExpressAdListener listener) {
        view = StandInAd.view(context, "广告", () -> listener.onAdClick(this));
        StandInAd.onShown(view, () -> listener.onAdExpose(NativeExpressAdInfo.this));
    }

    public int getBidPrice() {
        return StandInAd.PRICE;
    }

    public View getNativeExpressAdView() {
        return view;
    }

    public void render() {
    }

    public void sendWinNotice(int price) {
    }

    public void sendLossNotice(int price, int reason) {
    }

    public void release() {
    }
}
