// Stand-in for Tianmu's NativeExpressAd: loadAd answers with placeholder express ads at a fixed
// bid price (onAdFailed for an empty slot id). No network.
package com.tianmu.ad;

import android.content.Context;

import com.tianmu.ad.bean.NativeExpressAdInfo;
import com.tianmu.ad.entity.AdSize;
import com.tianmu.ad.error.TianmuError;
import com.tianmu.ad.listener.NativeExpressAdListener;

import java.util.ArrayList;
import java.util.List;

import standin.StandInAd;

/**
 * loadAd answers later on the main thread with max(1, count) placeholder ads, so a count of 0
 * still gives one; release only drops the listener.
 */
public class NativeExpressAd {
    private final Context context;
    private NativeExpressAdListener listener;

    public NativeExpressAd(Context context, AdSize size) {
        this.context = context;
    }

    public void setListener(NativeExpressAdListener listener) {
        this.listener = listener;
    }

    public void setMute(boolean mute) {
    }

    public void loadAd(final String slotId, final int count) {
        StandInAd.post(() -> {
            if (StandInAd.noSlot(slotId)) {
                listener.onAdFailed(new TianmuError("empty slot id"));
                return;
            }
            List<NativeExpressAdInfo> list = new ArrayList<>();
            for (int i = 0; i < Math.max(1, count); i++) {
                list.add(new NativeExpressAdInfo(context, listener));
            }
            listener.onAdReceive(list);
        });
    }

    public void release() {
        listener = null;
    }
}
