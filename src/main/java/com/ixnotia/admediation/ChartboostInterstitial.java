/*
 * Interstitial adapter that loads and shows Chartboost ads for one location and reports through
 * the mediation listener passed to loadInterstitial. Loading starts Chartboost on first use from
 * the extras' app ID and signature, then registers the listener with the shared Chartboost
 * delegate under the location. It then either reports an ad that is already cached at once or asks
 * Chartboost to cache one. showInterstitial and onInvalidate depend on the location and listener
 * saved by that load, so load must run first.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.chartboost.sdk.Chartboost;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdInterstitialCustomEvent;
import com.ixnotia.admediation.extra.DGAdChartboostUtils;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

public class ChartboostInterstitial extends DGAdInterstitialCustomEvent {
    public static final String LOCATION_KEY = "platform_ad_loc";
    public static final String APP_ID_KEY = "platform_app_id";
    public static final String APP_SIGNATURE_KEY = "platform_app_sign";
    public static final String LOCATION_DEFAULT = "Default";
    private String mLocation = null;

    private DGAdInterstitialCustomEvent.DGAdInterstitialCustomEventListener mListener = null;

    public ChartboostInterstitial() {
    }

    public boolean extrasAreValid(Map<String, Object> extras) {
        // && binds tighter than ||, so once Chartboost is initialized the extras need neither key;
        // otherwise both the app ID and signature keys must be present.
        return DGAdChartboostUtils.isChartboostInited() || extras.containsKey(APP_ID_KEY) && extras.containsKey(APP_SIGNATURE_KEY);
    }

    @Override
    public void loadInterstitial(Context context, DGAdInterstitialCustomEvent.DGAdInterstitialCustomEventListener listener, Map<String, Object> extras) {
        // Stored before validation so that the failure branch can report through it.
        this.mListener = listener;
        if (context != null && this.extrasAreValid(extras)) {
            // The context must be an Activity or the casts throw; start, onCreate and onStart run
            // only while Chartboost is not yet initialized.
            if (!DGAdChartboostUtils.isChartboostInited()) {
                String appId = (String) extras.get(APP_ID_KEY);
                String appSignature = (String) extras.get(APP_SIGNATURE_KEY);
                DGAdChartboostUtils.startWithAppId((Activity) context, appId, appSignature);
                DGAdChartboostUtils.onCreate((Activity) context);
                DGAdChartboostUtils.onStart((Activity) context);
            }

            String location = (String) extras.get(LOCATION_KEY);
            // A missing or empty location falls back to "Default".
            if (TextUtils.isEmpty(location)) {
                this.mLocation = LOCATION_DEFAULT;
            } else {
                this.mLocation = location;
            }

            DGAdLog.d("ChartboostInterstitial Location:%s", this.mLocation);
            // Registration is keyed by location, so a later load for the same location replaces
            // this listener in the delegate.
            DGAdChartboostUtils.getDelegate().registerInterstitialListener(this.mLocation, this.mListener);
            // An ad already cached is reported as loaded at once; otherwise caching is requested
            // and no load callback is made here.
            if (Chartboost.hasInterstitial(this.mLocation)) {
                this.mListener.onInterstitialLoaded();
            } else {
                Chartboost.cacheInterstitial(this.mLocation);
            }
        } else {
            if (context == null) {
                DGAdLog.e("ChartboostInterstitial context is null!");
            }

            if (!this.extrasAreValid(extras)) {
                DGAdLog.e("ChartboostInterstitial extras invalid:%s", extras.toString());
            }

            // Both problems are logged independently, then the load is reported as a configuration
            // error.
            this.mListener.onInterstitialFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }

    }

    @Override
    public void showInterstitial() {
        if (this.mLocation != null && Chartboost.hasInterstitial(this.mLocation)) {
            Chartboost.showInterstitial(this.mLocation);
        } else {
            if (this.mListener != null) {
                // When there is nothing to show, the caller is told the ad was dismissed, which
                // ends its flow instead of leaving it waiting.
                this.mListener.onInterstitialDismissed();
            }

            if (this.mLocation == null) {
                DGAdLog.e("mLocation is null");
            } else {
                DGAdLog.e("Chartboost has no interstitial for location:%s", this.mLocation);
            }
        }

    }

    @Override
    public void onInvalidate() {
        if (this.mLocation != null) {
            DGAdInterstitialCustomEvent.DGAdInterstitialCustomEventListener listener = DGAdChartboostUtils.getDelegate().getInterstitialListener(this.mLocation);
            // Unregisters only if the delegate still holds this instance's listener, so a listener
            // that a later load registered under the same location is left in place.
            if (listener != null && listener == this.mListener) {
                DGAdChartboostUtils.getDelegate().unregisterInterstitialListener(this.mLocation);
            }

            this.mLocation = null;
        }

        this.mListener = null;
    }
}
