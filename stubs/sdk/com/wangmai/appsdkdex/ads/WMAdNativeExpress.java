// Stand-in for Wangmai's WMAdNativeExpress: a request for one express feed ad. The app never
// calls load(), so the stand-in offers none and this ad never fills (eCPM stays 0).
package com.wangmai.appsdkdex.ads;

import com.wangmai.common.Ilistener.XAdNativeExpressListener;
import com.wangmai.common.bean.WMAdSlot;

import java.util.Map;

public class WMAdNativeExpress {
    public WMAdNativeExpress(WMAdSlot slot, XAdNativeExpressListener listener) {
    }

    /** eCPM of the loaded ad; 0 while nothing is loaded. */
    public int getECPM() {
        return 0;
    }

    public void sendWinNotificationWithInfo(Map<String, Object> info) {
    }

    public void sendLossNotificationWithInfo(Map<String, Object> info) {
    }

    public void destroy() {
    }
}
