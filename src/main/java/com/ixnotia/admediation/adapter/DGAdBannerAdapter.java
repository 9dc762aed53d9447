/*
 * Wraps one platform's banner custom event, picked by DGAdBannerFactory from getPlatform(), so
 * callers can load a banner and hear its events through a single listener. loadAd hands the shared
 * context, this adapter as callback and the info map to the custom event. The event then calls the
 * on* methods, and each one re-posts through DGAdUtils.runOnUIThread before it reaches
 * DGAdBannerAdapterListener. The inherited mLoaded flag is cleared on each load and lets only one
 * loaded callback through. After invalidate drops the custom event, loadAd reports INTERNAL_ERROR
 * without calling any platform code.
 */
package com.ixnotia.admediation.adapter;

import android.view.View;

import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdBannerCustomEvent;
import com.ixnotia.admediation.factory.DGAdBannerFactory;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

public class DGAdBannerAdapter extends DGAdAdapter implements DGAdBannerCustomEvent.DGAdBannerCustomEventListener {

    /**
     * Set once in the constructor and cleared only by invalidate; when null, isInvalidated is
     * true.
     */
    private DGAdBannerCustomEvent mCustomEvent = null;

    /**
     * May be null. Callbacks read it when their posted task runs, so the listener current at that
     * moment gets the event.
     */
    private DGAdBannerAdapterListener mListener = null;

    public DGAdBannerAdapter(String pid, Map<String, Object> info, DGAdBannerAdapterListener listener){
        super(pid, info);
        // Standard 320x50 banner size
        info.put("adWidth", 320);
        info.put("adHeight", 50);
        mListener = listener;
        // If the factory gives null, the adapter is invalidated from the start, and every loadAd
        // only reports INTERNAL_ERROR.
        mCustomEvent = DGAdBannerFactory.buildCustomEvent(getPlatform());
    }

    public DGAdBannerAdapter(String pid, Map<String, Object> info){
        this(pid, info, null);
    }

    public DGAdBannerAdapterListener getListener(){
        return mListener;
    }

    public void setListener(DGAdBannerAdapterListener listener){
        mListener = listener;
    }

    @Override
    public void loadAd() {
        // The custom event is called directly on the calling thread here, unlike the callbacks,
        // which are posted.
        DGAdAssert.checkUiThread();

        if (isInvalidated()) {
            DGAdLog.e("Try to loadAd on invalidated state!");
            // The failure takes the same route as a platform failure, so the listener needs only
            // one failure path.
            onBannerFailed(DGAdErrorCode.INTERNAL_ERROR);
            return;
        }

        // Resetting lets the first loaded callback of this new request through, even if an earlier
        // request already delivered one.
        mLoaded = false;
        try {
            mCustomEvent.loadBanner(DGAdUtils.getContext(), this, getInfo());
        } catch (Exception e) {
            DGAdLog.e("Loading a custom event threw an exception:%s", e);
            onBannerFailed(DGAdErrorCode.INTERNAL_ERROR);
        }
    }

    @Override
    public boolean isInvalidated(){
        return super.isInvalidated() || mCustomEvent == null;
    }

    public void invalidate(){
        DGAdAssert.checkUiThread();

        // The null check means a second invalidate skips onInvalidate. An exception there is only
        // logged, so the clearing below still happens.
        if (mCustomEvent != null) {
            try {
                mCustomEvent.onInvalidate();
            } catch (Exception e) {
                DGAdLog.e("Invalidating a custom event threw an exception:%s", e);
            }
        }

        mCustomEvent = null;

        super.invalidate();
    }

    public void onBannerLoaded(final View bannerView) {
        // Captured because `this` inside the Runnable would be the Runnable, not the adapter.
        final DGAdBannerAdapter adapter = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Drops repeated loaded callbacks for one load. With no listener set, the flag
                // stays false, so a later loaded callback can still be delivered.
                if (!mLoaded && mListener != null) {
                    mLoaded = true;
                    mListener.onBannerLoaded(adapter, bannerView);
                }
            }
        });
    }

    public void onBannerFailed(final DGAdErrorCode errorCode) {
        final DGAdBannerAdapter adapter = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Failures are not gated by mLoaded, so every one is passed on, even one that
                // follows a successful load.
                if (mListener != null) {
                    mListener.onBannerFailed(adapter, errorCode);
                }
            }
        });
    }

    public void onBannerExpanded() {
        final DGAdBannerAdapter adapter = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onBannerExpanded(adapter);
                }
            }
        });
    }

    public void onBannerCollapsed() {
        final DGAdBannerAdapter adapter = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onBannerCollapsed(adapter);
                }
            }
        });
    }

    public void onBannerClicked() {
        final DGAdBannerAdapter adapter = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onBannerClicked(adapter);
                }
            }
        });
    }

    public void onLeaveApplication() {
        final DGAdBannerAdapter adapter = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onLeaveApplication(adapter);
                }
            }
        });
    }

    public interface DGAdBannerAdapterListener {
        public void onBannerLoaded(DGAdBannerAdapter self, View bannerView);
        public void onBannerFailed(DGAdBannerAdapter self, DGAdErrorCode errorCode);
        public void onBannerExpanded(DGAdBannerAdapter self);
        public void onBannerCollapsed(DGAdBannerAdapter self);
        public void onBannerClicked(DGAdBannerAdapter self);
        public void onLeaveApplication(DGAdBannerAdapter self);
    }
}
