// Stand-in for Tianmu's TianmuSDK: init has nothing to set up without a network.
package com.tianmu;

import android.content.Context;

import com.tianmu.config.TianmuInitConfig;

public class TianmuSDK {
    private static final TianmuSDK INSTANCE = new TianmuSDK();

    public static TianmuSDK getInstance() {
        return INSTANCE;
    }

    public void init(Context context, TianmuInitConfig config) {
    }
}
