// Stand-in for the open.ad SDK's InitSDKConfig: the init settings.
package com.open.ad.polyunion.view;

import com.open.ad.cloooud.api.listener.COaidProvider;
import com.open.ad.polyunion.newedition.contract.DeniedUpDeviceInfo;

public class InitSDKConfig {
    private final String appId;

    private InitSDKConfig(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public static class Builder {
        private String appId;

        public Builder AppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder setOaidProvider(COaidProvider provider) {
            return this;
        }

        public Builder setDeniedUpDeviceInfo(DeniedUpDeviceInfo info) {
            return this;
        }

        public InitSDKConfig build() {
            return new InitSDKConfig(appId);
        }
    }
}
