// Stand-in for OSET's OSETBannerListener: render, show, click, close of a banner ad view.
package com.kc.openset.ad.listener;

import android.view.View;

public interface OSETBannerListener {
    void onRenderSuccess(View view);

    void onShow(View view);

    void onClick(View view);

    void onClose(View view);

    void onError(String code, String message);
}
