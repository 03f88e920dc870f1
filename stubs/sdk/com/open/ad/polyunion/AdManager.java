// Stand-in for the open.ad SDK's internal AdManager: told the ad being shown, which nothing asks
// back, so the stand-in keeps nothing.
package com.open.ad.polyunion;

public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void setShowingAd(AdResponse.AdInfo adInfo) {
    }
}
