// Stand-in for Haorui's RecyclerMixAdLoader: loadAd answers with placeholder ads at a fixed eCPM
// (onAdError for an empty position id). No network.
package cn.haorui.sdk.core.ad.recycler;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import standin.StandInAd;

public class RecyclerMixAdLoader {
    private final String posId;
    private final int count;
    private RecyclerMixAdListener listener;

    /**
     * The context is ignored here; the SDK builds its ads with it.
     */
    public RecyclerMixAdLoader(Context context, String posId, int count, RecyclerMixAdListener listener) {
        this.posId = posId;
        this.count = count;
        this.listener = listener;
    }

    public void loadAd() {
        StandInAd.post(() -> {
            if (listener == null) {
                return;
            }
            if (StandInAd.noSlot(posId)) {
                listener.onAdError();
                return;
            }
            List<RecyclerAdData> list = new ArrayList<>();
            for (int i = 0; i < Math.max(1, count); i++) {
                list.add(new RecyclerAdData(listener));
            }
            listener.onAdLoaded(list);
            listener.onAdReady(list);
        });
    }

    public void destroy() {
        listener = null;
    }
}
