// Stand-in for Google Mobile Ads' MobileAds: initialising does nothing; each rewarded video ad
// asked for is a new one.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    public static void initialize(Context context) {
    }

    public static void initialize(Context context, String applicationId) {
    }

    /**
     * Each call gives a new ad here. The real call returns one shared singleton.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
