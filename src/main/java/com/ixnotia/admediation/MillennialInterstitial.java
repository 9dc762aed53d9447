/*
 * Loads a Millennial interstitial for the placement id in extras and later shows it with the
 * Context saved at load. loadInterstitial starts the SDK, checks the extras and sets the app info
 * and location, replaces any earlier ad, then sets a listener and starts the load. Every SDK
 * callback is posted to the UI thread and forwarded only if mListener is still set when it runs.
 * showInterstitial acts only after a load has created a ready ad, and onInvalidate clears the
 * context and listener and destroys the ad.
 */
package com.ixnotia.admediation;

import android.content.Context;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdInterstitialCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.millennialmedia.AppInfo;
import com.millennialmedia.InterstitialAd;
import com.millennialmedia.MMException;
import com.millennialmedia.MMSDK;

import java.util.Map;

public class MillennialInterstitial extends DGAdInterstitialCustomEvent {
    private DGAdInterstitialCustomEventListener mListener = null;
    private InterstitialAd mInterstitial = null;
    /**
     * Kept from the load because showInterstitial takes no Context of its own.
     */
    private Context mContext = null;

    public static final String DCN_KEY = "platform_apid";
    public static final String APID_KEY = "platform_placement_id";

    private boolean extrasAreValid(Map<String, Object> extras) {
        return extras.containsKey(APID_KEY);
    }

    @Override
    public void loadInterstitial(Context context,
                                 DGAdInterstitialCustomEventListener listener,
                                 Map<String, Object> extras) {
        mListener = listener;
        mContext = context;

        // SDK start is checked before the arguments, and its failure is reported as
        // INTERNAL_ERROR.
        if (!SDKInitialState.initMillennial(context)) {
            DGAdLog.e("Unable to initialize MMSDK");
            mListener.onInterstitialFailed(DGAdErrorCode.INTERNAL_ERROR);

            return;
        }

        if (context == null || !extrasAreValid(extras)) {
            if (context == null) {
                DGAdLog.e("MillennialInterstitial context is null!");
            }

            if (!extrasAreValid(extras)) {
                DGAdLog.e("MillennialInterstitial extras invalid:%s", extras.toString());
            }

            mListener.onInterstitialFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);

            return;
        }

        String dcn = (String) extras.get(DCN_KEY);
        String apid = (String) extras.get(APID_KEY);

        try {
            // Sets a fixed mediator string, and a site id from DCN_KEY only when that value is
            // non-empty.
            AppInfo ai = new AppInfo().setMediator("mopubsdk");
            if ( (dcn != null) && (dcn.length() > 0) ){
                ai = ai.setSiteId(dcn);
            } else {
                ai.setSiteId(null);
            }

            // A failure in setAppInfo is only logged, and the load goes on.
            try {
                MMSDK.setAppInfo(ai);
            } catch (MMException e) {
                DGAdLog.e("MM SDK is not initialized:%s", e);
            }
        }
        catch(IllegalStateException e){
            DGAdLog.i("SDK not finished initializing-- %s" + e.getMessage());
        }

        try {
            // As in the banner, any non-null "location" entry turns location on; an MMException
            // here is only logged.
            MMSDK.setLocationEnabled(extras.get("location") != null);
        } catch (MMException e) {
            DGAdLog.e("MMException:%s", e);
        }

        DGAdLog.d("MillennialInterstitial apid=%s", apid);

        // A repeated load detaches the earlier ad's listener so its callbacks stop reaching
        // mListener, then destroys that ad.
        if (mInterstitial != null) {
            mInterstitial.setListener(null);
            mInterstitial.destroy();

            mInterstitial = null;
        }

        try {
            // If creation fails, the failure is reported as INTERNAL_ERROR and mInterstitial stays
            // null, so a later show only logs.
            mInterstitial = InterstitialAd.createInstance(apid);
        } catch (MMException e) {
            DGAdLog.e("MMException:%s", e);

            mListener.onInterstitialFailed(DGAdErrorCode.INTERNAL_ERROR);

            return;
        }

        mInterstitial.setListener(new InterstitialAd.InterstitialListener() {
            @Override
            public void onLoaded(InterstitialAd interstitialAd) {
                DGAdUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onInterstitialLoaded();
                        }
                    }
                });
            }

            @Override
            public void onLoadFailed(InterstitialAd interstitialAd, final InterstitialAd.InterstitialErrorStatus interstitialErrorStatus) {
                DGAdUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onInterstitialFailed(ConvertError.fromMillennial(interstitialErrorStatus.getErrorCode()));
                        }
                    }
                });
            }

            @Override
            public void onShown(InterstitialAd interstitialAd) {
                DGAdUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onInterstitialShown();
                        }
                    }
                });
            }

            @Override
            public void onShowFailed(InterstitialAd interstitialAd, final InterstitialAd.InterstitialErrorStatus interstitialErrorStatus) {
                DGAdLog.e("onShowFailed:%s", ConvertError.fromMillennial(interstitialErrorStatus.getErrorCode()));
                DGAdUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onInterstitialDismissed();
                        }
                    }
                });
            }

            @Override
            public void onClosed(InterstitialAd interstitialAd) {
                DGAdUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onInterstitialDismissed();
                        }
                    }
                });
            }

            @Override
            public void onClicked(InterstitialAd interstitialAd) {
                DGAdUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onInterstitialClicked();
                        }
                    }
                });
            }

            @Override
            public void onAdLeftApplication(InterstitialAd interstitialAd) {
                DGAdUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onLeaveApplication();
                        }
                    }
                });
            }

            @Override
            public void onExpired(InterstitialAd interstitialAd) {
                DGAdUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onInterstitialExpired();
                        }
                    }
                });
            }
        });

        // Starts the request with the load's Context and no request metadata; the result arrives
        // through onLoaded or onLoadFailed.
        mInterstitial.load(context, null);
    }

    @Override
    public void showInterstitial() {
        // Shows only a ready ad; in any other case, and on an MMException, the problem is logged
        // and the listener gets no callback.
        if (mInterstitial != null && mInterstitial.isReady()) {
            try {
                mInterstitial.show(mContext);
            } catch (MMException e) {
                DGAdLog.e("showInterstitial MMException:%s", e);
            }
        } else {
            if (mInterstitial == null) {
                DGAdLog.e("mInterstitial is null!");
            } else {
                DGAdLog.e("mInterstitial is not Ready!");
            }
        }
    }

    @Override
    public void onInvalidate() {
        // Clearing the listener makes pending UI-thread callbacks do nothing, and the ad is
        // detached from its listener before it is destroyed.
        mContext = null;
        mListener = null;

        if (mInterstitial != null) {
            mInterstitial.setListener(null);
            mInterstitial.destroy();
            mInterstitial = null;
        }
    }
}
