// Stand-in for the IronSource mediation SDK (com.ironsource.mediationsdk.IronSource): called members
// only, no network. After init, banners fill for a non-empty placement, the interstitial fills on
// load, and a rewarded video is available; every answer comes on the main looper.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final int ERROR_NOT_INITIALIZED = 501;
    private static final int ERROR_NO_FILL = 509;

    private static String sAppKey;
    private static InterstitialListener sInterstitialListener;
    private static RewardedVideoListener sRewardedVideoListener;
    private static boolean sInterstitialReady = false;
    private static boolean sRewardedVideoAvailable = false;

    public static void init(Activity activity, String appKey) {
        sAppKey = appKey;
        // Here isRewardedVideoAvailable turns true at once for any non-empty key, and a listener
        // hears it only once one is set. The real SDK reports availability only after it has
        // loaded a video over the network.
        sRewardedVideoAvailable = !TextUtils.isEmpty(appKey);
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static IronSourceBannerLayout createBanner(Activity activity, EBannerSize size) {
        return new IronSourceBannerLayout(activity);
    }

    public static void loadBanner(final IronSourceBannerLayout banner, final String placementName) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (banner.mListener == null) {
                    return;
                }
                if (TextUtils.isEmpty(sAppKey)) {
                    banner.mListener.onBannerAdLoadFailed(new IronSourceError(ERROR_NOT_INITIALIZED, "init() was not called"));
                } else if (TextUtils.isEmpty(placementName)) {
                    banner.mListener.onBannerAdLoadFailed(new IronSourceError(ERROR_NO_FILL, "No ads to show"));
                } else {
                    banner.mListener.onBannerAdLoaded();
                }
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.mListener = null;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        sInterstitialListener = listener;
    }

    public static void loadInterstitial() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                sInterstitialReady = !TextUtils.isEmpty(sAppKey);
                if (sInterstitialListener == null) {
                    return;
                }
                if (sInterstitialReady) {
                    sInterstitialListener.onInterstitialAdReady();
                } else {
                    sInterstitialListener.onInterstitialAdLoadFailed(new IronSourceError(ERROR_NOT_INITIALIZED, "init() was not called"));
                }
            }
        });
    }

    public static boolean isInterstitialReady() {
        return sInterstitialReady;
    }

    public static void showInterstitial() {
        showInterstitial(null);
    }

    public static void showInterstitial(String placementName) {
        // This shows even when no interstitial is ready, and it closes at once. The real SDK
        // answers a show with nothing ready with onInterstitialAdShowFailed, and its ad closes
        // only when the user closes it.
        sInterstitialReady = false;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (sInterstitialListener != null) {
                    sInterstitialListener.onInterstitialAdOpened();
                    sInterstitialListener.onInterstitialAdShowSucceeded();
                    sInterstitialListener.onInterstitialAdClosed();
                }
            }
        });
    }

    /** The listener hears the current availability at once, as the SDK reports it on change. */
    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        sRewardedVideoListener = listener;
        postAvailability();
    }

    public static boolean isRewardedVideoAvailable() {
        return sRewardedVideoAvailable;
    }

    public static void showRewardedVideo() {
        showRewardedVideo(null);
    }

    /** Plays opened, started, ended, rewarded and closed; then the next video is available. */
    public static void showRewardedVideo(String placementName) {
        // This plays even when no video is available, while the real SDK answers that case with
        // onRewardedVideoAdShowFailed and shows nothing.
        sRewardedVideoAvailable = false;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (sRewardedVideoListener != null) {
                    sRewardedVideoListener.onRewardedVideoAdOpened();
                    sRewardedVideoListener.onRewardedVideoAdStarted();
                    sRewardedVideoListener.onRewardedVideoAdEnded();
                    sRewardedVideoListener.onRewardedVideoAdRewarded(new Placement());
                    sRewardedVideoListener.onRewardedVideoAdClosed();
                }
                sRewardedVideoAvailable = true;
                postAvailability();
            }
        });
    }

    private static void postAvailability() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (sRewardedVideoListener != null) {
                    sRewardedVideoListener.onRewardedVideoAvailabilityChanged(sRewardedVideoAvailable);
                }
            }
        });
    }
}
