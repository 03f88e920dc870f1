// Stand-in for the open.ad SDK's DeniedUpDeviceInfo: which device data the app withholds (the
// app overrides nothing, so nothing is withheld beyond the defaults).
package com.open.ad.polyunion.newedition.contract;

public abstract class DeniedUpDeviceInfo {
}
