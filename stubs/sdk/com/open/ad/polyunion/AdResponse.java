// Stand-in for the open.ad SDK's internal AdResponse: bidding groups of ad infos.
package com.open.ad.polyunion;

import java.util.ArrayList;
import java.util.List;

public class AdResponse {
    /** Raw ADX data, used for impression reports when getReportFlag() is 1. */
    public String adxData;
    private final List<List<List<AdInfo>>> adGroups;

    public AdResponse(List<List<List<AdInfo>>> adGroups) {
        this.adGroups = adGroups;
    }

    public List<List<List<AdInfo>>> getAdGroups() {
        return adGroups;
    }

    /** 1 = plain waterfall, 2 = bidding with extra ads. */
    public int getBidMode() {
        return 1;
    }

    public List<AdInfo> getExtraAds() {
        return new ArrayList<>();
    }

    public int getReportFlag() {
        return 0;
    }

    /** One ad source of a response. */
    public static class AdInfo {
        private final String codeId;
        private final float price;

        public AdInfo(String codeId, float price) {
            this.codeId = codeId;
            this.price = price;
        }

        public float getPrice() {
            return price;
        }

        public float getFloorPrice() {
            return 0;
        }

        public int getProbeFlag() {
            return 0;
        }

        public int getBidType() {
            return 1;
        }

        public String getDspName() {
            return "standin";
        }

        public String getCodeId() {
            return codeId;
        }

        public String getRequestId() {
            return codeId;
        }

        public String getAdSource() {
            return "standin";
        }

        public Platform getPlatform() {
            return Platform.INSTANCE;
        }
    }

    /** The ad network of an AdInfo; the stand-in's is always ready. */
    public static class Platform {
        static final Platform INSTANCE = new Platform();

        public boolean isInitialized() {
            return true;
        }
    }
}
