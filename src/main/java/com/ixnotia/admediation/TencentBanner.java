/*
 * Loads one banner view from the com.qq.e ad SDK and forwards its events to the mediation banner
 * listener. loadBanner first checks that the context is present and that extras hold both an app
 * key and a placement id. It then tears down any previous BannerView and builds a new one on the
 * context cast to an Activity, with refresh and the close button configured. Finally it attaches
 * an event listener and starts the load. The view itself is handed to onBannerLoaded, and
 * onInvalidate detaches the listener and destroys the view so no further events are forwarded.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.content.Context;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdBannerCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

import java.util.Map;

public class TencentBanner extends DGAdBannerCustomEvent {
    public static final String APP_ID = "platform_app_key";
    public static final String PLACEMENT_ID = "platform_placement_id";

    private DGAdBannerCustomEventListener mListener = null;
    private BannerView mAdView = null;

    private boolean extrasAreValid(Map<String, Object> extras) {
        // Both keys must be present; if either is missing, the load fails with a configuration
        // error.
        return extras.containsKey(APP_ID) && extras.containsKey(PLACEMENT_ID);
    }

    @Override
    public void loadBanner(Context context, DGAdBannerCustomEventListener listener, Map<String, Object> extras) {
        mListener = listener;

        if (context == null || !extrasAreValid(extras)) {
            if (context == null) {
                DGAdLog.e("TencentBanner context is null!");
            }
            if (!extrasAreValid(extras)) {
                DGAdLog.e("TencentBanner extras invalid:%s", extras.toString());
            }

            mListener.onBannerFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        final String appId = (String) extras.get(APP_ID);
        final String placementName = (String) extras.get(PLACEMENT_ID);
        // A view from an earlier load is torn down before it is replaced.
        if (mAdView != null) {
            // The old view's listener is detached before destroy so the stale view cannot report
            // into the new load.
            mAdView.setADListener(null);
            DGAdUtils.removeView(mAdView);
            mAdView.destroy();
        }
        mAdView = new BannerView((Activity) context, ADSize.BANNER, appId, placementName);
        mAdView.setRefresh(0);
        mAdView.setShowClose(false);
        mAdView.setADListener(new AbstractBannerADListener() {

            @Override
            public void onADReceiv() {
                DGAdLog.v("TencentBanner onADReceiv");
                if (mListener != null) {
                    // The view itself is passed on so the mediation layer can place it; it is the
                    // same view that onInvalidate later removes and destroys.
                    mListener.onBannerLoaded(mAdView);
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                DGAdLog.e("TencentBanner onNoAD:%d(%s)", adError.getErrorCode(), adError.getErrorMsg());
                if (mListener != null) {
                    // The SDK's code and message are only logged, and the listener always sees
                    // NO_FILL.
                    mListener.onBannerFailed(DGAdErrorCode.NO_FILL);
                }
            }

            @Override
            public void onADClicked() {
                DGAdLog.v("TencentBanner onADClicked");
                if (mListener != null) {
                    mListener.onBannerClicked();
                }
            }

            @Override
            public void onADLeftApplication() {
                DGAdLog.v("TencentBanner onADLeftApplication");
                if (mListener != null) {
                    mListener.onLeaveApplication();
                }
            }
        });

        DGAdLog.v("TencentBanner loadAd:%s", placementName);

        mAdView.loadAD();
    }

    @Override
    public void onInvalidate(){
        // Both the mediation listener and the view's listener are cleared, so no event reaches the
        // mediation layer after invalidation.
        mListener = null;

        if (mAdView != null) {
            mAdView.setADListener(null);
            DGAdUtils.removeView(mAdView);
            mAdView.destroy();
            mAdView = null;
        }
    }
}
