/*
 * Adapts an AdColony ad, obtained through the same interstitial request path, to the mediation
 * layer's rewarded video custom event. loadRewardedVideo validates the context and extras,
 * resolves a zone id, configures AdColony via AdColonyUtils and requests with a lazily built
 * listener. That listener stores the filled ad and maps AdColony callbacks onto rewarded video
 * events, with onReward reported as completion. isReady and show both depend on the stored ad, and
 * onInvalidate detaches the listener and destroys the ad.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyZone;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdRewardedVideoCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

public class AdColonyRewardedVideo extends DGAdRewardedVideoCustomEvent {

    /**
     * Zone of the request and the key onInvalidate uses to find the registered listener.
     */
    private String mZoneId=null;
    private AdColonyUtils.AdColonyListener mColonyListener= null;
    private DGAdRewardedVideoCustomEventListener mListener=null;
    /**
     * Filled ad, null until onRequestFilled runs; isReady and show read it.
     */
    private com.adcolony.sdk.AdColonyInterstitial mAdColonyInterstitial=null;

    /**
     * Created once per adapter life and handed to requestInterstitial; onInvalidate clears it so
     * the next load builds a fresh one.
     */
    private AdColonyUtils.AdColonyListener getColonyListener() {
        if (mColonyListener == null) {
            mColonyListener = new AdColonyUtils.AdColonyListener() {
                @Override
                public void onRequestFilled(com.adcolony.sdk.AdColonyInterstitial ad) {
                    DGAdLog.d("AdColonyRewardedVideo ad filled.");
                    // Stored before the success callback so isReady can already see the ad from
                    // inside that callback.
                    mAdColonyInterstitial = ad;
                    if (mListener != null)
                        mListener.onRewardedVideoLoadSuccess();
                }

                /** AdColony interstitial ad has no fill. */
                @Override
                public void onRequestNotFilled(@NonNull AdColonyZone zone) {
                    DGAdLog.d("AdColonyRewardedVideo ad has no fill.");

                    if (mListener != null) {
                        mListener.onRewardedVideoLoadFailure(DGAdErrorCode.NETWORK_NO_FILL);
                    }
                }

                /** AdColony interstitial ad has been dismissed. */
                @Override
                public void onClosed(@NonNull com.adcolony.sdk.AdColonyInterstitial ad) {
                    DGAdLog.d("AdColonyRewardedVideo ad has been dismissed.");
                    if (mListener != null)
                        mListener.onRewardedVideoClosed();
                }


                /** AdColony interstitial ad has been shown. */
                @Override
                public void onOpened(@NonNull com.adcolony.sdk.AdColonyInterstitial ad) {
                    DGAdLog.d("AdColonyRewardedVideo ad shown: " + ad.getZoneID());

                    if (mListener != null)
                        mListener.onRewardedVideoStarted();
                }


                /** AdColony interstitial ad is expiring. */
                @Override
                public void onExpiring(@NonNull com.adcolony.sdk.AdColonyInterstitial ad) {
                    DGAdLog.d("AdColonyRewardedVideo ad is expiring");

                    if (mListener != null)
                        mListener.onRewardedVideoExpired();
                }

                /** AdColony interstitial ad has been clicked. */
                @Override
                public void onClicked(@NonNull com.adcolony.sdk.AdColonyInterstitial ad) {
                    DGAdLog.d("AdColonyRewardedVideo ad onClicked.");

                    if (mListener != null)
                        mListener.onRewardedVideoClicked();
                }

                @Override
                public void onReward(AdColonyReward reward) {
                    DGAdLog.d("AdColonyRewardedVideo ad onReward.");

                    if (mListener != null)
                        mListener.onRewardedVideoCompleted();

                }
            };
        }
        return mColonyListener;
    }

    @Override
    public void loadRewardedVideo(@NonNull final Context context,
                                  @NonNull final DGAdRewardedVideoCustomEventListener customEventListener,
                                  @NonNull final Map<String, Object> extras) {

        mListener = customEventListener;
        // Logs each failing cause separately but reports a single configuration error.
        if (context == null || !AdColonyUtils.extrasAreValid(extras)) {
            if (context == null) {
                DGAdLog.e("AdColonyRewardedVideo context is null!");
            }

            if (!AdColonyUtils.extrasAreValid(extras)) {
                DGAdLog.e("AdColonyRewardedVideo extras invalid:%s", extras.toString());
            }
            mListener.onRewardedVideoLoadFailure(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);

        } else {
            String appId = AdColonyUtils.getAppId(extras);
            mZoneId = AdColonyUtils.getZoneId(extras);
            String[] allZoneIds = AdColonyUtils.extractAllZoneIds(extras);
            // Without a zone id, fall back to the first of all zone ids.
            if ((mZoneId != null && !mZoneId.isEmpty()) || (allZoneIds != null)) {
                if ((mZoneId == null || mZoneId.isEmpty()) && (allZoneIds != null))
                    mZoneId = allZoneIds[0];

                if (allZoneIds == null)
                    allZoneIds = new String[]{mZoneId};
                DGAdLog.d("AdColonyRewardedVideo zoneId:%s", mZoneId);
                // Casts the context to Activity, so a non-Activity context throws
                // ClassCastException here.
                AdColonyUtils.configure((Activity) context, null, appId, allZoneIds);
                AdColonyUtils.requestInterstitial(mZoneId, getColonyListener());
            } else {
                DGAdLog.e("AdColonyRewardedVideo extras invalid:%s", extras.toString());
                mListener.onRewardedVideoLoadFailure(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
        }
    }


    @Override
    public boolean isReady() {
        // Ready means a fill has arrived and AdColony has not marked it expired since.
        return (mAdColonyInterstitial != null && !mAdColonyInterstitial.isExpired());
    }

    @Override
    public void show() {


        if (mAdColonyInterstitial != null) {
            // An expired ad reports a playback error followed by closed, so the show attempt ends
            // without a started event.
            if (mAdColonyInterstitial.isExpired()) {
                DGAdLog.e("AdColonyRewardedVideo is isExpired!");
                if (mListener != null) {
                    mListener.onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_PLAYBACK_ERROR);
                    mListener.onRewardedVideoClosed();
                }
            } else
                mAdColonyInterstitial.show();
        } else {
            // With no fill stored, show only logs and no callback reaches the mediation listener.
            DGAdLog.e("mAdColonyInterstitial is null!");
        }
    }

    // Releases listeners and the loaded ad
    @Override
    public void onInvalidate() {
        //remove colony listener
        if (mZoneId!=null) {
            // Only this instance's own listener is removed, matched by reference, leaving any
            // other listener registered for the zone.
            AdColonyUtils.AdColonyListener listener = AdColonyUtils.getListener(mZoneId);
            if (listener!=null && listener==mColonyListener) {
                AdColonyUtils.removeListener(mZoneId);
            }
        }
        mListener=null;
        mZoneId=null;
        mColonyListener = null;
        // The listener is detached before destroy so the ad stops calling back into this adapter.
        if (mAdColonyInterstitial!=null) {
            mAdColonyInterstitial.setListener(null);
            mAdColonyInterstitial.destroy();
            mAdColonyInterstitial=null;
        }
    }


}
