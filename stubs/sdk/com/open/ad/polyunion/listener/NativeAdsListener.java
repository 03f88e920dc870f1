// Stand-in for the open.ad SDK's NativeAdsListener: native ads loaded, or why not.
package com.open.ad.polyunion.listener;

import com.open.ad.polyunion.view.NativeAdsResponse;

import java.util.List;

public interface NativeAdsListener {
    void onAdReady(List<NativeAdsResponse> list);

    void onAdFailed(String message);
}
