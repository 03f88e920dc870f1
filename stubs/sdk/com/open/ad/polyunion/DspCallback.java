// Stand-in for the open.ad SDK's internal DspCallback: the answer of an ad request.
package com.open.ad.polyunion;

public interface DspCallback {
    void onDspFail(int dspCode, String message, DspSource source);

    void onDspInfosBack(AdResponse response, long requestId, String message, DspSource source);
}
