/*
 * Holds the Pangle (CSJ) SDK set-up: init configures and starts the SDK (MyApp.initTT calls it
 * once), get returns the ad manager the tt tier managers create their loaders from. Whether the
 * SDK is ready is asked from TTAdSdk.isSdkReady.
 */
package com.renlavex.wxreader.manager;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.util.LogUtil;

public class TTAdManagerHolder {
    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    /**
     * Configures and starts the SDK; the start result is only logged.
     */
    public static void init(Context context) {
        TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId("YOUR_TT_APP_ID")
                .appName(MyApp.appName)
                .useMediation(true)
                .debug(false)
                .build());
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                LogUtil.writeLog("GdtUtilTest", "TTAdManagerHolder start success");
            }

            @Override
            public void fail(int code, String msg) {
                LogUtil.writeLog("GdtUtilTest", "TTAdManagerHolder start fail " + code + "," + msg);
            }
        });
    }
}
