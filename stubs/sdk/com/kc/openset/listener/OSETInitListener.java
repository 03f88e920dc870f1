// Stand-in for OSET's OSETInitListener: the init result.
package com.kc.openset.listener;

public interface OSETInitListener {
    void onError(String msg);

    void onSuccess();
}
