/*
 * Serves Unity Ads interstitials by registering this instance with UnityRouter under a placement
 * id resolved from extras, with DEFAULT_PLACEMENT as the fallback. loadInterstitial replaces any
 * listener registered for that id with this instance and calls UnityRouter.initUnityAds unless the
 * SDK is already initialized. A load is reported either right after that call, when the placement
 * is already ready, or later from onUnityAdsReady, and mLoadRequested makes sure only one of the
 * two reports it. Clicks, start, finish and errors are forwarded to the mediation listener, and
 * onInvalidate unregisters this instance only while it is still the router's listener for its
 * placement.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.content.Context;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdInterstitialCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.util.Map;

public class UnityInterstitial extends DGAdInterstitialCustomEvent implements IUnityAdsExtendedListener {
    public static final String DEFAULT_PLACEMENT = "interstitial";
    private DGAdInterstitialCustomEventListener mListener = null;
    private String mPlacementId = null;
    /**
     * True while a load awaits its report, and cleared by whichever of loadInterstitial or
     * onUnityAdsReady reports it first.
     */
    private boolean mLoadRequested = false;
    private Context mContext = null;

    @Override
    public void loadInterstitial(Context context, DGAdInterstitialCustomEventListener listener, Map<String, Object> extras){
        mContext = context;
        mListener = listener;

        if (context == null ) {
            DGAdLog.e("context is null");
            mListener.onInterstitialFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        mLoadRequested = true;
        mPlacementId = UnityRouter.placementIdForExtras(extras, DEFAULT_PLACEMENT);
        UnityRouter.removeListener(mPlacementId); // Ensure only one listener receives events
        UnityRouter.addListener(mPlacementId, this);

        // Don't need to re-init
        if (UnityAds.isInitialized()) {
            // When the SDK is already initialized, the load stays pending with mLoadRequested
            // true, so only onUnityAdsReady can report it.
            return;
        }

        try {
            UnityRouter.initUnityAds(extras, (Activity) context);
            // Checks this placement's readiness, then reports a load and clears mLoadRequested so
            // onUnityAdsReady does not report it twice.
            if (UnityAds.isReady(mPlacementId)) {
                mLoadRequested = false;
                mListener.onInterstitialLoaded();
            }
        } catch (UnityRouter.UnityAdsException e) {
            DGAdLog.e("initUnityAds UnityAdsException:%s", e);
            // An initialization failure reports an internal error but leaves this instance
            // registered and mLoadRequested set.
            mListener.onInterstitialFailed(DGAdErrorCode.INTERNAL_ERROR);
        }
    }

    @Override
    public void showInterstitial(){
        if (UnityAds.isReady(mPlacementId)) {
            UnityAds.show((Activity) mContext, mPlacementId);
        } else {
            // A show before the placement is ready only logs; the listener is not told.
            DGAdLog.d("Attempted to show Unity interstitial video before it was available.");
        }
    }

    @Override
    public void onInvalidate(){
        mContext = null;
        mListener = null;

        if (mPlacementId != null) {
            IUnityAdsExtendedListener listener = UnityRouter.getListener(mPlacementId);
            // The router entry is removed only while it still points to this instance, so a newer
            // adapter on the same placement keeps receiving events.
            if (listener != null && listener == this) {
                UnityRouter.removeListener(mPlacementId);
            }
            mPlacementId = null;
        }
    }

    @Override
    public void onUnityAdsClick(String placementId) {
        if (mListener != null) {
            mListener.onInterstitialClicked();
        }
    }

    @Override
    public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {
    }

    @Override
    public void onUnityAdsReady(String placementId) {
        // After the pending load has been reported, later ready events are ignored.
        if (mLoadRequested) {
            mLoadRequested = false;
            if (mListener != null) {
                mListener.onInterstitialLoaded();
            }
        }
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        if (mListener != null) {
            mListener.onInterstitialShown();
        }
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        // The router entry for the finished placement is removed, so events stop reaching this
        // instance until another load registers it again.
        UnityRouter.removeListener(placementId);

        if (mListener != null) {
            mListener.onInterstitialDismissed();
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
        if (mListener != null) {
            // UnityRouter.UnityAdsUtils.getErrorCode maps the SDK error to a mediation error code.
            mListener.onInterstitialFailed(UnityRouter.UnityAdsUtils.getErrorCode(unityAdsError));
        }
    }
}
