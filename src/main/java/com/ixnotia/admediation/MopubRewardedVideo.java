/*
 * Adapts MoPub rewarded videos, which the SDK manages through static MoPubRewardedVideos calls
 * keyed by ad unit id rather than through a per-instance object. A static flag, shared by all
 * instances, makes the SDK's rewarded video initialization run only on the first load. A load also
 * registers a listener with the SDK that forwards to mListener. isReady and show query the SDK by
 * the stored ad unit id. onInvalidate drops only this object's references.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdRewardedVideoCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class MopubRewardedVideo extends DGAdRewardedVideoCustomEvent {
    public static final String APP_ID_KEY = "platform_ad_unit_id";
    /**
     * Created by the first constructor call and then shared by every instance, so initialization
     * is tracked across all of them.
     */
    private static AtomicBoolean sIsInitialized = null;

    private DGAdRewardedVideoCustomEventListener mListener = null;
    private MoPubRewardedVideoListener rewardedVideoListener = null;
    private String mAdUnitId = null;

    public MopubRewardedVideo() {
        if (sIsInitialized == null) {
            sIsInitialized = new AtomicBoolean(false);
        }
    }

    private boolean extrasAreValid(Map<String, Object> map) {
        return map.containsKey(APP_ID_KEY);
    }

    @Override
    public void loadRewardedVideo(Context context,
                                  DGAdRewardedVideoCustomEventListener listener,
                                  Map<String, Object> map) {
        mListener = listener;
        if (context != null && extrasAreValid(map)) {
            mAdUnitId = (String)map.get(APP_ID_KEY);
            DGAdLog.d("MopubRewardedVideo mAdUnitId=%s", mAdUnitId);

            // getAndSet returns the previous value: the first load sees false and initializes,
            // every later load sees true and skips. The context must be an Activity.
            if (!sIsInitialized.getAndSet(true)) {
                MoPubRewardedVideos.initializeRewardedVideo((Activity)context);
            }

            // Built on the first load and again after onInvalidate has cleared the field; the
            // listener is then registered through the SDK's static setter.
            if (rewardedVideoListener == null) {
                rewardedVideoListener = new MoPubRewardedVideoListener() {

                    @Override
                    public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
                        // The adUnitId argument is not compared with mAdUnitId, so a callback for
                        // any unit is forwarded to this adapter's listener.
                        if (mListener != null) {
                            mListener.onRewardedVideoLoadSuccess();
                        }
                    }

                    @Override
                    public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode moPubErrorCode) {
                        if (mListener != null) {
                            mListener.onRewardedVideoLoadFailure(ConvertError.fromMopub(moPubErrorCode));
                        }
                    }

                    @Override
                    public void onRewardedVideoStarted(@NonNull String adUnitId) {
                        if (mListener != null) {
                            mListener.onRewardedVideoStarted();
                        }
                    }

                    @Override
                    public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode moPubErrorCode) {
                        if (mListener != null) {
                            mListener.onRewardedVideoPlaybackError(ConvertError.fromMopub(moPubErrorCode));
                        }
                    }

                    @Override
                    public void onRewardedVideoClosed(@NonNull String adUnitId) {
                        if (mListener != null) {
                            mListener.onRewardedVideoClosed();
                        }
                    }

                    @Override
                    public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward moPubReward) {
                        if (mListener != null) {
                            mListener.onRewardedVideoCompleted();
                        }
                    }

                };
                MoPubRewardedVideos.setRewardedVideoListener(rewardedVideoListener);
            }

            MoPubRewardedVideos.loadRewardedVideo(mAdUnitId);

        } else {
            if (context == null) {
                DGAdLog.e("MopubRewardedVideo context is null!");
            }
            if (!extrasAreValid(map)) {
                DGAdLog.e("MopubRewardedVideo extras invalid:%s", map.toString());
            }
            // Reported when the context is null or the extras lack the ad unit key.
            mListener.onRewardedVideoLoadFailure(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    @Override
    public boolean isReady() {
        // False until a load has stored an ad unit id; after that, readiness is asked of the SDK
        // for that id.
        return mAdUnitId != null ? MoPubRewardedVideos.hasRewardedVideo(mAdUnitId) : false;
    }

    @Override
    public void show() {
        if (isReady()) {
            MoPubRewardedVideos.showRewardedVideo(mAdUnitId);
        } else {
            DGAdLog.e("mRewardedVideo is not Ready!");
            if (mListener != null) {
                // Any show before an ad is available reports VIDEO_NOT_AVAILABLE.
                mListener.onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_NOT_AVAILABLE);
            }
        }
    }

    @Override
    public void onInvalidate() {
        // The listener registered with the SDK stays in place; with mListener cleared, its
        // callbacks have nothing to forward to.
        mListener = null;
        rewardedVideoListener = null;
    }
}
