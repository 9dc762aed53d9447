// Stand-in for Facebook Audience Network's InterstitialAd: loads as FullScreenAd; show() reports
// displayed, then dismissed.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends FullScreenAd<InterstitialAdListener> {
    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    @Override
    void onShown(InterstitialAdListener listener) {
        listener.onInterstitialDisplayed(this);
        listener.onLoggingImpression(this);
    }

    @Override
    void onEnded(InterstitialAdListener listener) {
        listener.onInterstitialDismissed(this);
    }
}
