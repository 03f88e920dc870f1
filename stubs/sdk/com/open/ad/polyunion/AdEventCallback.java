// Stand-in for the open.ad SDK's internal AdEventCallback: ad events passed up to a controller.
package com.open.ad.polyunion;

import com.open.ad.polyunion.bean.CAdInfo;

public interface AdEventCallback {
    void onAdClick();

    void onAdDismissed(String msg);

    void onAdFailed(String msg);

    void onAdReady(int flag);

    void onAdShow(CAdInfo info);
}
