/*
 * Adapts a MoPub interstitial to the mediation interstitial event. Every load destroys any earlier
 * interstitial and creates a new one for the given ad unit id, with a listener that forwards each
 * MoPub callback to the stored listener. showInterstitial shows only a ready interstitial;
 * otherwise it just logs. onInvalidate detaches the callbacks and destroys the interstitial.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.content.Context;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdInterstitialCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.Map;

public class MopubInterstitial extends DGAdInterstitialCustomEvent {
    public static final String APP_ID_KEY = "platform_ad_unit_id";

    private DGAdInterstitialCustomEventListener mListener = null;
    private MoPubInterstitial mInterstitial = null;

    @Override
    public void loadInterstitial(Context context,
                                 DGAdInterstitialCustomEventListener listener,
                                 Map<String, Object> map) {
        mListener = listener;
        if (context != null && extrasAreValid(map)) {
            String appId = (String)map.get(APP_ID_KEY);
            DGAdLog.d("MopubInterstitial appId=%s", appId);
            // The interstitial is rebuilt on every load, even for the same ad unit id, unlike the
            // banner, which reuses its view.
            if (mInterstitial != null) {
                mInterstitial.destroy();
                mInterstitial = null;
            }
            // The context must be an Activity; any other Context type makes this cast throw.
            mInterstitial = new MoPubInterstitial((Activity)context, appId);
            mInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
                    if (mListener != null) {
                        mListener.onInterstitialLoaded();
                    }
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
                    if (mListener != null) {
                        // MoPub's error code is translated through ConvertError before being
                        // forwarded.
                        mListener.onInterstitialFailed(ConvertError.fromMopub(moPubErrorCode));
                    }
                }

                @Override
                public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
                    if (mListener != null) {
                        mListener.onInterstitialShown();
                    }
                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
                    if (mListener != null) {
                        mListener.onInterstitialClicked();
                    }
                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
                    if (mListener != null) {
                        mListener.onInterstitialDismissed();
                    }
                }
            });
            mInterstitial.load();
        } else {
            if (context == null) {
                DGAdLog.e("MopubInterstitial context is null!");
            }
            if (!extrasAreValid(map)) {
                DGAdLog.e("MopubInterstitial extras invalid:%s", map.toString());
            }
            // Reported when the context is null or the extras lack the ad unit key.
            mListener.onInterstitialFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    private boolean extrasAreValid(Map<String, Object> map) {
        return map.containsKey(APP_ID_KEY);
    }

    @Override
    public void showInterstitial() {
        // The null check comes first, so isReady is never called on a missing interstitial.
        if (mInterstitial != null && mInterstitial.isReady()) {
            mInterstitial.show();
        } else {
            // A failed show only logs; the listener gets no callback, unlike the rewarded video
            // adapters.
            if (mInterstitial == null) {
                DGAdLog.e("mInterstitial is null!");
            } else {
                DGAdLog.e("mInterstitial is not Ready!");
            }
        }
    }

    @Override
    public void onInvalidate() {
        mListener = null;
        if (mInterstitial != null) {
            // The callbacks are removed before destroy so the discarded interstitial stops calling
            // into this object.
            mInterstitial.setInterstitialAdListener(null);
            mInterstitial.destroy();
            mInterstitial = null;
        }
    }
}
