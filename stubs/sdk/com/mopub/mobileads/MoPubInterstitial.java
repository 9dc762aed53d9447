// Stand-in for MoPub's interstitial (com.mopub.mobileads.MoPubInterstitial): load fills a non-empty
// ad unit on the main looper (an empty one fails with NO_FILL); show reports shown, then dismissed.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class MoPubInterstitial {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String mAdUnitId;
    private InterstitialAdListener mListener;
    private boolean mReady = false;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void load() {
        final MoPubInterstitial interstitial = this;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                mReady = !TextUtils.isEmpty(mAdUnitId);
                if (mListener == null) {
                    return;
                }
                if (mReady) {
                    mListener.onInterstitialLoaded(interstitial);
                } else {
                    mListener.onInterstitialFailed(interstitial, MoPubErrorCode.NO_FILL);
                }
            }
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public boolean show() {
        if (!mReady) {
            return false;
        }
        mReady = false;
        final MoPubInterstitial interstitial = this;
        // Dismissed follows shown at once and onInterstitialClicked never fires here, while a real
        // MoPub interstitial stays on screen until the user dismisses it.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onInterstitialShown(interstitial);
                }
                if (mListener != null) {
                    mListener.onInterstitialDismissed(interstitial);
                }
            }
        });
        return true;
    }

    public void destroy() {
        mReady = false;
        mListener = null;
    }

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }
}
