// Stand-in for the alliance SSP SDK's YTAdInitSdkListener: the init result.
package com.alliance.ssp.ad.api;

public interface YTAdInitSdkListener {
    void initResult(boolean success, String info);
}
