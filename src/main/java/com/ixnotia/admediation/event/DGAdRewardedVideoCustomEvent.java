package com.ixnotia.admediation.event;

import android.content.Context;

import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

/**
 * Base class for rewarded video adapters; loading and showing are separate steps, with isReady
 * checked in between.
 */
public abstract class DGAdRewardedVideoCustomEvent {

    public interface DGAdRewardedVideoCustomEventListener {
        void onRewardedVideoLoadSuccess();

        void onRewardedVideoLoadFailure(DGAdErrorCode errorCode);

        void onRewardedVideoStarted();

        /**
         * Distinct from a load failure: the ad had loaded but failed while playing.
         */
        void onRewardedVideoPlaybackError(DGAdErrorCode errorCode);

        void onRewardedVideoClosed();

        /**
         * Reports that playback finished, which is separate from the user closing the ad.
         */
        void onRewardedVideoCompleted();

        void onRewardedVideoClicked();

        void onRewardedVideoExpired();
    }

    /**
     * Load a rewarded video.
     *
     * @param activity The current activity.
     * @param dgAdRewardedVideoCustomEventListener The listener that will be called back on loading success or failure.
     * @param serverExtras Map of additional parameters.
     */
    public abstract void loadRewardedVideo(Context activity,
                                           DGAdRewardedVideoCustomEventListener dgAdRewardedVideoCustomEventListener,
                                           Map<String, Object> serverExtras);

    /**
     * Returns true if the rewarded ad is ready to be shown.
     */
    public abstract boolean isReady();

    /**
     * Show the rewarded ad if it is ready.
     */
    public abstract void show();

    /**
     * Called when the adapter is discarded; resources held since loading should be released here.
     */
    public abstract void onInvalidate();
}
