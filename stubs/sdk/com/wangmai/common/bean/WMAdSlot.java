// Stand-in for Wangmai's WMAdSlot: what a request asks for.
package com.wangmai.common.bean;

public class WMAdSlot {
    private final String slotId;

    private WMAdSlot(String slotId) {
        this.slotId = slotId;
    }

    public String getSlotId() {
        return slotId;
    }

    public static class Builder {
        private String slotId;

        public Builder setSlotId(String slotId) {
            this.slotId = slotId;
            return this;
        }

        public Builder setAdSize(int widthPx, int heightPx) {
            return this;
        }

        public Builder setMuted(boolean muted) {
            return this;
        }

        /** Builds the slot (the SDK's own name for build). */
        public WMAdSlot builder() {
            return new WMAdSlot(slotId);
        }
    }
}
