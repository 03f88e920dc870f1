// Stand-in for LT's SdkDeviceInfoListener: which device data the app lets the SDK read.
package com.elvazo.ltsdk.interfaces.listener;

public interface SdkDeviceInfoListener {
    String getDevOAid();

    boolean isUsReqeustAndroidId();

    boolean isUsRequestImei();

    boolean isUsRequestInstallPackages();

    boolean isUsRequestLocation();

    boolean isUsRequestOAid();
}
