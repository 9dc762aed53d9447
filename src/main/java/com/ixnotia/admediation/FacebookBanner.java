/*
 * Loads a fixed 320x50 Facebook Audience Network banner for the mediation layer and reports load,
 * failure and click through the listener passed to loadBanner. The AdView is kept across loads
 * with the same placement id and rebuilt when the id changes; onInvalidate destroys it and clears
 * the listener, after which SDK callbacks are dropped.
 */
package com.ixnotia.admediation;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdBannerCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

public class FacebookBanner extends DGAdBannerCustomEvent {
    public static final String APP_ID_KEY = "platform_placement_id";
    private String mAppId = null;
    private DGAdBannerCustomEventListener mListener = null;
    private AdView mAdView = null;

    @Override
    public void loadBanner(Context context, DGAdBannerCustomEventListener listener, Map<String, Object> extras) {
        // Stored before validation so the configuration failure below can be reported through it;
        // the listener must be non-null, and extras too, since extrasAreValid reads it.
        mListener  = listener;

        if (null == context || !extrasAreValid(extras)) {
            if (null == context) {
                DGAdLog.e("FacebookBanner context is null!");
            }
            if (!extrasAreValid(extras)) {
                DGAdLog.e("FacebookBanner extras invalid:%s", extras.toString());
            }
            mListener.onBannerFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        // The value must be a non-null String: another type throws ClassCastException and null
        // throws on equals.
        String appId = (String)extras.get(APP_ID_KEY);
        DGAdLog.d("FacebookBanner appId=%s", appId);

        // A repeat load with the same id loads the same view again. onInvalidate clears mAppId, so
        // the next load builds a new view.
        if (!appId.equals(mAppId)) {
            mAppId = appId;

            // The old view's listener is detached before it is removed and destroyed, so it no
            // longer reports into mListener.
            if (null != mAdView) {
                mAdView.setAdListener(null);
                DGAdUtils.removeView(mAdView);
                mAdView.destroy();
                mAdView = null;
            }
            mAdView = new AdView(context, mAppId, AdSize.BANNER_320_50);
            // With auto refresh off, a new ad is requested only when loadBanner calls loadAd.
            mAdView.disableAutoRefresh();

            mAdView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    DGAdLog.v("FacebookBanner onError:%d", adError.getErrorCode());
                    if (mListener != null) {
                        mListener.onBannerFailed(ConvertError.fromFacebook(adError.getErrorCode()));
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    DGAdLog.v("FacebookBanner onAdLoaded");
                    if (mListener != null) {
                        // The loaded view itself is handed over for the caller to display.
                        mListener.onBannerLoaded(mAdView);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    DGAdLog.v("FacebookBanner onAdClicked");
                    if (mListener != null) {
                        mListener.onBannerClicked();
                    }
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Impressions are logged only; nothing is forwarded.
                    DGAdLog.v("FacebookBanner onLoggingImpression");
                }
            });
        }

        DGAdLog.v("FacebookBanner loadAd");
        // Runs for both a new and a reused view.
        mAdView.loadAd();
    }

    private boolean extrasAreValid(Map<String, Object> extras) {
        // Only the presence of the key is checked, not its type or value.
        return extras.containsKey(APP_ID_KEY);
    }

    @Override
    public void onInvalidate() {
        mAppId = null;
        // With the listener cleared, the null checks in the SDK callbacks drop any late event.
        mListener  = null;
        if (null != mAdView) {
            mAdView.setAdListener(null);
            DGAdUtils.removeView(mAdView);
            mAdView.destroy();
            mAdView = null;
        }
    }
}
