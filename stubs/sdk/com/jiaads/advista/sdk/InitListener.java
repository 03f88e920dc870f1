// Stand-in for Advista's InitListener: the init result.
package com.jiaads.advista.sdk;

public interface InitListener {
    void onInitSuccess();

    void onInitFailed(int code, String message);
}
