// Stand-in for OSET's OSETNativeListener: render, show, click, close of a native ad view.
package com.kc.openset.ad.listener;

import android.view.View;

public interface OSETNativeListener {
    void onRenderSuccess(View view);

    void onShow(View view);

    void onClick(View view);

    void onClose(View view);

    void onError(String code, String message);
}
