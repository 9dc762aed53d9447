// Stand-in for the Chartboost SDK's Chartboost: caching a location answers on the
// main looper with didCache..., and showing it reports displayed, then (completed) and
// closed/dismissed to the delegate. The activity callbacks and settings do nothing.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    private static final Set<String> interstitials = new HashSet<>();
    private static final Set<String> rewardedVideos = new HashSet<>();
    private static ChartboostDelegate delegate;

    /**
     * The app id and signature are ignored and didInitialize always follows, with no server
     * contact.
     */
    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.didInitialize();
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) { delegate = chartboostDelegate; }
    public static void setShouldRequestInterstitialsInFirstSession(boolean shouldRequest) {}
    public static void setAutoCacheAds(boolean autoCache) {}
    public static void setShouldDisplayLoadingViewForMoreApps(boolean shouldDisplay) {}
    public static void onCreate(Activity activity) {}
    public static void onStart(Activity activity) {}
    public static void onResume(Activity activity) {}
    public static void onPause(Activity activity) {}
    public static void onStop(Activity activity) {}
    public static void onDestroy(Activity activity) {}

    /** No Chartboost view is ever on screen, so the back key is never taken. */
    public static boolean onBackPressed() {
        return false;
    }

    public static boolean hasInterstitial(String location) { return interstitials.contains(location); }
    public static boolean hasRewardedVideo(String location) { return rewardedVideos.contains(location); }

    /**
     * Caching always succeeds here; no didFailToLoad callback is ever made.
     */
    public static void cacheInterstitial(final String location) {
        post(new Runnable() {
            @Override
            public void run() {
                interstitials.add(location);
                if (delegate != null) {
                    delegate.didCacheInterstitial(location);
                }
            }
        });
    }

    public static void cacheRewardedVideo(final String location) {
        post(new Runnable() {
            @Override
            public void run() {
                rewardedVideos.add(location);
                if (delegate != null) {
                    delegate.didCacheRewardedVideo(location);
                }
            }
        });
    }

    public static void showInterstitial(final String location) {
        interstitials.remove(location);
        post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.didDisplayInterstitial(location);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.didCloseInterstitial(location);
                    delegate.didDismissInterstitial(location);
                }
            }
        });
    }

    public static void showRewardedVideo(final String location) {
        rewardedVideos.remove(location);
        post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.willDisplayVideo(location);
                    // Both come in one step, with no time between them for a video to play.
                    delegate.didDisplayRewardedVideo(location);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    // The reward is always 0 here, where the SDK passes the amount set for the
                    // location.
                    delegate.didCompleteRewardedVideo(location, 0);
                    delegate.didCloseRewardedVideo(location);
                    delegate.didDismissRewardedVideo(location);
                }
            }
        });
    }
}
