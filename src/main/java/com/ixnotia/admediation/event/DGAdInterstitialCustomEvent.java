package com.ixnotia.admediation.event;

import android.content.Context;

import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

/**
 * Base class for interstitial adapters; the ad is loaded first and shown later through a separate
 * call.
 */
public abstract class DGAdInterstitialCustomEvent {

    public interface DGAdInterstitialCustomEventListener {
        void onInterstitialLoaded();

        void onInterstitialFailed(DGAdErrorCode errorCode);

        void onInterstitialShown();

        void onInterstitialClicked();

        void onInterstitialDismissed();

        /**
         * Reports that a loaded ad can no longer be shown, so it has to be loaded again.
         */
        void onInterstitialExpired();

        void onLeaveApplication();
    }

    /**
     * Requests an interstitial. If the ad was fetched successfully, call
     * {@link com.ixnotia.admediation.event.DGAdInterstitialCustomEvent.DGAdInterstitialCustomEventListener#onInterstitialLoaded()}.
     * If the ad could not be retrieved, call
     * {@link DGAdInterstitialCustomEventListener#onInterstitialFailed(DGAdErrorCode)}.
     *
     * @param context A reference to the current Android Activity, which is passed as a Context.
     * @param serverExtras Map of additional parameters required for retrieving an ad.
     */
    public abstract void loadInterstitial(Context context,
                                          DGAdInterstitialCustomEventListener customEventInterstitialListener,
                                          Map<String, Object> serverExtras);

    /**
     * Displays an interstitial.
     */
    public abstract void showInterstitial();

    /**
     * Custom event implementation is expected to free-up resources in this method.
     */
    public abstract void onInvalidate();
}
