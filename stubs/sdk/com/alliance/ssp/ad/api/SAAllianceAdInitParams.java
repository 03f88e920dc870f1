// Stand-in for the alliance SSP SDK's SAAllianceAdInitParams: init options (none are set).
package com.alliance.ssp.ad.api;

public class SAAllianceAdInitParams {
    private SAAllianceAdInitParams() {
    }

    public static class Builder {
        public SAAllianceAdInitParams build() {
            return new SAAllianceAdInitParams();
        }
    }
}
