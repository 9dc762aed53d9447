// Stand-in for what Facebook Audience Network's InterstitialAd and RewardedVideoAd share: a load for
// a non-empty placement id fills on the main looper, an empty one fails (error 1002); show() posts
// the shown callbacks, then the end callbacks.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

abstract class FullScreenAd<L extends AdListener> implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private L listener;
    private boolean loaded;

    FullScreenAd(String placementId) {
        this.placementId = placementId;
    }

    abstract void onShown(L listener);

    abstract void onEnded(L listener);

    public void setAdListener(L listener) { this.listener = listener; }
    public boolean isAdLoaded() { return loaded; }

    public void destroy() {
        listener = null;
        loaded = false;
    }

    public void loadAd() {
        handler.post(() -> {
            if (listener != null) {
                if (TextUtils.isEmpty(placementId)) {
                    listener.onError(this, new AdError(1002));
                } else {
                    loaded = true;
                    listener.onAdLoaded(this);
                }
            }
        });
    }

    /**
     * Returns nothing and shows even when not loaded, unlike the SDK's show(), which returns false
     * then.
     */
    public void show() {
        loaded = false;
        handler.post(() -> {
            if (listener != null) {
                onShown(listener);
            }
        });
        handler.post(() -> {
            if (listener != null) {
                onEnded(listener);
            }
        });
    }
}
