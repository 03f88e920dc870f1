// Stand-in for Pangle's MediationAdEcpmInfo: the shown ad's source and eCPM (the stand-in's own).
package com.bytedance.sdk.openadsdk.mediation.manager;

import java.util.Map;

import standin.StandInAd;

public class MediationAdEcpmInfo {
    /**
     * Always "pangle" here, whereas the real class names the ad network that filled the shown ad.
     */
    public String getSdkName() {
        return "pangle";
    }

    public String getCustomSdkName() {
        return "";
    }

    public String getSlotId() {
        return "";
    }

    public String getEcpm() {
        return String.valueOf(StandInAd.PRICE);
    }

    public int getReqBiddingType() {
        return 1;
    }

    public String getErrorMsg() {
        return "";
    }

    public String getRequestId() {
        return "";
    }

    public String getRitType() {
        return "";
    }

    public String getAbTestId() {
        return "";
    }

    public String getScenarioId() {
        return "";
    }

    public String getSegmentId() {
        return "";
    }

    public String getChannel() {
        return "";
    }

    public String getSubChannel() {
        return "";
    }

    public Map<String, String> getCustomData() {
        return null;
    }
}
