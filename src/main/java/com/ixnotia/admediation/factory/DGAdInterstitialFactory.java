package com.ixnotia.admediation.factory;

import com.ixnotia.admediation.event.DGAdInterstitialCustomEvent;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

/**
 * Builds the platform's interstitial custom event, or null where it has none.
 */
public class DGAdInterstitialFactory {
    public static DGAdInterstitialCustomEvent buildCustomEvent(DGAdPlatform platform) {
        // Null passes through the cast when the pair has no adapter, is off or fails to build.
        return (DGAdInterstitialCustomEvent) DGAdFactory.build(platform, DGAdType.Interstitial);
    }
}
