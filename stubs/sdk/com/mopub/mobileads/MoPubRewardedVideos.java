// Stand-in for MoPub's static rewarded-video API (com.mopub.mobileads.MoPubRewardedVideos): one
// SDK-wide listener; a non-empty ad unit loads on the main looper (an empty one fails with
// NO_FILL); show reports started, completed, then closed.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideos {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<String> sLoaded = new HashSet<>();
    private static MoPubRewardedVideoListener sListener;

    /** Nothing to set up without a network. */
    public static void initializeRewardedVideo(Activity activity) {
    }

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        sListener = listener;
    }

    public static void loadRewardedVideo(final String adUnitId) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    if (sListener != null) {
                        sListener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
                    }
                    return;
                }
                sLoaded.add(adUnitId);
                if (sListener != null) {
                    sListener.onRewardedVideoLoadSuccess(adUnitId);
                }
            }
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return sLoaded.contains(adUnitId);
    }

    public static void showRewardedVideo(final String adUnitId) {
        // Showing an ad unit that has not loaded returns here without any callback, while the
        // MoPub SDK reports it through onRewardedVideoPlaybackError.
        if (!sLoaded.remove(adUnitId)) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (sListener != null) {
                    sListener.onRewardedVideoStarted(adUnitId);
                    sListener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward());
                    sListener.onRewardedVideoClosed(adUnitId);
                }
            }
        });
    }
}
