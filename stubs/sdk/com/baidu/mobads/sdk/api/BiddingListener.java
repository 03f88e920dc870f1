// Stand-in for Baidu's BiddingListener: result of a win/loss notice.
package com.baidu.mobads.sdk.api;

import java.util.HashMap;

public interface BiddingListener {
    void onBiddingResult(boolean isSuccess, String failedStatus, HashMap<String, Object> extra);
}
