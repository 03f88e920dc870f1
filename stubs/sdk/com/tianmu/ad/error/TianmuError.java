// Stand-in for Tianmu's TianmuError: why a request failed.
package com.tianmu.ad.error;

public class TianmuError {
    private final String error;

    public TianmuError(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }
}
