// Stand-in for Wangmai's XAdNativeExpressListener: express feed load, render and show callbacks.
package com.wangmai.common.Ilistener;

import android.view.View;

public interface XAdNativeExpressListener {
    void onAdRequest();

    void onNoAd(String error);

    void onClick();

    void onAdClose();

    void onExposure();

    void onRenderSuccess(View view, int width, int height);

    void onADIsVideo(boolean isVideo);
}
