// Stand-in for LT's LTAdSlot: what a request asks for.
package com.elvazo.ltsdk.core.load.slot;

public class LTAdSlot {
    private final String adId;

    private LTAdSlot(String adId) {
        this.adId = adId;
    }

    public String getAdId() {
        return adId;
    }

    public static class Builder {
        private String adId;

        public Builder setAdId(String adId) {
            this.adId = adId;
            return this;
        }

        public Builder setRequestAdSize(int widthPx, int heightPx) {
            return this;
        }

        public Builder setAdCount(int count) {
            return this;
        }

        public LTAdSlot build() {
            return new LTAdSlot(adId);
        }
    }
}
