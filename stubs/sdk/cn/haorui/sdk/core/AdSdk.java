// Stand-in for Haorui's AdSdk: init has nothing to set up without a network.
package cn.haorui.sdk.core;

import android.content.Context;

public class AdSdk {
    public static void init(Context context, HRConfig config) {
    }
}
