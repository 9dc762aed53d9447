package com.ixnotia.admediation.factory;

import com.ixnotia.admediation.event.DGAdRewardedVideoCustomEvent;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

/**
 * Builds the platform's rewarded video custom event, or null where it has none.
 */
public class DGAdRewardedVideoFactory {
    public static DGAdRewardedVideoCustomEvent buildCustomEvent(DGAdPlatform platform) {
        // Null passes through the cast when there is no adapter, the pair is off or it fails to
        // build.
        return (DGAdRewardedVideoCustomEvent) DGAdFactory.build(platform, DGAdType.RewardedVideo);
    }
}
