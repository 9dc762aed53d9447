/*
 * Rewarded-video adapter for Chartboost that follows the same per-location pattern as the
 * interstitial adapter. loadRewardedVideo starts Chartboost on first use, registers the mediation
 * listener with the shared delegate under the location, and reports success at once or requests
 * caching. isReady and show depend on the location saved by that load. onInvalidate releases the
 * delegate registration when it still belongs to this instance.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.chartboost.sdk.Chartboost;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdRewardedVideoCustomEvent;
import com.ixnotia.admediation.extra.DGAdChartboostUtils;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

public class ChartboostRewardedVideo extends DGAdRewardedVideoCustomEvent {
    public static final String LOCATION_KEY = "platform_ad_loc";
    public static final String APP_ID_KEY = "platform_app_id";
    public static final String APP_SIGNATURE_KEY = "platform_app_sign";
    public static final String LOCATION_DEFAULT = "Default";
    private String mLocation = null;

    private DGAdRewardedVideoCustomEvent.DGAdRewardedVideoCustomEventListener mListener = null;

    public ChartboostRewardedVideo() {
    }

    public boolean extrasAreValid(Map<String, Object> extras) {
        // && binds tighter than ||, so an initialized Chartboost needs no keys; otherwise both the
        // app ID and signature keys are required.
        return DGAdChartboostUtils.isChartboostInited() || extras.containsKey(APP_ID_KEY) && extras.containsKey(APP_SIGNATURE_KEY);
    }

    @Override
    public void loadRewardedVideo(Context context, DGAdRewardedVideoCustomEvent.DGAdRewardedVideoCustomEventListener listener, Map<String, Object> extras) {
        // Saved first so the failure branch can report through it.
        this.mListener = listener;
        if (context != null && this.extrasAreValid(extras)) {
            // The casts require an Activity context; the start sequence runs only before
            // Chartboost is initialized.
            if (!DGAdChartboostUtils.isChartboostInited()) {
                String appId = (String) extras.get(APP_ID_KEY);
                String appSignature = (String) extras.get(APP_SIGNATURE_KEY);
                DGAdChartboostUtils.startWithAppId((Activity) context, appId, appSignature);
                DGAdChartboostUtils.onCreate((Activity) context);
                DGAdChartboostUtils.onStart((Activity) context);
            }

            String location = (String) extras.get(LOCATION_KEY);
            // An empty or missing location becomes "Default".
            if (TextUtils.isEmpty(location)) {
                this.mLocation = LOCATION_DEFAULT;
            } else {
                this.mLocation = location;
            }

            // The delegate keeps a single listener per location, so registering here replaces any
            // earlier one for the same location.
            DGAdChartboostUtils.getDelegate().registerRewardedVideoListener(this.mLocation, this.mListener);
            if (Chartboost.hasRewardedVideo(this.mLocation)) {
                // Already cached means immediate success; otherwise only a cache request is made
                // and no callback is fired here.
                this.mListener.onRewardedVideoLoadSuccess();
            } else {
                Chartboost.cacheRewardedVideo(this.mLocation);
            }
        } else {
            if (context == null) {
                DGAdLog.e("ChartboostRewardedVideo context is null!");
            }

            if (!this.extrasAreValid(extras)) {
                DGAdLog.e("ChartboostRewardedVideo extras invalid:%s", extras.toString());
            }

            // Invalid input is reported as a configuration error after each problem has been
            // logged.
            this.mListener.onRewardedVideoLoadFailure(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }

    }

    @Override
    public boolean isReady() {
        // False before any successful load, after onInvalidate, or when Chartboost holds no video
        // for the location.
        return this.mLocation != null && Chartboost.hasRewardedVideo(this.mLocation);
    }

    @Override
    public void show() {
        if (this.isReady()) {
            Chartboost.showRewardedVideo(this.mLocation);
        } else {
            if (this.mListener != null) {
                // When no video can be shown, the listener first gets a playback error and then a
                // close, so callers waiting for the close still finish.
                this.mListener.onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_PLAYBACK_ERROR);
                this.mListener.onRewardedVideoClosed();
            }

            if (this.mLocation == null) {
                DGAdLog.e("mLocation is null");
            } else {
                DGAdLog.e("Chartboost has no rewardedVideo for location:%s", this.mLocation);
            }
        }

    }

    @Override
    public void onInvalidate() {
        if (this.mLocation != null) {
            DGAdRewardedVideoCustomEvent.DGAdRewardedVideoCustomEventListener listener = DGAdChartboostUtils.getDelegate().getRewardedVideoListener(this.mLocation);
            // The identity check keeps a listener registered under the same location by a later
            // load from being removed.
            if (listener != null && listener == this.mListener) {
                DGAdChartboostUtils.getDelegate().unregisterRewardedVideoListener(this.mLocation);
            }

            this.mLocation = null;
        }

        this.mListener = null;
    }
}
