/*
 * Rewarded-video placement: adapters load through the cache manager, showAD pops a cached adapter
 * and plays it, and adapter callbacks reach the placement listener as fill, impression, click,
 * playback failure, completion and close events. The playing adapter is held as mCurrentAdpater
 * until the close callback invalidates it.
 */
package com.ixnotia.admediation.placement;

import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.DGAdConfig;
import com.ixnotia.admediation.DGAdPlacement;
import com.ixnotia.admediation.adapter.DGAdRewardedVideoAdapter;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

public class DGAdRewardedVideoPlacement extends DGAdPlacement implements DGAdRewardedVideoAdapter.DGAdRewardedVideoAdapterListener {

    private boolean mClicked = false;

    public DGAdRewardedVideoPlacement(String placementId) {
        super(placementId);
    }

    @Override
    public void showAD(boolean isUser) {
        super.showAD(false);

        DGAdAdapter adapter = getCacheMgr().popCache(true);
        // Nothing cached means nothing plays and no listener event fires.
        if (adapter != null) {
            mClicked = false;
            mCurrentAdpater = adapter;
            ((DGAdRewardedVideoAdapter) adapter).show();
        }
    }

    @Override
    public DGAdAdapter adapterForPlatform(String platformId) {
        DGAdAdapter adapter = super.adapterForPlatform(platformId);
        // An invalidated adapter, such as one already played and closed, is reported to the cache
        // manager as ADAPTER_NOT_FOUND and returned as null.
        if (adapter != null && adapter.isInvalidated()) {
            onRewardedVideoLoadFailure((DGAdRewardedVideoAdapter)adapter, DGAdErrorCode.ADAPTER_NOT_FOUND);
            adapter = null;
        }
        return adapter;
    }

    @Override
    public DGAdAdapter buildAdapter(String platformId) {
        DGAdConfig.getAdPlatform(platformId);
        Map<String, Object> info = getPlatformInfo(platformId);
        return new DGAdRewardedVideoAdapter(platformId, info, this);
    }

    @Override
    public void onRewardedVideoLoadSuccess(DGAdRewardedVideoAdapter adAdapter) {
        DGAdLog.v("onRewardedVideoLoadSuccess:%s", adAdapter.getPlatformId());
        getCacheMgr().onCacheLoaded(adAdapter);
        if (mListener != null) {
            mListener.onPlacementFilled(this, adAdapter.getPlatformId());
        }
    }

    @Override
    public void onRewardedVideoLoadFailure(DGAdRewardedVideoAdapter adAdapter, DGAdErrorCode errorInfo) {
        DGAdLog.v("onRewardedVideoLoadFailure:%s error:%s", adAdapter.getPlatformId(), errorInfo);
        // Load failures go only to the cache manager; the listener gets no event.
        getCacheMgr().onCacheFailed(adAdapter, errorInfo);
    }

    @Override
    public void onRewardedVideoStarted(DGAdRewardedVideoAdapter adAdapter) {
        DGAdLog.v("onRewardedVideoStarted:%s", adAdapter.getPlatformId());
        if (mListener != null) {
            // The impression is counted when playback starts, not when showAD runs.
            mListener.onPlacementImpression(this, adAdapter.getPlatformId(), null);
        }
    }

    @Override
    public void onRewardedVideoPlaybackError(DGAdRewardedVideoAdapter adAdapter, DGAdErrorCode errorInfo) {
        DGAdLog.v("onRewardedVideoPlaybackError:%s error:%s", adAdapter.getPlatformId(), errorInfo);
        // A playback error only notifies the listener; mCurrentAdpater is left as it is and not
        // invalidated here.
        if (mListener != null) {
            mListener.onRewardedVideoDidFailToPlay(this, adAdapter.getPlatformId());
        }
    }

    @Override
    public void onRewardedVideoClicked(DGAdRewardedVideoAdapter adAdapter) {
        DGAdLog.v("onRewardedVideoClicked:%s", adAdapter.getPlatformId());
        mClicked = true;
        if (mListener != null) {
            mListener.onPlacementClick(this, adAdapter.getPlatformId(), null);
        }
    }

    @Override
    public void onRewardedVideoClosed(DGAdRewardedVideoAdapter adAdapter) {
        DGAdLog.v("onRewardedVideoClosed:%s", adAdapter.getPlatformId());
        if (mCurrentAdpater != null) {
            // Invalidated so adapterForPlatform will not hand back an already-played video.
            mCurrentAdpater.invalidate();
            mCurrentAdpater = null;
        }
        getCacheMgr().removeBlock(adAdapter.getPlatformId());
        if (mListener != null) {
            // The close event is sent whether or not the video completed; completion arrives
            // separately through onRewardedVideoCompleted.
            mListener.onRewardedVideoDidDisappear(this, adAdapter.getPlatformId());
        }
    }

    @Override
    public void onRewardedVideoCompleted(DGAdRewardedVideoAdapter adAdapter) {
        DGAdLog.v("onRewardedVideoCompleted:%s", adAdapter.getPlatformId());
        if (mListener != null) {
            mListener.onRewardedVideoPlayCompleted(this, adAdapter.getPlatformId());
        }
    }

    @Override
    public void onRewardedVideoExpired(DGAdRewardedVideoAdapter adAdapter) {
        DGAdLog.v("onRewardedVideoExpired:%s", adAdapter.getPlatformId());
        // Expiry goes only to the cache manager; the listener is not told.
        getCacheMgr().onCacheExpired(adAdapter);
    }
}
