/*
 * Starts and drives the Chartboost SDK on behalf of the mediation layer. The SDK is started once
 * for each app id and signature pair, which is read from the activity's manifest metadata or
 * passed in directly. Until that start has happened, each Activity lifecycle call is a no-op. One
 * shared delegate is installed on the SDK. It logs each callback, passes it on to an optional
 * app-supplied delegate, and then, for interstitial and rewarded-video events, finds a listener
 * registered for the callback's location and turns the event, or the Chartboost error, into a
 * mediation callback.
 */
package com.ixnotia.admediation.extra;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdInterstitialCustomEvent.DGAdInterstitialCustomEventListener;
import com.ixnotia.admediation.event.DGAdRewardedVideoCustomEvent.DGAdRewardedVideoCustomEventListener;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.HashMap;
import java.util.Map;

public class DGAdChartboostUtils {
    /**
     * The id and signature last handed to Chartboost.startWithAppId; isChartboostInited treats
     * both being non-null as "started".
     */
    private static String sAppId = null;
    private static String sAppSignature = null;
    private static ChartboostSingletonDelegate sDelegate = null;

    /**
     * Creates the delegate on first use and returns that same instance afterwards, so listeners
     * registered through it before or after the start are the ones the SDK's callbacks look up.
     */
    public static ChartboostSingletonDelegate getDelegate() {
        if (sDelegate == null) {
            sDelegate = new ChartboostSingletonDelegate();
        }

        return sDelegate;
    }

    /**
     * The lifecycle forwards below rely on this check, so none of them reach the SDK before a
     * successful startWithAppId.
     */
    public static boolean isChartboostInited() {
        return (sAppId != null && sAppSignature != null) ? true : false;
    }

    /**
     * Reads both values from the activity's metadata; if either key is absent it returns false
     * without calling the SDK and without changing the stored pair.
     */
    public static boolean startWithAppId(@NonNull final Activity activity) {
        String appId = DGAdUtils.getMetaData(activity, "ChartBoost_APPID");
        String appSignature = DGAdUtils.getMetaData(activity, "ChartBoost_AppSignature");

        return (appId != null && appSignature != null) ? startWithAppId(activity, appId, appSignature) : false;
    }

    /**
     * Starts the SDK only when the id or signature differs from the stored pair. For example, a
     * first call with ("a", "s") starts it and returns true, a repeat call with ("a", "s") returns
     * false and does nothing, and a later call with ("a", "t") starts it again with the new pair.
     */
    public static boolean startWithAppId(@NonNull final Activity activity, @NonNull final String appId, @NonNull final String appSignature) {
        boolean startedWithNewAppId = false;

        // On the first call the stored values are null, and equals(null) is false, so this branch
        // is taken.
        if (appId.equals(sAppId) == false || appSignature.equals(sAppSignature) == false) {
            // The pair is stored before the SDK call, so isChartboostInited reports true from here
            // on.
            sAppId = appId;
            sAppSignature = appSignature;
            startedWithNewAppId = true;

            // The shared delegate is attached right after the start and before the option setters,
            // so callbacks from this session go through it.
            Chartboost.startWithAppId(activity, sAppId, sAppSignature);
            Chartboost.setDelegate(getDelegate());
            Chartboost.setShouldRequestInterstitialsInFirstSession(false);
            // With auto-caching off, the SDK caches an ad only when some other code asks it to;
            // didCache and didFailToLoad events are then reported to the listener registered for
            // that location.
            Chartboost.setAutoCacheAds(false);
            Chartboost.setShouldDisplayLoadingViewForMoreApps(false);
        }

        return startedWithNewAppId;
    }

    /**
     * Each lifecycle forward returns without touching Chartboost until a start has stored the id
     * and signature.
     */
    public static void onCreate(@NonNull final Activity activity) {
        if (isChartboostInited() == false) {
            return;
        }
        Chartboost.onCreate(activity);
    }

    public static void onStart(final Activity activity) {
        if (isChartboostInited() == false) {
            return;
        }
        Chartboost.onStart(activity);
    }

    public static void onStop(final Activity activity) {
        if (isChartboostInited() == false) {
            return;
        }
        Chartboost.onStop(activity);
    }

    public static void onPause(final Activity activity) {
        if (isChartboostInited() == false) {
            return;
        }
        Chartboost.onPause(activity);
    }

    public static void onResume(final Activity activity) {
        if (isChartboostInited() == false) {
            return;
        }
        Chartboost.onResume(activity);
    }

    public static void onDestroy(final Activity activity) {
        if (isChartboostInited() == false) {
            return;
        }
        Chartboost.onDestroy(activity);
    }

    /**
     * Returns whatever Chartboost.onBackPressed reports; before a start it returns false, so the
     * caller handles the back press itself.
     */
    public static boolean onBackPressed(final Activity activity) {
        return isChartboostInited() ? Chartboost.onBackPressed() : false;
    }

    /**
     * Receives every SDK callback. It first forwards the callback to mDelegate when one is set,
     * and then, for interstitial and rewarded-video events, notifies the listener stored under the
     * callback's location.
     */
    public static class ChartboostSingletonDelegate extends ChartboostDelegate {
        /**
         * Optional app delegate; it can also decide the should* answers, which fall back to fixed
         * defaults when this is null.
         */
        private ChartboostDelegate mDelegate;
        /**
         * One listener per location: registering again for the same location replaces the earlier
         * one, and an event for a location with no entry reaches only mDelegate.
         */
        private Map<String, DGAdInterstitialCustomEventListener> mInterstitialListeners = new HashMap<String, DGAdInterstitialCustomEventListener>();
        private Map<String, DGAdRewardedVideoCustomEventListener> mRewardedVideoListeners = new HashMap<String, DGAdRewardedVideoCustomEventListener>();

        public ChartboostDelegate getDelegate() {
            return mDelegate;
        }

        public void setDelegate(final ChartboostDelegate delegate) {
            mDelegate = delegate;
        }

        /**
         * Stores the pair only when both DGAdAssert checks pass; otherwise the map is left
         * unchanged.
         */
        public void registerInterstitialListener(@NonNull final String location, @NonNull final DGAdInterstitialCustomEventListener listener) {
            if (DGAdAssert.checkNotNull(location) && DGAdAssert.checkNotNull(listener)) {
                mInterstitialListeners.put(location, listener);
            }
        }

        /**
         * Removing a location that has no entry leaves the map unchanged.
         */
        public void unregisterInterstitialListener(@NonNull String location) {
            if (DGAdAssert.checkNotNull(location)) {
                mInterstitialListeners.remove(location);
            }
        }

        /**
         * Returns null both for a location that fails the check and for one with no registered
         * listener.
         */
        public DGAdInterstitialCustomEventListener getInterstitialListener(@NonNull String location) {
            return DGAdAssert.checkNotNull(location) ? mInterstitialListeners.get(location) : null;
        }

        /**
         * Same rules as the interstitial map, but kept apart, so one location can have one
         * listener of each kind.
         */
        public void registerRewardedVideoListener(@NonNull final String location, @NonNull final DGAdRewardedVideoCustomEventListener listener) {
            if (DGAdAssert.checkNotNull(location) && DGAdAssert.checkNotNull(listener)) {
                mRewardedVideoListeners.put(location, listener);
            }
        }

        public void unregisterRewardedVideoListener(@NonNull String location) {
            if (DGAdAssert.checkNotNull(location)) {
                mRewardedVideoListeners.remove(location);
            }
        }

        public DGAdRewardedVideoCustomEventListener getRewardedVideoListener(@NonNull String location) {
            return DGAdAssert.checkNotNull(location) ? mRewardedVideoListeners.get(location) : null;
        }

        /**
         * Without an app delegate, interstitials may be requested and displayed.
         */
        @Override
        public boolean shouldRequestInterstitial(final String location) {
            return mDelegate != null ? mDelegate.shouldRequestInterstitial(location) : true;
        }

        @Override
        public boolean shouldDisplayInterstitial(final String location) {
            return mDelegate != null ? mDelegate.shouldDisplayInterstitial(location) : true;
        }

        @Override
        public void didCacheInterstitial(final String location) {
            DGAdLog.d("didCacheInterstitial:%s", location);
            if (mDelegate != null) {
                mDelegate.didCacheInterstitial(location);
            }

            // The lookup happens after forwarding, so the app delegate sees the event even when no
            // mediation listener is registered.
            DGAdInterstitialCustomEventListener listener = mInterstitialListeners.get(location);
            if (listener != null) {
                listener.onInterstitialLoaded();
            }
        }

        @Override
        public void didFailToLoadInterstitial(final String location, final CBError.CBImpressionError error) {
            DGAdLog.d("didFailToLoadInterstitial:%s:%s", location, error.toString());
            if (mDelegate != null) {
                mDelegate.didFailToLoadInterstitial(location, error);
            }

            DGAdInterstitialCustomEventListener listener = mInterstitialListeners.get(location);
            if (listener != null) {
                // Maps Chartboost impression errors to mediation codes. Both connectivity errors
                // become NO_CONNECTION, and any error not listed here is logged at error level and
                // reported as UNSPECIFIED.
                if (CBError.CBImpressionError.INTERNET_UNAVAILABLE == error || CBError.CBImpressionError.NETWORK_FAILURE == error) {
                    listener.onInterstitialFailed(DGAdErrorCode.NO_CONNECTION);
                } else if (CBError.CBImpressionError.INTERNAL == error) {
                    listener.onInterstitialFailed(DGAdErrorCode.INTERNAL_ERROR);
                } else if (CBError.CBImpressionError.NO_AD_FOUND == error) {
                    listener.onInterstitialFailed(DGAdErrorCode.NETWORK_NO_FILL);
                } else if (CBError.CBImpressionError.INVALID_LOCATION == error) {
                    listener.onInterstitialFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
                } else {
                    DGAdLog.e("didFailToLoadInterstitial:%s", error);
                    listener.onInterstitialFailed(DGAdErrorCode.UNSPECIFIED);
                }
            }
        }

        @Override
        public void didDismissInterstitial(final String location) {
            DGAdLog.d("didDismissInterstitial:%s", location);
            if (mDelegate != null) {
                mDelegate.didDismissInterstitial(location);
            }

            // A dismiss is what reports the interstitial as dismissed to the listener.
            DGAdInterstitialCustomEventListener listener = mInterstitialListeners.get(location);
            if (listener != null) {
                listener.onInterstitialDismissed();
            }
        }

        /**
         * A close is only logged and forwarded; it does not notify the interstitial listener.
         */
        @Override
        public void didCloseInterstitial(final String location) {
            DGAdLog.d("didCloseInterstitial:%s", location);
            if (mDelegate != null) {
                mDelegate.didCloseInterstitial(location);
            }
        }

        @Override
        public void didClickInterstitial(final String location) {
            DGAdLog.d("didClickInterstitial:%s", location);
            if (mDelegate != null) {
                mDelegate.didClickInterstitial(location);
            }

            DGAdInterstitialCustomEventListener listener = mInterstitialListeners.get(location);
            if (listener != null) {
                listener.onInterstitialClicked();
            }
        }

        @Override
        public void didDisplayInterstitial(final String location) {
            DGAdLog.d("didDisplayInterstitial:%s", location);
            if (mDelegate != null) {
                mDelegate.didDisplayInterstitial(location);
            }

            DGAdInterstitialCustomEventListener listener = mInterstitialListeners.get(location);
            if (listener != null) {
                listener.onInterstitialShown();
            }
        }

        /**
         * Without an app delegate, More Apps is neither requested nor displayed, and its events
         * below are only forwarded, never logged or sent to a listener.
         */
        @Override
        public boolean shouldRequestMoreApps(final String location) {
            return mDelegate != null ? mDelegate.shouldRequestMoreApps(location) : false;
        }

        @Override
        public void didCacheMoreApps(final String location) {
            if (mDelegate != null) {
                mDelegate.didCacheMoreApps(location);
            }
        }

        @Override
        public boolean shouldDisplayMoreApps(final String location) {
            return mDelegate != null ? mDelegate.shouldDisplayMoreApps(location) : false;
        }

        @Override
        public void didFailToLoadMoreApps(final String location, final CBError.CBImpressionError error) {
            if (mDelegate != null) {
                mDelegate.didFailToLoadMoreApps(location, error);
            }
        }

        @Override
        public void didDismissMoreApps(final String location) {
            if (mDelegate != null) {
                mDelegate.didDismissMoreApps(location);
            }
        }

        @Override
        public void didCloseMoreApps(final String location) {
            if (mDelegate != null) {
                mDelegate.didCloseMoreApps(location);
            }
        }

        @Override
        public void didClickMoreApps(final String location) {
            if (mDelegate != null) {
                mDelegate.didClickMoreApps(location);
            }
        }

        @Override
        public void didDisplayMoreApps(final String location) {
            if (mDelegate != null) {
                mDelegate.didDisplayMoreApps(location);
            }
        }

        /**
         * Logs only the error, not the uri, and notifies no listener.
         */
        @Override
        public void didFailToRecordClick(final String uri, final CBError.CBClickError error) {
            DGAdLog.d("didFailToRecordClick:%s", error.toString());
            if (mDelegate != null) {
                mDelegate.didFailToRecordClick(uri, error);
            }
        }

        /**
         * Without an app delegate, rewarded video may be displayed.
         */
        @Override
        public boolean shouldDisplayRewardedVideo(final String location) {
            return mDelegate != null ? mDelegate.shouldDisplayRewardedVideo(location) : true;
        }

        @Override
        public void didCacheRewardedVideo(final String location) {
            DGAdLog.d("didCacheRewardedVideo:%s", location);
            if (mDelegate != null) {
                mDelegate.didCacheRewardedVideo(location);
            }

            // Reports a cached rewarded video as a successful load.
            DGAdRewardedVideoCustomEventListener listener = mRewardedVideoListeners.get(location);
            if (listener != null) {
                listener.onRewardedVideoLoadSuccess();
            }
        }

        @Override
        public void didFailToLoadRewardedVideo(final String location, final CBError.CBImpressionError error) {
            DGAdLog.d("didFailToLoadRewardedVideo:%s:%s", location, error.toString());
            if (mDelegate != null) {
                mDelegate.didFailToLoadRewardedVideo(location, error);
            }

            DGAdRewardedVideoCustomEventListener listener = mRewardedVideoListeners.get(location);
            if (listener != null) {
                // Uses the same mapping as interstitials, except that VIDEO_UNAVAILABLE also
                // counts as no fill here.
                if (CBError.CBImpressionError.INTERNET_UNAVAILABLE == error || CBError.CBImpressionError.NETWORK_FAILURE == error) {
                    listener.onRewardedVideoLoadFailure(DGAdErrorCode.NO_CONNECTION);
                } else if (CBError.CBImpressionError.INTERNAL == error) {
                    listener.onRewardedVideoLoadFailure(DGAdErrorCode.INTERNAL_ERROR);
                } else if (CBError.CBImpressionError.NO_AD_FOUND == error || CBError.CBImpressionError.VIDEO_UNAVAILABLE == error) {
                    listener.onRewardedVideoLoadFailure(DGAdErrorCode.NETWORK_NO_FILL);
                } else if (CBError.CBImpressionError.INVALID_LOCATION == error) {
                    listener.onRewardedVideoLoadFailure(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
                } else {
                    DGAdLog.e("didFailToLoadRewardedVideo:%s", error);
                    listener.onRewardedVideoLoadFailure(DGAdErrorCode.UNSPECIFIED);
                }
            }
        }

        @Override
        public void didDismissRewardedVideo(final String location) {
            DGAdLog.d("didDismissRewardedVideo:%s", location);
            if (mDelegate != null) {
                mDelegate.didDismissRewardedVideo(location);
            }

            // A dismiss is reported to the listener as the video being closed;
            // didCloseRewardedVideo below does not notify the listener.
            DGAdRewardedVideoCustomEventListener listener = mRewardedVideoListeners.get(location);
            if (listener != null) {
                listener.onRewardedVideoClosed();
            }
        }

        @Override
        public void didCloseRewardedVideo(final String location) {
            DGAdLog.d("didCloseRewardedVideo:%s", location);
            if (mDelegate != null) {
                mDelegate.didCloseRewardedVideo(location);
            }
        }

        @Override
        public void didClickRewardedVideo(final String location) {
            DGAdLog.d("didClickRewardedVideo:%s", location);
            if (mDelegate != null) {
                mDelegate.didClickRewardedVideo(location);
            }

            DGAdRewardedVideoCustomEventListener listener = mRewardedVideoListeners.get(location);
            if (listener != null) {
                listener.onRewardedVideoClicked();
            }
        }

        /**
         * The reward amount goes only to the app delegate; the listener is told about completion
         * without an amount.
         */
        @Override
        public void didCompleteRewardedVideo(final String location, final int reward) {
            DGAdLog.d("didCompleteRewardedVideo:%s", location);
            if (mDelegate != null) {
                mDelegate.didCompleteRewardedVideo(location, reward);
            }

            DGAdRewardedVideoCustomEventListener listener = mRewardedVideoListeners.get(location);
            if (listener != null) {
                listener.onRewardedVideoCompleted();
            }
        }

        @Override
        public void didDisplayRewardedVideo(final String location) {
            DGAdLog.d("didDisplayRewardedVideo:%s", location);
            if (mDelegate != null) {
                mDelegate.didDisplayRewardedVideo(location);
            }

            // Display of a rewarded video is reported to the listener as the video starting.
            DGAdRewardedVideoCustomEventListener listener = mRewardedVideoListeners.get(location);
            if (listener != null) {
                listener.onRewardedVideoStarted();
            }
        }

        /**
         * This and the InPlay callbacks below are logged and forwarded but never reach a mediation
         * listener.
         */
        @Override
        public void willDisplayVideo(final String location) {
            DGAdLog.d("willDisplayVideo:%s", location);
            if (mDelegate != null) {
                mDelegate.willDisplayVideo(location);
            }
        }

        @Override
        public void didCacheInPlay(final String location) {
            DGAdLog.d("didCacheInPlay:%s", location);
            if (mDelegate != null) {
                mDelegate.didCacheInPlay(location);
            }
        }

        @Override
        public void didFailToLoadInPlay(final String location, final CBError.CBImpressionError error) {
            DGAdLog.d("didFailToLoadInPlay:%s:%s", location, error.toString());
            if (mDelegate != null) {
                mDelegate.didFailToLoadInPlay(location, error);
            }
        }

        /**
         * Only forwarded; nothing in this class waits for initialization before startWithAppId
         * sets isChartboostInited to true.
         */
        @Override
        public void didInitialize() {
            if (mDelegate != null) {
                mDelegate.didInitialize();
            }
        }

    }

}
