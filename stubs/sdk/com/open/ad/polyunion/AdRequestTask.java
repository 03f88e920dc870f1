// Stand-in for the open.ad SDK's internal AdRequestTask: answers with one group holding one ad
// at a fixed price (onDspFail for an empty slot id); times out after 5 s. No network.
package com.open.ad.polyunion;

import android.content.Context;

import com.open.ad.polyunion.view.AdRequestConfig;

import java.util.ArrayList;
import java.util.List;

import standin.StandInAd;

public class AdRequestTask {
    private static final long TIME_OUT = 5000;
    private long startTime;
    private boolean cancelled;

    public void start(Context context, final AdRequestConfig config, final DspCallback callback) {
        startTime = System.currentTimeMillis();
        final DspSource source = new DspSource();
        StandInAd.post(() -> {
            if (cancelled) {
                return;
            }
            if (StandInAd.noSlot(config.getSlotId())) {
                callback.onDspFail(40001, "empty slot id", source);
                return;
            }
            List<AdResponse.AdInfo> group = new ArrayList<>();
            group.add(new AdResponse.AdInfo(config.getSlotId(), StandInAd.PRICE));
            List<List<AdResponse.AdInfo>> groups = new ArrayList<>();
            groups.add(group);
            List<List<List<AdResponse.AdInfo>>> all = new ArrayList<>();
            all.add(groups);
            callback.onDspInfosBack(new AdResponse(all), startTime, "", source);
        });
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isTimedOut() {
        return !cancelled && System.currentTimeMillis() - startTime > TIME_OUT;
    }
}
