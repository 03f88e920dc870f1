// Stand-in for the open.ad SDK's NativeAdsResponse: a placeholder express ad at a fixed price.
// render hands over the view; it reports show on screen and click when tapped.
package com.open.ad.polyunion.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.open.ad.polyunion.bean.CAdInfo;

import standin.StandInAd;

public class NativeAdsResponse {
    private final View view;
    private NativeActionListener listener;

    public interface NativeActionListener {
        void onAdShow(CAdInfo info);

        void onAdClick();

        void onAdClose(String message);

        void onError(String message);

        void onExpressRenderSuccess(View view, float width, float height);

        void onExpressRenderFail(String message);

        void onExpressRenderTimeout();

        void onDislikeDialogShow();

        void onDownloadConfirmDialogDismissed();
    }

    NativeAdsResponse(Context context) {
        view = StandInAd.view(context, "广告", () -> {
            if (listener != null) {
                listener.onAdClick();
            }
        });
        StandInAd.onShown(view, () -> {
            if (listener != null) {
                listener.onAdShow(new CAdInfo(StandInAd.PRICE));
            }
        });
    }

    public boolean isExpressAd() {
        return true;
    }

    public int getPrice() {
        return StandInAd.PRICE;
    }

    public void setNativeActionListener(NativeActionListener listener) {
        this.listener = listener;
    }

    public void render() {
        StandInAd.post(() -> {
            if (listener != null) {
                listener.onExpressRenderSuccess(view, -1, -2);
            }
        });
    }

    public View getExpressAdView() {
        return view;
    }

    public void registerNativeClickableView(ViewGroup container) {
    }

    public void onDestroy() {
        listener = null;
    }
}
