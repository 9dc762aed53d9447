/*
 * Interstitial placement: adapters load through the cache manager, showAD pops one and shows it
 * full screen, and adapter callbacks become placement listener events. The shown adapter is kept
 * as mCurrentAdpater until dismissal invalidates it. mClicked stops a click and a following
 * leave-application from being reported twice.
 */
package com.ixnotia.admediation.placement;

import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.DGAdConfig;
import com.ixnotia.admediation.DGAdPlacement;
import com.ixnotia.admediation.adapter.DGAdInterstitialAdapter;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

public class DGAdInterstitialPlacement extends DGAdPlacement implements DGAdInterstitialAdapter.DGAdInterstitialAdapterLisener {

    private boolean mClicked = false;

    public DGAdInterstitialPlacement(String placementId) {
        super(placementId);
    }

    @Override
    public void showAD(boolean isUser) {
        super.showAD(false);

        DGAdAdapter adapter = getCacheMgr().popCache(true);
        // With nothing cached the call does nothing and the listener hears nothing.
        if (adapter != null) {
            mClicked = false;
            mCurrentAdpater = adapter;
            DGAdInterstitialAdapter interstitialAdapter = (DGAdInterstitialAdapter) adapter;
            interstitialAdapter.showInterstitial();
        }
    }

    @Override
    public DGAdAdapter adapterForPlatform(String platformId) {
        DGAdAdapter adapter = super.adapterForPlatform(platformId);
        // An invalidated adapter, such as one already shown and dismissed, is reported to the
        // cache manager as ADAPTER_NOT_FOUND and returned as null.
        if (adapter != null && adapter.isInvalidated()) {
            onInterstitialFailed((DGAdInterstitialAdapter)adapter, DGAdErrorCode.ADAPTER_NOT_FOUND);
            adapter = null;
        }
        return adapter;
    }

    @Override
    public DGAdAdapter buildAdapter(String platformId) {
        DGAdConfig.getAdPlatform(platformId);
        Map<String, Object> info = getPlatformInfo(platformId);
        return new DGAdInterstitialAdapter(platformId, info, this);
    }

    @Override
    public void onInterstitialLoaded(DGAdInterstitialAdapter adAdapter) {
        DGAdLog.v("onInterstitialLoaded:%s", adAdapter.getPlatformId());
        getCacheMgr().onCacheLoaded(adAdapter);
        if (mListener != null) {
            mListener.onPlacementFilled(this, adAdapter.getPlatformId());
        }
    }

    @Override
    public void onInterstitialFailed(DGAdInterstitialAdapter adAdapter, DGAdErrorCode errorCode) {
        DGAdLog.v("onInterstitialFailed:%s", adAdapter.getPlatformId());
        getCacheMgr().onCacheFailed(adAdapter, errorCode);
    }

    @Override
    public void onInterstitialShown(DGAdInterstitialAdapter adAdapter) {
        DGAdLog.v("onInterstitialShown:%s", adAdapter.getPlatformId());
        if (mListener != null) {
            // The impression is reported when the adapter says the ad appeared, not when showAD
            // runs.
            mListener.onPlacementImpression(this, adAdapter.getPlatformId(), null);
        }
    }

    @Override
    public void onInterstitialClicked(DGAdInterstitialAdapter adAdapter) {
        DGAdLog.v("onInterstitialClicked:%s", adAdapter.getPlatformId());
        mClicked = true;
        if (mListener != null) {
            mListener.onPlacementClick(this, adAdapter.getPlatformId(), null);
        }
    }

    @Override
    public void onLeaveApplication(DGAdInterstitialAdapter adAdapter) {
        DGAdLog.v("onLeaveApplication:%s", adAdapter.getPlatformId());
        // A leave-application counts as a click only when no click came since the last showAD that
        // found a cached ad.
        if (!mClicked && mListener != null) {
            mListener.onPlacementClick(this, adAdapter.getPlatformId(), null);
        }
    }

    @Override
    public void onInterstitialDismissed(DGAdInterstitialAdapter adAdapter) {
        DGAdLog.v("onInterstitialDismissed:%s", adAdapter.getPlatformId());
        if (mCurrentAdpater != null) {
            // Invalidated so adapterForPlatform will not hand back this already-shown ad.
            mCurrentAdpater.invalidate();
            mCurrentAdpater = null;
        }
        getCacheMgr().removeBlock(adAdapter.getPlatformId());
        if (mListener != null) {
            mListener.onInterstitialDismissed(this, adAdapter.getPlatformId());
        }
    }

    @Override
    public void onInterstitialExpired(DGAdInterstitialAdapter adAdapter) {
        DGAdLog.v("onInterstitialExpired:%s", adAdapter.getPlatformId());
        // Expiry goes only to the cache manager; the listener is not told.
        getCacheMgr().onCacheExpired(adAdapter);
    }
}
