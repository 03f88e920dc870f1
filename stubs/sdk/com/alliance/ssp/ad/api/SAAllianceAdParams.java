// Stand-in for the alliance SSP SDK's SAAllianceAdParams: what a request asks for.
package com.alliance.ssp.ad.api;

public class SAAllianceAdParams {
    private String posId;

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public String getPosId() {
        return posId;
    }

    public void setMute(boolean mute) {
    }

    public void setImageAcceptedWidth(int width) {
    }

    public void setImageAcceptedHeight(int height) {
    }
}
