/*
 * Adapts the IronSource rewarded-video SDK to the DGAd rewarded-video custom event.
 * loadRewardedVideo checks the extras, starts the SDK once through IronSourceUtils, and registers
 * a lifecycle listener that forwards activity resume and pause to IronSource. It then sets an SDK
 * listener that turns IronSource callbacks into calls on mListener; load success is reported when
 * the SDK says an ad is available. show and isReady use the SDK's global availability, and
 * onInvalidate silences this instance. The static fields are shared by every instance, so a later
 * load on any adapter takes over the SDK listener.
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
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Map;

public class IronSourceRewardedVideo extends DGAdRewardedVideoCustomEvent {
    /**
     * The app key is passed to IronSourceUtils.initSDK, and extras need it only while the SDK is
     * not yet started.
     */
    public static final String APP_ID_KEY = "platform_app_id";
    public static final String PLACEMENT_KEY = "platform_placement_id";

    /**
     * Shared by all instances; the null check in loadRewardedVideo registers it with
     * DGAdLifecycleManager at most once, and nothing here removes it.
     */
    private static DGAdLifecycleManager.DGAdLifecycleListener sLifecycleListener = null;

    private DGAdRewardedVideoCustomEventListener mListener = null;
    /**
     * Set by a load that passes validation; show uses the SDK's default placement while it is
     * still null.
     */
    private String mPlacementId = null;
    private RewardedVideoListener mRewardedVideoListener = null;
    /**
     * The listener last handed to the SDK, so an invalidated adapter unregisters only its own.
     */
    private static RewardedVideoListener sRewardedVideoListener = null;

    /**
     * The placement key is always required, and the app id only before the SDK is started. For
     * example, extras holding only PLACEMENT_KEY fail on the first load but pass once an earlier
     * load has started the SDK.
     */
    private boolean extrasAreValid(Map<String, Object> extras) {
        if (!extras.containsKey(PLACEMENT_KEY)) {
            return false;
        }

        boolean sdkInited = IronSourceUtils.isInited();
        if (!sdkInited) {
            if (!extras.containsKey(APP_ID_KEY)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void loadRewardedVideo(Context context, DGAdRewardedVideoCustomEventListener listener, Map<String, Object> extras) {
        mListener = listener;

        // mListener is stored first so that this failure, reported as INTERNAL_ERROR, reaches the
        // caller.
        if (context == null || !extrasAreValid(extras)) {
            if (context == null) {
                DGAdLog.e("IronSourceRewardedVideo context is null!");
            }

            if (!extrasAreValid(extras)) {
                DGAdLog.e("IronSourceRewardedVideo extras invalid:%s", extras.toString());
            }

            mListener.onRewardedVideoLoadFailure(DGAdErrorCode.INTERNAL_ERROR);

            return;
        }

        // May be null when the SDK is already started, since the key is then never used.
        String appKey = (String) extras.get(APP_ID_KEY);
        mPlacementId = (String) extras.get(PLACEMENT_KEY);

        DGAdLog.d("IronSourceRewardedVideo loadAd with placement:%s", mPlacementId);

        boolean result = IronSourceUtils.isInited();

        if (!result) {
            // The cast needs an Activity and throws ClassCastException for any other Context.
            // initSDK returns false for an empty app key, which is reported as
            // ADAPTER_CONFIGURATION_ERROR.
            result = IronSourceUtils.initSDK((Activity) context, appKey);
            if (!result) {
                DGAdLog.e("IronSourceRewardedVideo extras invalid:%s", extras.toString());

                mListener.onRewardedVideoLoadFailure(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);

                return;
            }
        }

        if (sLifecycleListener == null) {
            // Each override tells IronSource about the activity change before calling the default
            // handling.
            sLifecycleListener = new DGAdLifecycleListenerDef() {
                @Override
                public void onResume(@NonNull Activity activity) {
                    IronSource.onResume(activity);

                    super.onResume(activity);
                }

                @Override
                public void onPause(@NonNull Activity activity) {
                    IronSource.onPause(activity);

                    super.onPause(activity);
                }
            };

            DGAdLifecycleManager.getInstance().addListener(sLifecycleListener);
        }

        // The SDK listener is created once per adapter and set on every load, since another
        // adapter may have replaced it since; it reads mListener at callback time.
        if (mRewardedVideoListener == null) {
            mRewardedVideoListener = new RewardedVideoListener() {
                @Override
                public void onRewardedVideoAdOpened() {
                    if (mListener != null) {
                        mListener.onRewardedVideoStarted();
                    }
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    if (mListener != null) {
                        mListener.onRewardedVideoClosed();
                    }
                }

                @Override
                public void onRewardedVideoAvailabilityChanged(boolean isAvailable) {
                    DGAdLog.d("onRewardedVideoAvailabilityChanged:" + isAvailable);
                    // Only a change to available counts as a loaded ad; a change to unavailable is
                    // logged and nothing is reported.
                    if (mListener != null && isAvailable) {
                        mListener.onRewardedVideoLoadSuccess();
                    }
                }

                @Override
                public void onRewardedVideoAdStarted() {
                    DGAdLog.v("onRewardedVideoAdStarted");
                }

                @Override
                public void onRewardedVideoAdEnded() {
                    DGAdLog.v("onRewardedVideoAdEnded");
                }

                @Override
                public void onRewardedVideoAdRewarded(Placement placement) {
                    if (mListener != null) {
                        // The reward callback is what the caller sees as a completed video.
                        mListener.onRewardedVideoCompleted();
                    }
                }

                @Override
                public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
                    if (mListener != null) {
                        mListener.onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_PLAYBACK_ERROR);
                    }
                }
            };
        }
        // Recorded before the SDK call so onInvalidate can tell whether the registered listener is
        // still this instance's.
        sRewardedVideoListener = mRewardedVideoListener;
        IronSource.setRewardedVideoListener(mRewardedVideoListener);
    }

    @Override
    public boolean isReady() {
        // Reflects the SDK's global state, not whether this instance's load succeeded.
        return IronSource.isRewardedVideoAvailable();
    }

    @Override
    public void show() {
        if (isReady()) {
            if (mPlacementId != null) {
                DGAdLog.d("IronSourceRewardedVideo showRewardedVideo with placement:%s",
                        mPlacementId);

                IronSource.showRewardedVideo(mPlacementId);
            } else {
                DGAdLog.d("IronSourceRewardedVideo showRewardedVideo without placement!");
                IronSource.showRewardedVideo();
            }
        } else {
            // When nothing is available, the caller gets a playback error rather than no reply.
            DGAdLog.e("IronSourceRewardedVideo is not Ready!");
            if (mListener != null) {
                mListener.onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_PLAYBACK_ERROR);
            }
        }
    }

    @Override
    public void onInvalidate() {
        // Clearing mListener silences the SDK listener, which is unregistered if it is still this
        // adapter's; a new load sets one again.
        mListener = null;
        // If another adapter has loaded since, the static points to its listener, and that
        // listener stays registered.
        if (sRewardedVideoListener == mRewardedVideoListener) {
            IronSource.setRewardedVideoListener(null);
            sRewardedVideoListener = null;
        }
        mRewardedVideoListener = null;
    }
}
