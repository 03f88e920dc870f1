// Stand-in for Tianmu's NativeExpressAdListener: express feed load, show and render callbacks.
package com.tianmu.ad.listener;

import com.tianmu.ad.bean.NativeExpressAdInfo;
import com.tianmu.ad.error.TianmuError;

import java.util.List;

public interface NativeExpressAdListener {
    void onAdReceive(List<NativeExpressAdInfo> list);

    void onAdFailed(TianmuError error);

    void onAdExpose(NativeExpressAdInfo info);

    void onAdClick(NativeExpressAdInfo info);

    void onAdClose(NativeExpressAdInfo info);

    void onRenderFailed(NativeExpressAdInfo info, TianmuError error);
}
