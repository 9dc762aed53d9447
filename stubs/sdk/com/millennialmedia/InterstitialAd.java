// Stand-in for Millennial's interstitial (com.millennialmedia.InterstitialAd): load fills a
// non-empty placement on the main looper (an empty one fails with no fill, code 5); show reports
// shown, then closed.
package com.millennialmedia;

import android.content.Context;
import android.text.TextUtils;

public class InterstitialAd {
    private final String mPlacementId;
    private InterstitialListener mListener;
    private boolean mReady = false;

    private InterstitialAd(String placementId) {
        mPlacementId = placementId;
    }

    public static InterstitialAd createInstance(String placementId) throws MMException {
        MMSDK.checkInitialized();
        return new InterstitialAd(placementId);
    }

    public void setListener(InterstitialListener listener) {
        mListener = listener;
    }

    public void load(Context context, InterstitialAdMetadata metadata) {
        final InterstitialAd ad = this;
        MMSDK.MAIN.post(new Runnable() {
            @Override
            public void run() {
                mReady = !TextUtils.isEmpty(mPlacementId);
                if (mListener == null) {
                    return;
                }
                if (mReady) {
                    mListener.onLoaded(ad);
                } else {
                    mListener.onLoadFailed(ad, new InterstitialErrorStatus(InlineAd.NO_FILL));
                }
            }
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public void show(Context context) throws MMException {
        if (!mReady) {
            throw new MMException("Unable to show interstitial, ad not loaded");
        }
        mReady = false;
        final InterstitialAd ad = this;
        // Closed follows shown at once with no user action, and onClicked, onShowFailed and
        // onExpired never fire here, while a real interstitial stays on screen until the user
        // dismisses it.
        MMSDK.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onShown(ad);
                }
                if (mListener != null) {
                    mListener.onClosed(ad);
                }
            }
        });
    }

    public void destroy() {
        mReady = false;
        mListener = null;
    }

    public static class InterstitialAdMetadata {
    }

    public static class InterstitialErrorStatus {
        private final int mErrorCode;

        InterstitialErrorStatus(int errorCode) {
            mErrorCode = errorCode;
        }

        public int getErrorCode() {
            return mErrorCode;
        }
    }

    public interface InterstitialListener {
        void onLoaded(InterstitialAd interstitialAd);

        void onLoadFailed(InterstitialAd interstitialAd, InterstitialErrorStatus errorStatus);

        void onShown(InterstitialAd interstitialAd);

        void onShowFailed(InterstitialAd interstitialAd, InterstitialErrorStatus errorStatus);

        void onClosed(InterstitialAd interstitialAd);

        void onClicked(InterstitialAd interstitialAd);

        void onAdLeftApplication(InterstitialAd interstitialAd);

        void onExpired(InterstitialAd interstitialAd);
    }
}
