// Stand-in for AdGain's AdRequest: what a request asks for.
package com.adgain.sdk.api;

public class AdRequest {
    private final String codeId;

    private AdRequest(String codeId) {
        this.codeId = codeId;
    }

    public String getCodeId() {
        return codeId;
    }

    public static class Builder {
        private String codeId;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        /**
         * The stub drops both sizes; the SDK sends them with requests.
         */
        public Builder setWidth(int widthPx) {
            return this;
        }

        public Builder setHeight(int heightPx) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest(codeId);
        }
    }
}
