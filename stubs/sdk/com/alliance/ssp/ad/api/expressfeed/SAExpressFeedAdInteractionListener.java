// Stand-in for the alliance SSP SDK's SAExpressFeedAdInteractionListener: render, show, click.
package com.alliance.ssp.ad.api.expressfeed;

import android.view.View;

public interface SAExpressFeedAdInteractionListener {
    void onAdClick();

    void onAdShow();

    void onAdClose();

    void onRenderSuccess(View view);

    void onRenderFail(int adType, String msg);
}
