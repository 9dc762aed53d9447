/*
 * Native ad placement that renders cached native ads into one RelativeLayout container inside the
 * ad parent layout. The container is created on first use with either caller-set layout params or
 * a default box. showAD pops a cached adapter, has its DGAdNativeAd create, prepare and render a
 * view, and swaps that view in. Impressions and clicks come from the DGAdNativeAd itself, because
 * onNativeAdLoaded registers this placement as its event listener.
 */
package com.ixnotia.admediation.placement;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.DGAdConfig;
import com.ixnotia.admediation.DGAdPlacement;
import com.ixnotia.admediation.adapter.DGAdNativeAdapter;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.natives.DGAdNativeAd;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

public class DGAdNativePlacement extends DGAdPlacement implements DGAdNativeAdapter.DGAdNativeAdapterListener, DGAdNativeAd.NativeEventListener {
    /**
     * Rendered view currently in the container; when non-null, a user-initiated showAD keeps it.
     */
    private View mAdView = null;
    private RelativeLayout mContentLayout = null;
    /**
     * May be set before the container exists; getContentLayout applies it on creation.
     */
    private RelativeLayout.LayoutParams mLayoutParams = null;

    public DGAdNativePlacement(String placementId) {
        super(placementId);
    }

    public RelativeLayout getContentLayout() {
        if (mContentLayout == null) {
            Context context = DGAdUtils.getContext();
            mContentLayout = new RelativeLayout(context);
            mContentLayout.setBackgroundColor(Color.TRANSPARENT);

            RelativeLayout adParent = DGAdUtils.getAdParentLayout();
            adParent.addView(mContentLayout);

            if (mLayoutParams == null) {
                // Default: 3/4 screen width, half screen height, centered horizontally at the bottom
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                int width = (int) (metrics.widthPixels * 0.75);
                int height = (int) (metrics.heightPixels * 0.5);
                int left = (int) ((metrics.widthPixels - width) * 0.5);
                // On a 1080x1920 screen this gives an 810x960 box with leftMargin 135 and
                // topMargin 960.
                int top = metrics.heightPixels - height;

                mLayoutParams = new RelativeLayout.LayoutParams(width, height);
                mLayoutParams.leftMargin = left;
                mLayoutParams.topMargin = top;
            }
            mContentLayout.setLayoutParams(mLayoutParams);
        }
        return mContentLayout;
    }

    /**
     * Null until getContentLayout or setLayoutParams has run.
     */
    public RelativeLayout.LayoutParams getLayoutParams() {
        return mLayoutParams;
    }

    public void setLayoutParams(RelativeLayout.LayoutParams params) {
        // Null is ignored; otherwise the container is created if needed and the new params are
        // applied to it.
        if (params != null) {
            mLayoutParams = params;
            RelativeLayout layout = getContentLayout();
            layout.setLayoutParams(mLayoutParams);
        }
    }

    /**
     * Uses the same popCache(false) call as showAD and returns null when nothing is cached.
     */
    public DGAdNativeAdapter getNativeAd() {
        return (DGAdNativeAdapter) getCacheMgr().popCache(false);
    }

    @Override
    public void showAD(boolean isUser) {
        super.showAD(isUser);

        // Shown before any early return, so re-showing a hidden placement works even without a new
        // ad.
        getContentLayout().setVisibility(View.VISIBLE);
        // A user-initiated show keeps the existing view; a non-user show, or any show with no view
        // yet, tries to rotate in a new ad.
        if (isUser && mAdView != null) {
            return;
        }

        DGAdNativeAdapter adapter = (DGAdNativeAdapter) getCacheMgr().popCache(false);
        // Nothing usable cached, so whatever view was there stays.
        if ( adapter == null || adapter.getNativeAd() == null) {
            return;
        }

        if (mAdView != null) {
            // The old view is removed only once a replacement ad is in hand.
            DGAdUtils.removeView(mAdView);
            mAdView = null;
        }

        DGAdNativeAd nativeAd = adapter.getNativeAd();
        // The view is created against the container, prepared and rendered, and only then
        // attached.
        mAdView = nativeAd.createAdView(DGAdUtils.getContext(), getContentLayout());
        nativeAd.prepare(mAdView);
        nativeAd.renderAdView(mAdView);

        getContentLayout().addView(mAdView);
    }

    @Override
    public void hideAD() {
        super.hideAD();
        // GONE hides the container but keeps mAdView, so a later user-initiated show can reuse it.
        getContentLayout().setVisibility(View.GONE);
    }

    @Override
    public DGAdAdapter adapterForPlatform(String platformId) {
        DGAdAdapter adapter = super.adapterForPlatform(platformId);
        if (adapter != null && adapter.isInvalidated()) {
            // Invalidated adapters are reported as ADAPTER_NOT_FOUND failures and returned as
            // null.
            onNativeAdFailed((DGAdNativeAdapter)adapter, DGAdErrorCode.ADAPTER_NOT_FOUND);
            adapter = null;
        }
        return adapter;
    }

    @Override
    public DGAdAdapter buildAdapter(String platformId) {
        DGAdConfig.getAdPlatform(platformId);
        Map<String, Object> platformInfo = getPlatformInfo(platformId);
        return new DGAdNativeAdapter(platformId, platformInfo, this);
    }

    @Override
    public void onNativeAdLoaded(DGAdNativeAdapter adAdapter, DGAdNativeAd nativeAd) {
        DGAdLog.v("onNativeAdLoaded:%s", adAdapter.getPlatformId());
        // Registering before the cache update means impression and click events reach this
        // placement from the moment the ad becomes available.
        nativeAd.setNativeEventListener(this);

        getCacheMgr().onCacheLoaded(adAdapter);
        if (mListener != null) {
            mListener.onPlacementFilled(this, adAdapter.getPlatformId());
        }
    }

    @Override
    public void onNativeAdFailed(DGAdNativeAdapter adAdapter, DGAdErrorCode errorCode) {
        DGAdLog.v("onNativeAdFailed:%s error:%s", adAdapter.getPlatformId(), errorCode);
        getCacheMgr().onCacheFailed(adAdapter, errorCode);
    }

    @Override
    public void onImpression(DGAdNativeAd nativeAd) {
        DGAdLog.v("native onImpression:%s", nativeAd.getPlatformId());
        if (mListener !=  null) {
            // Unlike the other placement types, the native ad object itself is passed to the
            // listener.
            mListener.onPlacementImpression(this, nativeAd.getPlatformId(), nativeAd);
        }
    }

    @Override
    public void onClick(DGAdNativeAd nativeAd) {
        DGAdLog.v("native onClick:%s", nativeAd.getPlatformId());
        if (mListener !=  null) {
            mListener.onPlacementClick(this, nativeAd.getPlatformId(), nativeAd);
        }
    }
}
