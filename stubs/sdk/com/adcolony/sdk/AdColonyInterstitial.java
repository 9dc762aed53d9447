// Stand-in for a filled AdColony ad (com.adcolony.sdk.AdColonyInterstitial): show() reports opened,
// the reward to the SDK-wide reward listener, then closed, on the main looper.
package com.adcolony.sdk;

public class AdColonyInterstitial {
    private final String mZoneId;
    private AdColonyInterstitialListener mListener;
    private boolean mShown = false;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        mZoneId = zoneId;
        mListener = listener;
    }

    public String getZoneID() {
        return mZoneId;
    }

    /** A shown or destroyed ad can no longer be shown. */
    public boolean isExpired() {
        return mShown;
    }

    public void setListener(AdColonyInterstitialListener listener) {
        mListener = listener;
    }

    public boolean show() {
        if (mShown) {
            return false;
        }
        mShown = true;
        final AdColonyInterstitial ad = this;
        AdColony.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onOpened(ad);
                }
                if (AdColony.sRewardListener != null) {
                    // The reward always comes, as if the video played through, unlike AdColony,
                    // which rewards only a finished view.
                    AdColony.sRewardListener.onReward(new AdColonyReward(mZoneId));
                }
                if (mListener != null) {
                    mListener.onClosed(ad);
                }
            }
        });
        return true;
    }

    public boolean destroy() {
        mShown = true;
        mListener = null;
        return true;
    }
}
