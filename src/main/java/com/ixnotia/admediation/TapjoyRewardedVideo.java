/*
 * Adapts a Tapjoy placement to the mediation layer's rewarded-video events, with the adapter
 * itself serving as both the placement listener and the SDK-wide video listener. Loading validates
 * the context and placement name, then either uses an existing connection or connects with a key
 * from extras or metadata, and then requests placement content. show registers this instance in
 * the static sVideoListener and through Tapjoy.setVideoListener before showing, so video start,
 * error and completion events reach the instance that is on screen. onInvalidate clears instance
 * state and unregisters the video listener only if no other instance has replaced it.
 */
package com.ixnotia.admediation;

import android.content.Context;
import android.text.TextUtils;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdRewardedVideoCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJVideoListener;
import com.tapjoy.Tapjoy;

import java.util.Map;

public class TapjoyRewardedVideo extends DGAdRewardedVideoCustomEvent implements TJPlacementListener, TJVideoListener {
    public static final String SDK_KEY = "platform_sdk_key";
    public static final String PLACEMENT_NAME = "platform_placement_id";
    public static final String DEBUG_ENABLED = "platform_debugEnabled";

    /**
     * Cleared by onInvalidate; every placement, connect and video callback checks it for null
     * before reporting.
     */
    private DGAdRewardedVideoCustomEventListener mListener = null;
    private TJPlacement mPlacement = null;
    private Context mContext = null;
    /**
     * The adapter last registered as Tapjoy's video listener.
     */
    private static TapjoyRewardedVideo sVideoListener = null;

    /**
     * Only the placement name is required; the SDK key may come from metadata or be unneeded when
     * already connected.
     */
    private boolean extrasAreValid(Map<String, Object> extras) {
        return extras.containsKey(PLACEMENT_NAME);
    }

    @Override
    public void loadRewardedVideo(Context context, DGAdRewardedVideoCustomEventListener listener, Map<String, Object> extras) {
        mListener = listener;
        mContext = context;

        // The listener was stored first so a null context or a missing placement name can be
        // reported as a configuration error.
        if (context == null || !extrasAreValid(extras)) {
            if (context == null) {
                DGAdLog.e("TapjoyRewardedVideo context is null!");
            }
            if (!extrasAreValid(extras)) {
                DGAdLog.e("TapjoyRewardedVideo extras invalid:%s", extras.toString());
            }

            mListener.onRewardedVideoLoadFailure(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        final String placementId = (String) extras.get(PLACEMENT_NAME);
        // An existing connection skips the debug flag and key lookup entirely.
        if (Tapjoy.isConnected()) {
            createPlacement(placementId);
            return;
        }

        if (extras.containsKey(DEBUG_ENABLED)) {
            // Only the text "true", in any case, enables debug; a missing or other value turns it
            // off.
            boolean shouldEnableDebug = Boolean.valueOf((String) extras.get(DEBUG_ENABLED));
            Tapjoy.setDebugEnabled(shouldEnableDebug);
        }

        String sdkKey = (String) extras.get(SDK_KEY);
        // An empty or absent extras key falls back to the metadata entry Tapjoy_SDKKey_ID.
        if (TextUtils.isEmpty(sdkKey)) {
            sdkKey = DGAdUtils.getMetaData(context, "Tapjoy_SDKKey_ID");
        }

        if (!TextUtils.isEmpty(sdkKey)) {
            // Connect to Tapjoy
            DGAdLog.d("Connecting to Tapjoy via settings...");
            Tapjoy.connect(context, sdkKey, null, new TJConnectListener() {
                @Override
                public void onConnectSuccess() {
                    DGAdLog.d("Tapjoy connected successfully");
                    // Runs asynchronously after connect; placementId is final so this callback can
                    // still read it.
                    createPlacement(placementId);
                }

                @Override
                public void onConnectFailure() {
                    DGAdLog.d("Tapjoy connect failed");
                    // This callback runs asynchronously, so an invalidate may have cleared mListener
                    // by then.
                    if (mListener != null) {
                        mListener.onRewardedVideoLoadFailure(DGAdErrorCode.INTERNAL_ERROR);
                    }
                }
            });
        } else {
            DGAdLog.e("Tapjoy is not isConnected. You must call Tapjoy.connect()!");
            // With neither an extras key nor a metadata key the SDK cannot be connected, so the
            // load fails as an internal error.
            mListener.onRewardedVideoLoadFailure(DGAdErrorCode.INTERNAL_ERROR);
        }
    }

    private void createPlacement(String placementName) {
        DGAdLog.d("TapjoyRewardedVideo placementName=%s", placementName);
        // Passing this adapter as the placement listener routes the request and content callbacks
        // to the methods below.
        mPlacement = new TJPlacement(mContext, placementName, this);
        mPlacement.requestContent();
    }

    @Override
    public boolean isReady() {
        // False before the first placement exists and after onInvalidate clears it, as well as
        // while the SDK reports content not ready.
        return (mPlacement != null && mPlacement.isContentReady());
    }

    @Override
    public void show(){
        if (isReady()) {
            // Records which instance owns the global video listener, so that onInvalidate on a
            // different, older instance leaves it registered.
            sVideoListener = this;
            Tapjoy.setVideoListener(this);
            // Placements can only be shown when there is content available.
            mPlacement.showContent();
        } else {
            if (mPlacement == null) {
                DGAdLog.e("mRewardedVideo is null!");
            } else {
                DGAdLog.e("mRewardedVideo is not Ready!");
            }
            // A failed show is reported as a playback error with VIDEO_NOT_AVAILABLE rather than
            // only logged.
            if (mListener != null) {
                mListener.onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_NOT_AVAILABLE);
            }
        }
    }

    @Override
    public void onInvalidate(){
        mListener = null;
        mContext = null;
        mPlacement = null;
        // Unregisters the global video listener only while it is still this instance.
        if (sVideoListener == this) {
            Tapjoy.setVideoListener(null);
            sVideoListener = null;
        }
    }

    @Override
    public void onRequestSuccess(TJPlacement placement) {
        if (mListener != null) {
            // Available content is not yet a load; onContentReady reports success, while a request
            // without content becomes no fill.
            if (placement.isContentAvailable()) {
                // Loading is reported from onContentReady.
            } else {
                // There is no content available.
                mListener.onRewardedVideoLoadFailure(DGAdErrorCode.NO_FILL);
            }
        }
    }

    @Override
    public void onContentReady(TJPlacement placement) {
        if (mListener != null) {
            mListener.onRewardedVideoLoadSuccess();
        }
    }

    @Override
    public void onRequestFailure(TJPlacement placement, TJError error) {
        if (mListener != null) {
            mListener.onRewardedVideoLoadFailure(DGAdErrorCode.NO_FILL);
        }
    }

    @Override
    public void onContentShow(TJPlacement placement) {
        if (mListener != null) {
            mListener.onRewardedVideoStarted();
        }
    }

    @Override
    public void onContentDismiss(TJPlacement placement) {
        if (mListener != null) {
            mListener.onRewardedVideoClosed();
        }
    }

    /**
     * Purchase and reward requests are only logged; completion reaches the listener through
     * onVideoComplete instead.
     */
    @Override
    public void onPurchaseRequest(TJPlacement placement,TJActionRequest request, String productId) {
        DGAdLog.v("onPurchaseRequest");
    }

    @Override
    public void onRewardRequest(TJPlacement placement, TJActionRequest request,String itemId, int quantity) {
        DGAdLog.v("onRewardRequest");
    }

    /**
     * Only logged; the started event reaches the listener from onContentShow.
     */
    @Override
    public void onVideoStart() {
        // This is called once the video has started playing.
        DGAdLog.v("onVideoStart");
    }

    @Override
    public void onVideoError(int statusCode) {
        // This is called when there is an error playing the video.
        DGAdLog.e("onVideoError:%d", statusCode);
        // The numeric status is only logged, and the listener always gets VIDEO_PLAYBACK_ERROR.
        if (mListener != null) {
            mListener.onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_PLAYBACK_ERROR);
        }
    }

    @Override
    public void onVideoComplete() {
        // This is called once the video has successfully completed.
        if (mListener != null) {
            mListener.onRewardedVideoCompleted();
        }
    }
}
