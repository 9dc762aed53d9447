package com.ixnotia.admediation.factory;

import com.ixnotia.admediation.event.DGAdBannerCustomEvent;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

/**
 * Builds the platform's banner custom event, or null where it has none.
 */
public class DGAdBannerFactory {
    public static DGAdBannerCustomEvent buildCustomEvent(DGAdPlatform platform) {
        // Null passes through the cast when the pair has no adapter, is switched off or fails to
        // build.
        return (DGAdBannerCustomEvent) DGAdFactory.build(platform, DGAdType.Banner);
    }
}
