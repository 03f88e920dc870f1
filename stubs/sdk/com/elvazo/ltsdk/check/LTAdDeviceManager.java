// Stand-in for LT's LTAdDeviceManager: the stand-in sends no device data, so the OAID is unused.
package com.elvazo.ltsdk.check;

import android.content.Context;

public class LTAdDeviceManager {
    public static void setUserOAID(Context context, String oaid) {
    }
}
