/*
 * Static helper that configures the AdColony SDK and routes its interstitial and reward callbacks
 * to per-zone listeners. Callers read the app and zone IDs from an extras map, call configure,
 * then call requestInterstitial with a zone ID and an AdColonyListener. That listener goes into a
 * shared static map keyed by zone ID, while a single dispatcher listener is handed to the SDK.
 * Each SDK callback reaches the dispatcher, which looks up the zone's listener and forwards the
 * event, or logs an error when none is registered. The zone list from the last configuring call is
 * kept, so later calls configure the SDK again only when the set of zones changes.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdReflection;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AdColonyUtils {
    public static final String APP_ID_KEY = "platform_app_id";
    public static final String ZONE_ID_KEY = "platform_zone_id";
    public static final String ALL_ZONE_IDS_KEY = "platform_client_options";
    /**
     * Shared dispatcher given to the SDK for both interstitial and reward callbacks; the
     * no-argument getListener creates it lazily and reuses it afterwards.
     */
    private static AdColonyListener sListener = null;
    /**
     * Per-zone listeners keyed by zone ID; requestInterstitial overwrites any earlier entry for
     * the same zone, and entries stay until removeListener is called.
     */
    private static Map<String, AdColonyListener> sAdListeners = new HashMap<>();
    /**
     * Zone list from the last call that actually configured the SDK; shouldReconfigure sorts this
     * array in place.
     */
    private static String[] previousAdColonyAllZoneIds;

    public AdColonyUtils() {
    }

    public static AdColonyListener getListener(@NonNull String zoneId) {
        // Returns null when the DGAdAssert check on zoneId returns false; otherwise returns the
        // registered listener, or null if the zone has none.
        return DGAdAssert.checkNotNull(zoneId) ? sAdListeners.get(zoneId) : null;
    }

    public static void removeListener(@NonNull String zoneId) {
        sAdListeners.remove(zoneId);
    }

    public static boolean extrasAreValid(Map<String, Object> extras) {
        // Requires the app ID plus at least one of the single zone ID or the comma-separated zone
        // list; only key presence is checked, so a key mapped to null still passes.
        return extras.containsKey(APP_ID_KEY) && (extras.containsKey(ZONE_ID_KEY) || extras.containsKey(ALL_ZONE_IDS_KEY));
    }

    public static String getAppId(Map<String, Object> extras) {
        return (String) extras.get(APP_ID_KEY);
    }

    public static String getZoneId(Map<String, Object> extras) {
        return (String) extras.get(ZONE_ID_KEY);
    }

    public static String[] extractAllZoneIds(Map<String, Object> extras) {
        if (extras.containsKey(ALL_ZONE_IDS_KEY)) {
            String allZoneIds = (String) extras.get(ALL_ZONE_IDS_KEY);
            if (allZoneIds != null && allZoneIds.length() > 0) {
                // The split does no trimming, so "z1, z2" yields "z1" and " z2"; a value made only
                // of commas, such as ",", splits to an empty array and falls through to return
                // null.
                String[] zoneIds = allZoneIds.split(",");
                if (zoneIds.length > 0) {
                    return zoneIds;
                }
            }
        }

        // Null when the key is missing, its value is null or empty, or the split produced no IDs.
        return null;
    }

    public static void configure(@NonNull Activity activity, AdColonyAppOptions appOptions, @NonNull String appId, @NonNull String[] allZoneIds) {
        // Before the SDK reports itself configured, every call configures it and records the zone
        // list.
        if (!isAdColonyConfigured()) {
            previousAdColonyAllZoneIds = allZoneIds;
            AdColony.configure(activity, appOptions, appId, allZoneIds);
        } else if (shouldReconfigure(previousAdColonyAllZoneIds, allZoneIds)) {
            previousAdColonyAllZoneIds = allZoneIds;
            AdColony.configure(activity, appOptions, appId, allZoneIds);
        }

    }

    public static void requestInterstitial(@NonNull String zoneId, @NonNull AdColonyListener listener) {
        sAdListeners.put(zoneId, listener);
        // The shared dispatcher is installed as the reward listener as well, so reward events are
        // routed by zone just like interstitial events.
        AdColony.setRewardListener(getListener());
        AdColony.requestInterstitial(zoneId, getListener());
    }

    private static boolean isAdColonyConfigured() {
        // The SDK counts as configured once its reported version string is non-empty.
        return !AdColony.getSDKVersion().isEmpty();
    }

    private static boolean shouldReconfigure(String[] previousAllZoneIds, String[] newAllZoneIds) {
        if (previousAllZoneIds != null && newAllZoneIds != null) {
            // A length difference decides at once, without sorting either array.
            if (previousAllZoneIds.length != newAllZoneIds.length) {
                return true;
            }

            // Sorting makes the comparison order-independent, but it reorders both the caller's
            // array and the stored previous array.
            Arrays.sort(previousAllZoneIds);
            Arrays.sort(newAllZoneIds);
            return !Arrays.equals(previousAllZoneIds, newAllZoneIds);
        } else {
            // Reached when either array is null: reconfigures only when no previous list is
            // stored, so a null new list with a stored previous one returns false.
            return previousAllZoneIds == null;
        }
    }

    private static AdColonyListener getListener() {
        // Built once on first use; every later request shares this same instance.
        if (sListener == null) {
            sListener = new AdColonyListener() {
                @Override
                public void onRequestFilled(com.adcolony.sdk.AdColonyInterstitial ad) {
                    // Each callback below follows the same steps: take the zone ID from the event,
                    // look up that zone's listener, then forward the event or log that none is
                    // registered.
                    String zoneId = ad.getZoneID();
                    AdColonyUtils.AdColonyListener listener = AdColonyUtils.sAdListeners.get(zoneId);
                    if (listener != null) {
                        listener.onRequestFilled(ad);
                    } else {
                        DGAdLog.e("no AdColonyListener for:%s", zoneId);
                    }

                }

                @Override
                public void onRequestNotFilled(@NonNull AdColonyZone zone) {
                    DGAdLog.d("AdColonyUtils AdColony ad has no fill.");
                    String zoneId = zone.getZoneID();
                    if (TextUtils.isEmpty(zoneId)) {
                        // fall back to the zone id held in the SDK's private field
                        zoneId = (String) DGAdReflection.getDeclaredFieldObject(zone, "h");
                    }
                    // If the fallback also yields null, the lookup finds no listener and the error
                    // branch logs it.
                    AdColonyUtils.AdColonyListener listener = AdColonyUtils.sAdListeners.get(zoneId);
                    if (listener != null) {
                        listener.onRequestNotFilled(zone);
                    } else {
                        DGAdLog.e("no AdColonyListener for:%s", zoneId);
                    }

                }

                @Override
                public void onClosed(@NonNull com.adcolony.sdk.AdColonyInterstitial ad) {
                    DGAdLog.d("AdColony ad has been dismissed.");
                    // Closing forwards the event but leaves the zone's map entry in place; only
                    // removeListener removes it.
                    String zoneId = ad.getZoneID();
                    AdColonyUtils.AdColonyListener listener = AdColonyUtils.sAdListeners.get(zoneId);
                    if (listener != null) {
                        listener.onClosed(ad);
                    } else {
                        DGAdLog.e("no AdColonyListener for:%s", zoneId);
                    }

                }

                @Override
                public void onOpened(@NonNull com.adcolony.sdk.AdColonyInterstitial ad) {
                    DGAdLog.d("AdColony ad shown: " + ad.getZoneID());
                    String zoneId = ad.getZoneID();
                    AdColonyUtils.AdColonyListener listener = AdColonyUtils.sAdListeners.get(zoneId);
                    if (listener != null) {
                        listener.onOpened(ad);
                    } else {
                        DGAdLog.e("no AdColonyListener for:%s", zoneId);
                    }

                }

                @Override
                public void onExpiring(@NonNull com.adcolony.sdk.AdColonyInterstitial ad) {
                    DGAdLog.d("AdColony ad is expiring");
                    String zoneId = ad.getZoneID();
                    AdColonyUtils.AdColonyListener listener = AdColonyUtils.sAdListeners.get(zoneId);
                    if (listener != null) {
                        listener.onExpiring(ad);
                    } else {
                        DGAdLog.e("no AdColonyListener for:%s", zoneId);
                    }

                }

                @Override
                public void onClicked(@NonNull com.adcolony.sdk.AdColonyInterstitial ad) {
                    DGAdLog.d("AdColony ad onClicked;");
                    String zoneId = ad.getZoneID();
                    AdColonyUtils.AdColonyListener listener = AdColonyUtils.sAdListeners.get(zoneId);
                    if (listener != null) {
                        listener.onClicked(ad);
                    } else {
                        DGAdLog.e("no AdColonyListener for:%s", zoneId);
                    }

                }

                @Override
                public void onReward(AdColonyReward adColonyReward) {
                    DGAdLog.d("AdColony ad onReward;");
                    // Rewards are matched by the reward's own zone ID, not by a specific ad
                    // instance.
                    String zoneId = adColonyReward.getZoneID();
                    AdColonyUtils.AdColonyListener listener = AdColonyUtils.sAdListeners.get(zoneId);
                    if (listener != null) {
                        listener.onReward(adColonyReward);
                    } else {
                        DGAdLog.e("no AdColonyListener for:%s", zoneId);
                    }

                }
            };
        }

        return sListener;
    }

    /**
     * No-op base that combines both SDK listener types, so a single object per zone receives
     * interstitial and reward events and subclasses override only the callbacks they need.
     */
    static class AdColonyListener extends AdColonyInterstitialListener implements AdColonyRewardListener {
        @Override
        public void onRequestFilled(com.adcolony.sdk.AdColonyInterstitial ad) {

        }

        @Override
        public void onRequestNotFilled(@NonNull AdColonyZone zone) {

        }

        @Override
        public void onClosed(@NonNull com.adcolony.sdk.AdColonyInterstitial ad) {

        }

        @Override
        public void onOpened(@NonNull com.adcolony.sdk.AdColonyInterstitial ad) {

        }

        @Override
        public void onExpiring(@NonNull com.adcolony.sdk.AdColonyInterstitial ad) {

        }

        @Override
        public void onClicked(@NonNull com.adcolony.sdk.AdColonyInterstitial ad) {

        }

        @Override
        public void onReward(AdColonyReward adColonyReward) {
        }
    }
}
