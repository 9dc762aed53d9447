/*
 * Loads a native ad through a platform-specific custom event, chosen by DGAdNativeFactory from
 * getPlatform(), and hands the result to one listener. loadAd passes the shared context, this
 * adapter and the info map to the custom event. The ad returns through onNativeAdLoaded, which
 * posts to the UI thread, keeps the ad for getNativeAd, stamps it with the platform id, and
 * notifies the listener at most once per load. invalidate drops both the custom event and the
 * stored ad.
 */
package com.ixnotia.admediation.adapter;

import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdNativeCustomEvent;
import com.ixnotia.admediation.factory.DGAdNativeFactory;
import com.ixnotia.admediation.natives.DGAdNativeAd;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

public class DGAdNativeAdapter extends DGAdAdapter implements DGAdNativeCustomEvent.DGAdNativeCustomEventListener {

    /**
     * Null after invalidate or when the factory has none for the platform, and in either case
     * isInvalidated returns true.
     */
    private DGAdNativeCustomEvent mCustomEvent = null;

    private DGAdNativeAdapterListener mListener = null;

    /**
     * The most recent ad from onNativeAdLoaded. It is null until one arrives and again after
     * invalidate.
     */
    private DGAdNativeAd mNativeAd = null;

    public DGAdNativeAdapter(String pid, Map<String, Object> info, DGAdNativeAdapterListener listener){
        super(pid, info);
        mListener = listener;
        mCustomEvent = DGAdNativeFactory.buildCustomEvent(getPlatform());
    }

    public DGAdNativeAdapter(String pid, Map<String, Object> info){
        this(pid, info, null);
    }

    public DGAdNativeAdapterListener getListener(){
        return mListener;
    }

    public void setListener(DGAdNativeAdapterListener listener){
        mListener = listener;
    }

    public DGAdNativeAd getNativeAd(){
        return mNativeAd;
    }

    @Override
    public void loadAd() {
        DGAdAssert.checkUiThread();

        if (isInvalidated()) {
            DGAdLog.e("Try to loadAd on invalidated state!");
            // The listener hears of this through the normal failure callback, with INTERNAL_ERROR.
            onNativeAdFailed(DGAdErrorCode.INTERNAL_ERROR);
            return;
        }

        // Reset so the loaded callback answering this request is forwarded even if an earlier load
        // already set the flag.
        mLoaded = false;
        try {
            mCustomEvent.loadNativeAd(DGAdUtils.getContext(), this, getInfo());
        } catch (Exception e) {
            DGAdLog.e("Loading a custom event threw an exception:%s", e);
            // Platform exceptions become INTERNAL_ERROR rather than propagating out of loadAd.
            onNativeAdFailed(DGAdErrorCode.INTERNAL_ERROR);
        }
    }

    @Override
    public boolean isInvalidated(){
        return super.isInvalidated() || mCustomEvent == null;
    }

    public void invalidate(){
        DGAdAssert.checkUiThread();

        // Skipped when already invalidated. An exception from onInvalidate is logged, and clearing
        // continues.
        if (mCustomEvent != null) {
            try {
                mCustomEvent.onInvalidate();
            } catch (Exception e) {
                DGAdLog.e("Invalidating a custom event threw an exception:%s", e);
            }
        }

        mCustomEvent = null;
        mNativeAd = null;

        super.invalidate();
    }

    @Override
    public void onNativeAdLoaded(final DGAdNativeAd nativeAd) {
        final DGAdNativeAdapter adapter = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The ad is stored and stamped before the mLoaded check, so getNativeAd returns
                // even a repeated or unheard ad.
                mNativeAd = nativeAd;
                // Set before notification so the listener receives an ad that already carries this
                // adapter's platform id.
                nativeAd.setPlatformId(getPlatformId());
                // Only the first loaded ad per load reaches the listener. If no listener is set,
                // the flag stays false.
                if (!mLoaded && mListener != null) {
                    mLoaded = true;
                    mListener.onNativeAdLoaded(adapter, nativeAd);
                }
            }
        });
    }

    @Override
    public void onNativeAdFailed(final DGAdErrorCode errorCode) {
        final DGAdNativeAdapter adapter = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Not gated by mLoaded, so each failure is forwarded.
                if (mListener != null) {
                    mListener.onNativeAdFailed(adapter, errorCode);
                }
            }
        });
    }

    public interface DGAdNativeAdapterListener {
        public void onNativeAdLoaded(DGAdNativeAdapter self, DGAdNativeAd nativeAd);
        public void onNativeAdFailed(DGAdNativeAdapter self, DGAdErrorCode errorCode);
    }
}
