// Stand-in for the open.ad SDK's AdViewListener: ready (with price), show, click, fail, dismiss.
package com.open.ad.polyunion.listener;

import com.open.ad.polyunion.bean.CAdInfo;

public interface AdViewListener {
    void onAdReady(int price);

    void onAdShow(CAdInfo info);

    void onAdClick();

    void onAdFailed(String message);

    void onAdDismissed(String message);
}
