// Stand-in for the open.ad SDK's internal AdManager: remembers the ad being shown.
package com.open.ad.polyunion;

public class AdManager {
    private static final AdManager INSTANCE = new AdManager();
    private AdResponse.AdInfo showingAd;

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void setShowingAd(AdResponse.AdInfo adInfo) {
        showingAd = adInfo;
    }
}
