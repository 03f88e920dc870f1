// Stand-in for AdGain's InitCallback: the init result.
package com.adgain.sdk.api;

public interface InitCallback {
    void onSuccess();

    void onFail(int code, String msg);
}
