// Stand-in for AdGain's AdError: why a request or show failed.
package com.adgain.sdk.api;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
