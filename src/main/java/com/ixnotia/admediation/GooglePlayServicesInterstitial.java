/*
 * Adapts an interstitial from the Google Mobile Ads SDK to the mediation layer's interstitial
 * custom event. loadInterstitial checks the context and extras, builds a fresh InterstitialAd for
 * the ad unit id found under "platform_id", and attaches an AdListener that relays SDK callbacks
 * to the stored mediation listener. showInterstitial presents the ad only once the SDK reports it
 * as loaded, so a load must come first. onInvalidate drops both the listener and the ad, after
 * which any late SDK callback reaches nothing.
 */
package com.ixnotia.admediation;

import android.content.Context;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdInterstitialCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Map;

public class GooglePlayServicesInterstitial extends DGAdInterstitialCustomEvent
{
    /**
     * Extras key whose value is passed to setAdUnitId as the ad unit id.
     */
    public static final String APP_ID_KEY = "platform_id";

    private DGAdInterstitialCustomEventListener mListener = null;
    private InterstitialAd                      mInterstitial = null;

    /**
     * Only the presence of the key is checked, not the type or content of its value.
     */
    private boolean extrasAreValid(final Map<String, Object> extras) {
        return extras.containsKey(APP_ID_KEY);
    }

    @Override
    public void loadInterstitial(Context context, DGAdInterstitialCustomEventListener listener, Map<String, Object> extras) {
        // The listener is stored before validation so that the configuration failure below can be
        // reported through it.
        mListener = listener;

        if (context == null || !extrasAreValid(extras)) {
            if (context == null) {
                DGAdLog.e("GooglePlayServicesInterstitial context is null!");
            }

            if (!extrasAreValid(extras)) {
                DGAdLog.e("GooglePlayServicesInterstitial extras invalid:%s", extras.toString());
            }

            // A missing context or key ends the load here with ADAPTER_CONFIGURATION_ERROR, and no
            // ad object is created.
            mListener.onInterstitialFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        String appId = (String) extras.get(APP_ID_KEY);
        DGAdLog.d("GooglePlayServicesInterstitial appId=%s", appId);

        // The previous ad's listener is detached before the ad is replaced, so callbacks from an
        // older request cannot reach mListener.
        if (mInterstitial != null) {
            mInterstitial.setAdListener(null);
            mInterstitial = null;
        }

        mInterstitial = new InterstitialAd(context);
        mInterstitial.setAdUnitId(appId);

        // Each callback checks mListener because onInvalidate sets it to null while the SDK may
        // still deliver events.
        mInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                DGAdLog.d("GooglePlayServicesInterstitial onAdClosed");

                if (mListener != null) {
                    mListener.onInterstitialDismissed();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                DGAdLog.d("GooglePlayServicesInterstitial onAdFailedToLoad");

                if (mListener != null) {
                    // The SDK's integer error code is mapped to a mediation error code through
                    // ConvertError.fromAdmob.
                    mListener.onInterstitialFailed(ConvertError.fromAdmob(errorCode));
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                DGAdLog.d("GooglePlayServicesInterstitial onAdLeftApplication");

                if (mListener != null) {
                    mListener.onLeaveApplication();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                DGAdLog.d("GooglePlayServicesInterstitial onAdOpened");

                if (mListener != null) {
                    mListener.onInterstitialShown();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                DGAdLog.d("GooglePlayServicesInterstitial onAdLoaded");

                if (mListener != null) {
                    mListener.onInterstitialLoaded();
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                DGAdLog.d("GooglePlayServicesInterstitial onAdClicked");

                if (mListener != null) {
                    mListener.onInterstitialClicked();
                }
            }

            // Impressions are only logged and are not forwarded to the mediation listener.
            @Override
            public void onAdImpression() {
                super.onAdImpression();
                DGAdLog.d("GooglePlayServicesInterstitial onAdImpression");
            }
        });

        // NoClassDefFoundError is caught so that an SDK class missing at runtime is reported as
        // NETWORK_NO_FILL instead of propagating out of the load.
        try {
            AdRequest.Builder requestBuilder = new AdRequest.Builder();
            mInterstitial.loadAd(requestBuilder.build());
        } catch (NoClassDefFoundError e) {
            mListener.onInterstitialFailed(DGAdErrorCode.NETWORK_NO_FILL);
        }
    }

    @Override
    public void showInterstitial() {
        // Both conditions must hold; otherwise the call only logs which one failed, and no
        // listener callback fires.
        if (mInterstitial != null && mInterstitial.isLoaded()) {
            mInterstitial.show();
        } else {
            if (mInterstitial == null) {
                DGAdLog.e("mInterstitial is null!");
            } else {
                DGAdLog.e("mInterstitial is not Ready!");
            }
        }
    }

    @Override
    public void onInvalidate() {
        // Clearing the listener first means any SDK callback still in flight finds mListener null
        // and is dropped.
        mListener = null;
        if (mInterstitial != null) {
            mInterstitial.setAdListener(null);
            mInterstitial = null;
        }
    }
}
