package com.ixnotia.admediation.factory;

import com.ixnotia.admediation.event.DGAdNativeCustomEvent;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

/**
 * Builds the platform's native custom event, or null where it has none.
 */
public class DGAdNativeFactory {
    public static DGAdNativeCustomEvent buildCustomEvent(DGAdPlatform platform) {
        // Null passes through the cast when there is no adapter, the pair is off or it fails to
        // build.
        return (DGAdNativeCustomEvent) DGAdFactory.build(platform, DGAdType.Native);
    }
}
