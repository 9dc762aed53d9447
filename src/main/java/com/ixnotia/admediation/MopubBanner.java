/*
 * Wraps a MoPub banner view for the mediation banner event. loadBanner keeps one MoPubView per ad
 * unit id. A new id tears down the old view and builds a fresh one with auto refresh off, while
 * the same id reuses the existing view and only loads it again. The view's callbacks go to the
 * stored listener: a successful load hands over the view itself, and MoPub error codes are
 * translated through ConvertError. onInvalidate clears the stored id and destroys the view, so the
 * next load starts from scratch.
 */
package com.ixnotia.admediation;

import android.content.Context;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdBannerCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.Map;

public class MopubBanner extends DGAdBannerCustomEvent {
    public static final String APP_ID_KEY = "platform_ad_unit_id";
    /**
     * Ad unit id of the current mAdView. It is null before the first load and after onInvalidate,
     * so a load in either state always builds a new view.
     */
    private String mAppId = null;
    private DGAdBannerCustomEventListener mListener = null;
    private MoPubView mAdView = null;

    @Override
    public void loadBanner(Context context, DGAdBannerCustomEventListener listener, Map<String, Object> map) {
        mListener = listener;
        if (context != null && extrasAreValid(map)) {
            String appId = (String)map.get(APP_ID_KEY);
            DGAdLog.d("MopubBanner appId=%s", appId);
            // A repeated load with the same ad unit id loads the same view again.
            if (!appId.equals(mAppId)) {
                mAppId = appId;
                if (mAdView != null) {
                    // The old view is detached and destroyed before being replaced, its listener
                    // removed first so it fires no more callbacks.
                    mAdView.setBannerAdListener(null);
                    DGAdUtils.removeView(mAdView);
                    mAdView.destroy();
                    mAdView = null;
                }
                mAdView = new MoPubView(context);
                mAdView.setAdUnitId(mAppId);
                // With auto refresh off, a new ad is fetched only when loadBanner calls loadAd.
                mAdView.setAutorefreshEnabled(false);
                mAdView.setBannerAdListener(new MoPubView.BannerAdListener() {
                    @Override
                    public void onBannerLoaded(MoPubView moPubView) {
                        if (mListener != null) {
                            // The listener receives the view held in mAdView, which is the object
                            // it adds to its layout or keeps.
                            mListener.onBannerLoaded(mAdView);
                        }
                    }

                    @Override
                    public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
                        if (mListener != null) {
                            // MoPub's error code is mapped to the mediation error type before it
                            // is forwarded.
                            mListener.onBannerFailed(ConvertError.fromMopub(moPubErrorCode));
                        }
                    }

                    @Override
                    public void onBannerClicked(MoPubView moPubView) {
                        if (mListener != null) {
                            mListener.onBannerClicked();
                        }
                    }

                    @Override
                    public void onBannerExpanded(MoPubView moPubView) {
                        if (mListener != null) {
                            mListener.onBannerExpanded();
                        }
                    }

                    @Override
                    public void onBannerCollapsed(MoPubView moPubView) {
                        if (mListener != null) {
                            mListener.onBannerCollapsed();
                        }
                    }
                });
            }

            DGAdLog.v("MopubBanner loadAd");
            mAdView.loadAd();
        } else {
            if (context == null) {
                DGAdLog.e("MopubBanner context is null!");
            }
            if (!extrasAreValid(map)) {
                DGAdLog.e("MopubBanner extras invalid:%s", map.toString());
            }
            // Reached when the context is null or the ad unit key is missing.
            mListener.onBannerFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    private boolean extrasAreValid(Map<String, Object> map) {
        // Only the key's presence is checked; its value is cast to String in loadBanner.
        return map.containsKey(APP_ID_KEY);
    }

    @Override
    public void onInvalidate() {
        // Clearing the id matters: otherwise a later load with the same id would skip building a
        // view and call loadAd on the null mAdView.
        mAppId = null;
        mListener = null;
        if (mAdView != null) {
            mAdView.setBannerAdListener(null);
            DGAdUtils.removeView(mAdView);
            mAdView.destroy();
            mAdView = null;
        }
    }
}
