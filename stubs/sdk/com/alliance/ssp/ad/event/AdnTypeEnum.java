// Stand-in for the alliance SSP SDK's AdnTypeEnum: which network won or lost against it.
package com.alliance.ssp.ad.event;

public enum AdnTypeEnum {
    OTHER_ADN
}
