// Stand-in for the open.ad SDK's AdRequestConfig: what a request asks for.
package com.open.ad.polyunion.view;

public class AdRequestConfig {
    public enum VideoAutoPlayPolicy {
        NEVER
    }

    private final String slotId;
    private final int adType;
    private final int widthDp;
    private final int heightDp;

    private AdRequestConfig(Builder b) {
        slotId = b.slotId;
        adType = b.adType;
        widthDp = b.widthDp;
        heightDp = b.heightDp;
    }

    public String getSlotId() {
        return slotId;
    }

    public int getAdType() {
        return adType;
    }

    public int getWidthDp() {
        return widthDp;
    }

    public int getHeightDp() {
        return heightDp;
    }

    /** Seconds between banner refreshes; 0 = no refresh. */
    public int getBannerInterval() {
        return 0;
    }

    public boolean isFloatWindowAd() {
        return false;
    }

    public static class Builder {
        private String slotId;
        private int adType;
        private int widthDp;
        private int heightDp;

        public Builder slotId(String slotId) {
            this.slotId = slotId;
            return this;
        }

        public Builder AdType(int adType) {
            this.adType = adType;
            return this;
        }

        public Builder widthDp(int widthDp) {
            this.widthDp = widthDp;
            return this;
        }

        public Builder heightDp(int heightDp) {
            this.heightDp = heightDp;
            return this;
        }

        public Builder requestCount(int count) {
            return this;
        }

        public Builder isVideoVoiceOn(boolean on) {
            return this;
        }

        public Builder isAdNeedRemoveDuplicates(boolean remove) {
            return this;
        }

        public Builder videoAutoPlayPolicy(VideoAutoPlayPolicy policy) {
            return this;
        }

        public Builder showDownloadConfirmDialog(boolean show) {
            return this;
        }

        public AdRequestConfig build() {
            return new AdRequestConfig(this);
        }
    }
}
