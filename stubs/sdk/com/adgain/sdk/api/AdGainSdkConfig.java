// Stand-in for AdGain's AdGainSdkConfig: the init settings.
package com.adgain.sdk.api;

public class AdGainSdkConfig {
    private final String appId;
    private final InitCallback initCallback;

    private AdGainSdkConfig(Builder b) {
        appId = b.appId;
        initCallback = b.initCallback;
    }

    public String getAppId() {
        return appId;
    }

    public InitCallback getInitCallback() {
        return initCallback;
    }

    public static class Builder {
        private String appId;
        private InitCallback initCallback;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * Ignored here, like the controller below; the SDK uses them for logging and device-data
         * consent.
         */
        public Builder showLog(boolean show) {
            return this;
        }

        public Builder customController(CustomController controller) {
            return this;
        }

        public Builder setInitCallback(InitCallback callback) {
            initCallback = callback;
            return this;
        }

        public AdGainSdkConfig build() {
            return new AdGainSdkConfig(this);
        }
    }
}
