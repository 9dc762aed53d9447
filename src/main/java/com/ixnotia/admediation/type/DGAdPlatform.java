package com.ixnotia.admediation.type;

/**
 * Ad network of a platform id, taken from the prefix of the id (see DGAdConfig.getAdPlatform).
 */
public enum DGAdPlatform {
    /**
     * Unknown has no adapters, and DGAdFactory treats it as switched off.
     */
    Unknown, Adsense, Inmobi, Facebook, Mopub, Chartboost, Unity, Vungle, Mmedia, Tapjoy, Adcolony,
    IronSource, MobVista, Tencent
}
