// Stand-in for LT's LTAdDrawLoadListener: the loaded ad, or why none.
package com.elvazo.ltsdk.core.load.draw;

public interface LTAdDrawLoadListener {
    void onLoaded(LTDrawAd ad);

    void onAdLoadFailed(int code, String message);
}
