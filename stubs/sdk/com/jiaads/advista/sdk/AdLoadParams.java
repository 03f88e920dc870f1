// Stand-in for Advista's AdLoadParams: what a request asks for.
package com.jiaads.advista.sdk;

public class AdLoadParams {
    private final String sposId;

    private AdLoadParams(String sposId) {
        this.sposId = sposId;
    }

    public String getSposId() {
        return sposId;
    }

    public static class Builder {
        private String sposId;

        public Builder setSposId(String sposId) {
            this.sposId = sposId;
            return this;
        }

        public Builder setMute(boolean mute) {
            return this;
        }

        public Builder setShakeButton(boolean shake) {
            return this;
        }

        public Builder setWidth(int width) {
            return this;
        }

        public Builder setHeight(int height) {
            return this;
        }

        public Builder setLoadTimeOut(int timeoutMs) {
            return this;
        }

        public AdLoadParams build() {
            return new AdLoadParams(sposId);
        }
    }
}
