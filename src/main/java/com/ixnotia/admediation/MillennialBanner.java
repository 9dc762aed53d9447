/*
 * Loads a Millennial inline banner into a FrameLayout made per load and reports its events to the
 * DGAd banner listener on the UI thread. A replaced or invalidated ad is destroyed, but first it
 * and its view are added to two static lists. A self-scheduling check on the UI thread drops each
 * pair once the ad reports that it is destroyed, holding it through delayRef once more before
 * release. loadBanner needs SDKInitialState.initMillennial to succeed and extras with a placement
 * id, width and height.
 */
package com.ixnotia.admediation;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdBannerCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.millennialmedia.AppInfo;
import com.millennialmedia.InlineAd;
import com.millennialmedia.MMException;
import com.millennialmedia.MMSDK;

import java.util.ArrayList;
import java.util.Map;

public class MillennialBanner extends DGAdBannerCustomEvent {
    /**
     * Optional; a missing or empty value sets a null site id.
     */
    public static final String DCN_KEY = "platform_apid";
    public static final String APID_KEY = "platform_placement_id";
    /**
     * Width and height must be Integer values, because the casts in loadBanner unbox them; a key
     * that maps to null passes extrasAreValid but throws NullPointerException there.
     */
    public static final String AD_WIDTH_KEY = "adWidth";
    public static final String AD_HEIGHT_KEY = "adHeight";

    private InlineAd mInlineAd = null;
    private FrameLayout mInternalView = null;
    /**
     * These two lists run in parallel: index i of one belongs with index i of the other, since
     * delayRemove adds to both and the check removes from both.
     */
    private static ArrayList<InlineAd> sInlineAds = new ArrayList<>();
    private static ArrayList<FrameLayout> sInternalViews = new ArrayList<>();
    /**
     * True while a check is scheduled, so that delayRemove never starts a second chain.
     */
    private static boolean looping = false;
    private DGAdBannerCustomEventListener mListener = null;

    /**
     * Posts a check through DGAdUtils.runOnUIThread with the argument 1000. The check walks the
     * lists backwards so that each removal leaves the unvisited lower indices in place: with three
     * entries and index 2 destroyed, indices 0 and 1 are still correct after the removal.
     */
    private static void checkReferenceLoop() {
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                for (int i = sInlineAds.size() - 1; i >= 0; i--) {
                    InlineAd ad = sInlineAds.get(i);
                    if (ad.isDestroyed()) {
                        FrameLayout layout = sInternalViews.get(i);

                        delayRef(ad, layout);

                        sInlineAds.remove(i);
                        sInternalViews.remove(i);
                    }
                }

                // The chain stops when the lists are empty; otherwise the check posts itself
                // again.
                if (sInlineAds.isEmpty()) {
                    looping = false;
                } else {
                    checkReferenceLoop();
                }
            }
        }, 1000);
    }

    /**
     * Queues a pair for the check and starts the chain only if no chain is running.
     */
    private static void delayRemove(InlineAd ad, FrameLayout layout) {
        sInlineAds.add(ad);
        sInternalViews.add(layout);

        if (!looping) {
            looping = true;

            checkReferenceLoop();
        }
    }

    private static void delayRef(final InlineAd ad, final FrameLayout layout) {
        // The posted Runnable captures the ad and layout, so both stay reachable until it runs,
        // even after the lists have dropped them.
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                ref(ad, layout);
            }
        }, 100);
    }

    // Does nothing; the call keeps the ad and its view reachable until it runs.
    private static void ref(InlineAd ad, FrameLayout layout) {
    }

    @Override
    public void loadBanner(Context context, DGAdBannerCustomEventListener listener, Map<String, Object> extras) {
        mListener = listener;

        // SDK start is checked before the arguments, and its failure is reported as INTERNAL_ERROR
        // rather than as a configuration error.
        if (!SDKInitialState.initMillennial(context)) {
            DGAdLog.e("Unable to initialize MMSDK");
            mListener.onBannerFailed(DGAdErrorCode.INTERNAL_ERROR);

            return;
        }

        if (context == null || !extrasAreValid(extras)) {
            if (context == null) {
                DGAdLog.e("MMSDK context is null!");
            }

            if (!extrasAreValid(extras)) {
                DGAdLog.e("MMSDK extras invalid:%s", extras.toString());
            }

            mListener.onBannerFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);

            return;
        }

        String dcn = (String) extras.get(DCN_KEY);
        String apid = (String) extras.get(APID_KEY);
        // Unboxes the size values; a non-Integer value throws ClassCastException.
        int width = (Integer)extras.get(AD_WIDTH_KEY);
        int height = (Integer)extras.get(AD_HEIGHT_KEY);

        // Sets the DCN as the site id
        AppInfo ai = new AppInfo();
        if ( (dcn != null) && (dcn.length() > 0) ){
            ai = ai.setSiteId(dcn);
        } else {
            ai = ai.setSiteId(null);
        }

        try {
            MMSDK.setAppInfo(ai);

            // An ad from an earlier load is destroyed before it is replaced, as onInvalidate does.
            if (mInlineAd != null) {
                delayRemove(mInlineAd, mInternalView);
                mInlineAd.setListener(null);
                mInlineAd.destroy();
            }

            // A fresh container for each load, as wide as its parent, as tall as its content and
            // centred horizontally; it is what onBannerLoaded hands to the caller.
            mInternalView = new FrameLayout(context);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            mInternalView.setLayoutParams(lp);

            // Create the InlineAd on the internal view.
            mInlineAd = InlineAd.createInstance(apid, mInternalView);

            InlineAd.InlineAdMetadata inlineAdMetadata = new InlineAd.InlineAdMetadata();

            InlineAd.AdSize adSize = new InlineAd.AdSize(width, height);
            inlineAdMetadata = inlineAdMetadata.setAdSize(adSize);

            // Each forwarded callback is posted to the UI thread and checks mListener when it
            // runs, so callbacks that arrive after onInvalidate are dropped.
            mInlineAd.setListener(new InlineAd.InlineListener() {
                @Override
                public void onRequestSucceeded(InlineAd inlineAd) {
                    DGAdLog.v("MMSDK onRequestSucceeded");
                    DGAdUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.onBannerLoaded(mInternalView);
                            }
                        }
                    });
                }

                @Override
                public void onRequestFailed(InlineAd inlineAd, final InlineAd.InlineErrorStatus inlineErrorStatus) {
                    DGAdLog.v("MMSDK onRequestFailed:%d", inlineErrorStatus.getErrorCode());
                    DGAdUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                // The SDK's numeric error code is mapped to a DGAdErrorCode by
                                // ConvertError.fromMillennial before it is reported.
                                mListener.onBannerFailed(ConvertError.fromMillennial(inlineErrorStatus.getErrorCode()));
                            }
                        }
                    });
                }

                @Override
                public void onClicked(InlineAd inlineAd) {
                    DGAdLog.v("MMSDK onClicked");
                    DGAdUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.onBannerClicked();
                            }

                        }
                    });
                }

                // Resize events are only logged, and the caller is not told about them.
                @Override
                public void onResize(InlineAd inlineAd, int width, int height) {
                    DGAdLog.d( "Millennial Inline Ad - Banner about to resize (width: " + width + ", height: " + height + ")");
                }

                @Override
                public void onResized(InlineAd inlineAd, int width, int height, boolean toOriginalSize) {
                    String logMessage = "Millennial Inline Ad - Banner resized (width: " + width + ", height: " + height + "). ";
                    if (toOriginalSize) {
                        logMessage += "Returned to original placement.";
                    } else {
                        logMessage += "Got a fresh, new place.";
                    }
                    DGAdLog.d( logMessage );
                }

                @Override
                public void onExpanded(InlineAd inlineAd) {
                    DGAdLog.v("MMSDK onExpanded");
                    DGAdUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.onBannerExpanded();
                            }

                        }
                    });
                }

                @Override
                public void onCollapsed(InlineAd inlineAd) {
                    DGAdLog.v("MMSDK onCollapsed");
                    DGAdUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.onBannerCollapsed();
                            }

                        }
                    });
                }

                @Override
                public void onAdLeftApplication(InlineAd inlineAd) {
                    DGAdLog.v("MMSDK onAdLeftApplication");
                }
            });

            DGAdLog.d("MMSDK appId=%s", apid);

            // Any non-null "location" entry turns location on, whatever its value; without one,
            // location is turned off.
            MMSDK.setLocationEnabled(extras.get("location") != null);

            mInlineAd.request(inlineAdMetadata);
        } catch (MMException e) {
            DGAdLog.e("MM SDK is not initialized:%s", e);
            mListener.onBannerFailed(DGAdErrorCode.INTERNAL_ERROR);
        }
    }

    /**
     * Checks only that the keys are present; it does not check their values or types.
     */
    private boolean extrasAreValid(Map<String, Object> extras) {
        return extras.containsKey(APID_KEY) &&
                extras.containsKey(AD_WIDTH_KEY) &&
                extras.containsKey(AD_HEIGHT_KEY);
    }

    @Override
    public void onInvalidate() {
        // Cleared first so that callbacks already posted to the UI thread find no listener.
        mListener = null;

        // keep the ad and its view referenced until the ad reports destroyed
        if (mInlineAd != null &&
                mInternalView != null) {
            // Queued before destroy so the check can find the ad and its view once the ad reports
            // that it is destroyed.
            delayRemove(mInlineAd, mInternalView);
        }

        if (mInlineAd != null) {
            mInlineAd.setListener(null);
            mInlineAd.destroy();
            mInlineAd = null;
        }
    }
}
