package com.ixnotia.admediation.event;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ixnotia.admediation.natives.DGAdNativeAd;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

/**
 * Base class for native ad adapters; success delivers the ad object itself, and rendering is left
 * to the caller.
 */
public abstract class DGAdNativeCustomEvent {
    public interface DGAdNativeCustomEventListener {
        /**
         * Receives the loaded ad; exactly one of the two callbacks reports each load request.
         */
        void onNativeAdLoaded(DGAdNativeAd dgAdNativeAd);

        void onNativeAdFailed(DGAdErrorCode errorCode);
    }

    /**
     * Requests a new native ad. If the ad was retrieved successfully
     * the implementation of this method should call {@link DGAdNativeCustomEvent.DGAdNativeCustomEventListener#onNativeAdLoaded(DGAdNativeAd)}. If the ad could not be retrieved, call
     * {@link com.ixnotia.admediation.event.DGAdNativeCustomEvent.DGAdNativeCustomEventListener#onNativeAdFailed(DGAdErrorCode)}.
     *
     * @param context A reference to the current Android Activity, which is passed as a Context.
     * @param dgAdNativeCustomEventListener A listener for communicating load success and fail.
     * @param serverExtras Map of additional parameters required for retrieving an ad.
     */
    public abstract void loadNativeAd(@NonNull Context context,
                                      @NonNull DGAdNativeCustomEventListener dgAdNativeCustomEventListener,
                                      @NonNull Map<String, Object> serverExtras);

    /**
     * Custom event implementation is expected to free-up resources in this method.
     */
    public abstract void onInvalidate();
}
