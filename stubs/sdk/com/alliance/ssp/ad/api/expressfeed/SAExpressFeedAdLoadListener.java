// Stand-in for the alliance SSP SDK's SAExpressFeedAdLoadListener: express feed load result.
package com.alliance.ssp.ad.api.expressfeed;

import java.util.List;

public interface SAExpressFeedAdLoadListener {
    void onError(int code, String message);

    void onExpressFeedAdLoad(List<SAExpressFeedAd> ads);

    void onResourceLoad();
}
