// Stand-in for the alliance SSP SDK's CurrencyEnum: currency of a bidding notice.
package com.alliance.ssp.ad.event;

public enum CurrencyEnum {
    CNY
}
