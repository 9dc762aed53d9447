/*
 * Adapts a rewarded video from the Google Mobile Ads SDK to the mediation layer's rewarded video
 * custom event. loadRewardedVideo initializes MobileAds once through a shared flag and registers
 * one activity lifecycle listener per adapter, which forwards resume, pause and destroy to the ad.
 * It then takes the SDK's rewarded video instance and loads the unit id under "platform_id",
 * unless that instance already holds a loaded ad. mHasVideoAvailable tracks load state for callers
 * off the main thread, and isReady reads it there instead of asking the SDK. onInvalidate destroys
 * the ad and unregisters the lifecycle listener.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixnotia.admediation.common.DGAdLifecycleListenerDef;
import com.ixnotia.admediation.common.DGAdLifecycleManager;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdRewardedVideoCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.Map;

public class GooglePlayServicesRewardedVideo extends DGAdRewardedVideoCustomEvent {
    /**
     * Optional key for the app id given to MobileAds.initialize; without it, initialization uses
     * the context alone.
     */
    public static final String APP_ID_KEY = "platform_app_id";
    /**
     * Required key whose value is the ad unit id passed to loadAd.
     */
    public static final String UNIT_ID_KEY = "platform_id";

    private DGAdRewardedVideoCustomEventListener mListener = null;
    private RewardedVideoAd mRewardedVideo = null;
    /**
     * Kept so that destroy can be called on the ad outside the load that created it, in a later
     * load and in onInvalidate.
     */
    private Context mContext = null;
    private DGAdLifecycleManager.DGAdLifecycleListener mLifecycleListener = null;
    /**
     * Volatile because SDK callbacks, load and show write it, and isReady reads it on threads
     * other than the main one.
     */
    volatile boolean mHasVideoAvailable = false;

    private boolean extrasAreValid(final Map<String, Object> extras) {
        return extras.containsKey(UNIT_ID_KEY);
    }

    @Override
    public void loadRewardedVideo(Context context, DGAdRewardedVideoCustomEventListener listener, Map<String, Object> extras) {
        mListener = listener;
        // Stored before validation, so even a failed load leaves mContext set until onInvalidate.
        mContext = context;
        if (context == null || !extrasAreValid(extras)) {
            if (context == null) {
                DGAdLog.e("GooglePlayServicesRewardedVideo context is null!");
            }

            if (!extrasAreValid(extras)) {
                DGAdLog.e("GooglePlayServicesRewardedVideo extras invalid:%s", extras.toString());
            }

            mListener.onRewardedVideoLoadFailure(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        String unitId = (String) extras.get(UNIT_ID_KEY);
        // getAndSet(true) reads the shared flag and claims it in one step, so only the first load
        // to get here initializes MobileAds, even across adapter instances; a later load with a
        // different app id does not initialize again.
        if (!SDKInitialState.isAdmobInitialized.getAndSet(true)) {
            String appId = (String) extras.get(APP_ID_KEY);
            // A missing key (null) and an empty string both count as no app id.
            if (TextUtils.isEmpty(appId)) {
                DGAdLog.d("MobileAds.initialize...");
                MobileAds.initialize(context);
            } else {
                DGAdLog.d("MobileAds.initialize with appid=%s ...", appId);
                MobileAds.initialize(context, appId);
            }
        }

        // The lifecycle listener is built and registered once per adapter, and repeated loads
        // reuse it until onInvalidate removes it.
        if (mLifecycleListener == null) {
            mLifecycleListener = new DGAdLifecycleListenerDef() {
                @Override
                public void onResume(@NonNull Activity activity) {
                    if (mRewardedVideo != null) {
                        mRewardedVideo.resume(activity);
                    }
                    super.onResume(activity);
                }

                @Override
                public void onPause(@NonNull Activity activity) {
                    if (mRewardedVideo != null) {
                        mRewardedVideo.pause(activity);
                    }
                    super.onPause(activity);
                }

                @Override
                public void onDestroy(@NonNull Activity activity) {
                    // Destroying the activity tears the ad down and clears availability, so
                    // isReady stays false until the next load.
                    mHasVideoAvailable = false;
                    if (mRewardedVideo != null) {
                        mRewardedVideo.setRewardedVideoAdListener(null);
                        mRewardedVideo.destroy(activity);
                        mRewardedVideo = null;
                    }
                    super.onDestroy(activity);
                }
            };

            DGAdLifecycleManager.getInstance().addListener(mLifecycleListener);
        }

        // The old ad's listener is cleared and the ad is destroyed before a fresh instance is
        // requested, so stale callbacks cannot fire.
        if (mRewardedVideo != null) {
            mRewardedVideo.setRewardedVideoAdListener(null);
            mRewardedVideo.destroy(mContext);
            mRewardedVideo = null;
        }

        DGAdLog.d("GooglePlayServicesRewardedVideo loadAd with unitId:%s", unitId);
        // Cleared before the request so that a caller off the main thread cannot see a stale ad as
        // ready while this load runs.
        mHasVideoAvailable = false;
        mRewardedVideo = MobileAds.getRewardedVideoAdInstance(context);
        mRewardedVideo.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                mHasVideoAvailable = true;
                if (mListener != null) {
                    mListener.onRewardedVideoLoadSuccess();
                }
            }

            // Opening is not forwarded; only onRewardedVideoStarted reports the start of playback.
            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {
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
            public void onRewarded(RewardItem rewardItem) {
                // Any reward is reported as completion; the RewardItem's type and amount are not
                // passed on.
                if (mListener != null) {
                    mListener.onRewardedVideoCompleted();
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                // Leaving the application is reported to the mediation layer as a click.
                if (mListener != null) {
                    mListener.onRewardedVideoClicked();
                }
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                if (mListener != null) {
                    mListener.onRewardedVideoLoadFailure(ConvertError.fromAdmob(errorCode));
                }
            }
        });

        // If the SDK instance already holds a loaded ad, success is reported at once and no new
        // request is made.
        if (mRewardedVideo.isLoaded()) {
            mHasVideoAvailable = true;
            if (mListener != null) {
                mListener.onRewardedVideoLoadSuccess();
            }
        } else {
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            mRewardedVideo.loadAd(unitId, adRequestBuilder.build());
        }
    }

    @Override
    public boolean isReady() {
        boolean isReady;
        // Off the main thread readiness comes from the volatile flag; on the main thread the SDK's
        // isLoaded is asked directly. Example: a background caller right after
        // onRewardedVideoAdLoaded sees true, and after show it sees false.
        if (!Looper.getMainLooper().equals(Looper.myLooper())) {
            isReady = mRewardedVideo != null && mHasVideoAvailable;
        } else {
            isReady = mRewardedVideo != null && mRewardedVideo.isLoaded();
        }

        return isReady;
    }

    @Override
    public void show() {
        if (isReady()) {
            // The flag is cleared before show, so a second isReady off the main thread returns
            // false for an ad that is already playing.
            mHasVideoAvailable = false;
            mRewardedVideo.show();
        } else {
            // A show without a ready ad fails through onRewardedVideoPlaybackError with
            // VIDEO_NOT_AVAILABLE, whichever of the two causes applied.
            if (mRewardedVideo == null) {
                DGAdLog.e("mRewardedVideo is null!");
            } else {
                DGAdLog.e("mRewardedVideo is not Ready!");
            }

            if (mListener != null) {
                mListener.onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_NOT_AVAILABLE);
            }
        }
    }

    @Override
    public void onInvalidate() {
        mHasVideoAvailable = false;

        if (mRewardedVideo != null) {
            mRewardedVideo.setRewardedVideoAdListener(null);
            // destroy receives the context stored by the most recent load.
            mRewardedVideo.destroy(mContext);
            mRewardedVideo = null;
        }

        mContext = null;
        mListener = null;

        // Removing the lifecycle listener stops the forwarding of resume, pause and destroy for
        // this adapter; the next load registers a new one.
        if (mLifecycleListener != null) {
            DGAdLifecycleManager.getInstance().removeListener(mLifecycleListener);
            mLifecycleListener = null;
        }
    }
}
