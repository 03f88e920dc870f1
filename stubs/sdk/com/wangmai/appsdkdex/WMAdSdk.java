// Stand-in for Wangmai's WMAdSdk: init succeeds when a token and key are given. No network.
package com.wangmai.appsdkdex;

import android.content.Context;

import standin.StandInAd;

/**
 * init reports later on the main thread: onFail for a blank token or key, otherwise onSuccess;
 * build ignores the context, and setWXAppId is ignored.
 */
public class WMAdSdk {
    private final String token;
    private final String key;

    public interface IInitCallback {
        void onSuccess();

        void onFail(String error);
    }

    private WMAdSdk(String token, String key) {
        this.token = token;
        this.key = key;
    }

    public void init(final IInitCallback callback) {
        StandInAd.post(() -> {
            if (StandInAd.noSlot(token) || StandInAd.noSlot(key)) {
                callback.onFail("empty token or key");
            } else {
                callback.onSuccess();
            }
        });
    }

    public static class Builder {
        private String token;
        private String key;

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }

        public Builder setkey(String key) {
            this.key = key;
            return this;
        }

        public Builder setWXAppId(String wxAppId) {
            return this;
        }

        public WMAdSdk build(Context context) {
            return new WMAdSdk(token, key);
        }
    }
}
