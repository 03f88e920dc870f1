// Stand-in for the open.ad SDK's internal AdLogEntry: one line of a request's log.
package com.open.ad.polyunion;

public class AdLogEntry {
    public final String dspName;
    public final String codeId;
    public final String message;
    public final String sdk;
    public final String requestId;
    public final String adSource;
    public final float price;

    public AdLogEntry(String dspName, String codeId, String message, String sdk, String requestId, String adSource,
                      float price) {
        this.dspName = dspName;
        this.codeId = codeId;
        this.message = message;
        this.sdk = sdk;
        this.requestId = requestId;
        this.adSource = adSource;
        this.price = price;
    }
}
