// Stand-in for the open.ad SDK's CAdInfo: what was shown, with its eCPM.
package com.open.ad.polyunion.bean;

public class CAdInfo {
    private final int ecpm;

    public CAdInfo(int ecpm) {
        this.ecpm = ecpm;
    }

    public int getEcpm() {
        return ecpm;
    }
}
