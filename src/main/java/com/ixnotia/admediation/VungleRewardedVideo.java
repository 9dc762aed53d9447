/*
 * Adapts the Vungle SDK to the mediation rewarded-video custom event. loadRewardedVideo first
 * validates the app ID, the placement ID and the placement list from serverExtras. It then
 * registers a process-wide lifecycle listener that forwards resume and pause to VunglePub,
 * attaches a per-instance VungleAdEventListener, and either initializes the SDK or loads the
 * placement directly. The event listener filters callbacks to mPlacementId and maps them to
 * listener calls, turning availability updates into load success or no-fill. The mIsPlaying flag
 * is set by show and onAdStart and cleared on ad end or play failure; it keeps availability
 * updates during playback from being reported as load results.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.ixnotia.admediation.common.DGAdLifecycleListenerDef;
import com.ixnotia.admediation.common.DGAdLifecycleManager;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdRewardedVideoCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VungleInitListener;
import com.vungle.publisher.VunglePub;

import java.util.Map;

/**
 * The DGAd rewarded video custom event class for the Vungle SDK.
 */
public class VungleRewardedVideo extends DGAdRewardedVideoCustomEvent {

    public static final String APP_ID_KEY = "platform_app_id";
    public static final String PLACEMENT_IDS_KEY = "platform_placement_ids";
    public static final String PLACEMENT_ID_KEY = "platform_placement_id";

    /**
     * Static so the lifecycle listener is registered once for all instances; onInvalidate leaves
     * it registered.
     */
    private static DGAdLifecycleManager.DGAdLifecycleListener sLifecycleListener = null;

    private DGAdRewardedVideoCustomEventListener mListener;
    private String mAppId;
    private String[] mPlacementIds;
    private String mPlacementId;

    private VungleAdEventListener mVungleAdEventListener;
    private boolean mIsPlaying = false;

    @Override
    public void loadRewardedVideo(final Context context, final DGAdRewardedVideoCustomEventListener listener, final Map<String, Object> serverExtras) {
        mListener = listener;

        if (null == context) {
            if (mListener != null) {
                mListener.onRewardedVideoLoadFailure(DGAdErrorCode.INTERNAL_ERROR);
            }
            return;
        }

        // Validation also fills mAppId, mPlacementId and mPlacementIds, which the init and load
        // calls below read.
        if (!validateIdsInServerExtras(serverExtras)) {
            if (mListener != null) {
                mListener.onRewardedVideoLoadFailure(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
            return;
        }

        if (sLifecycleListener == null) {
            sLifecycleListener = new DGAdLifecycleListenerDef() {
                @Override
                public void onResume(@NonNull Activity activity) {
                    VunglePub.getInstance().onResume();
                    super.onResume(activity);
                }

                @Override
                public void onPause(@NonNull Activity activity) {
                    VunglePub.getInstance().onPause();
                    super.onPause(activity);
                }
            };

            DGAdLifecycleManager.getInstance().addListener(sLifecycleListener);
        }

        // Created once per instance until onInvalidate clears it, so repeated loads on one
        // instance do not attach duplicate event listeners to VunglePub.
        if (mVungleAdEventListener == null) {
            mVungleAdEventListener = new VungleAdEventListener() {

                @Override
                public void onAdEnd(@NonNull String placementId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
                    // The SDK delivers callbacks for every placement it was initialized with, so
                    // each handler ignores IDs other than this instance's.
                    if (mPlacementId.equals(placementId)) {
                        DGAdLog.d("onAdEnd - Placement ID: " + placementId + ", wasSuccessfulView: " + wasSuccessfulView + ", wasCallToActionClicked: " + wasCallToActionClicked);
                        mIsPlaying = false;
                        if (mListener != null) {
                            // A successful view reports completion before the click, and close is
                            // always reported last, even when neither flag is set.
                            if (wasSuccessfulView)
                                mListener.onRewardedVideoCompleted();
                            if (wasCallToActionClicked)
                                mListener.onRewardedVideoClicked();
                            mListener.onRewardedVideoClosed();
                        }
                    }
                }

                @Override
                public void onAdStart(@NonNull String placementId) {
                    if (mPlacementId.equals(placementId)) {
                        DGAdLog.d("onAdStart - Placement ID: %s", placementId);
                        mIsPlaying = true;
                        if (mListener != null) {
                            mListener.onRewardedVideoStarted();
                        }
                    }
                }

                @Override
                public void onUnableToPlayAd(@NonNull String placementId, String reason) {
                    if (mPlacementId.equals(placementId)) {
                        DGAdLog.e("onUnableToPlayAd - Placement ID: %s, reason: %s", placementId, reason);
                        mIsPlaying = false;
                        if (mListener != null) {
                            mListener.onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_PLAYBACK_ERROR);
                        }
                    }
                }

                @Override
                public void onAdAvailabilityUpdate(@NonNull String placementId, boolean isAdAvailable) {
                    // Only listen to and process the corresponding Placement ID.
                    if (mPlacementId.equals(placementId)) {
                        // Skipped while an ad is playing, because availability changes during
                        // playback are not a new load result; an unavailable ad is reported as no
                        // fill.
                        if (mListener != null && !mIsPlaying) {
                            if (isAdAvailable) {
                                mListener.onRewardedVideoLoadSuccess();
                            } else {
                                mListener.onRewardedVideoLoadFailure(DGAdErrorCode.NETWORK_NO_FILL);
                            }
                        }
                    }
                }
            };

            VunglePub.getInstance().addEventListeners(mVungleAdEventListener);
        }

        if (!VunglePub.getInstance().isInitialized()) {
            // Initialization takes the full placement list. Only after it succeeds is this
            // instance's placement loaded, and a failure is reported as a configuration error.
            VunglePub.getInstance().init(context, mAppId, mPlacementIds, new VungleInitListener() {
                @Override
                public void onSuccess() {
                    DGAdLog.d("SDK is initialized successfully.");
                    VunglePub.getInstance().loadAd(mPlacementId);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    DGAdLog.w("Initialization is failed.");
                    if (mListener != null) {
                        mListener.onRewardedVideoLoadFailure(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
                    }
                }
            });
        } else {
            VunglePub.getInstance().loadAd(mPlacementId);
        }
    }

    @Override
    public boolean isReady() {
        // A null placement, as before any successful validation, reports not ready without calling
        // into the SDK.
        return (mPlacementId != null) ? VunglePub.getInstance().isAdPlayable(mPlacementId) : false;
    }

    @Override
    public void show() {
        if (isReady()) {
            // Set before playAd, so an availability update that arrives before onAdStart is not
            // reported as a load result.
            mIsPlaying = true;
            VunglePub.getInstance().playAd(mPlacementId, null);
        } else {
            DGAdLog.e("mRewardedVideo is not Ready!");
            if (mListener != null) mListener.onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_NOT_AVAILABLE);
        }
    }

    @Override
    public void onInvalidate() {
        mListener = null;
        if (mVungleAdEventListener != null) {
            // Detaches only this instance's event listener; the static lifecycle listener stays
            // registered for other instances.
            VunglePub.getInstance().removeEventListeners(mVungleAdEventListener);
            mVungleAdEventListener = null;
        }
    }

    /**
     * Checks all three keys and logs each problem instead of stopping at the first one, then
     * checks that the single placement ID appears in the list.
     */
    private boolean validateIdsInServerExtras(final Map<String, Object> serverExtras) {
        boolean isAllDataValid = true;

        if (serverExtras.containsKey(APP_ID_KEY)) {
            mAppId = (String) serverExtras.get(APP_ID_KEY);
            if (mAppId.isEmpty()) {
                DGAdLog.w("App ID is empty.");
                isAllDataValid = false;
            }
        } else {
            DGAdLog.w("AppID is not in serverExtras.");
            isAllDataValid = false;
        }
        if (serverExtras.containsKey(PLACEMENT_ID_KEY)) {
            mPlacementId = (String) serverExtras.get(PLACEMENT_ID_KEY);
            if (mPlacementId.isEmpty()) {
                DGAdLog.w("Placement ID for this Ad Unit is empty.");
                isAllDataValid = false;
            }
        } else {
            DGAdLog.w("Placement ID for this Ad Unit is not in serverExtras.");
            isAllDataValid = false;
        }

        if (serverExtras.containsKey(PLACEMENT_IDS_KEY)) {
            // Spaces are removed before splitting, so "a, b" gives [a, b]. Limit 0 drops trailing
            // empty strings, so ",," gives an empty array and fails, while "a,,b" keeps an empty
            // middle entry.
            mPlacementIds = ((String) serverExtras.get(PLACEMENT_IDS_KEY)).replace(" ", "").split(",", 0);
            if (mPlacementIds.length == 0) {
                DGAdLog.w("Placement ID sare empty.");
                isAllDataValid = false;
            }
        } else {
            DGAdLog.w("Placement IDs for this Ad Unit is not in serverExtras.");
            isAllDataValid = false;
        }

        // The membership check runs only when every key was valid, so mPlacementIds is set and
        // non-empty here.
        if (isAllDataValid) {
            boolean foundInList = false;
            for (final String pid : mPlacementIds) {
                if (pid.equals(mPlacementId)) {
                    foundInList = true;
                }
            }
            if (!foundInList) {
                DGAdLog.w("Placement IDs for this Ad Unit is not in the array of Placement IDs");
                isAllDataValid = false;
            }
        }

        return isAllDataValid;
    }
}
