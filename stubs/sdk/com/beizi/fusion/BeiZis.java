// Stand-in for Beizi's BeiZis: init has nothing to set up without a network.
package com.beizi.fusion;

import android.content.Context;

public class BeiZis {
    public static void setOaidVersion(String version) {
    }

    public static void init(Context context, String appId) {
    }
}
