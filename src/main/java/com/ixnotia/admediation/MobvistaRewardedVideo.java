/*
 * Adapts a Mobvista rewarded video unit to the mediation layer's rewarded video custom event.
 * loadRewardedVideo reads the app id, app key and unit id from the extras map, sets up the SDK
 * through SDKInitialState, builds a handler bound to the Activity and forwards each handler
 * callback to the stored listener. show plays only once isReady reports an ad, passing the reward
 * id chosen while loading. After onInvalidate, callbacks reach no listener and isReady returns
 * false until the next load.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdRewardedVideoCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.mobvista.msdk.out.MVRewardVideoHandler;
import com.mobvista.msdk.out.RewardVideoListener;

import java.util.Map;

public class MobvistaRewardedVideo extends DGAdRewardedVideoCustomEvent {
    private static final String APP_ID = "platform_app_id";
    private static final String APP_KEY = "platform_app_key";
    private static final String UNIT_ID = "platform_ad_unit_id";
    private static final String REWARD_ID = "platform_ad_reward_id";
    private static final String DEFAULT_REWARD_ID = "1";
    /**
     * Kept across loads: it is overwritten only when the extras contain REWARD_ID, so a later load
     * without that key reuses the earlier value.
     */
    private String mRewardId = null;
    private MVRewardVideoHandler mMvRewardVideoHandler = null;
    private DGAdRewardedVideoCustomEventListener mListener = null;

    /**
     * Checks only that the keys are present; the values are later cast to String, so each must be
     * a String or the cast throws.
     */
    private boolean extrasAreValid(Map<String, Object> map) {
        return map.containsKey(APP_ID) && map.containsKey(APP_KEY) && map.containsKey(UNIT_ID);
    }

    @Override
    public void loadRewardedVideo(Context context,
                                  DGAdRewardedVideoCustomEventListener listener,
                                  Map<String, Object> map) {
        // Stored before validation because the failure branch below reports through this listener.
        mListener = listener;
        if (context != null && extrasAreValid(map)) {
            String appId = (String)map.get(APP_ID);
            String appKey = (String)map.get(APP_KEY);
            String unitId = (String)map.get(UNIT_ID);
            if(map.containsKey(REWARD_ID)) {
                mRewardId = (String)map.get(REWARD_ID);
            }
            // Covers both a missing key and an empty value; for example, an empty string for
            // REWARD_ID ends up as "1".
            if (TextUtils.isEmpty(mRewardId)) {
                mRewardId = DEFAULT_REWARD_ID;
            }

            DGAdLog.d("MobvistaRewardedVideo appId=%s, unitId=%s, rewardId=%s",
                    appId, unitId, mRewardId);

            // The SDK is set up before the handler is created; initMobvista repeats the SDK init
            // only when the app id or key differs from the last call.
            SDKInitialState.initMobvista(context, appId, appKey);
            // The context must be an Activity, since it is cast here and any other Context type
            // throws.
            mMvRewardVideoHandler = new MVRewardVideoHandler((Activity)context, unitId);

            // Registered before load() is called, so the load result comes back through these
            // callbacks.
            mMvRewardVideoHandler.setRewardVideoListener(new RewardVideoListener() {
                @Override
                public void onVideoLoadSuccess(String unitId) {
                    DGAdLog.d("MobvistaRewardedVideo onVideoLoadSuccess:%s", unitId);
                    if (mListener != null) {
                        mListener.onRewardedVideoLoadSuccess();
                    }
                }

                @Override
                public void onVideoLoadFail(String error) {
                    DGAdLog.e("MobvistaRewardedVideo onVideoLoadFail:%s", error);
                    if (mListener != null) {
                        // The SDK's error text is only logged; the listener always receives
                        // UNSPECIFIED.
                        mListener.onRewardedVideoLoadFailure(DGAdErrorCode.UNSPECIFIED);
                    }
                }

                @Override
                public void onShowFail(String error) {
                    DGAdLog.e("MobvistaRewardedVideo onShowFail:%s", error);
                    if (mListener != null) {
                        mListener.onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_PLAYBACK_ERROR);
                    }
                }

                @Override
                public void onAdShow() {
                    DGAdLog.d("MobvistaRewardedVideo onAdShow");
                    if (mListener != null) {
                        mListener.onRewardedVideoStarted();
                    }
                }

                @Override
                public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount) {
                    DGAdLog.d("MobvistaRewardedVideo onAdClose");
                    // Completion is reported only for a full view and always comes before the
                    // close callback; the reward name and amount from the SDK are not used.
                    if (isCompleteView) {
                        DGAdLog.d("MobvistaRewardedVideo isCompleteView");
                        if (mListener != null) {
                            mListener.onRewardedVideoCompleted();
                        }
                    }
                    if (mListener != null) {
                        mListener.onRewardedVideoClosed();
                    }
                }

                @Override
                public void onVideoAdClicked(String unitId) {
                    DGAdLog.d("MobvistaRewardedVideo onVideoAdClicked");
                    if (mListener != null) {
                        mListener.onRewardedVideoClicked();
                    }
                }
            });

            mMvRewardVideoHandler.load();
        } else {
            // Both checks run on their own, so when the context and the extras are both bad, both
            // get logged.
            if (context == null) {
                DGAdLog.e("MobvistaRewardedVideo context is null!");
            }
            if (!extrasAreValid(map)) {
                DGAdLog.e("MobvistaRewardedVideo extras invalid:%s", map.toString());
            }
            mListener.onRewardedVideoLoadFailure(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    @Override
    public boolean isReady() {
        // False before any successful load and after onInvalidate, since the handler is null in
        // both cases.
        return mMvRewardVideoHandler != null ? mMvRewardVideoHandler.isReady() : false;
    }

    @Override
    public void show() {
        if (isReady()) {
            // Plays with the reward id resolved during the last load.
            mMvRewardVideoHandler.show(mRewardId);
        } else {
            if (mMvRewardVideoHandler == null) {
                DGAdLog.e("MobvistaRewardedVideo mMvRewardVideoHandler is null!");
            } else {
                DGAdLog.e("MobvistaRewardedVideo mMvRewardVideoHandler is not Ready!");
            }
            if (mListener != null) {
                // A missing handler and one without an ad both give the listener
                // VIDEO_NOT_AVAILABLE.
                mListener.onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_NOT_AVAILABLE);
            }
        }
    }

    @Override
    public void onInvalidate() {
        mListener = null;
        if (mMvRewardVideoHandler != null) {
            // Detaching the callbacks stops the handler from calling back into this object after
            // it is dropped.
            mMvRewardVideoHandler.setRewardVideoListener(null);
            mMvRewardVideoHandler = null;
        }
    }
}
