// Stand-in for the open.ad SDK's COaidProvider: the app hands the SDK its OAID.
package com.open.ad.cloooud.api.listener;

public interface COaidProvider {
    String getOaid();
}
