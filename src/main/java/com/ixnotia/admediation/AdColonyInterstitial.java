/*
 * Adapts an AdColony interstitial to the mediation layer's interstitial custom event.
 * loadInterstitial checks the context and extras, picks a zone id, configures AdColony through
 * AdColonyUtils and requests an ad with one lazily built listener. That listener stores the filled
 * ad and forwards each AdColony callback to the mediation listener in mListener, which load sets
 * before anything else. showInterstitial does nothing useful until a fill has stored the ad, and
 * onInvalidate undoes load by detaching the listener and destroying the ad.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.adcolony.sdk.AdColonyZone;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdInterstitialCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

public class AdColonyInterstitial extends DGAdInterstitialCustomEvent {
    /**
     * Zone used for the request, and also the key under which onInvalidate looks up the registered
     * listener, so it must stay set until then.
     */
    private String mZoneId=null;
    private AdColonyUtils.AdColonyListener mColonyListener= null;
    private DGAdInterstitialCustomEventListener mListener=null;
    /**
     * Set only by onRequestFilled and null until a fill arrives, which is what showInterstitial
     * tests.
     */
    private com.adcolony.sdk.AdColonyInterstitial mAdColonyInterstitial=null;

    /**
     * Builds the AdColony listener once and reuses it, so the instance passed to
     * requestInterstitial is the same object onInvalidate compares against by reference.
     */
    private AdColonyUtils.AdColonyListener getColonyListener() {
        if (mColonyListener == null) {
            mColonyListener = new AdColonyUtils.AdColonyListener() {
                @Override
                public void onRequestFilled(com.adcolony.sdk.AdColonyInterstitial ad) {
                    // Stored before the loaded callback so that a show started from inside that
                    // callback finds the ad.
                    mAdColonyInterstitial = ad;
                    if (mListener != null)
                        mListener.onInterstitialLoaded();
                }

                /** AdColony interstitial ad has no fill. */
                @Override
                public void onRequestNotFilled(@NonNull AdColonyZone zone) {
                    DGAdLog.d("AdColony interstitial ad has no fill.");
                    if (mListener != null)
                        mListener.onInterstitialFailed(DGAdErrorCode.NETWORK_NO_FILL);
                }

                /** AdColony interstitial ad has been dismissed. */
                @Override
                public void onClosed(@NonNull com.adcolony.sdk.AdColonyInterstitial ad) {
                    DGAdLog.d("AdColony interstitial ad has been dismissed.");
                    if (mListener != null)
                        mListener.onInterstitialDismissed();
                }

                /** AdColony interstitial ad has been shown. */
                @Override
                public void onOpened(@NonNull com.adcolony.sdk.AdColonyInterstitial ad) {
                    DGAdLog.d("AdColony interstitial ad shown: " + ad.getZoneID());
                    if (mListener != null)
                        mListener.onInterstitialShown();
                }

                /** AdColony interstitial ad is expiring. */
                @Override
                public void onExpiring(@NonNull com.adcolony.sdk.AdColonyInterstitial ad) {
                    DGAdLog.d("AdColony interstitial ad is expiring; requesting new ad");

                    if (mListener != null)
                        mListener.onInterstitialExpired();
                }

                /** AdColony interstitial ad has been clicked. */
                @Override
                public void onClicked(@NonNull com.adcolony.sdk.AdColonyInterstitial ad) {

                    if (mListener != null)
                        mListener.onInterstitialClicked();
                }
            };
        }
        return mColonyListener;
    }

    @Override
    public void loadInterstitial(@NonNull final Context context,
                                 @NonNull final DGAdInterstitialCustomEventListener customEventListener,
                                 @NonNull final Map<String, Object> extras) {

        mListener = customEventListener;
        // Both checks run again below so each failing cause is logged on its own, while the
        // failure is reported only once.
        if (context == null || !AdColonyUtils.extrasAreValid(extras)) {
            if (context==null) {
                DGAdLog.e("AdColonyInterstitial context is null!");
            }

            if (!AdColonyUtils.extrasAreValid(extras)) {
                DGAdLog.e("AdColonyInterstitial extras invalid:%s", extras.toString());
            }
            mListener.onInterstitialFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);

        }else {
            String appId = AdColonyUtils.getAppId(extras);
            mZoneId = AdColonyUtils.getZoneId(extras);
            String[] allZoneIds = AdColonyUtils.extractAllZoneIds(extras);
            // Without a zone id, fall back to the first of all zone ids.
            if ((mZoneId != null && !mZoneId.isEmpty()) || (allZoneIds!=null) ) {
                if ((mZoneId == null || mZoneId.isEmpty()) && (allZoneIds!=null)) {
                    mZoneId = allZoneIds[0];
                }

                if (allZoneIds==null)
                    allZoneIds = new String[]{mZoneId};
                DGAdLog.d("AdColonyInterstitial zoneId:%s", mZoneId);
                // The context is cast to Activity here, so a non-Activity context throws
                // ClassCastException.
                AdColonyUtils.configure((Activity) context, null, appId, allZoneIds);
                AdColonyUtils.requestInterstitial(mZoneId, getColonyListener());
            } else {
                DGAdLog.e("AdColonyInterstitial extras invalid:%s", extras.toString());
                mListener.onInterstitialFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
        }
    }

    @Override
    public void showInterstitial() {

        if (mAdColonyInterstitial!=null) {
            // An expired ad is not shown and is reported as dismissed instead.
            if (mAdColonyInterstitial.isExpired()) {
                DGAdLog.e("mAdColonyInterstitial is isExpired!");
                if (mListener!=null)
                    mListener.onInterstitialDismissed();
            }else
                mAdColonyInterstitial.show();
        }
        else {
            // no ad to show
            DGAdLog.e("mAdColonyInterstitial is null!");
        }
    }

    // Releases listeners and the loaded ad
    @Override
    public void onInvalidate() {
        //remove colony listener
        if (mZoneId!=null) {
            // Removes the zone's registered listener only when it is this instance's own, so a
            // listener set by another request for the same zone stays in place.
            AdColonyUtils.AdColonyListener listener = AdColonyUtils.getListener(mZoneId);
            if (listener!=null && listener==mColonyListener) {
                AdColonyUtils.removeListener(mZoneId);
            }
        }

        mZoneId=null;
        mListener= null;
        mColonyListener = null;
        // The listener is detached before destroy so callbacks from the destroyed ad no longer
        // reach this adapter.
        if (mAdColonyInterstitial!=null) {
            mAdColonyInterstitial.setListener(null);
            mAdColonyInterstitial.destroy();
            mAdColonyInterstitial=null;
        }
    }

}
