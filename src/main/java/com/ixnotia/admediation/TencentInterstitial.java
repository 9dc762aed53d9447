/*
 * Loads one interstitial through the SDK's InterstitialAD and forwards its events to the mediation
 * interstitial listener. loadInterstitial validates the context and that extras carry both an app
 * key and a placement id. It then resets mHasAd, creates a new InterstitialAD on the context cast
 * to an Activity, attaches a listener and starts loading. mHasAd tracks whether a received ad is
 * waiting: onADReceive sets it, onNoAD clears it, and showInterstitial consumes it so each
 * received ad is shown at most once. onInvalidate detaches the listener and destroys the ad
 * object.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.content.Context;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdInterstitialCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.comm.util.AdError;

import java.util.Map;

public class TencentInterstitial extends DGAdInterstitialCustomEvent {
    public static final String APP_ID = "platform_app_key";
    public static final String PLACEMENT_ID = "platform_placement_id";

    private DGAdInterstitialCustomEventListener mListener = null;
    private InterstitialAD mInterstitial = null;
    /**
     * True from onADReceive until the ad is shown or a new load starts; showInterstitial refuses
     * to show while it is false.
     */
    private boolean mHasAd = false;

    private boolean extrasAreValid(Map<String, Object> extras) {
        // Both keys are required; if either is missing, the load fails with a configuration error.
        return extras.containsKey(APP_ID) && extras.containsKey(PLACEMENT_ID);
    }

    @Override
    public void loadInterstitial(Context context, DGAdInterstitialCustomEventListener listener, Map<String, Object> extras){
        mListener = listener;

        if (context == null || !extrasAreValid(extras)) {
            if (context == null) {
                DGAdLog.e("TencentInterstitial context is null!");
            }
            if (!extrasAreValid(extras)) {
                DGAdLog.e("TencentInterstitial extras invalid:%s", extras.toString());
            }

            mListener.onInterstitialFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        final String appId = (String) extras.get(APP_ID);
        final String placementName = (String) extras.get(PLACEMENT_ID);

        // Reset before the new ad object is made so a flag left from an earlier load cannot let
        // showInterstitial show an ad that has not been received.
        mHasAd = false;
        mInterstitial = new InterstitialAD((Activity) context, appId, placementName);
        mInterstitial.setADListener(new AbstractInterstitialADListener() {

            @Override
            public void onADReceive() {
                // Set before notifying so a show made from within onInterstitialLoaded already
                // sees the ad as ready.
                mHasAd = true;
                DGAdLog.v("TencentInterstitial onADReceive");
                if (mListener != null) {
                    mListener.onInterstitialLoaded();
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                mHasAd = false;
                DGAdLog.e("TencentInterstitial onNoAD %d(%s)", adError.getErrorCode(), adError.getErrorMsg());
                if (mListener != null) {
                    // The SDK error is only logged, and the listener always receives NO_FILL.
                    mListener.onInterstitialFailed(DGAdErrorCode.NO_FILL);
                }
            }

            @Override
            public void onADOpened() {
                DGAdLog.v("TencentInterstitial onADOpened");
                if (mListener != null) {
                    mListener.onInterstitialShown();
                }
            }

            @Override
            public void onADClicked() {
                DGAdLog.v("TencentInterstitial onADClicked");
                if (mListener != null) {
                    mListener.onInterstitialClicked();
                }
            }

            @Override
            public void onADLeftApplication() {
                DGAdLog.v("TencentInterstitial onADLeftApplication");
                if (mListener != null) {
                    mListener.onLeaveApplication();
                }
            }

            @Override
            public void onADClosed() {
                DGAdLog.v("TencentInterstitial onADClosed");
                if (mListener != null) {
                    mListener.onInterstitialDismissed();
                }
            }

        });

        DGAdLog.v("TencentInterstitial loadAd:%s", placementName);

        mInterstitial.loadAD();
    }

    @Override
    public void showInterstitial(){
        if (mInterstitial != null && mHasAd) {
            // Cleared before show so a second call for the same ad only logs that it is not ready.
            mHasAd = false;
            mInterstitial.show();
        } else if (mInterstitial == null) {
            // Neither failure branch notifies the listener; a show that cannot happen is only
            // logged.
            DGAdLog.e("mInterstitial is null!");
        } else {
            DGAdLog.e("mInterstitial is not Ready!");
        }
    }

    @Override
    public void onInvalidate(){
        // mHasAd is left as it is, but with mInterstitial set to null a later showInterstitial
        // only logs.
        mListener = null;

        if (mInterstitial != null) {
            mInterstitial.setADListener(null);
            mInterstitial.destroy();
            mInterstitial = null;
        }
    }
}
