// Stand-in for a Tapjoy placement (com.tapjoy.TJPlacement): requestContent answers on the main looper
// (not connected: failure; empty name: success without content; else success, then content ready);
// showContent reports shown, the video start and completion to Tapjoy's video listener, then dismissed.
package com.tapjoy;

import android.content.Context;
import android.text.TextUtils;

public class TJPlacement {
    private final String mPlacementName;
    private final TJPlacementListener mListener;
    private boolean mContentReady = false;

    public TJPlacement(Context context, String placementName, TJPlacementListener listener) {
        mPlacementName = placementName;
        mListener = listener;
    }

    public void requestContent() {
        final TJPlacement placement = this;
        Tapjoy.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!Tapjoy.isConnected()) {
                    mListener.onRequestFailure(placement, new TJError());
                    return;
                }
                mContentReady = !TextUtils.isEmpty(mPlacementName);
                mListener.onRequestSuccess(placement);
                if (mContentReady) {
                    mListener.onContentReady(placement);
                }
            }
        });
    }

    /**
     * Same as isContentReady here; in Tapjoy content can be available before it is ready.
     */
    public boolean isContentAvailable() {
        return mContentReady;
    }

    public boolean isContentReady() {
        return mContentReady;
    }

    public void showContent() {
        mContentReady = false;
        final TJPlacement placement = this;
        Tapjoy.MAIN.post(new Runnable() {
            @Override
            public void run() {
                mListener.onContentShow(placement);
                if (Tapjoy.sVideoListener != null) {
                    Tapjoy.sVideoListener.onVideoStart();
                    Tapjoy.sVideoListener.onVideoComplete();
                }
                mListener.onContentDismiss(placement);
            }
        });
    }
}
