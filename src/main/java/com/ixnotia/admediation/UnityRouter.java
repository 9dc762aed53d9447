/*
 * Unity Ads takes a single listener at initialization, so initUnityAds passes sRouter, and each
 * adapter registers its own listener under its placement id with addListener. sRouter looks up the
 * listener for the placement named in each event and drops events for placements that have none.
 * Errors name no placement, so they go to every listener. The static map holds one listener per
 * placement: a second addListener for the same id replaces the first, and removeListener stops
 * delivery.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.text.TextUtils;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands the Unity Ads SDK one listener and routes its events to the one listener registered per
 * placement id.
 */
public class UnityRouter {
    public static final String GAME_ID_KEY = "platform_game_id";
    public static final String PLACEMENT_ID_KEY = "platform_placement_id";

    private static Map<String, IUnityAdsExtendedListener> sListeners = new HashMap<>();

    private static final IUnityAdsExtendedListener sRouter = new IUnityAdsExtendedListener() {
        @Override
        public void onUnityAdsReady(String placementId) {
            // No listener means the placement was never registered or has been removed, and the
            // event is dropped.
            IUnityAdsExtendedListener listener = getListener(placementId);
            if (listener != null) {
                listener.onUnityAdsReady(placementId);
            }
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            IUnityAdsExtendedListener listener = getListener(placementId);
            if (listener != null) {
                listener.onUnityAdsStart(placementId);
            }
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            IUnityAdsExtendedListener listener = getListener(placementId);
            if (listener != null) {
                listener.onUnityAdsFinish(placementId, finishState);
            }
        }

        @Override
        public void onUnityAdsClick(String placementId) {
            IUnityAdsExtendedListener listener = getListener(placementId);
            if (listener != null) {
                listener.onUnityAdsClick(placementId);
            }
        }

        @Override
        public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {
            IUnityAdsExtendedListener listener = getListener(placementId);
            if (listener != null) {
                listener.onUnityAdsPlacementStateChanged(placementId, oldState, newState);
            }
        }

        /** An error names no placement, so every registered listener hears it. */
        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            DGAdLog.e("UnityRouter onUnityAdsError %s:%s", error, message);
            // A copy is iterated so a listener can remove itself from the map while it handles the
            // error.
            for (IUnityAdsExtendedListener listener : new ArrayList<>(sListeners.values())) {
                listener.onUnityAdsError(error, message);
            }
        }
    };

    /**
     * The placement id from the extras, or the default when they have none.
     */
    public static String placementIdForExtras(Map<String, Object> extras, String defaultPlacementId) {
        // A null or empty placement id falls back to the default. For example, extras without the
        // key and a default of "video" give "video".
        String placementId = (String) extras.get(PLACEMENT_ID_KEY);
        return TextUtils.isEmpty(placementId) ? defaultPlacementId : placementId;
    }

    /**
     * The SDK announces a placement's readiness once, so a listener added after that hears it on
     * the UI thread.
     */
    public static void addListener(final String placementId, IUnityAdsExtendedListener listener) {
        sListeners.put(placementId, listener);
        // The ready call goes through sRouter, which looks the listener up only when the runnable
        // runs. A listener removed before then hears nothing.
        if (UnityAds.isReady(placementId)) {
            DGAdUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    sRouter.onUnityAdsReady(placementId);
                }
            });
        }
    }

    public static IUnityAdsExtendedListener getListener(String placementId) {
        return sListeners.get(placementId);
    }

    public static void removeListener(String placementId) {
        sListeners.remove(placementId);
    }

    public static void initUnityAds(Map<String, Object> extras, Activity activity) throws UnityAdsException {
        String gameId = (String) extras.get(GAME_ID_KEY);
        // A null or empty game id is refused before the SDK is touched, and the caller gets a
        // checked exception.
        if (TextUtils.isEmpty(gameId)) {
            throw new UnityAdsException("Unity game id is missing from the extras");
        }
        DGAdLog.d("UnityRouter initUnityAds gameId=%s", gameId);
        UnityAds.initialize(activity, gameId, sRouter);
    }

    /**
     * Checked, so callers of initUnityAds must handle a missing game id.
     */
    public static class UnityAdsException extends Exception {
        public UnityAdsException(String message) {
            super(message);
        }
    }

    public static class UnityAdsUtils {
        public static DGAdErrorCode getErrorCode(UnityAds.UnityAdsError error) {
            // INVALID_ARGUMENT maps to a configuration error and SHOW_ERROR to a playback error.
            // Every other value, null included, maps to UNSPECIFIED.
            if (UnityAds.UnityAdsError.INVALID_ARGUMENT == error) {
                return DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR;
            } else if (UnityAds.UnityAdsError.SHOW_ERROR == error) {
                return DGAdErrorCode.VIDEO_PLAYBACK_ERROR;
            }
            return DGAdErrorCode.UNSPECIFIED;
        }
    }
}
