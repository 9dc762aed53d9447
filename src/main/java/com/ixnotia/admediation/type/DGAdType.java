package com.ixnotia.admediation.type;

/**
 * Ad type of a placement, taken from the prefix of its name (see DGAdConfig.getAdType).
 */
public enum DGAdType {
    /**
     * Hbanner builds with the Banner adapters. DGAdFactory always treats Unknown as switched off.
     */
    Unknown, Banner, Hbanner, Interstitial, RewardedVideo, Native
}
