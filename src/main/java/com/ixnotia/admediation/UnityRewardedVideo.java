/*
 * Adapts the Unity Ads SDK to the mediation rewarded-video custom event. loadRewardedVideo
 * registers this instance with UnityRouter for a placement and starts the SDK when it is not yet
 * initialized, and the IUnityAdsExtendedListener callbacks then turn SDK events into listener
 * calls. The mLoadRequested flag links these two paths, so a load reports success once: either
 * straight after initialization or on the first ready callback. show relies on a prior load, since
 * it uses the context and placement stored there.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.content.Context;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdRewardedVideoCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.util.Map;

/**
 * The DGAd rewarded video custom event class for the Unity Ads SDK.
 */
public class UnityRewardedVideo extends DGAdRewardedVideoCustomEvent implements IUnityAdsExtendedListener {
    public static final String DEFAULT_PLACEMENT = "rewardedVideo";

    private DGAdRewardedVideoCustomEventListener mListener = null;
    private String mPlacementId = null;
    /**
     * True from a load request until its success is reported, so onUnityAdsReady reports success
     * only for a pending request and only once.
     */
    private boolean mLoadRequested = false;
    private Context mContext = null;

    //
    // DGAdRewardedVideoCustomEvent implementation
    //
    @Override
    public void loadRewardedVideo(Context context, DGAdRewardedVideoCustomEventListener listener, Map<String, Object> serverExtras) {
        mListener = listener;
        mContext = context;

        if (mContext == null) {
            DGAdLog.e("context is null");
            mListener.onRewardedVideoLoadFailure(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
        } else {
            mLoadRequested = true;

            mPlacementId = UnityRouter.placementIdForExtras(serverExtras, DEFAULT_PLACEMENT);
            UnityRouter.removeListener(mPlacementId);
            // Clears any listener already registered for this placement before registering this
            // instance, so SDK callbacks for the placement go to this adapter.
            UnityRouter.addListener(mPlacementId, this);

            // When the SDK is already initialized, nothing more happens here, and success arrives
            // only through onUnityAdsReady while mLoadRequested is still true.
            if (!UnityAds.isInitialized()) {
                try {
                    UnityRouter.initUnityAds(serverExtras, (Activity) mContext);

                    // for onUnityAdsReady event may not be called
                    if (UnityAds.isReady(mPlacementId)) {
                        // Cleared before notifying, so a later onUnityAdsReady for the same load
                        // does not report a second success.
                        mLoadRequested = false;
                        mListener.onRewardedVideoLoadSuccess();
                    }
                } catch (UnityRouter.UnityAdsException e) {
                    DGAdLog.e("initUnityAds UnityAdsException:%s", e);
                    mListener.onRewardedVideoLoadFailure(DGAdErrorCode.INTERNAL_ERROR);
                }
            }
        }
    }

    @Override
    public boolean isReady() {
        return UnityAds.isReady(mPlacementId);
    }

    @Override
    public void show() {
        if (isReady()) {
            UnityAds.show((Activity)mContext, mPlacementId);
        } else {
            DGAdLog.e("mRewardedVideo is not Ready!");
            if (mListener != null) mListener.onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_NOT_AVAILABLE);
        }
    }

    @Override
    public void onInvalidate() {
        mContext = null;
        mListener = null;

        if (mPlacementId != null) {
            IUnityAdsExtendedListener listener = UnityRouter.getListener(mPlacementId);
            // Removes the router entry only while it still points at this instance, leaving any
            // listener that another instance registered for the same placement.
            if (listener != null && listener == this) {
                UnityRouter.removeListener(mPlacementId);
            }
            mPlacementId = null;
        }
    }

    //
    // IUnityAdsExtendedListener implementation
    //
    @Override
    public void onUnityAdsClick(String placementId) {
        if (mListener != null) mListener.onRewardedVideoClicked();
    };

    @Override
    public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {
    };

    @Override
    public void onUnityAdsReady(String placementId) {
        if (mLoadRequested) {
            mLoadRequested = false;
            if (mListener != null) mListener.onRewardedVideoLoadSuccess();
        }
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        if (mListener != null) mListener.onRewardedVideoStarted();
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        // Drops this placement's router entry before notifying, so the next load has to register
        // again. COMPLETED reports completion and ERROR reports a playback error; any other state,
        // such as SKIPPED, reports only the close that follows every finish.
        UnityRouter.removeListener(mPlacementId);

        if (mListener != null) {
            if (UnityAds.FinishState.COMPLETED == finishState) {
                mListener.onRewardedVideoCompleted();
            } else if (UnityAds.FinishState.ERROR == finishState) {
                mListener.onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_PLAYBACK_ERROR);
            }
            mListener.onRewardedVideoClosed();
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        // Every SDK error is reported as a load failure, with the Unity error mapped to a
        // DGAdErrorCode.
        if (mListener != null) mListener.onRewardedVideoLoadFailure(UnityRouter.UnityAdsUtils.getErrorCode(error));
    }
}
