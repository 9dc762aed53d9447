// Stand-in for the Unity Ads SDK (com.unity3d.ads.UnityAds): called members only, no network.
// initialize with a non-empty game id makes every non-empty placement ready at once (an empty game
// id reports INVALID_ARGUMENT on the main looper); show reports start, then a COMPLETED finish.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class UnityAds {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static IUnityAdsListener sListener;
    private static boolean sInitialized = false;

    /**
     * Empty here; Unity Ads has states such as READY.
     */
    public enum PlacementState {
    }

    public enum FinishState {
        ERROR,
        COMPLETED
    }

    public enum UnityAdsError {
        INVALID_ARGUMENT,
        SHOW_ERROR
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
        sListener = listener;
        if (TextUtils.isEmpty(gameId)) {
            post(UnityAdsError.INVALID_ARGUMENT, "Unity Ads cannot be initialized with an empty game id");
            return;
        }
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    /**
     * Initialization alone suffices here; Unity Ads waits for a loaded ad.
     */
    public static boolean isReady() {
        return sInitialized;
    }

    public static boolean isReady(String placementId) {
        return sInitialized && !TextUtils.isEmpty(placementId);
    }

    public static void show(Activity activity, final String placementId) {
        if (!isReady(placementId)) {
            post(UnityAdsError.SHOW_ERROR, "Placement " + placementId + " is not ready");
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (sListener != null) {
                    sListener.onUnityAdsStart(placementId);
                    sListener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
                }
            }
        });
    }

    private static void post(final UnityAdsError error, final String message) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (sListener != null) {
                    sListener.onUnityAdsError(error, message);
                }
            }
        });
    }
}
