// Stand-in for Facebook Audience Network's RewardedVideoAd: a load for a non-empty placement id
// fills on the main looper, an empty one fails (error 1002); show() reports the impression, then
// completed and closed.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class RewardedVideoAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) { this.listener = listener; }
    public boolean isAdLoaded() { return loaded; }

    public void destroy() {
        listener = null;
        loaded = false;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    if (TextUtils.isEmpty(placementId)) {
                        listener.onError(RewardedVideoAd.this, new AdError(1002));
                    } else {
                        loaded = true;
                        listener.onAdLoaded(RewardedVideoAd.this);
                    }
                }
            }
        });
    }

    public void show() {
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoggingImpression(RewardedVideoAd.this);
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoCompleted();
                    listener.onRewardedVideoClosed();
                }
            }
        });
    }
}
