package com.ixnotia.admediation.event;

import android.content.Context;
import android.view.View;

import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

/**
 * Base class for banner adapters; each result is reported through the listener passed to
 * loadBanner rather than returned.
 */
public abstract class DGAdBannerCustomEvent {
    public interface DGAdBannerCustomEventListener {
        /**
         * Called with the view to display once an ad is available; either this or onBannerFailed
         * reports the outcome of one load.
         */
        void onBannerLoaded(View bannerView);

        void onBannerFailed(DGAdErrorCode errorCode);

        void onBannerClicked();

        void onBannerExpanded();

        void onBannerCollapsed();

        void onLeaveApplication();
    }

    /**
     * Requests a banner ad. If the ad was retrieved successfully, call
     * {@link com.ixnotia.admediation.event.DGAdBannerCustomEvent.DGAdBannerCustomEventListener#onBannerLoaded(View)}
     * with an adView. If the ad could not be retrieved, call
     * {@link com.ixnotia.admediation.event.DGAdBannerCustomEvent.DGAdBannerCustomEventListener#onBannerFailed(DGAdErrorCode)}.
     *
     * @param context A reference to the current Android Activity, which is passed as a Context.
     * @param serverExtras Map of additional parameters required for retrieving an ad.
     */
    public abstract void loadBanner(Context context,
                                    DGAdBannerCustomEventListener customEventBannerListener,
                                    Map<String, Object> serverExtras);

    /**
     * Custom event implementation is expected to free-up resources in this method.
     */
    public abstract void onInvalidate();
}
