// Stand-in for Baidu's BaiduNativeManager: loadExpressAd answers with one placeholder express ad
// (onNoAd for an empty place id). No network.
package com.baidu.mobads.sdk.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import standin.StandInAd;

/**
 * Loads without network: one placeholder ad, or onNoAd for an empty place id or a fixed price
 * under the bid floor.
 */
public class BaiduNativeManager {
    private final Context context;
    private final String placeId;
    private int bidFloor;

    public interface ExpressAdListener {
        void onNativeLoad(List<ExpressResponse> list);

        void onNativeFail(int code, String message, ExpressResponse response);

        void onNoAd(int code, String message, ExpressResponse response);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void onLpClosed();
    }

    public BaiduNativeManager(Context context, String placeId) {
        this.context = context;
        this.placeId = placeId;
    }

    public void setBidFloor(int price) {
        bidFloor = price;
    }

    public void loadExpressAd(RequestParameters parameters, final ExpressAdListener listener) {
        StandInAd.post(() -> {
            if (StandInAd.noSlot(placeId) || StandInAd.PRICE < bidFloor) {
                listener.onNoAd(3040021, "no fill", null);
                return;
            }
            List<ExpressResponse> list = new ArrayList<>();
            list.add(new ExpressResponse(context));
            listener.onNativeLoad(list);
        });
    }
}
