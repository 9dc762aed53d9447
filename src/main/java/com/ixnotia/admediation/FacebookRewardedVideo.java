/*
 * Adapts a Facebook Audience Network rewarded video to the mediation layer. loadRewardedVideo
 * validates input, replaces any previous RewardedVideoAd and maps its callbacks onto the listener,
 * with the SDK impression event standing for playback start. isReady gates show, which reports a
 * playback error through the listener when no loaded ad exists. onInvalidate clears the listener
 * and destroys the ad.
 */
package com.ixnotia.admediation;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdRewardedVideoCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

public class FacebookRewardedVideo extends DGAdRewardedVideoCustomEvent {
    /**
     * Private here, unlike the public key in the other Facebook adapters; the value is the same.
     */
    private static final String APP_ID_KEY = "platform_placement_id";
    private DGAdRewardedVideoCustomEventListener mListener = null;
    private RewardedVideoAd mRewardedVideo = null;

    private boolean extrasAreValid(Map<String, Object> extras) {
        return extras.containsKey(APP_ID_KEY);
    }

    @Override
    public void loadRewardedVideo(Context context, DGAdRewardedVideoCustomEventListener listener,
                                  Map<String, Object> extras) {
        // Stored before validation so the configuration failure below can be reported through it;
        // the listener must be non-null, and extras too, since extrasAreValid reads it.
        mListener = listener;

        if (null == context || !extrasAreValid(extras)) {
            if (null == context) {
                DGAdLog.e("FacebookRewardedVideo context is null!");
            }
            if (!extrasAreValid(extras)) {
                DGAdLog.e("FacebookRewardedVideo extras invalid:%s", extras.toString());
            }
            mListener.onRewardedVideoLoadFailure(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        // Must be a String, or the cast throws ClassCastException.
        String appId = (String) extras.get(APP_ID_KEY);
        DGAdLog.d("FacebookRewardedVideo appId=%s", appId);
        // Any earlier ad is detached and destroyed on every load, even for the same id, so isReady
        // stays false until the new one loads.
        if (null != mRewardedVideo) {
            mRewardedVideo.setAdListener(null);
            mRewardedVideo.destroy();
            mRewardedVideo = null;
        }

        mRewardedVideo = new RewardedVideoAd(context, appId);
        mRewardedVideo.setAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoCompleted() {
                if (null != mListener) {
                    mListener.onRewardedVideoCompleted();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                if (null != mListener) {
                    mListener.onRewardedVideoStarted();
                }
            }

            @Override
            public void onRewardedVideoClosed() {
                if (null != mListener) {
                    mListener.onRewardedVideoClosed();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Rewarded video ad failed to load
                if (null != mListener) {
                    mListener.onRewardedVideoLoadFailure(ConvertError.fromFacebook(adError.getErrorCode()));
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Rewarded video ad is loaded and ready to be displayed
                if (null != mListener) {
                    mListener.onRewardedVideoLoadSuccess();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Rewarded video ad clicked
                if (null != mListener) {
                    mListener.onRewardedVideoClicked();
                }
            }
        });

        mRewardedVideo.loadAd();
    }

    @Override
    public boolean isReady() {
        // False before any load, after onInvalidate, and while a new ad is still loading.
        return null != mRewardedVideo && mRewardedVideo.isAdLoaded();
    }

    @Override
    public void show() {
        if (isReady()) {
            mRewardedVideo.show();
        } else {
            if (null == mRewardedVideo) {
                DGAdLog.e("mRewardedVideo is null!");
            } else {
                DGAdLog.e("mRewardedVideo is not Ready!");
            }

            // Unlike the interstitial adapter, an unready show is reported as VIDEO_NOT_AVAILABLE;
            // nothing is sent once the listener has been cleared.
            if (null != mListener) {
                mListener.onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_NOT_AVAILABLE);
            }
        }
    }

    @Override
    public void onInvalidate() {
        mListener = null;
        // The listener is detached before destroy so the discarded ad reports nothing further.
        if (null != mRewardedVideo) {
            mRewardedVideo.setAdListener(null);
            mRewardedVideo.destroy();
            mRewardedVideo = null;
        }
    }
}
