// Stand-in for the open.ad SDK's internal AdLogEntry: one line of a request's log.
package com.open.ad.polyunion;

public class AdLogEntry {
    /** Nothing reads a line back, so the stand-in keeps none of its parts. */
    public AdLogEntry(String dspName, String codeId, String message, String sdk, String requestId, String adSource,
                      float price) {
    }
}
