/*
 * Banner placement that shows one banner view at a time inside a container added lazily to the ad
 * parent layout. onBannerLoaded stores each loaded view by platform id and hands the adapter to
 * the cache manager. showConentView pops a cached adapter, swaps its view into the container,
 * invalidates the previous adapter and reports an impression. showAD and hideAD toggle mShown,
 * visibility and the refresh timer, and each refresh tick swaps in a newer banner when one is
 * cached.
 */
package com.ixnotia.admediation.placement;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.DGAdBannerView;
import com.ixnotia.admediation.DGAdConfig;
import com.ixnotia.admediation.DGAdPlacement;
import com.ixnotia.admediation.adapter.DGAdBannerAdapter;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdTimer;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdAnchor;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.HashMap;
import java.util.Map;

public class DGAdBannerPlacement extends DGAdPlacement implements DGAdBannerAdapter.DGAdBannerAdapterListener {

    /**
     * Banner currently inside the container. It stays null until the first successful swap, and
     * while it is null a newly loaded banner is displayed right away.
     */
    private View mContentView = null;
    private DGAdBannerView mBannerView = null;
    /**
     * Loaded views waiting to be shown, one per platform id. A second load from the same platform
     * replaces the first, and the entry is removed once displayed.
     */
    private Map<String ,View> mBannerViews = new HashMap<>();
    /**
     * Makes showAD and hideAD act only on a real change of state; repeated calls do nothing here.
     */
    private boolean mShown = false;
    private boolean mClicked = false;

    public DGAdBannerPlacement(String placementId) {
        super(placementId);
        setShouldRefresh(true);
    }

    /**
     * Creates the container once. If the ad parent layout is null, the view is still returned but
     * stays detached, so later visibility changes and swaps never reach the screen.
     */
    public DGAdBannerView getBannerView() {
        if (mBannerView == null) {
            Context context = DGAdUtils.getContext();
            mBannerView = new DGAdBannerView(context);
            RelativeLayout adParent = DGAdUtils.getAdParentLayout();
            if (adParent != null) {
                adParent.addView(mBannerView);
            } else {
                DGAdLog.e("adParentLayout is null!");
            }
        }
        return mBannerView;
    }

    public void setPosition(boolean top, DGAdAnchor anchor) {
        getBannerView().setPosition(top, anchor);
    }

    @Override
    public void showAD(boolean isUser) {
        super.showAD(isUser);
        if (!mShown) {
            mShown = true;
            getBannerView().setVisibility(View.VISIBLE);
            // With nothing displayed yet, try a cached banner now; otherwise keep the current one
            // and resume the refresh timer that hideAD paused.
            if (mContentView == null) {
                showConentView();
            } else {
                startRefreshTimer();
            }
        }
    }

    @Override
    public void hideAD() {
        if (mShown) {
            mShown = false;
            getBannerView().setVisibility(View.INVISIBLE);
            pauseRefreshTimer();
        }
    }

    @Override
    public void onRefresh(DGAdTimer timer) {
        super.onRefresh(timer);
        // Only swaps when another ad is cached, so an empty cache leaves the current banner in
        // place.
        if (hasCached()) {
            showConentView();
        }
    }

    @Override
    public DGAdAdapter buildAdapter(String platformId) {
        DGAdConfig.getAdPlatform(platformId);
        Map<String, Object> platformInfo = getPlatformInfo(platformId);
        return new DGAdBannerAdapter(platformId, platformInfo, this);
    }

    @Override
    public DGAdAdapter adapterForPlatform(String platformId) {
        DGAdAdapter adapter = super.adapterForPlatform(platformId);
        // An invalidated adapter, such as a replaced banner or one whose view was missing, is
        // reported to the cache manager as ADAPTER_NOT_FOUND and returned to the caller as null.
        if (adapter != null && adapter.isInvalidated()) {
            onBannerFailed((DGAdBannerAdapter)adapter, DGAdErrorCode.ADAPTER_NOT_FOUND);
            adapter = null;
        }
        return adapter;
    }

    protected void showConentView() {
        DGAdLog.v("showConentView");
        DGAdAdapter adapter = getCacheMgr().popCache(false);
        if (adapter == null) {
            DGAdLog.d("showConentView no cache!");
        } else {
            View bannerView = mBannerViews.get(adapter.getPlatformId());
            if (bannerView == null) {
                DGAdLog.e("%s: get bannerView is null!", adapter.getPlatformId());
                adapter.invalidate();
            } else {
                if (mCurrentAdpater != null) {
                    // Invalidating the outgoing adapter makes adapterForPlatform report it as
                    // failed rather than hand it back.
                    mCurrentAdpater.invalidate();
                }

                if (mContentView != null) {
                    DGAdUtils.removeView(mContentView);
                }
                mClicked = false;
                mCurrentAdpater = adapter;
                mContentView = bannerView;
                getBannerView().addView(mContentView);
                // Dropping the entry keeps the same view from being added to a parent a second
                // time.
                mBannerViews.remove(adapter.getPlatformId());

                startRefreshTimer();

                if (mListener != null) {
                    mListener.onPlacementImpression(this, adapter.getPlatformId(), null);
                }
            }
        }
    }

    @Override
    public void onBannerLoaded(DGAdBannerAdapter bannerAdapter, View bannerView) {
        DGAdLog.v("onBannerLoaded:%s", bannerAdapter.getPlatformId());
        mBannerViews.put(bannerAdapter.getPlatformId(), bannerView);
        getCacheMgr().onCacheLoaded(bannerAdapter);

        // A banner that arrives while shown with nothing displayed goes up at once instead of
        // waiting for a refresh; its view is already in mBannerViews, as showConentView requires.
        if (mShown && mContentView == null) {
            showConentView();
        }
        if (mListener != null) {
            mListener.onPlacementFilled(this, bannerAdapter.getPlatformId());
        }
    }

    @Override
    public void onBannerFailed(DGAdBannerAdapter bannerAdapter, DGAdErrorCode errorCode) {
        DGAdLog.v("onBannerFailed:%s", bannerAdapter.getPlatformId());
        getCacheMgr().onCacheFailed(bannerAdapter, errorCode);
    }

    @Override
    public void onBannerExpanded(DGAdBannerAdapter bannerAdapter) {
        DGAdLog.v("onBannerExpanded:%s", bannerAdapter.getPlatformId());
    }

    @Override
    public void onBannerCollapsed(DGAdBannerAdapter bannerAdapter) {
        DGAdLog.v("onBannerCollapsed:%s", bannerAdapter.getPlatformId());
    }

    @Override
    public void onBannerClicked(DGAdBannerAdapter bannerAdapter) {
        DGAdLog.v("onBannerClicked:%s", bannerAdapter.getPlatformId());
        mClicked = true;
        if (mListener != null) {
            mListener.onPlacementClick(this, bannerAdapter.getPlatformId(), null);
        }
    }

    @Override
    public void onLeaveApplication(DGAdBannerAdapter bannerAdapter) {
        DGAdLog.v("onLeaveApplication:%s", bannerAdapter.getPlatformId());
        // Leaving the app counts as a click only if no click was reported for this banner, so a
        // click followed by leave-application still yields a single onPlacementClick.
        if (!mClicked && mListener != null) {
            mListener.onPlacementClick(this, bannerAdapter.getPlatformId(), null);
        }
    }
}
