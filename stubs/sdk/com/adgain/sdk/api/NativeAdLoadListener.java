// Stand-in for AdGain's NativeAdLoadListener: native ads loaded, or why not.
package com.adgain.sdk.api;

import java.util.List;

public interface NativeAdLoadListener {
    void onAdError(AdError error);

    void onAdLoad(List<NativeAdData> list);
}
