/*
 * Handles a banner request that carries a placement id and an account id. It validates both,
 * records the ids, and removes any leftover view when the placement id changes, then ends the load
 * with a failure reported through the listener. No code here assigns a view to mAdView, so no
 * banner is ever created.
 */
package com.ixnotia.admediation;

import android.content.Context;
import android.view.View;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdBannerCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

public class InMobiBanner extends DGAdBannerCustomEvent {
    public static final String APP_ID_KEY = "platform_placement_id";
    private static final String ACC_ID_KEY = "platform_account_id";

    private String mAppId = null;
    private DGAdBannerCustomEventListener mListener = null;
    private View mAdView = null;
    private String mAccId = null;

    /**
     * Both keys must be present; their values are not checked.
     */
    private boolean extrasAreValid(final Map<String, Object> extras) {
        return extras.containsKey(APP_ID_KEY)
                && extras.containsKey(ACC_ID_KEY);
    }

    @Override
    public void loadBanner(Context context, DGAdBannerCustomEventListener listener, Map<String, Object> extras) {
        // Stored before validation so that a configuration failure can be reported through it.
        mListener = listener;

        if (context == null || !extrasAreValid(extras)) {

            if (context == null) {
                DGAdLog.e("InMobiBanner context is null!");
            }

            if (!extrasAreValid(extras)) {
                DGAdLog.e("InMobiBanner extras invalid:%s", extras.toString());
            }

            // A missing context or key is reported as ADAPTER_CONFIGURATION_ERROR, which differs
            // from the error reported once the extras are valid.
            mListener.onBannerFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        String appId = (String) extras.get(APP_ID_KEY);
        // The account id is kept on the instance but used only in the log line below.
        mAccId = (String) extras.get(ACC_ID_KEY);

        DGAdLog.d("InMobiBanner appId=%s, accId=%s", appId, mAccId);

        // Only a placement id that differs from the last call clears the view. Every call reports
        // INTERNAL_ERROR.
        if (!appId.equals(mAppId)) {
            mAppId = appId;

            if (mAdView != null) {
                DGAdUtils.removeView(mAdView);
                mAdView = null;
            }
        }

        DGAdLog.e("InMobiBanner is disabled!");
        mListener.onBannerFailed(DGAdErrorCode.INTERNAL_ERROR);
    }

    @Override
    public void onInvalidate() {
        // Clearing mAppId makes the next load treat any placement id as new.
        mAppId = null;
        mListener = null;

        if (mAdView != null) {
            DGAdUtils.removeView(mAdView);
            mAdView.invalidate();
            mAdView = null;
        }
    }
}
