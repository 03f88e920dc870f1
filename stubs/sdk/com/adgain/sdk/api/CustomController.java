// Stand-in for AdGain's CustomController: which device data the app lets the SDK read.
package com.adgain.sdk.api;

public abstract class CustomController {
    public abstract boolean canReadLocation();

    public abstract boolean canUsePhoneState();

    public abstract String getOaid();

    public abstract boolean canUseAndroidId();

    public abstract boolean canUseWifiState();
}
