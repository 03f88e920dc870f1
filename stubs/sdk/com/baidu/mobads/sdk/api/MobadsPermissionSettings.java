// Stand-in for Baidu's MobadsPermissionSettings: the stand-in reads no device data either way.
package com.baidu.mobads.sdk.api;

public class MobadsPermissionSettings {
    public static void setPermissionReadDeviceID(boolean allowed) {
    }
}
