/*
 * Connects one platform's interstitial custom event, chosen by DGAdInterstitialFactory from
 * getPlatform(), to a single DGAdInterstitialAdapterLisener. A caller first runs loadAd and, once
 * told the ad loaded, calls showInterstitial; both must run on the UI thread. The custom event
 * reports back through the on* methods, which re-post through DGAdUtils.runOnUIThread and forward
 * with this adapter as the first argument. The inherited mLoaded flag, reset per load, limits
 * delivery to one loaded event per request. invalidate releases the custom event, after which
 * showing does nothing and loading fails at once.
 */
package com.ixnotia.admediation.adapter;

import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdInterstitialCustomEvent;
import com.ixnotia.admediation.factory.DGAdInterstitialFactory;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

public class DGAdInterstitialAdapter extends DGAdAdapter implements DGAdInterstitialCustomEvent.DGAdInterstitialCustomEventListener {

    /**
     * A null value here makes isInvalidated true, whether the factory returned null or invalidate
     * has run.
     */
    private DGAdInterstitialCustomEvent mCustomEvent = null;

    /**
     * Optional. Every callback checks it when its posted task runs, not when the platform calls
     * in.
     */
    private DGAdInterstitialAdapterLisener mListener = null;

    public DGAdInterstitialAdapter(String pid, Map<String, Object> info, DGAdInterstitialAdapterLisener lisener){
        super(pid, info);
        mListener = lisener;
        // Built after super(pid, info), so getPlatform has the values it was given.
        mCustomEvent = DGAdInterstitialFactory.buildCustomEvent(getPlatform());
    }

    public DGAdInterstitialAdapter(String pid, Map<String, Object> info){
        this(pid, info, null);
    }

    public DGAdInterstitialAdapterLisener getListener(){
        return mListener;
    }

    public void setListener(DGAdInterstitialAdapterLisener listener){
        mListener = listener;
    }

    /**
     * The request is forwarded only while a custom event exists; after invalidate it is silently
     * ignored. Nothing here checks mLoaded, so whether an ad is ready is left to the custom event.
     */
    public void showInterstitial(){
        DGAdAssert.checkUiThread();

        if (mCustomEvent != null) {
            mCustomEvent.showInterstitial();
        }
    }

    @Override
    public void loadAd() {
        DGAdAssert.checkUiThread();

        if (isInvalidated()) {
            DGAdLog.e("Try to loadAd on invalidated state!");
            // Reported through the normal failure callback, so callers handle this case like any
            // load failure.
            onInterstitialFailed(DGAdErrorCode.INTERNAL_ERROR);
            return;
        }

        // Cleared before the request so the coming loaded callback is not mistaken for a repeat of
        // an earlier load.
        mLoaded = false;
        try {
            mCustomEvent.loadInterstitial(DGAdUtils.getContext(), this, getInfo());
        } catch (Exception e) {
            // Exceptions from the platform code are turned into INTERNAL_ERROR instead of reaching
            // the caller.
            DGAdLog.e("Loading a custom event threw an exception:%s", e);
            onInterstitialFailed(DGAdErrorCode.INTERNAL_ERROR);
        }
    }

    @Override
    public boolean isInvalidated(){
        return super.isInvalidated() || mCustomEvent == null;
    }

    public void invalidate(){
        DGAdAssert.checkUiThread();

        // Skipped on a second invalidate. A throwing onInvalidate is logged, and the clearing and
        // super.invalidate() still run.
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

    @Override
    public void onInterstitialLoaded() {
        // Needed because `this` inside the anonymous Runnable refers to the Runnable.
        final DGAdInterstitialAdapter adapter = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Only the first loaded callback per load is forwarded. If no listener is set,
                // mLoaded stays false and a later callback may still get through.
                if (!mLoaded && mListener != null) {
                    mLoaded = true;
                    mListener.onInterstitialLoaded(adapter);
                }
            }
        });
    }

    @Override
    public void onInterstitialFailed(final DGAdErrorCode errorCode) {
        final DGAdInterstitialAdapter adapter = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Failures are not filtered by mLoaded, so each platform failure reaches the
                // listener.
                if (mListener != null) {
                    mListener.onInterstitialFailed(adapter, errorCode);
                }
            }
        });
    }

    @Override
    public void onInterstitialShown() {
        final DGAdInterstitialAdapter adapter = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onInterstitialShown(adapter);
                }
            }
        });
    }

    @Override
    public void onInterstitialClicked() {
        final DGAdInterstitialAdapter adapter = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onInterstitialClicked(adapter);
                }
            }
        });
    }

    @Override
    public void onLeaveApplication() {
        final DGAdInterstitialAdapter adapter = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onLeaveApplication(adapter);
                }
            }
        });
    }

    @Override
    public void onInterstitialDismissed() {
        final DGAdInterstitialAdapter adapter = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onInterstitialDismissed(adapter);
                }
            }
        });
    }

    @Override
    public void onInterstitialExpired() {
        final DGAdInterstitialAdapter adapter = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    // Expiry is forwarded as a plain event; this adapter changes no state for it,
                    // so reloading is up to the listener.
                    mListener.onInterstitialExpired(adapter);
                }
            }
        });
    }

    public interface DGAdInterstitialAdapterLisener {
        public void onInterstitialLoaded(DGAdInterstitialAdapter self);
        public void onInterstitialFailed(DGAdInterstitialAdapter self, DGAdErrorCode errorCode);
        public void onInterstitialShown(DGAdInterstitialAdapter self);
        public void onInterstitialDismissed(DGAdInterstitialAdapter self);
        public void onInterstitialExpired(DGAdInterstitialAdapter self);
        public void onInterstitialClicked(DGAdInterstitialAdapter self);
        public void onLeaveApplication(DGAdInterstitialAdapter self);
    }
}
