/*
 * Adapter that loads one MoPub native ad for the mediation layer. loadNativeAd checks the context
 * and the ad unit id extra, makes a MoPubNative request and reports the outcome to the listener
 * kept in mListener. onInvalidate drops that listener and destroys the request, so late MoPub
 * callbacks go nowhere. A loaded ad is wrapped in MopubNativeAd, which gives MoPub's title, text,
 * call to action and main image to DGAdNativeAd.
 */
package com.ixnotia.admediation;

import android.content.Context;
import android.view.View;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdNativeCustomEvent;
import com.ixnotia.admediation.natives.DGAdNativeAd;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;

import java.util.Map;

/**
 * MoPub native adapter; each load discards any previous request and delivers the loaded ad as a
 * DGAdNativeAd that forwards MoPub's impression and click.
 */
public class MopubNative extends DGAdNativeCustomEvent {
    public static final String APP_ID_KEY = "platform_ad_unit_id";

    private DGAdNativeCustomEventListener mListener = null;
    private MoPubNative mNative = null;

    @Override
    public void loadNativeAd(Context context, DGAdNativeCustomEventListener listener, Map<String, Object> map) {
        mListener = listener;
        // Both a context and the ad unit id key are needed; otherwise the problem is logged and
        // reported as a configuration error. Only the key's presence is checked, not its value.
        if (context != null && extrasAreValid(map)) {
            String appId = (String)map.get(APP_ID_KEY);
            DGAdLog.d("MopubNative appId=%s", appId);
            // An earlier request is destroyed so it cannot deliver into the listener that now
            // belongs to this load.
            if (mNative != null) {
                mNative.destroy();
                mNative = null;
            }
            mNative = new MoPubNative(context, appId, new MoPubNative.MoPubNativeNetworkListener() {
                @Override
                public void onNativeLoad(NativeAd nativeAd) {
                    // onInvalidate may have cleared mListener between the request and MoPub's
                    // answer.
                    if (mListener != null) {
                        mListener.onNativeAdLoaded(new MopubNativeAd(nativeAd));
                    }
                }

                @Override
                public void onNativeFail(NativeErrorCode errorCode) {
                    if (mListener != null) {
                        mListener.onNativeAdFailed(ConvertError.fromMopub(errorCode));
                    }
                }
            });
            mNative.makeRequest();
        } else {
            if (context == null) {
                DGAdLog.e("MopubNative context is null!");
            }
            if (!extrasAreValid(map)) {
                DGAdLog.e("MopubNative extras invalid:%s", map.toString());
            }
            mListener.onNativeAdFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    private boolean extrasAreValid(Map<String, Object> map) {
        return map.containsKey(APP_ID_KEY);
    }

    @Override
    public void onInvalidate() {
        mListener = null;
        if (mNative != null) {
            mNative.destroy();
            mNative = null;
        }
    }

    /**
     * MoPub's ad as a DGAdNativeAd: its content for the renderer, its view tracking for the
     * impression and clicks.
     */
    static class MopubNativeAd extends DGAdNativeAd implements NativeAd.MoPubNativeEventListener {
        private final NativeAd mNativeAd;

        MopubNativeAd(NativeAd nativeAd) {
            super(nativeAd.getTitle(), nativeAd.getText(), nativeAd.getCallToAction(), null, nativeAd.getMainImage());
            mNativeAd = nativeAd;
            // Registering this wrapper with MoPub is what turns MoPub's impression and click
            // events into notifyImpression and notifyClick.
            mNativeAd.setMoPubNativeEventListener(this);
        }

        @Override
        public void prepare(View view) {
            mNativeAd.prepare(view);
        }

        @Override
        public void onImpression(View view) {
            notifyImpression();
        }

        @Override
        public void onClick(View view) {
            notifyClick();
        }

        @Override
        public void destroy() {
            // Releases both the wrapper's own state and MoPub's ad.
            super.destroy();
            mNativeAd.destroy();
        }
    }
}
