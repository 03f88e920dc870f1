// Stand-in for Pangle's mediation managers (one type for every ad kind): the shown ad's eCPM
// info, null until the ad has been shown.
package com.bytedance.sdk.openadsdk.mediation.manager;

public class MediationBaseManager {
    private boolean shown;

    public void setShown() {
        shown = true;
    }

    public MediationAdEcpmInfo getShowEcpm() {
        return shown ? new MediationAdEcpmInfo() : null;
    }
}
