// Stand-in for Pangle's TTAdNative: each load answers with placeholder ads (onError for an empty
// code id or before the SDK has started). No network.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import standin.StandInAd;

public class TTAdNative {
    private final Context context;

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }

    TTAdNative(Context context) {
        this.context = context;
    }

    /** Null when the request can be served, else why not. */
    private static String refuse(AdSlot slot) {
        if (!TTAdSdk.isSdkReady()) {
            return "sdk not ready";
        }
        return StandInAd.noSlot(slot.getCodeId()) ? "empty code id" : null;
    }

    public void loadFeedAd(final AdSlot slot, final FeedAdListener listener) {
        StandInAd.post(() -> {
            String why = refuse(slot);
            if (why != null) {
                listener.onError(40000, why);
                return;
            }
            List<TTFeedAd> list = new ArrayList<>();
            // Always gives max(1, adCount) ads, for example 3 ads for a count of 3 and 1 ad for a
            // count of 0; the real SDK may fill fewer.
            for (int i = 0; i < Math.max(1, slot.getAdCount()); i++) {
                list.add(new TTFeedAd(context));
            }
            listener.onFeedAdLoad(list);
        });
    }

    public void loadFullScreenVideoAd(final AdSlot slot, final FullScreenVideoAdListener listener) {
        StandInAd.post(() -> {
            String why = refuse(slot);
            if (why != null) {
                listener.onError(40000, why);
                return;
            }
            TTFullScreenVideoAd ad = new TTFullScreenVideoAd();
            listener.onFullScreenVideoAdLoad(ad);
            listener.onFullScreenVideoCached();
            listener.onFullScreenVideoCached(ad);
        });
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        StandInAd.post(() -> {
            String why = refuse(slot);
            if (why != null) {
                listener.onError(40000, why);
                return;
            }
            TTRewardVideoAd ad = new TTRewardVideoAd();
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached();
            listener.onRewardVideoCached(ad);
        });
    }

    /**
     * timeoutMs is ignored in this stub, unlike the real SDK, which reports a load failure once
     * the timeout passes.
     */
    public void loadSplashAd(final AdSlot slot, final CSJSplashAdListener listener, int timeoutMs) {
        StandInAd.post(() -> {
            String why = refuse(slot);
            if (why != null) {
                listener.onSplashLoadFail(new CSJAdError(why));
                return;
            }
            CSJSplashAd ad = new CSJSplashAd(context);
            listener.onSplashLoadSuccess(ad);
            listener.onSplashRenderSuccess(ad);
        });
    }
}
