/*
 * Adapts a Facebook Audience Network interstitial to the mediation layer: loadInterstitial
 * validates input, builds a new InterstitialAd and forwards its load, failure, display, dismiss
 * and click events to the listener. showInterstitial shows the ad only after the SDK reports it
 * loaded. onInvalidate drops the listener and destroys the ad, so later callbacks reach no one.
 */
package com.ixnotia.admediation;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdInterstitialCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

public class FacebookInterstitial extends DGAdInterstitialCustomEvent {
    public static final String APP_ID_KEY = "platform_placement_id";

    private DGAdInterstitialCustomEventListener mListener = null;
    private InterstitialAd mInterstitial = null;

    private boolean extrasAreValid(Map<String, Object> extras) {
        return extras.containsKey(APP_ID_KEY);
    }

    @Override
    public void loadInterstitial(Context context, DGAdInterstitialCustomEventListener listener, Map<String, Object> extras) {
        // Stored before validation so the configuration failure below can be reported through it;
        // the listener must be non-null, and extras too, since extrasAreValid reads it.
        mListener = listener;

        if (null == context || !extrasAreValid(extras)) {
            if (null == context) {
                DGAdLog.e("FacebookInterstitial context is null!");
            }
            if (!extrasAreValid(extras)) {
                DGAdLog.e("FacebookInterstitial extras invalid:%s", extras.toString());
            }
            mListener.onInterstitialFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        // Must be a String, or the cast throws ClassCastException.
        String appId = (String) extras.get(APP_ID_KEY);
        DGAdLog.d("FacebookInterstitial appId=%s", appId);

        // Every load replaces any previous ad, whatever its id; there is no reuse by id as in the
        // banner adapters.
        if (null != mInterstitial) {
            mInterstitial.destroy();
            mInterstitial = null;
        }

        mInterstitial = new InterstitialAd(context, appId);
        // Each callback checks mListener, which onInvalidate sets to null.
        mInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                if (null != mListener) {
                    mListener.onInterstitialShown();
                }
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (null != mListener) {
                    mListener.onInterstitialDismissed();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (null != mListener) {
                    mListener.onInterstitialFailed(ConvertError.fromFacebook(adError.getErrorCode()));
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // interstitial ad is loaded
                if (null != mListener) {
                    mListener.onInterstitialLoaded();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // interstitial ad is clicked
                if (null != mListener) {
                    mListener.onInterstitialClicked();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        mInterstitial.loadAd();
    }

    @Override
    public void showInterstitial() {
        // Showing before onAdLoaded or after onInvalidate only logs; the listener receives no
        // failure callback.
        if (null != mInterstitial && mInterstitial.isAdLoaded()) {
            mInterstitial.show();
        } else {
            if (null == mInterstitial) {
                DGAdLog.e("mInterstitial is null!");
            } else {
                DGAdLog.e("mInterstitial is not Ready!");
            }
        }
    }

    @Override
    public void onInvalidate() {
        mListener = null;
        if (null != mInterstitial) {
            // The listener is detached before destroy so the discarded ad reports nothing further.
            mInterstitial.setAdListener(null);
            mInterstitial.destroy();
            mInterstitial = null;
        }
    }
}
