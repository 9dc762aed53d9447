// Stand-in for the Google Play billing helper's result (com.example.android.iap.util.IabResult).
package com.example.android.iap.util;

public class IabResult {
    private final boolean success;
    private final String message;

    /**
     * Takes a success flag, unlike the real result, which takes a billing response code.
     */
    public IabResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
