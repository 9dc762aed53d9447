/*
 * Adapts a Tapjoy placement to the mediation layer's interstitial events. loadInterstitial first
 * checks the context and that extras carry a placement name. If the SDK is already connected, it
 * builds the placement at once. Otherwise it connects first, using an SDK key from extras or from
 * app metadata, and builds the placement on connect success. createPlacement requests content, and
 * its listener turns request, ready, show and dismiss callbacks into listener calls, reporting a
 * load only from onContentReady. showInterstitial shows content only when the placement reports it
 * ready, and onInvalidate drops the listener, context and placement.
 */
package com.ixnotia.admediation;

import android.content.Context;
import android.text.TextUtils;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdInterstitialCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.Map;

public class TapjoyInterstitial extends DGAdInterstitialCustomEvent {
    public static final String SDK_KEY = "platform_sdk_key";
    public static final String PLACEMENT_NAME = "platform_placement_id";
    public static final String DEBUG_ENABLED = "platform_debugEnabled";

    /**
     * Set on every load and cleared by onInvalidate; each asynchronous callback checks it for null
     * before reporting, which is how invalidation silences later callbacks.
     */
    private DGAdInterstitialCustomEventListener mListener = null;
    private TJPlacement mPlacement = null;
    /**
     * Kept because createPlacement may run later from the connect callback, after loadInterstitial
     * has returned.
     */
    private Context mContext = null;

    /**
     * Only the placement name is required; the SDK key can come from metadata or be unneeded when
     * the SDK is already connected.
     */
    private boolean extrasAreValid(Map<String, Object> extras) {
        return extras.containsKey(PLACEMENT_NAME);
    }

    @Override
    public void loadInterstitial(Context context, DGAdInterstitialCustomEventListener listener, Map<String, Object> extras){
        mListener = listener;
        mContext = context;

        // The listener is stored before this check so a null context or a missing placement name
        // can still be reported, as a configuration error.
        if (context == null || !extrasAreValid(extras)) {
            if (context == null) {
                DGAdLog.e("TapjoyInterstitial context is null!");
            }
            if (!extrasAreValid(extras)) {
                DGAdLog.e("TapjoyInterstitial extras invalid:%s", extras.toString());
            }

            mListener.onInterstitialFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        final String placementId = (String) extras.get(PLACEMENT_NAME);
        // With an existing connection, the debug flag and SDK key are never read and the placement
        // is requested directly.
        if (Tapjoy.isConnected()) {
            createPlacement(placementId);
            return;
        }

        if (extras.containsKey(DEBUG_ENABLED)) {
            // Boolean.valueOf returns true only for the text "true" in any case, so a missing or
            // other value turns debug off.
            boolean shouldEnableDebug = Boolean.valueOf((String) extras.get(DEBUG_ENABLED));
            Tapjoy.setDebugEnabled(shouldEnableDebug);
        }

        String sdkKey = (String) extras.get(SDK_KEY);
        // An empty or absent key in extras falls back to the metadata entry Tapjoy_SDKKey_ID; if
        // that is empty too, the load fails below.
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
                    // placementId is a final local so this callback can still read it after
                    // loadInterstitial has returned.
                    createPlacement(placementId);
                }

                @Override
                public void onConnectFailure() {
                    DGAdLog.d("Tapjoy connect failed");
                    // This callback runs asynchronously, so an invalidate may have cleared mListener
                    // by then.
                    if (mListener != null) {
                        mListener.onInterstitialFailed(DGAdErrorCode.INTERNAL_ERROR);
                    }
                }
            });
        } else {
            DGAdLog.e("Tapjoy is not isConnected. You must call Tapjoy.connect()!");
            // With no key from extras or metadata there is no way to connect, so the load fails as
            // an internal error.
            mListener.onInterstitialFailed(DGAdErrorCode.INTERNAL_ERROR);
        }
    }

    /**
     * Replaces any earlier placement and starts an asynchronous content request; results arrive on
     * the anonymous listener below.
     */
    private void createPlacement(String placementName) {
        DGAdLog.d("TapjoyInterstitial placementName=%s", placementName);
        // Initialize the placement with context, name, and listener
        mPlacement = new TJPlacement(mContext, placementName, new TJPlacementListener() {
            @Override
            public void onRequestSuccess(TJPlacement placement) {
                if (mListener == null) {
                    return;
                }

                // A successful request with available content is not yet a load, because success
                // is reported only from onContentReady; a request with no content becomes no fill.
                if (placement.isContentAvailable()) {
                    // Loading is reported from onContentReady.
                } else {
                    // There is no content available.
                    mListener.onInterstitialFailed(DGAdErrorCode.NO_FILL);
                }
            }

            @Override
            public void onRequestFailure(TJPlacement placement, TJError error) {
                // Every request failure is mapped to no fill; the TJError is not inspected.
                if (mListener != null) {
                    // Something went wrong.
                    mListener.onInterstitialFailed(DGAdErrorCode.NO_FILL);
                }
            }

            @Override
            public void onContentReady(TJPlacement placement) {
                if (mListener != null) {
                    mListener.onInterstitialLoaded();
                }
            }

            @Override
            public void onContentShow(TJPlacement placement) {
                if (mListener != null) {
                    mListener.onInterstitialShown();
                }
            }

            @Override
            public void onContentDismiss(TJPlacement placement) {
                if (mListener != null) {
                    mListener.onInterstitialDismissed();
                }
            }

            // Purchase and reward requests are only logged, and no listener event follows them.
            @Override
            public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
                DGAdLog.v("onPurchaseRequest");
            }

            @Override
            public void onRewardRequest(TJPlacement placement,TJActionRequest request, String itemId, int quantity) {
                DGAdLog.v("onRewardRequest");
            }
        });

        mPlacement.requestContent();
    }

    @Override
    public void showInterstitial() {
        // Check that the content is ready before you show it.
        if (mPlacement != null && mPlacement.isContentReady()) {
            mPlacement.showContent();
        } else if (mPlacement == null) {
            DGAdLog.e("mPlacement is null!");
        } else {
            DGAdLog.e("mPlacement is not Ready!");
        }
    }

    @Override
    public void onInvalidate(){
        // Clearing the listener is enough to mute the placement and connect callbacks that may
        // still fire, since each checks it for null.
        mListener = null;
        mContext = null;
        mPlacement = null;
    }
}
