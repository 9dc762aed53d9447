/*
 * Loads an AdMob banner for the mediation layer. loadBanner needs an ad unit id plus a requested
 * width and height, picks the first standard AdMob size that holds both, and keeps one AdView per
 * ad unit id across loads. The view's listener forwards failures, loads and ad openings to the
 * mediation listener; onAdOpened counts as the click, while onAdClicked, impressions, closes and
 * leaving the app are only logged. onInvalidate destroys the view and clears the id and listener.
 */
package com.ixnotia.admediation;

import android.content.Context;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdBannerCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Map;

public class GooglePlayServicesBanner extends DGAdBannerCustomEvent {
    /**
     * The AdMob ad unit id, under a different key than the Facebook adapters use.
     */
    public static final String APP_ID_KEY = "platform_id";
    private String mAppId = null;
    private DGAdBannerCustomEventListener mListener  = null;
    private AdView mAdView = null;

    @Override
    public void loadBanner(Context context, DGAdBannerCustomEventListener listener, Map<String, Object> extras) {
        // Stored before validation so the configuration failure below can be reported through it;
        // the listener and extras must be non-null.
        mListener = listener;
        if (context == null || !extrasAreValid(extras)) {
            if (context == null) {
                DGAdLog.e("GooglePlayServicesBanner context is null!");
            }
            if (!extrasAreValid(extras)) {
                DGAdLog.e("GooglePlayServicesBanner extras invalid:%s", extras.toString());
            }
            mListener.onBannerFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        String appId = (String)extras.get(APP_ID_KEY);
        // Both sizes must be Integer values; a null unboxes to NullPointerException and another
        // type throws ClassCastException.
        int adWidth = (Integer)extras.get("adWidth");
        int adHeight = (Integer)extras.get("adHeight");
        DGAdLog.d("GooglePlayServicesBanner appId=%s", appId);

        // Only the ad unit id is compared, so a repeat load with the same id loads the same view
        // again, at its first size.
        if (!appId.equals(mAppId)) {
            mAppId = appId;

            if (null != mAdView) {
                // The old view's listener is detached before it is removed and destroyed, so it no
                // longer reports into mListener.
                mAdView.setAdListener(null);
                DGAdUtils.removeView(mAdView);
                mAdView.destroy();
                mAdView = null;
            }

            mAdView = new AdView(context);
            mAdView.setAdUnitId(mAppId);

            // Example: 300x250 is too tall for BANNER (320x50) and fits MEDIUM_RECTANGLE
            // (300x250); 800x50 fits nothing and fails here.
            AdSize adSize = calculateAdSize(adWidth, adHeight);
            if (null == adSize) {
                // The unsized view is not kept for this id, so a retry builds a new one.
                mAppId = null;
                mListener.onBannerFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
                return;
            }
            mAdView.setAdSize(adSize);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    DGAdLog.v("GooglePlayServicesBanner onAdClosed");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    DGAdLog.v("GooglePlayServicesBanner onAdFailedToLoad:%d", errorCode);
                    if (mListener != null) {
                        mListener.onBannerFailed(ConvertError.fromAdmob(errorCode));
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    DGAdLog.v("GooglePlayServicesBanner onAdLeftApplication");
                }

                @Override
                public void onAdOpened() {
                    DGAdLog.v("GooglePlayServicesBanner onAdOpened");
                    // Opening is what reaches the mediation listener as a click; onAdClicked below
                    // is only logged.
                    if (mListener != null) {
                        mListener.onBannerClicked();
                    }
                }

                @Override
                public void onAdLoaded() {
                    DGAdLog.v("GooglePlayServicesBanner onAdLoaded");
                    if (mListener != null) {
                        // The loaded view itself is handed over for the caller to display.
                        mListener.onBannerLoaded(mAdView);
                    }
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    DGAdLog.d("GooglePlayServicesBanner onAdClicked");
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    DGAdLog.d("GooglePlayServicesBanner onAdImpression");
                }
            });
        }

        try {
            DGAdLog.v("GooglePlayServicesBanner loadAd");
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            // Each call sends a fresh request with no targeting, on a new or reused view.
            mAdView.loadAd(adRequestBuilder.build());
        } catch (NoClassDefFoundError ex) {
            // A class missing at runtime during the load is reported as no fill instead of letting
            // the error propagate.
            mListener.onBannerFailed(DGAdErrorCode.NETWORK_NO_FILL);
        }
    }

    private boolean extrasAreValid(Map<String, Object> extras) {
        // All three keys must be present; their value types are only checked by the casts in
        // loadBanner.
        return (extras.containsKey(APP_ID_KEY) && extras.containsKey("adWidth") && extras.containsKey("adHeight"));
    }

    /*
     * Returns the first AdMob size, in the order below, that holds the
     * requested width and height; null when none does.
     * */
    private AdSize calculateAdSize(int width, int height) {
        // Checks run in the listed order, so anything up to 320x50 gets BANNER. A size wider than
        // 300 and taller than 90, such as 310x100, fails every check and gets null.
        if (width <= AdSize.BANNER.getWidth() && height <= AdSize.BANNER.getHeight()) {
            return AdSize.BANNER;
        } else if (width <= AdSize.MEDIUM_RECTANGLE.getWidth() && height <= AdSize.MEDIUM_RECTANGLE.getHeight()) {
            return AdSize.MEDIUM_RECTANGLE;
        } else if (width <= AdSize.FULL_BANNER.getWidth() && height <= AdSize.FULL_BANNER.getHeight()) {
            return AdSize.FULL_BANNER;
        } else if (width <= AdSize.LEADERBOARD.getWidth() && height <= AdSize.LEADERBOARD.getHeight()) {
            return AdSize.LEADERBOARD;
        }
        return null;
    }

    @Override
    public void onInvalidate() {
        mAppId = null;
        // Clearing the listener makes the null checks in the SDK callbacks drop late events;
        // clearing mAppId forces a new view on the next load.
        mListener = null;
        if (null != mAdView) {
            mAdView.setAdListener(null);
            DGAdUtils.removeView(mAdView);
            mAdView.destroy();
            mAdView = null;
        }
    }
}
