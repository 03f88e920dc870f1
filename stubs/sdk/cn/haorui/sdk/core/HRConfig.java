// Stand-in for Haorui's HRConfig: the init settings (the stand-in needs none of them).
package cn.haorui.sdk.core;

public class HRConfig {
    public static class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public Builder enableDebug(boolean debug) {
            return this;
        }

        public Builder downloadConfirm(int policy) {
            return this;
        }

        public Builder setWxAppid(String wxAppId) {
            return this;
        }

        public HRConfig build() {
            return new HRConfig();
        }
    }
}
