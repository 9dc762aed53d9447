/*
 * Drives one platform's rewarded-video custom event, chosen by DGAdRewardedVideoFactory from
 * getPlatform(), through load, playback and reward events for a single listener. The caller runs
 * loadAd, waits for onRewardedVideoLoadSuccess, then calls show, all on the UI thread. The custom
 * event reports each stage through the on* methods. Each one posts through DGAdUtils.runOnUIThread
 * and passes this adapter to the DGAdRewardedVideoAdapterListener. Load-time failures and playback
 * errors come through separate callbacks. The inherited mLoaded flag, reset per load, lets one
 * load success through. invalidate releases the custom event, after which show is a no-op and
 * loadAd fails immediately.
 */
package com.ixnotia.admediation.adapter;

import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdRewardedVideoCustomEvent;
import com.ixnotia.admediation.factory.DGAdRewardedVideoFactory;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

public class DGAdRewardedVideoAdapter extends DGAdAdapter
        implements DGAdRewardedVideoCustomEvent.DGAdRewardedVideoCustomEventListener {

    /**
     * Null once invalidate runs or when the factory returns none, either of which makes
     * isInvalidated true.
     */
    private DGAdRewardedVideoCustomEvent mCustomEvent = null;

    /**
     * May be null. It is read inside each posted task, so replacing it affects events already
     * posted but not yet run.
     */
    private DGAdRewardedVideoAdapterListener mListener = null;

    public DGAdRewardedVideoAdapter(String pid, Map<String, Object> info,
                                    DGAdRewardedVideoAdapterListener listener){
        super(pid, info);
        mListener = listener;
        // A null result leaves the adapter invalidated, so every loadAd will report
        // INTERNAL_ERROR.
        mCustomEvent = DGAdRewardedVideoFactory.buildCustomEvent(getPlatform());
    }

    public DGAdRewardedVideoAdapter(String pid, Map<String, Object> info){
        this(pid, info, null);
    }

    public DGAdRewardedVideoAdapterListener getListener(){
        return mListener;
    }

    public void setListener(DGAdRewardedVideoAdapterListener listener){
        mListener = listener;
    }

    /**
     * Forwarded only while a custom event exists, so after invalidate it does nothing. mLoaded is
     * not checked here, so readiness is left to the custom event.
     */
    public void show() {
        DGAdAssert.checkUiThread();

        if (mCustomEvent != null) {
            mCustomEvent.show();
        }
    }

    @Override
    public void loadAd() {
        DGAdAssert.checkUiThread();

        if (isInvalidated()) {
            DGAdLog.e("Try to loadAd on invalidated state!");
            // Reported as a load failure, the same callback a platform failure uses.
            onRewardedVideoLoadFailure(DGAdErrorCode.INTERNAL_ERROR);
            return;
        }

        // Cleared so the success callback for this request counts as new, even after an earlier
        // successful load.
        mLoaded = false;
        try {
            mCustomEvent.loadRewardedVideo(DGAdUtils.getContext(), this, getInfo());
        } catch (Exception e) {
            DGAdLog.e("Loading a custom event threw an exception:%s", e);
            // Any exception from the platform load becomes INTERNAL_ERROR instead of propagating.
            onRewardedVideoLoadFailure(DGAdErrorCode.INTERNAL_ERROR);
        }
    }

    @Override
    public boolean isInvalidated(){
        return super.isInvalidated() || mCustomEvent == null;
    }

    public void invalidate(){
        DGAdAssert.checkUiThread();

        // Skipped when already invalidated. An exception from onInvalidate is logged, and the
        // custom event is dropped anyway.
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
    public void onRewardedVideoLoadSuccess() {
        // Captured for the Runnable, where `this` would be the Runnable itself.
        final DGAdRewardedVideoAdapter adapter = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Forwards only the first success per load. With no listener the flag stays false,
                // so a later success can still be delivered.
                if (!mLoaded && mListener != null) {
                    mLoaded = true;
                    mListener.onRewardedVideoLoadSuccess(adapter);
                }
            }
        });
    }

    @Override
    public void onRewardedVideoLoadFailure(final DGAdErrorCode errorCode) {
        final DGAdRewardedVideoAdapter adapter = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Not gated by mLoaded, so every load failure is forwarded.
                if (mListener != null) {
                    mListener.onRewardedVideoLoadFailure(adapter, errorCode);
                }
            }
        });
    }

    @Override
    public void onRewardedVideoStarted() {
        final DGAdRewardedVideoAdapter adapter = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRewardedVideoStarted(adapter);
                }
            }
        });
    }

    @Override
    public void onRewardedVideoPlaybackError(final DGAdErrorCode errorCode) {
        final DGAdRewardedVideoAdapter adapter = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Errors during playback come here, separate from load failures, and carry their
                // own error code.
                if (mListener != null) {
                    mListener.onRewardedVideoPlaybackError(adapter, errorCode);
                }
            }
        });
    }

    @Override
    public void onRewardedVideoClicked() {
        final DGAdRewardedVideoAdapter adapter = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRewardedVideoClicked(adapter);
                }
            }
        });
    }

    @Override
    public void onRewardedVideoClosed() {
        final DGAdRewardedVideoAdapter adapter = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRewardedVideoClosed(adapter);
                }
            }
        });
    }

    @Override
    public void onRewardedVideoCompleted() {
        final DGAdRewardedVideoAdapter adapter = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    // Completion is forwarded as its own event, separate from
                    // onRewardedVideoClosed; this adapter links no state to either.
                    mListener.onRewardedVideoCompleted(adapter);
                }
            }
        });
    }

    @Override
    public void onRewardedVideoExpired() {
        final DGAdRewardedVideoAdapter adapter = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRewardedVideoExpired(adapter);
                }
            }
        });
    }

    public interface DGAdRewardedVideoAdapterListener {
        public void onRewardedVideoLoadSuccess(DGAdRewardedVideoAdapter self);
        public void onRewardedVideoLoadFailure(DGAdRewardedVideoAdapter self, DGAdErrorCode errorCode);
        public void onRewardedVideoStarted(DGAdRewardedVideoAdapter self);
        public void onRewardedVideoPlaybackError(DGAdRewardedVideoAdapter self, DGAdErrorCode errorCode);
        public void onRewardedVideoClosed(DGAdRewardedVideoAdapter self);
        public void onRewardedVideoCompleted(DGAdRewardedVideoAdapter self);
        public void onRewardedVideoClicked(DGAdRewardedVideoAdapter self);
        public void onRewardedVideoExpired(DGAdRewardedVideoAdapter self);
    }
}
