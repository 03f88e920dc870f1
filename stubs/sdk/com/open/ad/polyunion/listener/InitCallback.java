// Stand-in for the open.ad SDK's InitCallback: a network platform's init result.
package com.open.ad.polyunion.listener;

import com.open.ad.polyunion.AdResponse;

public interface InitCallback {
    void success(AdResponse.AdInfo adInfo);

    void fail(int code, String message);
}
