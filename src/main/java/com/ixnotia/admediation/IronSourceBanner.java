/*
 * Adapts an IronSource banner to the mediation layer's banner custom event. loadBanner requires a
 * placement id, and also an app key while IronSourceUtils reports the SDK as not yet initialized,
 * in which case it initializes the SDK with the context cast to Activity. It then destroys any
 * earlier banner, creates a BANNER-sized layout, and relays the layout's listener callbacks to the
 * stored mediation listener. On success the layout itself is handed to onBannerLoaded as the view
 * to display, and onInvalidate detaches and destroys it.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.content.Context;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdBannerCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ironsource.mediationsdk.EBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

import java.util.Map;

public class IronSourceBanner extends DGAdBannerCustomEvent
{
    public static final String APP_ID_KEY = "platform_app_id";
    public static final String PLACEMENT_ID_KEY = "platform_placement_id";

    private DGAdBannerCustomEventListener mListener = null;
    private IronSourceBannerLayout        mIronSourceBannerLayout = null;

    /**
     * The app key is needed only while the SDK is uninitialized; once isInited() is true, a
     * placement id alone is enough.
     */
    private boolean extrasAreValid(final Map<String, Object> extras) {
        if (!extras.containsKey(PLACEMENT_ID_KEY)) {
            return false;
        }

        return IronSourceUtils.isInited() || extras.containsKey(APP_ID_KEY);
    }

    @Override
    public void loadBanner(Context context, DGAdBannerCustomEventListener listener, final Map<String, Object> extras) {
        // Stored before validation so that failures can be reported through it.
        mListener = listener;

        if (context == null || !extrasAreValid(extras)) {
            if (context == null) {
                DGAdLog.e("IronSourceBanner context is null!");
            }

            if (!extrasAreValid(extras)) {
                DGAdLog.e("IronSourceBanner extras invalid:%s", extras.toString());
            }

            mListener.onBannerFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        String appKey = (String) extras.get(APP_ID_KEY);
        final String placementId = (String) extras.get(PLACEMENT_ID_KEY);

        // initSDK runs only when isInited is false, and the context must be an Activity for the
        // cast to succeed. A false return from initSDK falls to the else branch and is reported as
        // a configuration error.
        if (IronSourceUtils.isInited() || IronSourceUtils.initSDK((Activity) context, appKey)) {
            // A banner from an earlier load is destroyed before it is replaced.
            if (mIronSourceBannerLayout != null) {
                mIronSourceBannerLayout.setBannerListener(null);
                IronSource.destroyBanner(mIronSourceBannerLayout);
            }
            mIronSourceBannerLayout = IronSource.createBanner((Activity)context, EBannerSize.BANNER);
            // The listener is attached before loadBanner is called so that the result of this
            // request reaches it.
            mIronSourceBannerLayout.setBannerListener(new BannerListener() {
                @Override
                public void onBannerAdLoaded() {
                    DGAdLog.v("IronSourceBanner onBannerAdLoaded");
                    if (mListener != null) {
                        // The banner layout is the view handed to the mediation layer for display.
                        mListener.onBannerLoaded(mIronSourceBannerLayout);
                    }
                }

                @Override
                public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                    DGAdLog.v("IronSourceBanner onBannerAdLoadFailed:%s", ironSourceError.getErrorMessage());
                    if (mListener != null) {
                        // The SDK error code is translated to a mediation error code through
                        // ConvertError.fromIronSource.
                        mListener.onBannerFailed(ConvertError.fromIronSource(ironSourceError.getErrorCode()));
                    }
                }

                @Override
                public void onBannerAdClicked() {
                    DGAdLog.v("IronSourceBanner onBannerAdClicked");
                    if (mListener != null) {
                        mListener.onBannerClicked();
                    }
                }

                // Presented and dismissed screens are only logged and are not forwarded.
                @Override
                public void onBannerAdScreenPresented() {
                    DGAdLog.v("IronSourceBanner onBannerAdScreenPresented");
                }

                @Override
                public void onBannerAdScreenDismissed() {
                    DGAdLog.v("IronSourceBanner onBannerAdScreenDismissed");
                }

                @Override
                public void onBannerAdLeftApplication() {
                    DGAdLog.v("IronSourceBanner onBannerAdLeftApplication");
                    if (mListener != null) {
                        mListener.onLeaveApplication();
                    }
                }
            });

            DGAdLog.d("IronSourceBanner placementId=%s", placementId);
            IronSource.loadBanner(mIronSourceBannerLayout, placementId);

        } else {
            DGAdLog.e("IronSourceBanner extras invalid:%s", extras.toString());
            mListener.onBannerFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    @Override
    public void onInvalidate() {
        // The listener is cleared first so that callbacks delivered while the banner is being
        // destroyed are dropped.
        mListener = null;
        if (mIronSourceBannerLayout != null) {
            mIronSourceBannerLayout.setBannerListener(null);
            IronSource.destroyBanner(mIronSourceBannerLayout);
            mIronSourceBannerLayout = null;
        }

    }
}
