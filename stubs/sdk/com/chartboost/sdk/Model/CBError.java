// Stand-in for the Chartboost SDK's CBError (com.chartboost.sdk.Model): its error kinds.
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError {
        INTERNAL, INTERNET_UNAVAILABLE, NETWORK_FAILURE, NO_AD_FOUND, INVALID_LOCATION, VIDEO_UNAVAILABLE
    }

    /**
     * This is empty here, unlike Chartboost's, which lists click error kinds.
     */
    public enum CBClickError {
    }
}
