/*
 * Adapts IronSource interstitials to the mediation layer's interstitial custom event.
 * loadInterstitial validates the extras, initializes the SDK through IronSourceUtils if needed,
 * installs this adapter's InterstitialListener through the static SDK setter, and requests an
 * interstitial. The placement id from the extras is kept for showInterstitial. Because the
 * listener is set globally, the static sInterstitialListener records which instance's listener is
 * installed, and onInvalidate clears the SDK listener only when it still belongs to this instance.
 * Showing depends on the SDK's own ready state, not on state held by this instance.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.content.Context;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdInterstitialCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import java.util.Map;

public class IronSourceInterstitial extends DGAdInterstitialCustomEvent
{
    public static final String APP_ID_KEY     = "platform_app_id";
    public static final String PLACEMENT_KEY = "platform_placement_id";

    private DGAdInterstitialCustomEventListener mListener = null;
    private String                              mPlacementId = null;
    private InterstitialListener                mInterstitialListener = null;
    /**
     * The listener last handed to the SDK, so an invalidated adapter unregisters only its own.
     */
    private static InterstitialListener         sInterstitialListener = null;

    /**
     * The app key is needed only while the SDK is uninitialized; once it is initialized, a
     * placement id alone is enough.
     */
    private boolean extrasAreValid(final Map<String, Object> extras) {
        if (!extras.containsKey(PLACEMENT_KEY)) {
            return false;
        }

        return IronSourceUtils.isInited() || extras.containsKey(APP_ID_KEY);
    }

    @Override
    public void loadInterstitial(Context context, DGAdInterstitialCustomEventListener listener, Map<String, Object> extras) {
        // Stored before validation so that a configuration failure can be reported through it.
        mListener = listener;

        if (context == null || !extrasAreValid(extras)) {
            if (context == null) {
                DGAdLog.e("IronSourceInterstitial context is null!");
            }

            if (!extrasAreValid(extras)) {
                DGAdLog.e("IronSourceInterstitial extras invalid:%s", extras.toString());
            }

            mListener.onInterstitialFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        String appKey = (String) extras.get(APP_ID_KEY);
        // The placement id is not passed to the load call; it is used only when the interstitial
        // is shown.
        mPlacementId = (String) extras.get(PLACEMENT_KEY);

        if (IronSourceUtils.isInited() || IronSourceUtils.initSDK((Activity) context, appKey)) {
            // The global listener is built once per adapter instance and registered on every load,
            // since another instance may have replaced it since.
            if (mInterstitialListener == null) {
                mInterstitialListener = new InterstitialListener() {
                    @Override
                    public void onInterstitialAdReady() {
                        if (mListener != null) {
                            mListener.onInterstitialLoaded();
                        }
                    }

                    @Override
                    public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                        if (mListener != null) {
                            // The SDK error code is translated to a mediation error code through
                            // ConvertError.fromIronSource.
                            mListener.onInterstitialFailed(ConvertError.fromIronSource(ironSourceError.getErrorCode()));
                        }
                    }

                    @Override
                    public void onInterstitialAdOpened() {
                        // Opening is only logged; the shown event comes from
                        // onInterstitialAdShowSucceeded.
                        DGAdLog.v("onInterstitialAdOpened");
                    }

                    @Override
                    public void onInterstitialAdClosed() {
                        if (mListener != null) {
                            mListener.onInterstitialDismissed();
                        }
                    }

                    @Override
                    public void onInterstitialAdShowSucceeded() {
                        if (mListener != null) {
                            mListener.onInterstitialShown();
                        }
                    }

                    // A failed show is reported to the mediation layer as a dismissal
                    @Override
                    public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                        DGAdLog.e("onInterstitialAdShowFailed");
                        if (mListener != null) {
                            mListener.onInterstitialDismissed();
                        }
                    }

                    @Override
                    public void onInterstitialAdClicked() {
                        if (mListener != null) {
                            mListener.onInterstitialClicked();
                        }
                    }
                };
            }
            // Recorded in the static field so that a later onInvalidate can tell whether the SDK
            // still holds this instance's listener. Example: if instance A loads and then B loads,
            // the field holds B's listener, so invalidating A leaves B's listener installed.
            sInterstitialListener = mInterstitialListener;
            IronSource.setInterstitialListener(mInterstitialListener);

            DGAdLog.d("IronSourceInterstitial placementId=%s", mPlacementId);
            // The SDK load call takes no placement; readiness arrives later through
            // onInterstitialAdReady.
            IronSource.loadInterstitial();
        } else {
            DGAdLog.e("IronSourceInterstitial extras invalid:%s", extras.toString());
            mListener.onInterstitialFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    @Override
    public void showInterstitial() {
        // Readiness is the SDK's global state, so an interstitial loaded by another adapter
        // instance also counts as ready here.
        if (IronSource.isInterstitialReady()) {
            // A null placement id falls back to the show call that takes no placement.
            if (mPlacementId != null) {
                IronSource.showInterstitial(mPlacementId);
            } else {
                IronSource.showInterstitial();
            }
        } else {
            // An unready show is reported as a dismissal, as a failed show is.
            DGAdLog.e("IronSource interstitial is not Ready!");
            if (mListener != null) {
                mListener.onInterstitialDismissed();
            }
        }
    }

    @Override
    public void onInvalidate() {
        // The listener is cleared first so that SDK callbacks still routed to this instance's
        // InterstitialListener are dropped.
        mListener = null;

        // The global listener is unregistered if it is still this adapter's; the next load builds a
        // new one.
        if (sInterstitialListener == mInterstitialListener) {
            IronSource.setInterstitialListener(null);
            sInterstitialListener = null;
        }
        mInterstitialListener = null;
    }
}
