// Stand-in for the open.ad SDK's InitSDKListener: the init result.
package com.open.ad.polyunion.newedition.contract;

public interface InitSDKListener {
    void initializeSucceed();

    void initializeFail();
}
