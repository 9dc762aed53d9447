/*
 * Maps each (ad type, platform) pair to the simple name of an adapter class, then creates that
 * class by reflection. The static block fills sClasses once, when the class loads, under keys of
 * the form type:platform. getPlatformClassName first checks the DGAdDebug switches for the type
 * and then for the platform, then looks up the key and adds PACKAGE in front. build turns that
 * name into an instance through the no-argument constructor, and each per-type factory casts the
 * result to its custom-event interface. A missing pair, a switched-off type or platform, or a
 * reflection failure all give null.
 */
package com.ixnotia.admediation.factory;

import com.ixnotia.admediation.DGAdDebug;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import java.util.HashMap;
import java.util.Map;

/**
 * Names the adapter class of each (platform, ad type) pair, and builds custom events by that name.
 */
public class DGAdFactory {
    /**
     * Every stored simple name N is loaded as com.ixnotia.admediation.N, so each adapter class has
     * to sit directly in that package, not in a subpackage.
     */
    private static final String PACKAGE = "com.ixnotia.admediation.";
    /**
     * The key is type + ":" + platform, using the enums' names, for example "RewardedVideo:Unity".
     * Only the static block writes to it, so it is only read after class initialisation. Hbanner
     * and Unknown have no entries of their own.
     */
    private static final Map<String, String> sClasses = new HashMap<>();

    /**
     * The arguments come type first, the reverse of getPlatformClassName and build. The key,
     * though, is built type first in both places, so lookups match.
     */
    private static void put(DGAdType type, DGAdPlatform platform, String cls) {
        sClasses.put(type + ":" + platform, cls);
    }

    static {
        // Only pairs listed here can be built. A type with no entry for a platform, such as a
        // banner for Unity, makes build return null, and the typed factory then returns null too.
        put(DGAdType.Banner, DGAdPlatform.Adsense, "GooglePlayServicesBanner");
        put(DGAdType.Banner, DGAdPlatform.Facebook, "FacebookBanner");
        put(DGAdType.Banner, DGAdPlatform.Inmobi, "InMobiBanner");
        put(DGAdType.Banner, DGAdPlatform.Mopub, "MopubBanner");
        put(DGAdType.Banner, DGAdPlatform.Mmedia, "MillennialBanner");
        put(DGAdType.Banner, DGAdPlatform.IronSource, "IronSourceBanner");
        put(DGAdType.Banner, DGAdPlatform.Tencent, "TencentBanner");
        put(DGAdType.Interstitial, DGAdPlatform.Adsense, "GooglePlayServicesInterstitial");
        put(DGAdType.Interstitial, DGAdPlatform.Facebook, "FacebookInterstitial");
        put(DGAdType.Interstitial, DGAdPlatform.Mopub, "MopubInterstitial");
        put(DGAdType.Interstitial, DGAdPlatform.Chartboost, "ChartboostInterstitial");
        put(DGAdType.Interstitial, DGAdPlatform.Unity, "UnityInterstitial");
        put(DGAdType.Interstitial, DGAdPlatform.Mmedia, "MillennialInterstitial");
        put(DGAdType.Interstitial, DGAdPlatform.Tapjoy, "TapjoyInterstitial");
        put(DGAdType.Interstitial, DGAdPlatform.Adcolony, "AdColonyInterstitial");
        put(DGAdType.Interstitial, DGAdPlatform.IronSource, "IronSourceInterstitial");
        put(DGAdType.Interstitial, DGAdPlatform.Tencent, "TencentInterstitial");
        put(DGAdType.RewardedVideo, DGAdPlatform.Adsense, "GooglePlayServicesRewardedVideo");
        put(DGAdType.RewardedVideo, DGAdPlatform.Facebook, "FacebookRewardedVideo");
        put(DGAdType.RewardedVideo, DGAdPlatform.Mopub, "MopubRewardedVideo");
        put(DGAdType.RewardedVideo, DGAdPlatform.Chartboost, "ChartboostRewardedVideo");
        put(DGAdType.RewardedVideo, DGAdPlatform.Unity, "UnityRewardedVideo");
        put(DGAdType.RewardedVideo, DGAdPlatform.Vungle, "VungleRewardedVideo");
        put(DGAdType.RewardedVideo, DGAdPlatform.Tapjoy, "TapjoyRewardedVideo");
        put(DGAdType.RewardedVideo, DGAdPlatform.Adcolony, "AdColonyRewardedVideo");
        put(DGAdType.RewardedVideo, DGAdPlatform.IronSource, "IronSourceRewardedVideo");
        put(DGAdType.RewardedVideo, DGAdPlatform.MobVista, "MobvistaRewardedVideo");
        put(DGAdType.Native, DGAdPlatform.Mopub, "MopubNative");
    }

    /**
     * Unknown, and any type the switch does not name, counts as off, so it never reaches the map.
     */
    static boolean isOff(DGAdType type) {
        switch (type) {
            case Banner: return DGAdDebug.OFF_BANNER;
            case Hbanner: return DGAdDebug.OFF_HBANNER;
            case Interstitial: return DGAdDebug.OFF_INTERSTITIAL;
            case RewardedVideo: return DGAdDebug.OFF_REWARDEDVIDEO;
            case Native: return DGAdDebug.OFF_NATIVE;
            default: return true;
        }
    }

    /**
     * Unknown falls to the default case and counts as off, so an unrecognised platform id never
     * loads a class.
     */
    static boolean isOff(DGAdPlatform platform) {
        switch (platform) {
            case Adsense: return DGAdDebug.OFF_ADSENSE;
            case Inmobi: return DGAdDebug.OFF_INMOBI;
            case Facebook: return DGAdDebug.OFF_FACEBOOK;
            case Mopub: return DGAdDebug.OFF_MOPUB;
            case Chartboost: return DGAdDebug.OFF_CHARTBOOST;
            case Unity: return DGAdDebug.OFF_UNITY;
            case Vungle: return DGAdDebug.OFF_VUNGLE;
            case Mmedia: return DGAdDebug.OFF_MMEDIA;
            case Tapjoy: return DGAdDebug.OFF_TAPJOY;
            case Adcolony: return DGAdDebug.OFF_ADCOLONY;
            case IronSource: return DGAdDebug.OFF_IRONSOURCE;
            case MobVista: return DGAdDebug.OFF_MOBVISTA;
            case Tencent: return DGAdDebug.OFF_TENCENT;
            default: return true;
        }
    }

    /**
     * The adapter class for the pair (an hbanner uses the banner's), or null where there is none
     * or DGAdDebug switches the type or the platform off.
     */
    public static String getPlatformClassName(DGAdPlatform platform, DGAdType type) {
        // The switches are checked before the lookup, so a switched-off type or platform gives
        // null even when a class is registered for it.
        if (isOff(type) || isOff(platform)) {
            return null;
        }
        // An hbanner reuses the banner entry: (p, Hbanner) looks up "Banner:" + p, so every
        // platform with a banner adapter serves hbanners with the same class.
        String cls = sClasses.get((type == DGAdType.Hbanner ? DGAdType.Banner : type) + ":" + platform);
        // A miss gives null, not PACKAGE on its own, which would only fail later in Class.forName.
        return cls != null ? PACKAGE + cls : null;
    }

    /**
     * Returns Object so each typed factory can cast it. A registered class that does not implement
     * that factory's interface fails at that cast, not here.
     */
    static Object build(DGAdPlatform platform, DGAdType type) {
        String cls = getPlatformClassName(platform, type);
        if (cls != null) {
            try {
                // Needs a no-argument constructor the caller can reach. getDeclaredConstructor
                // also finds a non-public one, but newInstance then throws IllegalAccessException,
                // which lands in the catch below.
                return Class.forName(cls).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                // A class that is not bundled, a missing constructor and an exception from the
                // constructor are all logged and swallowed, so callers see the same null as for an
                // unmapped pair.
                DGAdLog.e("can't build %s: %s", cls, e);
            }
        }
        return null;
    }
}
