// Stand-in for Google Mobile Ads' RewardedVideoAd: a load for a non-empty ad unit id fills on the
// main looper, an empty one fails; show() reports opened and started, then rewarded and closed.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) { this.listener = listener; }
    public boolean isLoaded() { return loaded; }
    public void resume(Context context) {}
    public void pause(Context context) {}

    public void destroy(Context context) {
        listener = null;
        loaded = false;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        final boolean fill = !TextUtils.isEmpty(adUnitId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = fill;
                if (listener != null) {
                    if (fill) {
                        listener.onRewardedVideoAdLoaded();
                    } else {
                        listener.onRewardedVideoAdFailedToLoad(1); // invalid request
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
                    listener.onRewardedVideoAdOpened();
                    listener.onRewardedVideoStarted();
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // Every show here grants the reward and closes at once, while a real rewarded
                    // video grants the reward only when watched to the end and stays up until the
                    // user closes it.
                    listener.onRewarded(new RewardItem() {});
                    listener.onRewardedVideoAdClosed();
                }
            }
        });
    }
}
