// Stand-in for the alliance SSP SDK's LoseReasonEnum: why a bid lost.
package com.alliance.ssp.ad.event;

public enum LoseReasonEnum {
    PRICE_LOW
}
