// Stand-in for Tianmu's TianmuInitConfig: the init settings (the stand-in needs none of them).
package com.tianmu.config;

public class TianmuInitConfig {
    public static class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public TianmuInitConfig build() {
            return new TianmuInitConfig();
        }
    }
}
