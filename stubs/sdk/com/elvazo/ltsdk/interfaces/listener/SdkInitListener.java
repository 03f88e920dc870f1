// Stand-in for LT's SdkInitListener: the init result.
package com.elvazo.ltsdk.interfaces.listener;

public interface SdkInitListener {
    void onSdkInitSuccess();

    void onSdkInitFailed(int code, String message);
}
